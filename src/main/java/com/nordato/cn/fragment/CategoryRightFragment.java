/*
 * Fills the grid of all goods with 14 fixed entries built in memory, with no network or database
 * access, and binds them through AllGoodsAdapter.
 */
package com.nordato.cn.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordato.cn.R;
import com.nordato.cn.adapter.AllGoodsAdapter;
import com.nordato.cn.util.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有的全部商品界面
 */
public class CategoryRightFragment extends Fragment {
    private MyGridView gv_all_goods;//全部商品的GridView
    /**
     * The adapter is built on this list before it is filled; filling it in place lets the adapter
     * see the entries.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private AllGoodsAdapter allGoodsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_right, null);
        initView(view);
        allGoodsAdapter = new AllGoodsAdapter(data,getActivity());

        // One map is created and added 14 times, so every grid cell refers to the same map with
        // the same fixed values.
        Map<String, Object> map = new HashMap<>();
        data.clear();
        for (int i = 0; i < 14; i++) {
            map.put("goods_name", "iPhone6s plus"); //商品名字
            map.put("percent", 45);// 百分比
            map.put("goods_money", 100);// 商品价值
            map.put("join_times", 77);// 已经参与次数
            map.put("leave", 23);//剩余夺宝份数

            data.add(map);
        }

        gv_all_goods.setAdapter(allGoodsAdapter);
        return view;
    }

    private void initView(View view) {
        gv_all_goods = (MyGridView) view.findViewById(R.id.gv_all_goods);
    }
}
