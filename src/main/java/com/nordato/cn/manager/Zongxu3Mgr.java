/*
 * Fetches one page of goods from the ZONGXU_GOODS_ACCESS endpoint and appends each listed item, as
 * a flat map, to the list the caller passed in. getGoodsData builds the query string and hands it
 * to RequestTask. The callback parses the reply, adds the rows and then notifies the
 * ZongxuAdapter. The static count and total are shared by every instance and hold the values from
 * the latest parsed reply, while next belongs to each instance. Rows are only ever appended here,
 * so successive pages accumulate in the list.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.ZongxuAdapter;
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

public class Zongxu3Mgr {

    private Context context;
    private ZongxuAdapter zongxuAdapter;
    /**
     * The caller's own list, kept by reference, so rows added by the callback are visible to
     * whoever else holds it.
     */
    private List<Map<String, Object>> data;
    /**
     * Shared by all instances and all callers; it is 0 until a reply is parsed and is then
     * overwritten with that reply's count.
     */
    public static int count=0;
    public static int total;
    /**
     * Set from the reply's next flag before any item is read, and stays false until a reply
     * arrives.
     */
    public boolean next;

    public Zongxu3Mgr(Context context, ZongxuAdapter zongxuAdapter, List<Map<String, Object>> data) {
        this.context = context;
        this.zongxuAdapter = zongxuAdapter;
        this.data = data;
    }

    /**
     * The grid view is never read; the query sends the given condition, and cateid goes out as the
     * zq parameter.
     */
    public void getGoodsData(int pageindex,int pagesize,int cateid,int condition,final PullToRefreshGridView gridView) {
        // Without network access the method returns silently: no request is sent, no callback runs
        // and the adapter is not notified.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            try {
                // Decimal digits and a minus sign pass through URLEncoder unchanged, so pageindex
                // 2, pagesize 10, cateid 7 and condition 4 give
                // ?pageIndex=2&pageSize=10&zq=7&condition=4.
                String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pagesize), "UTF-8") + "&zq=" + URLEncoder.encode(Integer.toString(cateid), "UTF-8")+
                        "&condition="+condition;
                // The reply is handled later in the callback, so this method returns before any
                // row is added.
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZONGXU_GOODS_ACCESS + params, null, new
                        IHandlerBack() {
                            @Override
                            public void iHandlerBack(String json) {
                                // A null reply leaves both the list and the static counters
                                // untouched.
                                if (json == null) {
                                    return;
                                }
                                try {
                                    //解析json
                                    JSONObject jsonObject = new JSONObject(json);
                                     // The header fields are read first, so a reply missing any of
                                     // them throws before any row is added.
                                     total=jsonObject.getInt("total");
                                     count=jsonObject.getInt("count");
                                     int pageSize=jsonObject.getInt("pagesize");
                                     int pageIndex=jsonObject.getInt("pageindex");
                                     next=jsonObject.getBoolean("next");
                                    JSONArray jsonArray=jsonObject.getJSONArray("list");
                                    // If a later item lacks a key, the rows already added stay in
                                    // the list but notifyDataSetChanged is skipped.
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
                                        // simg is the first comma-separated entry: "a.jpg,b.jpg"
                                        // gives "a.jpg", and an empty goods_smimg gives an empty
                                        // string rather than an exception.
                                        String img[]=images.split(",");
                                        String simg=img[0];

                                        // 计算剩余人次
                                        int money = Integer.valueOf(goods_money);
                                        // goods_money must be an integer string; with goods_money
                                        // "100" and join_times 37, leave is 63.
                                        int leave = money - join_times;
                                        // Every row repeats the same page-level values, so any
                                        // single row carries the total, count, page and next flag
                                        // of the reply it came from.
                                        map.put("total",total);
                                        map.put("count",count);
                                        map.put("pageindex",pageIndex);
                                        map.put("pagesize",pageSize);
                                        map.put("next",next);
                                        map.put("goods_qishu", qishu);
                                        map.put("goods_name",goods_name);
                                        map.put("simg",simg);
                                        map.put("goods_smimg",images);
                                        map.put("join_times",join_times);
                                        map.put("goods_money",goods_money);
                                        map.put("goods_img",goods_img);
                                        map.put("goods_introduce",goods_introduce);
                                        map.put("goods_id",goods_id);
                                        map.put("leave",leave);
                                        map.put("goods_isone",goods_isone);
                                        data.add(map);
                                    }
                                    // Runs once per reply, after all rows are in place.
                                    zongxuAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    // The failure is only printed, and the static counters may
                                    // already hold the new reply's values.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
