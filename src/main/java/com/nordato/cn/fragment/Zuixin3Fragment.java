/*
 * Shows a pull-to-refresh grid of goods, 10 per page, loaded through Zuixin3Mgr, which receives
 * the same list and adapter that the grid shows. The first page is requested when the view is
 * created, passing TaobaoFragment.zq and condition 2. Each pull asks for the next page until the
 * page count derived from the static Zuixin3Mgr.count is reached. Tapping a row saves its id and
 * period to the "buy" preferences and opens GoodsDetailActivity with that row's values.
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
import com.nordato.cn.adapter.ZuixinAdapter;
import com.nordato.cn.manager.Zuixin3Mgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Zuixin3Fragment extends Fragment{
	private ZuixinAdapter zuixinadapter;
	private Context context;

	public Button forword, next;
	private PullToRefreshGridView gv_zuixin_goods;

	private Zuixin3Mgr zuixin3Mgr;
	/**
	 * Rows shared by the adapter and the manager; each row is a map keyed by the names read in
	 * onItemClick.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based number of the last page requested; it only moves forward, one step per pull.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	private int count;
	private int condition = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zuixin3, null);
		initView(view);
		// The fragment's fields outlive its view, so the list and page are reset before page 1 is
		// asked for again; otherwise old rows would stay and paging would resume mid-list.
		data.clear();
		pageindex = 1;
		zuixinadapter = new ZuixinAdapter(data, getActivity());
		zuixin3Mgr = new Zuixin3Mgr(getActivity(), zuixinadapter,data);
		// The last argument is null here, while the refresh listener passes the grid itself.
		zuixin3Mgr.getGoodsData(pageindex, pagesize,TaobaoFragment.zq,condition,null);
		gv_zuixin_goods.setAdapter(zuixinadapter);

		gv_zuixin_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row values come back as Object: the int casts unbox and throw ClassCastException
				// if a row holds another type, and toString() throws if a key is missing.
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
				// commit() writes synchronously, so the id, period and flag are stored before the
				// detail screen is started.
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id",goods_id);
				edit.putInt("good_qishu",goodsqishu);
				edit.putBoolean("buyFlag",true);
				edit.commit();

				  // Share of the price already joined, rounded to two decimals and then scaled: 50
				  // joins of a price of 200 gives 0.25, formatted as "0.25", then 25. parseInt
				  // throws NumberFormatException if the price is not a whole number.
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

		gv_zuixin_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

				int pages = 1;
				int count = Zuixin3Mgr.count;
				// Pages round up: a count of 25 gives 3 pages and 20 gives 2. A count of 0 gives 0
				// pages, so every pull then only shows the all-loaded toast.
				if (count % pagesize == 0) {
					pages = count / pagesize;
				} else {
					pages = count / pagesize + 1;
				}
				// Advances one page per pull and requests it, passing the grid along.
				if (pageindex < pages) {
					pageindex = pageindex + 1;
					zuixin3Mgr.getGoodsData(pageindex, pagesize,TaobaoFragment.zq,condition,gv_zuixin_goods);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				// Runs on both branches, so the indicator is closed even when nothing more is
				// requested.
				gv_zuixin_goods.onRefreshComplete();
			}
		});

		return view;
	}
	private void initView(View view) {
		gv_zuixin_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_zuixin_goods);
	}
}
