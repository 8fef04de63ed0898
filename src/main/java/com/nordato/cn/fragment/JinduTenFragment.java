/*
 * Shows one page-at-a-time grid of goods cards and opens the detail screen for a tapped card.
 * onCreateView resets the shared list, builds the adapter and manager over that same list, and
 * requests page 1. getGoodsData sends the query, parses each JSON item into a map and appends it
 * to data, then refreshes the adapter. Pull-to-refresh compares pageindex with the page count
 * taken from the static JinduGoodsMgr.count, which the last response wrote, and asks for the next
 * page until none remain. A tap copies the row's fields into the "buy" preferences and a Bundle
 * before starting GoodsDetailActivity.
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
import com.nordato.cn.adapter.JinduAdapter;
import com.nordato.cn.manager.JinduGoodsMgr;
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

public class JinduTenFragment extends Fragment {
    private Context context;
    public Button forword, next;
    private PullToRefreshGridView gv_jindu_goods;
    private JinduAdapter jinduadapter;
    private JinduGoodsMgr jinduGoodsMgr;
    /**
     * One list instance is shared by the adapter, JinduGoodsMgr and the click handler, so rows
     * appended here appear in the grid after notifyDataSetChanged.
     */
    private List<Map<String,Object>> data = new ArrayList<>();
    /**
     * pageindex is the last page requested, 1-based, and grows by one per successful pull;
     * pagesize is the rows per page sent to the server and used to derive the page count.
     */
    private int pageindex=1,pagesize=10;
    private int condition = 3;
    private boolean flag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanqu_jindu,null);
        initView(view);
        // The fields outlive the view, so onCreateView can run again on the same instance;
        // clearing the list and resetting to page 1 keeps old rows from being repeated.
        data.clear();
        pageindex = 1;
        jinduadapter = new JinduAdapter(data, getActivity());
        jinduGoodsMgr = new JinduGoodsMgr(getActivity(), jinduadapter, data);
        // The request is asynchronous, so attaching the adapter on the next line still comes
        // before any rows arrive.
        getGoodsData(pageindex, pagesize, condition, gv_jindu_goods);
        gv_jindu_goods.setAdapter(jinduadapter);
        gv_jindu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The casts rely on getGoodsData storing these keys as int; goods_money is stored
                // as a String and is parsed below.
                int goodsqishu = (int)data.get(position).get("goods_qishu");
                String goodsname = data.get(position).get("goods_name").toString();
                String goodsmoney = data.get(position).get("goods_money").toString();
                String goods_img = data.get(position).get("goods_img").toString();
                String goods_smimg = data.get(position).get("goods_smimg").toString();
                String goods_introduce = data.get(position).get("goods_introduce").toString();
                int join_times = (int)data.get(position).get("join_times");
                int leave = (int)data.get(position).get("leave");
                int goods_id = (int)data.get(position).get("goods_id");
                SharedPreferences sp = getActivity().getSharedPreferences("buy",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id",goods_id);
                edit.putInt("good_qishu",goodsqishu);
                edit.putBoolean("buyFlag",true);
                // commit writes synchronously, so the "buy" values are on disk before the detail
                // activity starts.
                edit.commit();
                //重新计算参与次数百分比
                int alls = Integer.parseInt(goodsmoney);
                // For example, join_times 1 and goods_money "3" give 0.333…, formatted to "0.33",
                // so percent is 33; 37 of "100" gives 37.
                float num = (float)join_times/alls;
                // Locale.US forces a dot separator, so Double.valueOf can parse the text; a
                // comma-decimal locale would give "0,33" and the parse would throw.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double s = Double.valueOf(df.format(num));
                int percent = (int) Math.round(s * 100);
                //传递数据到详情
                Bundle bundle  = new Bundle();
                bundle.putInt("goods_qishu",goodsqishu);
                bundle.putString("goods_name",goodsname);
                bundle.putString("goods_money",goodsmoney);
                bundle.putString("goods_img",goods_img);
                bundle.putString("goods_smimg",goods_smimg);
                bundle.putString("goods_introduce",goods_introduce);
                bundle.putInt("join_times",join_times);
                bundle.putInt("leave",leave);
                bundle.putInt("goods_id",goods_id);
                bundle.putInt("percent",percent);
                bundle.putInt("goods_isone",(int)data.get(position).get("goods_isone"));
                bundle.putString("simg",data.get(position).get("simg").toString());
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        // Each pull stamps the last-updated label with the current date and time, then loads the
        // next page if one is left.
        gv_jindu_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();
                // Pages are rounded up: count 25 with pagesize 10 gives 25 % 10 = 5, so 3 pages;
                // count 30 gives exactly 3.
                int count = JinduGoodsMgr.count;
                int pages;
                if(count%pagesize == 0)
                    pages = count/pagesize;
                else
                    pages = count/pagesize + 1;

                // With pageindex 1 and 3 pages, pageindex becomes 2 and page 2 is requested; once
                // pageindex reaches 3, a toast says all data is already loaded.
                if(pageindex < pages) {
                    pageindex++;
                    getGoodsData(pageindex,pagesize,condition,null);
                }else {
                    Toast.makeText(getActivity(),"已加载所有数据了",Toast.LENGTH_LONG).show();
                }
                // The spinner stops at once; the new page's rows arrive later through the request
                // callback.
                gv_jindu_goods.onRefreshComplete();
            }
        });

        return view;
    }

    private void initView(View view) {
        gv_jindu_goods = (PullToRefreshGridView)view.findViewById(R.id.gv_jindu_goods);
    }

    /**
     * Sets the grid's height from its items' measured heights so it can sit inside a scrolling
     * parent; it returns early when no adapter is set.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // For example, three items 100 px tall in a grid currently 50 px tall give 300 + 50 × 2 =
        // 400.
        params.height = totalHeight+gridView.getHeight() * (listAdapter.getCount() - 1);
        gridView.setLayoutParams(params);
    }

    /**
     * Waits two seconds off the main thread, then refreshes the adapter on the main thread in
     * onPostExecute.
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
            jinduadapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is sent when HttpUtil reports no network. The query always carries condition=3 and
     * the zone from the static ZhuanquActivity.zhuanqu.
     */
    public void getGoodsData(int pageindex, int pagesize, int condition, final PullToRefreshGridView view) {
        if(HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            try {
                String params = "?pageIndex="+ URLEncoder.encode(Integer.toString(pageindex),"UTF-8")+"&pageSize="+
                        URLEncoder.encode(Integer.toString(pagesize),"UTF-8")+"&condition=3"+"&zq="+ ZhuanquActivity.zhuanqu;
                RequestTask.getInstance().requestBase(HttpUrlConstant.JINDU_GOODS_ACCESS+params, null, new IHandlerBack() {
                    @Override
                    public void iHandlerBack(String result) {
                        // A null result ends the callback with the list unchanged.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int total = jsonObject.getInt("total");
                            int count = jsonObject.getInt("count");
                            // Stored statically so the refresh listener can compute the page count
                            // from the latest response.
                            JinduGoodsMgr.count = count;
                            int pagesize = jsonObject.getInt("pagesize");
                            int pageindex = jsonObject.getInt("pageindex");
                            boolean next = jsonObject.getBoolean("next");
                            JSONArray list = jsonObject.getJSONArray("list");
                            for (int i = 0;i<list.length();i++){
                                Map<String,Object> map = new HashMap<>();
                                int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
                                int join_times = list.getJSONObject(i).getInt("join_times");
                                String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
                                String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
                                String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");
                                String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
                                String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");
                                int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
                                // The first comma-separated entry is the thumbnail, e.g.
                                // "a.jpg,b.jpg" gives "a.jpg".
                                String simg = goods_smimg.split(",")[0];
                                // Remaining slots, e.g. goods_money "100" with join_times 37 gives
                                // 63.
                                int leave =  Integer.valueOf(goods_money)-join_times;

                                // Each row map also copies the page metadata of the response it
                                // came from.
                                map.put("total",total);
                                map.put("count",count);
                                map.put("pageindex",pageindex);
                                map.put("pagesize",pagesize);
                                map.put("next",next);
                                map.put("goods_qishu",goods_qishu);
                                map.put("goods_name",goods_name);
                                map.put("simg",simg);
                                map.put("goods_smimg",goods_smimg);
                                map.put("join_times",join_times);
                                map.put("goods_money",goods_money);
                                map.put("goods_img",goods_img);
                                map.put("goods_introduce",goods_introduce);
                                map.put("goods_id",goods_id);
                                map.put("goods_isone",list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
                                map.put("leave",leave);
                                data.add(map);
                            }
                            jinduadapter.notifyDataSetChanged();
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
