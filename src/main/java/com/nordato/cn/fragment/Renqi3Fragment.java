/*
 * Shows a pull-to-refresh grid of goods whose rows are requested page by page through Renqi3Mgr,
 * which is given the same adapter and row list this fragment reads from. onCreateView resets the
 * list, requests page one with TaobaoFragment.zq, and wires two listeners: a tap copies the tapped
 * row into the "buy" preferences and into an Intent for GoodsDetailActivity, and a pull asks for
 * the next page until the page count derived from Renqi3Mgr.count is reached.
 */
package com.nordato.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.nordato.cn.adapter.RenqiAdapter;
import com.nordato.cn.manager.Renqi3Mgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Renqi3Fragment extends Fragment {

	private PullToRefreshGridView gv_renqi_goods;
	private RenqiAdapter renqiAdapter;
	/**
	 * Passed by reference to both the adapter and the manager; each row is a map keyed by
	 * goods_qishu, goods_name, goods_money and so on, and the click handler casts the numeric keys
	 * to Integer.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based index of the last page requested; only onRefresh moves it, and only forward.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private Renqi3Mgr renqi3Mgr;
	private int count;
	public Button next;
	public Button forword;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_renqi3, null);

		initView(view);

		// Fragment fields outlive the fragment's view, so a recreated view would otherwise keep
		// the old rows and page index and append page one again.
		data.clear();
		pageindex = 1;
		renqiAdapter = new RenqiAdapter(data, getActivity());
		renqi3Mgr = new Renqi3Mgr(getActivity(), renqiAdapter, data);
		renqi3Mgr.getGoodsData(pageindex, pagesize, TaobaoFragment.zq,null);
		gv_renqi_goods.setAdapter(renqiAdapter);

		gv_renqi_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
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
				
				// Stores the chosen goods id and issue under the "buy" preferences with buyFlag
				// set; commit writes synchronously before the detail screen is started.
				SharedPreferences sp = getActivity().getSharedPreferences("buy", Context.MODE_PRIVATE);
				 
				SharedPreferences.Editor edit =  sp.edit();
				 edit.putInt("good_id", goods_id);
				 edit.putInt("good_qishu", goodsqishu);
				 edit.putBoolean("buyFlag", true);
				 edit.commit();
				
				// Share of goods_money already joined, rounded to two decimals with a US-symbol
				// pattern so the dot parses back as a double, then turned into a whole percent:
				// 100 joined of "300" gives 0.3333, then "0.33", then 33.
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

		gv_renqi_goods
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

				@Override
				public void onRefresh(
						PullToRefreshBase<GridView> refreshView) {
					/**
					 * 最多加载到已近最大的页数
					 * 
					 * 每页最大的数目为10
					 * 
					 * 当前加载的页数小于最大的页数是继续加载
					 */
					int count = Renqi3Mgr.count;
					// Ceiling of count / pagesize: count 25 gives 3 pages, count 20 gives 2, and
					// count 0 gives 0, so the pull only shows the toast.
					int pages = 0;
					if (count % pagesize == 0) {
						pages = count / pagesize;
					} else {
						pages = count / pagesize + 1;
					}

					if (pageindex < pages) {
						pageindex++;
						renqi3Mgr.getGoodsData(pageindex, pagesize, TaobaoFragment.zq,null);
					} else {
						Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG)
								.show();
					}
					// Called at once, not after the request, so the pull indicator closes whether
					// or not a page was requested.
					gv_renqi_goods.onRefreshComplete();

				}
			});
		
		return view;

	}

	private void initView(View view) {
		gv_renqi_goods = (PullToRefreshGridView) view
				.findViewById(R.id.gv_renqi_goods);

	}

}
