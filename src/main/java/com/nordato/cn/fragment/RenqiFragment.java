/*
 * Shows a grid of goods without pull-to-refresh: onCreateView asks RenqiGoodsMgr for the first
 * page of 20 rows, handing it the adapter, the shared row list and the grid, and opens
 * GoodsDetailActivity when a row is tapped. The tap handler reads the tapped row map, records the
 * choice in the "buy" preferences and passes every field plus a computed percent in a Bundle. A
 * static helper can size a grid from its items' heights, and a nested AsyncTask notifies the
 * adapter after a delay.
 */
package com.nordato.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.nordato.cn.adapter.RenqiAdapter;
import com.nordato.cn.manager.RenqiGoodsMgr;
import com.nordato.cn.util.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class RenqiFragment extends Fragment {

	private MyGridView gv_renqi_goods;
	private RenqiAdapter renqiAdapter;
	/**
	 * Passed to both the adapter and the manager, so all three see the same rows and grid
	 * positions index into this list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageindex = 1;
	private int pagesize = 20;
	private RenqiGoodsMgr renqiGoodsMgr;

	public Button next;
	public Button forword;
	private boolean flag = true;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_renqi, null);

		initView(view);

		renqiAdapter = new RenqiAdapter(data, getActivity());
		renqiGoodsMgr = new RenqiGoodsMgr(getActivity(), renqiAdapter, data);
		renqiGoodsMgr.getGoodsData(pageindex, pagesize, gv_renqi_goods);
		gv_renqi_goods.setAdapter(renqiAdapter);

		gv_renqi_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Numeric keys are cast to Integer, so each row must hold boxed ints under
				// goods_qishu, join_times, leave, goods_id and goods_isone or the cast throws.
				int goodsqishu = (Integer) data.get(position).get("goods_qishu");
				String goodsname = data.get(position).get("goods_name")
						.toString();
				String goodsmoney = data.get(position).get("goods_money")
						.toString();
				String goods_img = data.get(position).get("goods_img")
						.toString();
				String goods_smimg = data.get(position).get("goods_smimg")
						.toString();
				String simg = data.get(position).get("simg").toString();
				String goods_introduce = data.get(position)
						.get("goods_introduce").toString();
				int join_times = (Integer) data.get(position).get("join_times");
				int leave = (Integer) data.get(position).get("leave");
				int goods_id = (Integer) data.get(position).get("goods_id");
				int goods_isone = (Integer) data.get(position).get("goods_isone");
				
				SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
				 
				SharedPreferences.Editor edit =  sp.edit();
				 edit.putInt("good_id", goods_id);
				 edit.putInt("good_qishu", goodsqishu);
				 edit.putBoolean("buyFlag", true);
				 edit.commit();
				
				// goods_money must be a numeric string; e.g. 30 joined of "120" gives 0.25,
				// formatted "0.25", so percent is 25.
				int alls = Integer.parseInt(goodsmoney);
				float num = join_times * 1f / (alls);
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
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
				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}

		});

		return view;

	}

	private void initView(View view) {
		gv_renqi_goods = (MyGridView) view.findViewById(R.id.gv_renqi_goods);
	}

	/**
	 * Sums each item's height measured with unspecified specs (measure(0, 0)) and adds the grid's
	 * current height once per gap between items; e.g. three 100 px items in a 50 px grid give 300
	 * + 50 × 2 = 400. Returns without change when no adapter is set.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {

		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			// Each item view is built fresh, with no recycled view, only so it can be measured.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight
				+ (gridView.getHeight() * (listAdapter.getCount() - 1));
		// listAdapter.getCount()返回数据项的数目
		gridView.setLayoutParams(params);
	}

	/**
	 * Sleeps two seconds off the UI thread, then notifies the adapter on the UI thread so the grid
	 * redraws from the current rows; an interrupt just ends the wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			renqiAdapter.notifyDataSetChanged();
		}
	}

}
