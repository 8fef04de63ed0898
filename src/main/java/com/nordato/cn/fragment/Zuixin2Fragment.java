/*
 * Builds the same two-pane goods screen as Zuixin1Fragment, limited to the city whose id
 * CityListActivity.category_id holds when the view is built. That id is used both as the category
 * of the first grid request and as the id of the 全部商品 row. The category list reads the
 * citycategory array of the GET_CITYCATE response and keeps only entries whose parent_id equals
 * the city id. Choosing a row starts a new manager with a cleared dataRight. Tapping an item saves
 * goods_id and goods_qishu under "buy" before GoodsDetailActivity opens. Pulling for more uses a
 * page count worked out from the manager's static count.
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

public class Zuixin2Fragment extends Fragment {
    /**
     * Copied from CityListActivity.category_id in onCreateView and later read by the response
     * handler, so a change to that static has no effect until the view is rebuilt.
     */
    private int CATEGORY_ID;//当前地区分类的ID

    /**
     * Starts at 1 for each new view and each category choice, and only onRefresh raises it.
     */
    private int pageindex;//当前页数
    private ListView lv_categories;//左侧栏商品类别目录
    private PullToRefreshGridView gv_all_goods;//最新开奖右侧商品列表
    private ZuixinJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();//保存类别名称数据集合
    private List<Map<String, Object>> dataRight = new ArrayList<Map<String, Object>>();//保存右侧栏商品数据集合
    private CategoryAdapter categoryAdapter;//左侧分类目录的Adapter
    private AllGoodsAdapter allGoodsAdapter;//右侧全部商品信息Adapter
    /**
     * Serves as both the request page size and the divisor for the page count, so it must stay
     * above zero.
     */
    private int pagesize = 10;

    /**
     * Static and separate from Zuixin1Fragment.CateId; each view starts from the city itself
     * (CATEGORY_ID, the 全部商品 row).
     */
    public static int CateId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zuixinjinqikai, null);
        initView(view);

        //获取当前城市分类id
        CATEGORY_ID = CityListActivity.category_id;
        //下面是左侧栏
        categoryAdapter = new CategoryAdapter(getActivity(), data);
        // data outlives the view, so clearing it keeps rows from an earlier response out of a
        // rebuilt list.
        data.clear();
        //获取商品分类目录
        getGoodsCategory();
        lv_categories.setAdapter(categoryAdapter);

        //下面是右侧最新开奖栏
        pageindex = 1;
        // The first request uses the city id itself, which matches row 0's id.
        CateId = CATEGORY_ID;
        // Clearing dataRight before the adapter and manager take it makes the first page start
        // from an empty grid.
        dataRight.clear();
        allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
        jinqiKaiGoodsMgr = new ZuixinJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
        //获取全部最新商品
        jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
        gv_all_goods.setAdapter(allGoodsAdapter);

        //设置类别目录的条目点击事件
        lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pageindex = 1;//跳到第一页
                // The first row's id, the city's, asks for all its goods; other ids come from its filtered
                // categories.
                CateId = Integer.parseInt(data.get(position).get("category_id").toString());
                dataRight.clear();//清除右侧商品信息数据
                // A new manager is built for each choice, and later refreshes reach this newest
                // one through the field.
                jinqiKaiGoodsMgr = new ZuixinJinqiKaiGoodsMgr(getActivity(), allGoodsAdapter, dataRight);
                jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
                // Detaching and reattaching the adapter makes the grid rebuild from the list just
                // cleared.
                gv_all_goods.setAdapter(null);
                gv_all_goods.setAdapter(allGoodsAdapter);
                categoryAdapter.setSelectedPosition(position);//设置左侧栏被点击的商品类别更改样式
            }
        });
        //设置商品信息条目点击事件
        gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every goods row must hold all these keys, with Integer values for the numeric
                // ones, or the casts and toString calls fail here before anything is saved.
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
                // Rounded to two places before scaling: 37 of 120 is 0.3083, which becomes "0.31"
                // and then 31. The US symbols keep the dot that parsing back needs.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                Double s = Double.valueOf(df.format(num));
                // Rounding after scaling keeps a value like 0.29, whose double product with 100 is
                // 28.999999999999996, at 29 instead of 28.
                int percent = (int) Math.round(s * 100);
                // GoodsDetailActivity must read these extras by the same key names.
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
                // The page count is count over pagesize, rounded up: 25 gives 3 pages, 10 gives 1,
                // so on a count of 10 the first pull only shows the toast.
                int count = ZuixinJinqiKaiGoodsMgr.count;
                int pages;
                if (count % pagesize == 0) {
                    pages = count / pagesize;
                } else {
                    pages = (count / pagesize) + 1;
                }
                // pageindex rises before the request, so with 3 pages the pulls load pages 2 and 3
                // and then show the toast.
                if (pageindex < pages) {
                    pageindex++;
                    jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Reached on both branches, so the pull indicator stops even when nothing was
                // requested.
                gv_all_goods.onRefreshComplete();
            }
        });
        return view;
    }

    /**
     * Must run before any adapter or listener is set, because both views are looked up only here.
     */
    private void initView(View view) {
        lv_categories = view.findViewById(R.id.lv_categories);
        gv_all_goods = view.findViewById(R.id.gv_all_goods);
    }

    //请求分类的方法
    private void getGoodsCategory() {
        HttpUtil httpUtil = HttpUtil.getInstance();
        // Without network no request is made, and the category list stays empty.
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
                    // Prints the whole raw response to standard output on each category response.
                    System.out.println("------result---所有分类----" + result);
                    try {
                        data.clear();//进行数据的初始化
                        // Row 0 carries CATEGORY_ID rather than 0, so choosing it requests the
                        // city's own id.
                        Map<String, Object> map0 = new HashMap<String, Object>();
                        map0.put("category_id", CATEGORY_ID);
                        map0.put("category_name", "全部商品");
                        data.add(map0);
                        // A missing citycategory array or a missing key in any entry throws
                        // JSONException, which skips notifyDataSetChanged and leaves the rows
                        // already added.
                        JSONArray list = new JSONObject(result).getJSONArray("citycategory");
                        for (int i = 0; i < list.length(); i++) {
                            // A map is created for every entry, but it is kept only when the
                            // parent matches.
                            Map<String, Object> map = new HashMap<String, Object>();
                            int category_id = list.getJSONObject(i).getInt("category_id");
                            int parent_id = list.getJSONObject(i).getInt("parent_id");
                            int is_tese = list.getJSONObject(i).getInt("is_tese");
                            String cate_img = list.getJSONObject(i).getString("cate_img");
                            String city_zc = list.getJSONObject(i).getString("city_zc");
                            String category_name = list.getJSONObject(i).getString("category_name");
                            //只添加当前地区的分类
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
                        // Only reached after every entry has parsed.
                        categoryAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
