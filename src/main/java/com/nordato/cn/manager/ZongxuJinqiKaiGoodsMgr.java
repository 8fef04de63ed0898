/*
 * Fetches one page of goods for a category from the ZONGXU_GOODS_ACCESS endpoint and appends the
 * items to the caller's list behind an AllGoodsAdapter. After a successful parse it also ends the
 * refresh indicator on the pull-to-refresh list. The flow is the same as in the grid managers,
 * request, callback, parse, append and notify, but each row also carries goods_share_img. The
 * static count and total are shared across all instances and hold the latest reply's values. Rows
 * accumulate across calls because nothing here clears the list.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.AllGoodsAdapter;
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

public class ZongxuJinqiKaiGoodsMgr {

    private Context context;
    private AllGoodsAdapter allGoodsAdapter;
    /**
     * The caller's list, appended to from the callback and never cleared here.
     */
    private List<Map<String, Object>> data;
    /**
     * Shared across instances; replaced by each parsed reply's count.
     */
    public static int count=0;
    public static int total;
    public boolean next;

    public ZongxuJinqiKaiGoodsMgr(Context context, AllGoodsAdapter allGoodsAdapter, List<Map<String, Object>> data) {
        this.context = context;
        this.allGoodsAdapter = allGoodsAdapter;
        this.data = data;
    }

    /**
     * Unlike the grid managers, cateid is sent as cateId rather than zq; the condition is the
     * host's current sort (4 or 5).
     */
    public void getGoodsData(int pageindex,int pagesize,int cateid,int condition,final PullToRefreshListView listView) {
        // Without network access the request is skipped, and the list view's refresh indicator is
        // not completed either.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            try {
                // With pageindex 3, pagesize 10, cateid 12 and condition 5 the query is
                // ?pageIndex=3&pageSize=10&cateId=12&condition=5.
                String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pagesize), "UTF-8") + "&cateId=" + URLEncoder.encode(Integer.toString(cateid), "UTF-8")+
                        "&condition="+condition;
                // The callback runs after the reply arrives, so rows and the refresh state change
                // only then.
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZONGXU_GOODS_ACCESS + params, null, new
                        IHandlerBack() {
                            @Override
                            public void iHandlerBack(String json) {
                                // Returning here on a null reply also skips onRefreshComplete.
                                if (json == null) {
                                    return;
                                }
                                try {
                                    //解析json
                                    JSONObject jsonObject = new JSONObject(json);
                                     // Header values are read before the loop, so a missing header
                                     // key aborts before any row is added.
                                     total=jsonObject.getInt("total");
                                     count=jsonObject.getInt("count");
                                    int pageSize=jsonObject.getInt("pagesize");
                                    int pageIndex=jsonObject.getInt("pageindex");
                                    boolean next=jsonObject.getBoolean("next");
                                    JSONArray  jsonArray=jsonObject.getJSONArray("list");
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
                                        // goods_share_img is required for every item here; an item
                                        // without it makes getString throw and stops the parse at
                                        // that item.
                                        String goods_share_img=jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_share_img");
                                        int goods_id=jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
                                        String img[]=images.split(",");
                                        // The first comma-separated entry of goods_smimg becomes
                                        // simg; "p1.jpg,p2.jpg" gives "p1.jpg".
                                        String simg=img[0];

                                        // 计算剩余人次
                                        int money = Integer.valueOf(goods_money);
                                        // With goods_money "200" and join_times 150, leave is 50.
                                        int leave = money - join_times;
                                        // Every row repeats the reply's page-level values next to
                                        // its own goods fields.
                                        map.put("total",total);
                                        map.put("count",count);
                                        map.put("pageindex",pageIndex);
                                        map.put("pagesize",pageSize);
                                        map.put("next",next);
                                        map.put("goods_qishu", qishu);
                                        map.put("join_times",join_times);
                                        map.put("goods_name",goods_name);
                                        map.put("goods_smimg",images);
                                        map.put("simg",simg);
                                        map.put("goods_introduce",goods_introduce);
                                        map.put("goods_money",goods_money);
                                        map.put("goods_img",goods_img);
                                        map.put("goods_id",goods_id);
                                        map.put("leave",leave);
                                        map.put("goods_share_img",goods_share_img);
                                        map.put("goods_isone",goods_isone);
                                        data.add(map);
                                    }
                                    // listView may be null, in which case only the adapter is
                                    // notified. When it is present, the refresh indicator is
                                    // completed before the adapter is notified.
                                    if (listView!=null){
                                        listView.onRefreshComplete();
                                    }
                                    allGoodsAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    // After a parse failure neither onRefreshComplete nor
                                    // notifyDataSetChanged runs, though rows added before the
                                    // failure remain.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }
    }
}
