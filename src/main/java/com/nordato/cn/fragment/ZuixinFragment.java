/*
 * Shows a grid of goods, 20 per page, whose first page is requested through ZuixinGoodsMgr with
 * condition 2 when the view is created. The manager receives the same list and adapter that the
 * grid uses, so the grid shows whatever rows are in that list. Nothing here changes the page
 * number, so only page 1 is requested. Tapping a row records its id and period in the "buy"
 * preferences and opens GoodsDetailActivity with the row's fields and a computed percent. A static
 * helper sizes a grid from its items' heights, and a private task waits two seconds before
 * refreshing the adapter.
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
import com.nordato.cn.adapter.ZuixinAdapter;
import com.nordato.cn.manager.ZuixinGoodsMgr;
import com.nordato.cn.util.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZuixinFragment extends Fragment {
	private ZuixinAdapter zuixinadapter;
	private Context context;

	public Button forword, next;
	private MyGridView gv_zuixin_goods;

	private ZuixinGoodsMgr zuixinGoodsMgr;
	/**
	 * Rows shared by the adapter and the manager; each is a map keyed by the names read in
	 * onItemClick.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageindex = 1;
	private int pagesize = 20;
	private int condition = 2;
	private boolean flag = true;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zuixin, null);
		initView(view);
		zuixinadapter = new ZuixinAdapter(data, getActivity());
		zuixinGoodsMgr = new ZuixinGoodsMgr(getActivity(), zuixinadapter, data);
		// The list is not cleared first, so rows already held by this fragment instance stay when
		// the view is created again.
		zuixinGoodsMgr.getGoodsData(pageindex, pagesize, condition,gv_zuixin_goods);
		gv_zuixin_goods.setAdapter(zuixinadapter);

		gv_zuixin_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The int casts unbox Integer values and throw ClassCastException for any other
				// type; toString() throws if a key is absent from the row.
				int goodsqishu = (int) data.get(position).get("goods_qishu");
				String goodsname = data.get(position).get("goods_name").toString();
				String goodsmoney = data.get(position).get("goods_money").toString();
				String goods_img = data.get(position).get("goods_img").toString();
				String goods_smimg = data.get(position).get("goods_smimg").toString();
				String goods_introduce = data.get(position).get("goods_introduce").toString();
				int join_times = (int) data.get(position).get("join_times");
				int leave = (int) data.get(position).get("leave");
				int goods_id = (int) data.get(position).get("goods_id");
				int goods_isone=(int)data.get(position).get("goods_isone");
				//获取跳转保存buy的值
				SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
				// The id, period and flag are written with a synchronous commit() before the
				// detail activity starts.
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id",goods_id);
				edit.putInt("good_qishu",goodsqishu);
				edit.putBoolean("buyFlag",true);
				edit.commit();

				  // Percent: 37 joins of a price of 120 gives 0.3083, formatted as "0.31", then
				  // 31. A price of 0 makes the float division give Infinity or NaN. The US symbols
				  // keep the dot decimal separator that Double.valueOf needs.
				  int alls=Integer.parseInt(goodsmoney);
				  float num=(float) join_times/alls;
				  DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				  Double s=Double.valueOf(df.format(num));
				  int percent=(int) Math.round(s * 100);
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

		return view;
	}
	private void initView(View view) {
		gv_zuixin_goods = (MyGridView) view.findViewById(R.id.gv_zuixin_goods);
	}
	/**
	 * Sums the measured height of every item the adapter builds and writes the result into the
	 * grid's layout height; a grid with no adapter is left unchanged.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter build a fresh view for each item, so every row
			// is inflated once per call.
			View listItem = listAdapter.getView(i, null, gridView);
			// measure(0, 0) passes UNSPECIFIED specs, letting each item take its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// getLayoutParams() is null until the grid has a parent, so the grid must already be
		// attached to a parent.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + ((gridView.getHeight()) * (listAdapter.getCount() - 1));
		gridView.setLayoutParams(params);
	}
	/**
	 * Sleeps two seconds off the UI thread and then, on the UI thread, tells the adapter to redraw
	 * from the current list; an interrupt only ends the wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {//休眠一下
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			zuixinadapter.notifyDataSetChanged();
		}
	}
}
