/*
 * Shows the subcategories of one city category beside a pull-to-refresh goods grid, inside
 * CityListActivity. The city's id is read from CityListActivity.category_id when the view is
 * created. It serves as the first request's category and the id of the leading 全部商品 row, and the
 * category response is filtered to rows whose parent_id equals it. Tapping a category restarts
 * from page 1 with a new manager, and pulling the grid requests the next page until the manager's
 * count is reached. Tapping an item saves it to the "buy" preferences and opens
 * GoodsDetailActivity with its fields and a percent. Every goods request passes the host
 * activity's condition field.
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
import com.nordato.cn.CityListActivity;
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
 * The grid, its adapter, the goods rows, CateId and pageindex are static, so every instance shares
 * them and the newest onCreateView replaces them.
 */
public class Zongxu2Fragment extends Fragment {
    private ListView lv_categories;
    public static PullToRefreshGridView gv_all_goods;
    public static AllGoodsAdapter allGoodsAdapter;
    /**
     * Goods rows behind the grid. The item click handler casts several entries to int, so those
     * must be stored as Integer objects.
     */
    public static List<Map<String, Object>> dataRight = new ArrayList<>();
    /**
     * Category rows: index 0 is the city's 全部商品 row and only matching subcategories follow it.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Static and shared across instances of this class. Each view starts from the city itself
     * (CATEGORY_ID, the 全部商品 row).
     */
    public static int CateId = 0;
    /**
     * Replaced on every category tap; the refresh listener uses the newest one.
     */
    private ZongxuJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
    public static int pageindex; // set back to 1 by CityListActivity's sort toggle, which reloads page 1
    private int pagesize = 10;
    /**
     * City category id copied at each onCreateView; the 全部商品 row, the subcategory filter and the
     * first goods request all use it.
     */
    private int CATEGORY_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zongxujinqikai, null);
        initView(view);   //初始化控件
        // Must be read before getGoodsCategory and the CateId assignment below, since both depend
        // on CATEGORY_ID.
        CATEGORY_ID = CityListActivity.category_id;
        categoryAdapter = new CategoryAdapter(getActivity(), data);
        // Drops category rows left from an earlier view of this instance.
        data.clear();
        getGoodsCategory(); //获取服务器端左边分类数据。
        lv_categories.setAdapter(categoryAdapter); //加载左边分类适配器

        // Reset before the first request so a page left by an earlier view is not reused.
        pageindex = 1;
        CateId = CATEGORY_ID;


        //加载第一个分类商品数据
        dataRight.clear();
        allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
        jinqiKaiGoodsMgr = new ZongxuJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
        // getActivity is cast to CityListActivity, so this fragment must be hosted there, or the
        // cast throws ClassCastException.
        jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((CityListActivity) getActivity()).condition, null);
        gv_all_goods.setAdapter(allGoodsAdapter);

        lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //切换到所选分类的商品
                pageindex = 1;
                // Position 0 yields CATEGORY_ID, so tapping 全部商品 reloads the whole city, while
                // later positions give a subcategory id.
                CateId = Integer.parseInt(data.get(position).get("category_id").toString());
                dataRight.clear();
                jinqiKaiGoodsMgr = new ZongxuJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
                jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((CityListActivity) getActivity()).condition, null);
                // Reattaching the same adapter makes the grid rebuild its views from the emptied
                // list.
                gv_all_goods.setAdapter(null);
                gv_all_goods.setAdapter(allGoodsAdapter);
                categoryAdapter.setSelectedPosition(position);

            }
        });

        gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unboxing casts: a value that is not an Integer throws ClassCastException.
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
                // commit writes synchronously, so the "buy" entries are stored before
                // GoodsDetailActivity starts.
                edit.commit();
                //计算百分比
                int alls = Integer.parseInt(goodsmoney);
                float num = (float) join_times / alls;
                // Locale.US keeps '.' as the separator so Double.valueOf can parse the formatted
                // text on any device locale.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                // Parsing the formatted text applies the rounding, and Math.round drops the
                // floating error of the scaling.
                Double s = Double.valueOf(df.format(num));
                // Example: join_times 1 and goods_money "3" give num ≈ 0.3333, text "0.33", and
                // percent 33.
                int percent = (int) Math.round(s * 100);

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
                // Total count read from the manager's static field; it decides how many pages
                // exist.
                int count = ZongxuJinqiKaiGoodsMgr.count;
                int pages; //总页数
                // Ceiling division: count 23 gives 3 pages, count 20 gives 2, and count 0 gives 0,
                // which shows the toast at once.
                if (count % pagesize == 0) {
                    pages = count / pagesize;
                } else {
                    pages = count / pagesize + 1;
                }
                if (pageindex < pages) {
                    pageindex++;
                    jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, ((CityListActivity) getActivity()).condition, null);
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
        // Without network access nothing is requested, and the list stays as it is.
        if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
            RequestTask.getInstance().
                    requestBase(HttpUrlConstant.GET_CITYCATE, null,
                            new IHandlerBack() {
                                @Override
                                public void iHandlerBack(String result) {
                                    if (result == null) {
                                        return;
                                    }
                                    // Prints the whole raw response to standard output.
                                    System.out.println("------result---所有分类----" + result);
                                    try {
                                        // Cleared inside the callback so a repeated response does
                                        // not duplicate rows.
                                        data.clear();
                                        // The "全部商品" entry, with the city's id, is always kept, even when no
                                        // subcategory matches, and it shifts server rows down one
                                        // position.
                                        Map<String, Object> map0 = new HashMap<String, Object>();
                                        map0.put("category_id", CATEGORY_ID);
                                        map0.put("category_name", "全部商品");
                                        data.add(map0);
                                        // Reads the "citycategory" array, and throws JSONException
                                        // if it is absent.
                                        JSONArray list = new JSONObject(result).getJSONArray("citycategory");
                                        for (int i = 0; i < list.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // Every field is parsed before the filter, so a
                                            // missing field even in a row that would be skipped
                                            // raises JSONException and ends the loop.
                                            int category_id = list.getJSONObject(i).getInt("category_id");
                                            int parent_id = list.getJSONObject(i).getInt("parent_id");
                                            int is_tese = list.getJSONObject(i).getInt("is_tese");
                                            String cate_img = list.getJSONObject(i).getString("cate_img");
                                            String city_zc = list.getJSONObject(i).getString("city_zc");
                                            String category_name = list.getJSONObject(i).getString("category_name");

                                            //只保留当前城市分类下的子分类
                                            if (parent_id == CATEGORY_ID) {
                                                map.put("category_id", category_id);
                                                map.put("parent_id", parent_id);
                                                map.put("cate_img", cate_img);
                                                map.put("city_zc", city_zc);
                                                map.put("category_name", category_name);
                                                map.put("is_tese", is_tese);
                                                data.add(map);
                                            }
                                        }
                                        // Called once after the loop, so the list redraws a single
                                        // time per response.
                                        categoryAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        // After an exception the rows added so far stay in data,
                                        // but the adapter is not notified.
                                        e.printStackTrace();
                                    }

                                }
                            });
        }
    }
}
