/*
 * Loads one page of goods from the ZONGXU_GOODS_ACCESS endpoint, puts it in place of whatever the
 * caller's list held, and notifies the ZongxuAdapter. getGoodsData builds the query and
 * RequestTask delivers the reply to the callback. The callback parses the header, clears the list
 * and adds one flat map per item. The static count and total are shared across instances and
 * reflect the most recent parsed reply. Each successful call therefore leaves exactly one page in
 * the list instead of a growing one.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.ZongxuAdapter;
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

public class ZongxuGoodsMgr {

    private Context context;
    private ZongxuAdapter zongxuadapter;
    private List<Map<String, Object>> data;
    /**
     * Shared by every instance; holds count from the most recently parsed reply and starts at 0.
     */
    public static int count=0;
    public static int total=0;
    public ZongxuGoodsMgr(Context context, ZongxuAdapter zongxuadapter, List<Map<String, Object>> data) {
        this.context = context;
        this.zongxuadapter = zongxuadapter;
        this.data = data;
    }

    /**
     * The query always sends condition=4 whatever value is passed, and it carries no category
     * parameter.
     */
    public void getGoodsData(int pageindex,int pagesize,int condition, final MyGridView gridView) {
        // When there is no network, nothing is requested and the current rows stay as they are.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            try {
                // With pageindex 1 and pagesize 6 the query becomes
                // ?pageIndex=1&pageSize=6&condition=4.
                String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize="
                        + URLEncoder.encode(Integer.toString(pagesize), "UTF-8")+
                        "&condition="+4;
                // The callback runs after the reply arrives, so the previous page remains in the
                // list until then.
                RequestTask.getInstance().requestBase(HttpUrlConstant.ZONGXU_GOODS_ACCESS + params, null, new
                        IHandlerBack() {
                            @Override
                            public void iHandlerBack(String json) {
                                // A null reply keeps the previous page and the previous counters.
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
                                    // Clearing only after the header has parsed means that a reply
                                    // missing total, count, pagesize, pageindex or next leaves the
                                    // previous page intact. A failure inside the loop leaves the
                                    // list partly refilled, and the adapter is not notified.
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
                                        // Only the first comma-separated image is used:
                                        // "x.png,y.png" gives "x.png".
                                        String simg=img[0];

                                        // 计算剩余人次
                                        int money = Integer.valueOf(goods_money);
                                        // With goods_money "50" and join_times 50, leave is 0;
                                        // goods_money must be parseable as an integer.
                                        int leave = money - join_times;
                                        // The page-level header values are copied into every row.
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
                                    // Notified once, after the list has been fully rebuilt.
                                    zongxuadapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    // Only printed, so the caller gets no signal that the refresh
                                    // failed.
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required of every Java platform, so this handler is not reached
                // in practice.
                e.printStackTrace();
            }
        }
    }
}
