/*
 * Lists goods in a pull-to-refresh grid, loading pages of 10 through Jindu3Mgr with the fixed
 * condition 3 and the shared TaobaoFragment.zq value. The manager works on the data list that
 * JinduAdapter shows. Further pages are requested on pull until the page count derived from
 * Jindu3Mgr.count is reached. Tapping a cell stores the goods in the "buy" preferences and opens
 * GoodsDetailActivity with the row's fields and a progress percent.
 */
package com.nordato.cn.fragment;

import android.app.Activity;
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
import com.nordato.cn.adapter.JinduAdapter;
import com.nordato.cn.manager.Jindu3Mgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Jindu3Fragment extends Fragment{

	private Context context;
	public Button forword, next;
	private PullToRefreshGridView gv_jindu_goods;
	private JinduAdapter jinduadapter;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Jindu3Mgr jindu3Mgr;
	/**
	 * Last requested page, 1-based.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Passed unchanged to every Jindu3Mgr request.
	 */
	private int condition = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jindu3, null);
		initView(view);
		// Cleared before the adapter wraps it, so a recreated view does not show rows from its
		// previous life, and loads from page 1 again.
		data.clear();
		pageindex = 1;
		jinduadapter = new JinduAdapter(data, getActivity());
		jindu3Mgr = new Jindu3Mgr(getActivity(), jinduadapter, data);
		// The grid is passed on the first load only; refresh loads pass null in its place.
		jindu3Mgr.getGoodsData(pageindex, pagesize, TaobaoFragment.zq,	condition, gv_jindu_goods);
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
				// commit writes synchronously, so the stored goods id, period and buy flag are in
				// place before the detail screen starts.
				edit.commit();

				int alls = Integer.parseInt(goodsmoney);
				float num = (float) join_times / alls;
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
				// The ratio is rounded to two places first, then scaled. For example, 2 joins on a
				// price of 3 gives 0.6666667, which formats as 0.67 and gives percent 67.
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

		gv_jindu_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pages are count divided by pagesize, rounded up. A count of 30 gives exactly 3
				// pages, so once pageindex is 3 a pull only shows the toast.
				int count = Jindu3Mgr.count;
				int pages;
				if (count % pagesize == 0) {
					pages = count / pagesize;
				} else {
					pages = count / pagesize + 1;
				}
				if (pageindex < pages) {
					pageindex = pageindex + 1;
					jindu3Mgr.getGoodsData(pageindex, pagesize,	TaobaoFragment.zq, condition, null);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了",Toast.LENGTH_LONG).show();
				}
				// Runs on both branches, so the pull indicator always closes.
				gv_jindu_goods.onRefreshComplete();
			}

		});

		return view;
	}

	private void initView(View view) {
		gv_jindu_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_jindu_goods);
	}
}
