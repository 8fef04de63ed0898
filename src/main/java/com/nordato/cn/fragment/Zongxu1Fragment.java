/*
 * Shows a category list beside a pull-to-refresh goods grid and opens a detail screen for a tapped
 * item. onCreateView binds the views and fetches categories into data for the left list. It then
 * asks a ZongxuJinqiKaiGoodsMgr for page 1 of category 0 into the static dataRight behind the
 * grid. Tapping a category resets to page 1, clears dataRight and builds a new manager for that
 * category. Pulling the grid asks the current manager for the next page until the page count
 * derived from the manager's static count is reached. Every goods request passes the parent
 * AllGoodsFragment's condition, read at the moment of the call.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.AllGoodsAdapter;
import com.nordato.cn.adapter.CategoryAdapter;
import com.nordato.cn.manager.ZongxuJinqiKaiGoodsMgr;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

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

/**
 * Fragment pairing a category list with a pull-to-refresh goods grid. The grid, its adapter, the
 * goods list, CateId and pageindex are static, so every instance of this class shares them and
 * the newest onCreateView replaces them.
 */
public class Zongxu1Fragment extends Fragment {
    /**
     * Left-hand category list, filled from data through categoryAdapter.
     */
    private ListView lv_categories;
    public static PullToRefreshGridView gv_all_goods;
    public static AllGoodsAdapter allGoodsAdapter;
    /**
     * Goods rows behind the grid. The grid click handler casts goods_qishu, join_times, leave,
     * goods_id and goods_isone to int, so those entries must be Integer objects.
     */
    public static List<Map<String, Object>> dataRight = new ArrayList<>();
    /**
     * Category rows: index 0 is the 全部商品 entry and each server category follows, so a list
     * position is directly an index here.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Selected category id; 0 is the "全部商品" entry that getGoodsCategory puts first. onCreateView
     * starts again from it, the row the rebuilt list marks.
     */
    public static int CateId = 0;
    /**
     * Replaced on every category tap; the refresh listener always uses the newest one, so paging
     * follows the selected category.
     */
    private ZongxuJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
    /**
     * 1-based page of goods already requested; the refresh listener moves it forward, and
     * AllGoodsFragment's sort toggle, which reloads page 1, sets it back to 1.
     */
    public static int pageindex;
    /**
     * Items per request, and the divisor when the refresh listener turns the total count into a
     * page count.
     */
    private int pagesize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zongxujinqikai, null);
        // Must run before the adapters and listeners below, which all use lv_categories and
        // gv_all_goods.
        initView(view);   //初始化控件
        categoryAdapter = new CategoryAdapter(getActivity(), data);
        // Drops rows left from an earlier view of this instance, since data is an instance field
        // that outlives the view.
        data.clear();
        // Requests categories only when the network is reachable; without it the list stays empty,
        // with not even the 全部商品 row.
        getGoodsCategory(); //获取服务器端左边分类数据。
        lv_categories.setAdapter(categoryAdapter); //加载左边分类适配器

        // Reset before the first request so a page or category left by an earlier view is not
        // reused.
        pageindex = 1;
        CateId = 0;


        //加载第一个分类商品数据
        dataRight.clear();
        // Assigned to the static field so code outside this class can reach the adapter for the
        // current grid.
        allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
        jinqiKaiGoodsMgr = new ZongxuJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
        // The parent fragment is cast to AllGoodsFragment, so this fragment must be its child;
        // under any other host this throws a ClassCastException, or a NullPointerException with no
        // parent.
        jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((AllGoodsFragment) getParentFragment()).condition, null);
        gv_all_goods.setAdapter(allGoodsAdapter);

        lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //切换到所选分类的商品
                pageindex = 1;
                // Position includes the 全部商品 row: position 0 gives category 0, and position 3
                // gives the third server category.
                CateId = Integer.parseInt(data.get(position).get("category_id").toString());
                dataRight.clear();
                // Built over the same dataRight and adapter, so the new category's rows land in
                // the grid that is already shown.
                jinqiKaiGoodsMgr = new ZongxuJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
                jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((AllGoodsFragment) getParentFragment()).condition, null);
                // Detaching and reattaching the same adapter makes the grid rebuild its views from
                // the emptied list instead of keeping the old ones.
                gv_all_goods.setAdapter(null);
                gv_all_goods.setAdapter(allGoodsAdapter);
                // Marks the tapped row in the category list.
                categoryAdapter.setSelectedPosition(position);

            }
        });

        gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unboxing casts: a row whose value here is not an Integer throws
                // ClassCastException.
                int goodsqishu = (int) dataRight.get(position).get("goods_qishu");
                String goodsname = dataRight.get(position).get("goods_name").toString();
                String goodsmoney = dataRight.get(position).get("goods_money").toString();
                String goods_img = dataRight.get(position).get("goods_img").toString();
                String goods_smimg = dataRight.get(position).get("goods_smimg").toString();
                String simg = dataRight.get(position).get("simg").toString();
                String goods_introduce = dataRight.get(position).get("goods_introduce").toString();
                int join_times = (int) dataRight.get(position).get("join_times");
                int leave = (int) dataRight.get(position).get("leave");
                int goods_id = (int) dataRight.get(position).get("goods_id");
                int goods_isone = (int) dataRight.get(position).get("goods_isone");


                //单独购买的ID提交

                SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);//SharedPreferences是一个接口
                SharedPreferences.Editor edit = sp.edit();
                //put 参数（K:名字，V:值）
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu", goodsqishu);
                edit.putBoolean("buyFlag", true);
                // commit writes synchronously, so good_id, good_qishu and buyFlag are stored in
                // the "buy" preferences before the detail screen starts.
                edit.commit();
                //计算百分比
                int alls = Integer.parseInt(goodsmoney);
                float num = (float) join_times / alls;
                // Locale.US fixes '.' as the decimal separator, so Double.valueOf can parse the
                // text even where the device locale uses a comma.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                // Round-tripping through the formatted string applies the two-decimal rounding.
                // Math.round then drops the floating error of the scaling.
                Double s = Double.valueOf(df.format(num));
                // Example: join_times 37 and goods_money "120" give num ≈ 0.3083, text "0.31", and
                // s * 100 ≈ 31.000000000000004, which Math.round turns into percent 31.
                int percent = (int) Math.round(s * 100);

                // Carries the row's fields under their own keys, plus the computed percent, to
                // GoodsDetailActivity.
                Bundle bundle = new Bundle();
                bundle.putInt("goods_qishu", goodsqishu);
                bundle.putString("goods_name", goodsname);
                bundle.putString("goods_money", goodsmoney);
                bundle.putString("goods_img", goods_img);
                bundle.putString("goods_smimg", goods_smimg);
                bundle.putString("simg", simg);
                bundle.putString("goods_introduce", goods_introduce);
                bundle.putInt("join_times", join_times);
                bundle.putInt("leave", leave);
                bundle.putInt("goods_id", goods_id);
                bundle.putInt("percent", percent);
                bundle.putInt("goods_isone", goods_isone);
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        gv_all_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Total number of goods as held in the manager's static field; paging stops once
                // it is reached.
                int count = ZongxuJinqiKaiGoodsMgr.count;
                int pages; //总页数
                // Ceiling division. For example, count 23 gives 23 / 10 + 1 = 3 pages, while count
                // 20 gives exactly 2.
                if (count % pagesize == 0) {
                    pages = count / pagesize;
                } else {
                    pages = count / pagesize + 1;
                }
                // With count 0 there are 0 pages, so pageindex 1 is not below it and only the
                // toast is shown.
                if (pageindex < pages) {
                    pageindex++;
                    jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((AllGoodsFragment) getParentFragment()).condition, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Called in both branches so the pull indicator is always released.
                gv_all_goods.onRefreshComplete();

            }
        });
        return view;
    }

    private void initView(View view) {
        lv_categories = (ListView) view.findViewById(R.id.lv_categories);
        gv_all_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_all_goods);
    }

    //获取商品分类
    private void getGoodsCategory() {
        // Without network access no request is made, and data keeps whatever it already holds.
        if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            RequestTask.getInstance().
                    requestBase(HttpUrlConstant.GET_CITYCATE, null,
                            new IHandlerBack() {
                                @Override
                                public void iHandlerBack(String result) {
                                    // A null result returns before clearing, so the list keeps its
                                    // current rows.
                                    if (result == null) {
                                        return;
                                    }
                                    try {
                                        // Cleared inside the callback so a repeated response
                                        // replaces the rows instead of adding duplicates.
                                        data.clear();
                                        Map<String, Object> map0 = new HashMap<String, Object>();
                                        // Stored as Integer 0, the same value onCreateView gives
                                        // CateId, so the first row matches the initial goods
                                        // request.
                                        map0.put("category_id", 0);
                                        map0.put("category_name", "全部商品");
                                        data.add(map0);
                                        // Throws JSONException when the response is not an object
                                        // or lacks "allcategory"; the catch below handles it.
                                        JSONArray list = new JSONObject(result).getJSONArray("allcategory");
                                        for (int i = 0; i < list.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // getInt and getString throw JSONException when a
                                            // field is missing or does not convert, which ends the
                                            // loop.
                                            int category_id = list.getJSONObject(i).getInt("category_id");
                                            int parent_id = list.getJSONObject(i).getInt("parent_id");
                                            int is_tese = list.getJSONObject(i).getInt("is_tese");
                                            String cate_img = list.getJSONObject(i).getString("cate_img");
                                            String city_zc = list.getJSONObject(i).getString("city_zc");
                                            String category_name = list.getJSONObject(i).getString("category_name");
                                            map.put("category_id", category_id);
                                            map.put("parent_id", parent_id);
                                            map.put("cate_img", cate_img);
                                            map.put("city_zc", city_zc);
                                            map.put("category_name", category_name);
                                            map.put("is_tese", is_tese);
                                            data.add(map);
                                        }
                                        // Called once after every row is added, so the list
                                        // redraws a single time per response.
                                        categoryAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        // After an exception, data keeps the 全部商品 row and any rows
                                        // added so far, but the adapter is not notified of them.
                                        e.printStackTrace();
                                    }

                                }
                            });
        }
    }
}
