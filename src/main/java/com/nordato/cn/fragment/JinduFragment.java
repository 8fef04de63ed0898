/*
 * Shows goods in a MyGridView filled through JinduGoodsMgr, which loads page 1 of 20 items with
 * the fixed condition 3 into the list JinduAdapter shows. Tapping a cell stores the goods in the
 * "buy" preferences and opens GoodsDetailActivity with the row's fields and a progress percent, as
 * the other goods lists do. GetDataTask waits two seconds off the main thread and then refreshes
 * the adapter. setGridViewHeightBasedOnChildren sizes a grid's layout height from its items.
 */
package com.nordato.cn.fragment;

import android.app.Activity;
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
import com.nordato.cn.adapter.JinduAdapter;
import com.nordato.cn.manager.JinduGoodsMgr;
import com.nordato.cn.util.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JinduFragment extends Fragment {
	private Context context;
	private MyGridView gv_jindu_goods;
	private JinduAdapter jinduadapter;
	public Button forword, next;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private JinduGoodsMgr jinduGoodsMgr;
	private int pageindex = 1;
	/**
	 * Items per request, twice the page size of the pull-to-refresh lists.
	 */
	private int pagesize = 20;
	private int condition = 3;
	private boolean flag = true;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jindu, null);
		initView(view);
		jinduadapter = new JinduAdapter(data, getActivity());
		jinduGoodsMgr = new JinduGoodsMgr(getActivity(), jinduadapter, data);
		// The grid is handed to the manager together with the adapter. The adapter is attached
		// right after the request is started.
		jinduGoodsMgr.getGoodsData(pageindex, pagesize, condition, gv_jindu_goods);
		// 设置GridView
		gv_jindu_goods.setAdapter(jinduadapter);
		gv_jindu_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These casts need the row values to be boxed Integers. goods_money must be a
				// decimal integer string for the parseInt below.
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

				SharedPreferences sp = getActivity().getSharedPreferences(
						"buy", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id", goods_id);
				edit.putInt("good_qishu", goodsqishu);
				edit.putBoolean("buyFlag", true);
				// commit writes synchronously, so the stored values are in place before the detail
				// screen reads them.
				edit.commit();

				int alls = Integer.parseInt(goodsmoney);
				float num = (float) join_times / alls;
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
				// For example, 19 joins on a price of 20 gives a float just under 0.95, which
				// formats as 0.95 and gives percent 95.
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

				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	private void initView(View view) {
		gv_jindu_goods = (MyGridView) view.findViewById(R.id.gv_jindu_goods);
	}

	/**
	 * Sleeps on a background thread and then, on the main thread, tells the adapter its data
	 * changed. An interrupt only ends the wait early.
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
			jinduadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sums the measured heights of every item, each measured with unspecified width and height,
	 * then adds the grid's current height once for each gap between items. For 3 items of 100 px
	 * on a grid 50 px tall, the height becomes 300 + 50 × 2 = 400. A grid with no adapter is left
	 * unchanged.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取listview的适配器
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// 获取listview的每一个item
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
		}
		// 获取listview的布局参数
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 设置高度
		params.height = totalHeight + gridView.getHeight()
				* (listAdapter.getCount() - 1);
		// 设置参数
		gridView.setLayoutParams(params);
	}

}
