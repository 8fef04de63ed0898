/*
 * Fetches one page of goods from the ZUIXIN_GOODS_ACCESS endpoint, with the caller's cateid as zq,
 * and appends each item as a flat map to the caller's list before notifying the ZuixinAdapter.
 * getGoodsData builds the query and RequestTask delivers the reply to the callback, which parses
 * the header, then the items, then notifies. The static count and total belong to this class
 * alone, are shared across its instances and are replaced by each parsed reply. next is per
 * instance. The list is never cleared here, so pages accumulate.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.ZuixinAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class Zuixin3Mgr {

    private Context context;
    private ZuixinAdapter zuixinadapter;
    /**
     * The caller's list, kept by reference; the callback only appends to it.
     */
    private List<Map<String, Object>> data;
    /**
     * Shared by all instances of this class; holds the latest reply's count, 0 before any reply.
     */
    public static int count=0;
    public static int total;
    /**
     * Updated from the reply's next flag on each parsed reply; false until then.
     */
    public boolean next;

    public Zuixin3Mgr(Context context, ZuixinAdapter zuixinadapter, List<Map<String, Object>> data) {
        this.context = context;
        this.zuixinadapter = zuixinadapter;
        this.data = data;
    }

    /**
     * The query always sends condition=2 whatever value is passed; cateid is sent as zq.
     */
    public void getGoodsData(int pageindex,int pagesize,int cateid,int condition,final PullToRefreshGridView gridView) {
        // No network means no request, no callback and no adapter notification.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            try {
                // With pageindex 1, pagesize 8 and cateid 3 the query becomes
                // ?pageIndex=1&pageSize=8&zq=3&condition=2.
                String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pagesize), "UTF-8") + "&zq=" + URLEncoder.encode(Integer.toString(cateid), "UTF-8")+
                        "&condition="+2;
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZUIXIN_GOODS_ACCESS + params, null, new
                        IHandlerBack() {
                            @Override
                            public void iHandlerBack(String json) {
                                // A null reply changes neither the list nor the counters or next.
                                if (json == null) {
                                    return;
                                }
                                try {
                                    //解析json
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The counters and next are updated before the items are read,
                                    // so they can reflect a reply whose items later fail to parse.
                                    total=jsonObject.getInt("total");
                                    count=jsonObject.getInt("count");
                                    int pageSize=jsonObject.getInt("pagesize");
                                    int pageIndex=jsonObject.getInt("pageindex");
                                    next=jsonObject.getBoolean("next");
                                    JSONArray jsonArray=jsonObject.getJSONArray("list");
                                    // An item missing a key stops the loop; rows added before it
                                    // stay, and the adapter is not notified.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Map<String,Object> map=new HashMap<String, Object>();
                                        int qishu=jsonArray.getJSONObject(i).getInt("goods_qishu");
                                        int join_times=jsonArray.getJSONObject(i).getInt("join_times");
                                        String goods_name=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_name");
                                        String images=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
                                        String goods_img=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_img");
                                       String goods_introduce=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
                                        String goods_money=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_money");
                                        int goods_isone=jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_isone");
                                        int goods_id=jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
                                        String img[]=images.split(",");
                                        // simg is the first comma-separated entry; a goods_smimg
                                        // with no comma is used whole.
                                        String simg=img[0];

                                        // 计算剩余人次
                                        int money = Integer.valueOf(goods_money);
                                        // goods_money must be an integer string; "30" with
                                        // join_times 12 gives leave 18.
                                        int leave = money - join_times;
                                        // The same page-level values go into every row of one
                                        // reply.
                                        map.put("total",total);
                                        map.put("count",count);
                                        map.put("pageindex",pageIndex);
                                        map.put("pagesize",pageSize);
                                        map.put("next",next);
                                        map.put("goods_qishu", qishu);
                                        map.put("goods_name",goods_name);
                                        map.put("simg",simg);
                                        map.put("goods_smimg",images);
                                        map.put("goods_introduce",goods_introduce);
                                        map.put("join_times",join_times);
                                        map.put("goods_money",goods_money);
                                        map.put("goods_img",goods_img);
                                        map.put("goods_id",goods_id);
                                        map.put("leave",leave);
                                        map.put("goods_isone",goods_isone);
                                        data.add(map);
                                    }
                                    // A single notification after all rows of the reply are
                                    // appended.
                                    zuixinadapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    // The failure is only printed.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a required Java charset, so this is not reached in practice.
                e.printStackTrace();
            }
        }
    }
}
