/*
 * Shows a single page of goods in a MyGridView. On view creation it builds the adapter and a
 * ZongxuGoodsMgr on the shared static list, then requests page 1 of 20 items with condition 4;
 * nothing in this class asks for further pages. A tap stores the item in the "buy" preferences,
 * works out its join percentage and opens GoodsDetailActivity with the item's fields. A static
 * helper can stretch a GridView to the summed height of its items, and an inner AsyncTask
 * refreshes the adapter after a two-second pause.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.ZongxuAdapter;
import com.nordato.cn.manager.ZongxuGoodsMgr;
import com.nordato.cn.util.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZongxuFragment extends Fragment {
    /**
     * This field is static, so each onCreateView replaces the grid that every ZongxuFragment
     * instance sees here.
     */
    public static MyGridView gv_zongxu_goods;

    private Context context;

    public static ZongxuAdapter zongxuAdapter;
    private ZongxuGoodsMgr zongxuGoodsMgr;
    /**
     * The adapter and the manager both receive this one static list, and the click handler reads
     * items from it by position.
     */
    public static List<Map<String, Object>> data = new ArrayList<>();

    private int pageindex = 1;
    /**
     * One request of 20 items is made; condition 4 is passed unchanged to the manager.
     */
    private int pagesize = 20;
    private int condition = 4;
    public Button forword;

    public Button next;
    private boolean flag = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zongxu, null);

        initView(view);

        // The adapter is built first because the manager's constructor takes it together with the
        // list.
        zongxuAdapter = new ZongxuAdapter(data, getActivity());
        zongxuGoodsMgr = new ZongxuGoodsMgr(getActivity(), zongxuAdapter, data);

        // Only page 1 is requested, because pageindex and pagesize are never changed in this
        // class.
        zongxuGoodsMgr.getGoodsData(pageindex, pagesize, condition, gv_zongxu_goods);
        gv_zongxu_goods.setAdapter(zongxuAdapter);
        /**
         * 设置GridView的点击事件
         */
        gv_zongxu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The casts unbox Integers from the item map; a value of any other type throws
                // ClassCastException.
                int goodsqishu = (int)data.get(position).get("goods_qishu");
                String goodsname = data.get(position).get("goods_name").toString();
                String  goodsmoney = data.get(position).get("goods_money").toString();
                String  goods_img = data.get(position).get("goods_img").toString();
                String  goods_smimg = data.get(position).get("goods_smimg").toString();
                String  goods_introduce = data.get(position).get("goods_introduce").toString();
                int join_times =(int)data.get(position).get("join_times") ;
                int leave =(int)data.get(position).get("leave") ;
                int goods_id = (int)data.get(position).get("goods_id");
                int goods_isone = (int)data.get(position).get("goods_isone");
                // -----------加入购物车中时的参数---------
                SharedPreferences sp = getActivity().getSharedPreferences("buy",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("good_id", goods_id);
                edit.putInt("good_qishu", goodsqishu);
                edit.putBoolean("buyFlag",  true);
                // The synchronous commit makes sure the purchase values are stored before
                // startActivity runs.
                edit.commit();
                // ----------------------------------

                int alls = Integer.parseInt( goodsmoney);
                // goods_money must parse as an int. The ratio is rounded to two decimals and then
                // turned into a percent: 1 join of 3 gives 0.3333, formatted as "0.33", which
                // becomes 33.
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
        return view;
    }

    private void initView(View view) {

        gv_zongxu_goods = (MyGridView) view.findViewById(R.id.gv_zongxu_goods);
    }

    /**
     * Measures every item through getView with no convertView, using 0 (unspecified) measure specs
     * so each item takes its natural height. It then sets the layout height to that sum plus the
     * grid's current height times (count - 1). For example, 3 items of 100 px in a grid now 50 px
     * tall give 300 + 50 * 2 = 400. With no adapter, the layout params are left untouched.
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
     * Sleeps two seconds off the main thread, ignoring interruption, then calls
     * notifyDataSetChanged from onPostExecute, which runs on the main thread where views may be
     * updated.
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
}
