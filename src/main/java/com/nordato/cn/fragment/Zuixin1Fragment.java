/*
 * Builds a two-pane goods screen with a category list and a pull-to-refresh goods grid. The
 * category list is filled from a GET_CITYCATE response, with a 全部商品 row added first. The grid's
 * rows are loaded into dataRight by a ZuixinJinqiKaiGoodsMgr, one page at a time. Choosing a
 * category resets pageindex to 1, clears dataRight and starts a new manager with the new CateId.
 * Pulling the grid asks for the next page until the page count worked out from the manager's
 * static count is reached. Tapping a goods item saves its goods_id and goods_qishu under the "buy"
 * preferences, computes a progress percent and opens GoodsDetailActivity with the item's fields.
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
import com.nordato.cn.manager.ZuixinJinqiKaiGoodsMgr;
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
 * Shows a category list beside a pull-to-refresh grid of goods, paged pagesize items at a time.
 * CateId is static; a rebuilt view starts again from 全部商品 (0), the row its list marks.
 */
public class Zuixin1Fragment extends Fragment {
    /**
     * Sent as the category id with every page request, refreshes included; being static it is one
     * value for all instances of this class, and onCreateView sets it back to 0.
     */
    public static int CateId = 0;
    /**
     * Starts at 1 for each new view and each category choice, and only onRefresh raises it, one
     * page per pull.
     */
    private int pageindex;//当前页数
    private ListView lv_categories;//左侧栏商品类别目录
    private PullToRefreshGridView gv_all_goods;//最新开奖右侧商品列表
    private ZuixinJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
    /**
     * Once a category response has been handled, row 0 is always the added 全部商品 entry, so a list
     * position indexes this list directly in the click handler.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();//保存类别名称数据集合
    private List<Map<String, Object>> dataRight = new ArrayList<Map<String, Object>>();//保存右侧栏商品数据集合
    private CategoryAdapter categoryAdapter;//左侧分类目录的Adapter
    private AllGoodsAdapter allGoodsAdapter;//右侧全部商品信息Adapter
    /**
     * Used both as the page size sent to the manager and as the divisor when onRefresh works out
     * the page count, so it must stay above zero.
     */
    private int pagesize = 10;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zuixinjinqikai, null);
        initView(view);
        //下面是左侧栏
        categoryAdapter = new CategoryAdapter(getActivity(), data);
        // data is a field that lives as long as the fragment, so a rebuilt view would otherwise
        // start with rows from an earlier response.
        data.clear();
        //获取商品分类目录
        getGoodsCategory();
        lv_categories.setAdapter(categoryAdapter);

        //下面是右侧最新开奖栏
        pageindex = 1;
        CateId = 0;
        // dataRight also outlives the view; clearing it before the new adapter and manager take it
        // makes the first page start from an empty grid.
        dataRight.clear();
        allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
        // The manager is given both the adapter and the list, and the first request asks for page
        // 1 with CateId 0, the id the 全部商品 row carries.
        jinqiKaiGoodsMgr = new ZuixinJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
        //获取全部最新商品
        jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
        gv_all_goods.setAdapter(allGoodsAdapter);

        //设置类别目录的条目点击事件
        lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pageindex = 1;//跳到第一页
                // category_id is stored as an Integer, so toString and parseInt turn it back into
                // an int; row 0 yields 0, the same id as the first load.
                CateId = Integer.parseInt(data.get(position).get("category_id").toString());
                dataRight.clear();//清除右侧商品信息数据
                // A new manager is built for each choice, and later refreshes use this newest one
                // through the field.
                jinqiKaiGoodsMgr = new ZuixinJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
                jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
                // Detaching and reattaching the adapter makes the grid rebuild from the list just
                // cleared instead of keeping the previous category's rows.
                gv_all_goods.setAdapter(null);
                gv_all_goods.setAdapter(allGoodsAdapter);
                categoryAdapter.setSelectedPosition(position);//设置左侧栏被点击的商品类别更改样式
            }
        });
        //设置商品信息条目点击事件
        gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each read either casts to Integer or calls toString, so every goods row must
                // hold all these keys, with Integer values for the numeric ones; a missing key
                // fails here, before anything is saved.
                int goodsqishu = (Integer) dataRight.get(position).get("goods_qishu");
                String goodsname = dataRight.get(position).get("goods_name").toString();
                String goodsmoney = dataRight.get(position).get("goods_money").toString();
                String goods_img = dataRight.get(position).get("goods_img").toString();
                String goods_smimg = dataRight.get(position).get("goods_smimg").toString();
                String simg = dataRight.get(position).get("simg").toString();
                String goods_introduce = dataRight.get(position).get("goods_introduce").toString();
                int join_times = (Integer) dataRight.get(position).get("join_times");
                int leave = (Integer) dataRight.get(position).get("leave");
                int goods_id = (Integer) dataRight.get(position).get("goods_id");
                int goods_isone = (Integer) dataRight.get(position).get("goods_isone");//是否是一元购商品
                //把数据存到本地
                SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu", goodsqishu);
                edit.putBoolean("buyFlag", true);
                // commit writes synchronously, so these values are stored before
                // GoodsDetailActivity is started.
                edit.commit();
                //计算百分比
                int alls = Integer.parseInt(goodsmoney);
                float num = (float) join_times / (float) alls;
                // The ratio is rounded to two places before scaling, so the percent has
                // whole-percent steps: 37 of 120 is 0.3083, formatted "0.31", giving 31.
                // Double.valueOf expects a dot decimal separator, which the US symbols keep in
                // every locale.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double s = Double.valueOf(df.format(num));
                // Math.round keeps a formatted value whose product falls just under a whole
                // number from dropping one percent.
                int percent = (int) Math.round(s * 100);
                // The row's fields and the computed percent travel under these keys, and
                // GoodsDetailActivity must use the same names to read them.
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
        //右侧栏刷新设置
        gv_all_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page count is count divided by pagesize, rounded up: a count of 25 gives 2
                // with remainder 5, so 3 pages; 20 gives exactly 2; 0 gives 0, so the first pull
                // only shows the toast.
                int count = ZuixinJinqiKaiGoodsMgr.count;
                int pages;
                if (count % pagesize == 0) {
                    pages = count / pagesize;
                } else {
                    pages = (count / pagesize) + 1;
                }
                // pageindex is raised before the request, so with 3 pages the first two pulls load
                // pages 2 and 3 and the third pull shows the toast.
                if (pageindex < pages) {
                    pageindex++;
                    jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Reached on both branches, so the pull indicator stops even when no request was
                // made.
                gv_all_goods.onRefreshComplete();
            }
        });
        return view;
    }

    /**
     * Both views are looked up only here, so this must run before any adapter or listener is set
     * on them.
     */
    private void initView(View view) {
        lv_categories = view.findViewById(R.id.lv_categories);
        gv_all_goods = view.findViewById(R.id.gv_all_goods);
    }

    //获取全部分类的方法
    private void getGoodsCategory() {
        HttpUtil httpUtil = HttpUtil.getInstance();
        // Without network no request is made, and the category list stays empty for this view.
        boolean isNetWorkAccess = httpUtil.isNetWorkAccess(getActivity());
        if (isNetWorkAccess) {
            RequestTask requestTask = RequestTask.getInstance();
            requestTask.requestBase(HttpUrlConstant.GET_CITYCATE, null, new IHandlerBack() {
                @Override
                public void iHandlerBack(String result) {
                    // A null result leaves the current rows untouched.
                    if (result == null) {
                        return;
                    }
                    try {
                        // The added 全部商品 row goes in first, at position 0, with id 0.
                        data.clear();//清空分类数据
                        Map<String, Object> map0 = new HashMap<String, Object>();
                        map0.put("category_id", 0);
                        map0.put("category_name", "全部商品");
                        data.add(map0);
                        // Every entry of the allcategory array is kept, unfiltered; getInt or
                        // getString throws JSONException on a missing key, which skips
                        // notifyDataSetChanged and leaves the rows already added.
                        JSONArray list = new JSONObject(result).getJSONArray("allcategory");
                        for (int i = 0; i < list.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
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
                        // Only reached after the whole array has been parsed.
                        categoryAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
