/*
 * Loads one page of goods from the ZUIXIN_GOODS_ACCESS endpoint and replaces the caller's list
 * contents with it, then notifies the ZuixinAdapter. getGoodsData sends the request through
 * RequestTask. The callback reads the header fields, clears the list and rebuilds it from the
 * items. The static count and total are shared by every instance and hold the values of the most
 * recent parsed reply. Each successful call leaves just that page in the list.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.ZuixinAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MyGridView;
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

public class ZuixinGoodsMgr {

    private Context context;
    private ZuixinAdapter zuixinadapter;
    private List<Map<String, Object>> data;
    /**
     * Shared across instances; set from the latest parsed reply, 0 before any.
     */
    public static int count=0;
    public static int total=0;
    public ZuixinGoodsMgr(Context context, ZuixinAdapter zuixinadapter, List<Map<String, Object>> data) {
        this.context = context;
        this.zuixinadapter = zuixinadapter;
        this.data = data;
    }

    /**
     * The query always sends condition=2 whatever value is passed, and it carries no category
     * parameter.
     */
    public void getGoodsData(int pageindex,int pagesize,int condition,final MyGridView gridView) {
        // Offline, nothing is requested and the list keeps its rows.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            try {
                // With pageindex 2 and pagesize 6 the query is
                // ?pageIndex=2&pageSize=6&condition=2.
                String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pagesize), "UTF-8")+ "&condition="+2;
                // The old page stays visible until the callback replaces it.
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZUIXIN_GOODS_ACCESS + params, null, new
                        IHandlerBack() {
                            @Override
                            public void iHandlerBack(String json) {
                                // A null reply keeps the old page and counters.
                                if (json == null) {
                                    return;
                                }
                                try {
                                    //解析json
                                    JSONObject jsonObject = new JSONObject(json);
                                    total=jsonObject.getInt("total");
                                    count=jsonObject.getInt("count");
                                    int pageSize=jsonObject.getInt("pagesize");
                                    int pageIndex=jsonObject.getInt("pageindex");
                                    boolean   next=jsonObject.getBoolean("next");
                                    // Clearing after the header parse keeps the old page when the
                                    // header is incomplete. An item failing later leaves a partly
                                    // rebuilt list without an adapter notification.
                                    data.clear();
                                    JSONArray jsonArray=jsonObject.getJSONArray("list");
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
                                        // The first comma-separated image becomes simg:
                                        // "m.jpg,n.jpg" gives "m.jpg".
                                        String simg=img[0];

                                        // 计算剩余人次
                                        int money = Integer.valueOf(goods_money);
                                        // With goods_money "80" and join_times 20, leave is 60;
                                        // goods_money must parse as an integer.
                                        int leave = money - join_times;
                                        // Header values are repeated in every row.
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
                                    // Notified once, after the list holds only the new page.
                                    zuixinadapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    // Only printed; the caller is not told the load failed.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not expected to run.
                e.printStackTrace();
            }
        }
    }
}
