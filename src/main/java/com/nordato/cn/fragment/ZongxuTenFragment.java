/*
 * Lists the goods of the zone held in ZhuanquActivity.zhuanqu in a pull-to-refresh grid, fetching
 * each page itself through RequestTask. getGoodsData builds the query, parses the JSON reply into
 * one map per item, appends the maps to this fragment's list, and stores the reply's count in
 * ZongxuGoodsMgr.count. onCreateView resets to page 1 and loads it. Each later pull reads that
 * count to decide between requesting the next page and showing the all-loaded toast. A tap writes
 * the item to the "buy" preferences and opens GoodsDetailActivity with its fields and join
 * percentage.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.R;
import com.nordato.cn.ZhuanquActivity;
import com.nordato.cn.adapter.ZongxuAdapter;
import com.nordato.cn.manager.ZongxuGoodsMgr;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class ZongxuTenFragment extends Fragment {

    /**
     * Unlike the static fields in the other grid fragments, the grid, adapter and list here belong
     * to each instance, so the listeners and the reply callback work on this instance's own
     * copies.
     */
    private PullToRefreshGridView gv_zongxu_goods;

    private Context context;

    private ZongxuAdapter zongxuAdapter;
    private ZongxuGoodsMgr zongxuGoodsMgr;

    /**
     * Grows by one page per parsed reply, and grid positions index it directly.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    /**
     * Number of the last page requested, starting at 1. pagesize is sent as pageSize and is also
     * the divisor for the page-count ceiling.
     */
    private int pageindex = 1;
    private int pagesize = 10;
    /**
     * Passed to getGoodsData, whose query always writes condition=4 itself.
     */
    private int condition = 4;
    public Button forword;

    public Button next;

    private boolean flag = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanqu_zongxu, null);

        initView(view);

        // Clearing the list and resetting the page means a recreated view reloads from page 1
        // instead of appending to items left from an earlier view.
        data.clear();
        pageindex = 1;
        zongxuAdapter = new ZongxuAdapter(data, getActivity());
        // The manager is built on this fragment's own list, yet every page is fetched by this
        // class's getGoodsData, which sends the zone.
        zongxuGoodsMgr = new ZongxuGoodsMgr(getActivity(), zongxuAdapter, data);

        // Requests page 1. The adapter is attached right after, and the reply callback notifies it
        // once items have been added.
        getGoodsData(pageindex, pagesize, condition, gv_zongxu_goods);
        gv_zongxu_goods.setAdapter(zongxuAdapter);
        /**
         * 设置GridView的点击事件
         */
        gv_zongxu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These casts hold because getGoodsData stores each of these fields as an int,
                // which is boxed to Integer in the map.
                int goodsqishu = (int)data.get(position).get("goods_qishu");
                String goodsname = data.get(position).get("goods_name").toString();
                String  goodsmoney = data.get(position).get("goods_money").toString();
                String  goods_img = data.get(position).get("goods_img").toString();
                String  goods_smimg = data.get(position).get("goods_smimg").toString();
                String  goods_introduce = data.get(position).get("goods_introduce").toString();
                int join_times =(int)data.get(position).get("join_times") ;
                int leave =(int)data.get(position).get("leave") ;
                int goods_id = (int)data.get(position).get("goods_id");
                // -----------加入购物车中时的参数---------
                SharedPreferences sp = getActivity().getSharedPreferences("buy",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu", goodsqishu);
                edit.putBoolean("buyFlag",  true);
                // commit is synchronous, so the purchase values are stored before the detail
                // screen is started.
                edit.commit();
                // ----------------------------------

                int alls = Integer.parseInt( goodsmoney);
                // The money text comes from the same map and must be an integer. For example, 90
                // joins of 300 give 0.3, formatted as "0.30", so percent is 30.
                float num = ((float)join_times / (float)alls);
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double s = Double.valueOf(df.format(num));
                int percent = (int) Math.round(s * 100);

                Bundle bundle  = new Bundle();
                bundle.putInt("goods_qishu",goodsqishu);
                bundle.putString("goods_name",goodsname);
                bundle.putString("goods_money", goodsmoney);
                bundle.putString("goods_img", goods_img);
                bundle.putString("goods_smimg", goods_smimg);
                bundle.putString("goods_introduce", goods_introduce);
                bundle.putInt("join_times", join_times);
                bundle.putInt("leave", leave);
                bundle.putInt("goods_id", goods_id);
                bundle.putInt("percent", percent);
                bundle.putInt("goods_isone", (int) data.get(position).get("goods_isone"));
                bundle.putString("simg", data.get(position).get("simg").toString());
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        // 添加监听器，监听是否已经滑动到最下面，
        gv_zongxu_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // Builds an abbreviated date and time for now, shown as the header's last-updated
                // text.
                String label = DateUtils.formatDateTime(getActivity()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();
                // Paging is read from the manager's static count, which this fragment's loads set.
                int count = ZongxuGoodsMgr.count;
                // Ceiling division: count 31 with pagesize 10 gives 3 remainder 1, so 4 pages.
                // count 0 gives 0 pages, so the toast is shown on the first pull.
                int pages = 0;
                if (count % pagesize == 0)
                {
                    pages = count / pagesize;
                } else
                {
                    pages = count / pagesize + 1;
                }

                // With 4 pages, successive pulls request pages 2, 3 and 4, and the next pull shows
                // the toast. pageindex rises before the reply arrives.
                if (pageindex < pages)
                {
                    pageindex++;
                    getGoodsData(pageindex, pagesize, condition, null);
                } else
                {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Ends the header's refreshing state on every pull, whichever branch ran, without
                // waiting for the request.
                gv_zongxu_goods.onRefreshComplete();
            }
        });

        return view;
    }

    private void initView(View view) {

        gv_zongxu_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_zongxu_goods);
    }

    /**
     * Sums each item's natural height (measured with 0, meaning unspecified, specs on a freshly
     * built view) and adds the grid's current height times (count - 1). For example, 4 items of 80
     * px in a grid 40 px tall give 320 + 40 * 3 = 440. A grid with no adapter is left as is.
     */
    public static void setGridViewHeightBasedOnChildren(GridView grid) {
        ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, grid);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = grid.getLayoutParams();
        int itemheight = grid.getHeight();
        params.height = totalHeight + itemheight * (listAdapter.getCount() - 1);
        grid.setLayoutParams(params);
    }

    /**
     * Run on every pull: after a two-second sleep it calls notifyDataSetChanged on the main
     * thread, whether or not the page request has answered.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            zongxuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when HttpUtil reports no network access. Otherwise it sends one page request
     * and handles the reply in the IHandlerBack callback, which appends to data and refreshes the
     * adapter.
     */
    public void getGoodsData(int pageindex, int pagesize, int condition,
                             PullToRefreshGridView view) {
        if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            try {
                // URL-encoding decimal digits leaves them as they are. Every Java platform
                // supports UTF-8, so the UnsupportedEncodingException branch is not reached for
                // this charset.
                String param1 = URLEncoder.encode(Integer.toString(pageindex), "UTF-8");
                String param2 = URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
                // For page 2 of 10, the query is "?pageIndex=2&pageSize=10&condition=4&zq="
                // followed by the zone value, which is appended without encoding.
                String params = "?pageIndex=" + param1 + "&pageSize=" + param2 + "&condition=4&zq=" + ZhuanquActivity.zhuanqu;
                RequestTask requestTask = RequestTask.getInstance();
                requestTask.requestBase(HttpUrlConstant.ZONGXU_GOODS_ACCESS + params, null, new IHandlerBack() {
                    @Override
                    public void iHandlerBack(String result) {
                        // A null reply leaves both the list and the static count unchanged.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int total = jsonObject.getInt("total");
                            int count = jsonObject.getInt("count");
                            // Stored statically so the refresh listener can work out the page
                            // count from the most recent reply.
                            ZongxuGoodsMgr.count = count;
                            int pagesize = jsonObject.getInt("pagesize");
                            int pageindex = jsonObject.getInt("pageindex");
                            boolean next = jsonObject.getBoolean("next");
                            JSONArray list = jsonObject.getJSONArray("list");

                            // Per-issue fields are read from each list entry and product fields
                            // from its nested "goods" object; the page-level values from the reply
                            // are copied into every item map.
                            for (int i = 0; i < list.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();

                                // 当期期数
                                int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");

                                // 现在参与次数
                                int join_times = list.getJSONObject(i).getInt("join_times");

                                // 商品名字
                                String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
                                // 商品缩略图
                                String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
                                // 商品主图
                                String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");

                                String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");

                                // 商品价钱
                                String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");

                                // 商品id
                                int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");

                                // 取得商品缩略图
                                String simg = goods_smimg.split(",")[0];

                                // simg above keeps the first comma-separated entry, so
                                // "a.jpg,b.jpg" gives "a.jpg", and a string with no comma is kept
                                // whole. leave is the price minus the joins, so money "120" with
                                // 37 joins leaves 83. goods_money must be integer text; the
                                // NumberFormatException otherwise raised is not caught by the
                                // JSONException handler.
                                int leave = Integer.valueOf(goods_money) - join_times;

                                map.put("total", total);
                                map.put("count", count);
                                map.put("pageindex", pageindex);
                                map.put("pagesize", pagesize);
                                map.put("next", next);
                                map.put("goods_qishu", goods_qishu);
                                map.put("goods_name", goods_name);
                                map.put("simg", simg);
                                map.put("goods_smimg", goods_smimg);
                                map.put("join_times", join_times);
                                map.put("goods_money", goods_money);
                                map.put("goods_img", goods_img);
                                map.put("goods_introduce", goods_introduce);
                                map.put("goods_id", goods_id);
                                // Stored as an int, so the click handler's (int) cast on
                                // goods_isone holds.
                                map.put("goods_isone", list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
                                map.put("leave", leave);

                                // Each map is appended, so pages accumulate in the order their
                                // replies arrive.
                                data.add(map);
                            }
                            // Reached only after the whole array has been parsed. A JSONException
                            // partway through keeps the items already added but skips this
                            // refresh.
                            zongxuAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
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
