/*
 * Shows a pull-to-refresh grid of goods for the sort condition held by the parent
 * ShouyeZhuanquFragment, loading pages through Zongxu3Mgr into the shared static list.
 * onCreateView sets things up in order: it finds the grid, resets the list and page number, builds
 * the adapter and then the manager on that same list, asks for page 1, and only then attaches the
 * click and pull listeners. Each pull asks for the next page until the page count derived from
 * Zongxu3Mgr.count is reached. A tap records the item in the "buy" preferences and opens
 * GoodsDetailActivity with the item's fields.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.ZongxuAdapter;
import com.nordato.cn.manager.Zongxu3Mgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid fragment that pages goods through Zongxu3Mgr, passing TaobaoFragment.zq with the zone's sort;
 * the grid, adapter and list are static, so the last created instance owns them.
 */
public class Zongxu3Fragment extends Fragment {

    /**
     * Because this field is static, the listeners below reach whichever grid the most recently
     * created view stored here.
     */
    public static PullToRefreshGridView gv_zongxu_goods;

    private Context context;

    public static ZongxuAdapter zongxuAdapter;
    private Zongxu3Mgr zongxu3Mgr;
    /**
     * The adapter and the manager are both handed this one list, and the click handler reads items
     * from it by grid position.
     */
    public static List<Map<String, Object>> data = new ArrayList<>();

    /**
     * 1-based number of the last page requested; pagesize is how many items each request asks for
     * and also the divisor for the page count.
     */
    private int pageindex = 1;
    private int pagesize = 10;
    public Button forword;

    public Button next;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zongxu3, null);

        initView(view);

        // The static list and this instance's page counter can hold state from an earlier view, so
        // clearing them makes a recreated view start again from page 1 with no old items.
        data.clear();
        pageindex = 1;
        zongxuAdapter = new ZongxuAdapter(data, getActivity());
        zongxu3Mgr = new Zongxu3Mgr(getActivity(), zongxuAdapter, data);

        // The cast requires this fragment to be nested inside ShouyeZhuanquFragment. The grid is
        // passed only for this first page; later pages pass null.
        zongxu3Mgr.getGoodsData(pageindex, pagesize, TaobaoFragment.zq, ((ShouyeZhuanquFragment) getParentFragment()).condition, gv_zongxu_goods);
        gv_zongxu_goods.setAdapter(zongxuAdapter);
        /**
         * 设置GridView的点击事件
         */
        gv_zongxu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each (int) cast unboxes an Integer stored in the item map; a value stored under
                // any other type throws ClassCastException here.
                int goodsqishu = (int) data.get(position).get("goods_qishu");
                String goodsname = data.get(position).get("goods_name").toString();
                String goodsmoney = data.get(position).get("goods_money").toString();
                String goods_img = data.get(position).get("goods_img").toString();
                String goods_smimg = data.get(position).get("goods_smimg").toString();
                String goods_introduce = data.get(position).get("goods_introduce").toString();
                int join_times = (int) data.get(position).get("join_times");
                int leave = (int) data.get(position).get("leave");
                int goods_id = (int) data.get(position).get("goods_id");
                int goods_isone = (int) data.get(position).get("goods_isone");
                // -----------加入购物车中时的参数---------
                SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu", goodsqishu);
                edit.putBoolean("buyFlag", true);
                // commit writes synchronously, so the three values are stored before the detail
                // activity is started below.
                edit.commit();
                // ----------------------------------

                int alls = Integer.parseInt(goodsmoney);
                // goods_money must be integer text for parseInt above. The join share is rounded
                // to two places and then scaled to a whole percent: 37 joins of 120 give 0.3083,
                // formatted as "0.31", so percent is 31.
                float num = ((float) join_times / (float) alls);
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                // Parsing the formatted text back needs a '.' decimal separator, which the US
                // symbols keep in every locale.
                Double s = Double.valueOf(df.format(num));
                int percent = (int) Math.round(s * 100);

                Bundle bundle = new Bundle();
                bundle.putInt("goods_qishu", goodsqishu);
                bundle.putString("goods_name", goodsname);
                bundle.putString("goods_money", goodsmoney);
                bundle.putString("goods_img", goods_img);
                bundle.putString("goods_smimg", goods_smimg);
                bundle.putString("simg", data.get(position).get("simg").toString());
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
        // 添加监听器，监听是否已经滑动到最下面，
        gv_zongxu_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // The page count is the ceiling of count / pagesize. For example, count 25 gives 2
                // remainder 5, so 3 pages; count 20 gives exactly 2; count 0 gives 0 pages, so the
                // toast is shown.
                int count = Zongxu3Mgr.count;
                int pages = 0;
                if (count % pagesize == 0) {
                    pages = count / pagesize;
                } else {
                    pages = count / pagesize + 1;
                }

                // pageindex is advanced before the request returns, so repeated pulls step through
                // the pages one at a time.
                if (pageindex < pages) {
                    pageindex++;
                    zongxu3Mgr.getGoodsData(pageindex, pagesize, TaobaoFragment.zq, ((ShouyeZhuanquFragment) getParentFragment()).condition, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // This is called in both branches so the pull header always leaves its refreshing
                // state without waiting for the load.
                gv_zongxu_goods.onRefreshComplete();
            }
        });

        return view;
    }

    /**
     * The view id must name a PullToRefreshGridView in fragment_zongxu3, or the cast fails.
     */
    private void initView(View view) {

        gv_zongxu_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_zongxu_goods);
    }

}
