/*
 * Shows a city's goods as a category list beside a pull-to-refresh goods grid. onCreateView reads
 * the city's category id, requests the category rows, and loads page one of the city's goods
 * through JinduJinqiKaiGoodsMgr, which works on dataRight, the list behind allGoodsAdapter.
 * Tapping a category resets paging and reloads the grid for that category. Pulling the grid
 * requests the next page until the page count derived from the manager's static count is reached.
 * Tapping a goods cell records the goods in the "buy" preferences and opens GoodsDetailActivity
 * with the row's fields and a progress percent.
 */
package com.nordato.cn.fragment;

import android.app.Activity;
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
import com.nordato.cn.manager.JinduJinqiKaiGoodsMgr;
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

public class Jindu2Fragment extends Fragment {
	/**
	 * City category id copied from CityListActivity in onCreateView. It is used as the id of the
	 * first category row and as the parent id that category rows must match.
	 */
	private int CATEGORY_ID;
	private ListView lv_categories;
	private PullToRefreshGridView gv_all_goods;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dataRight = new ArrayList<Map<String, Object>>();
	private CategoryAdapter categoryAdapter;
	private AllGoodsAdapter allGoodsAdapter;
	private JinduJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
	/**
	 * 1-based page of goods last requested; reset to 1 whenever the grid is reloaded from scratch.
	 */
	private int pageindex;
	private int pagesize = 10;
	/**
	 * Static; each view starts from the city itself, CATEGORY_ID, which is the "all goods" entry
	 * added in getGoodsCategory.
	 */
	public static int CateId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jindujinqikai, null);
		initView(view);
		// Read before getGoodsCategory and the first goods load, because both use it.
		CATEGORY_ID = CityListActivity.category_id;

		// The adapter keeps the data list itself, so clearing it afterwards still empties what the
		// adapter shows. Rows come back only through the category request callback.
		categoryAdapter = new CategoryAdapter(getActivity(), data);
		data.clear();
		getGoodsCategory();
		lv_categories.setAdapter(categoryAdapter);

		pageindex = 1;
		CateId = CATEGORY_ID;
		dataRight.clear();
		allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
		jinqiKaiGoodsMgr = new JinduJinqiKaiGoodsMgr(getActivity(),
				allGoodsAdapter, dataRight);
		// The first page is for the whole city, since CateId was just set to CATEGORY_ID.
		jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
		gv_all_goods.setAdapter(allGoodsAdapter);

		lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pageindex = 1;
				// Values in data are Integers, either the city id or a parsed category_id, so
				// toString and then parseInt give the id back.
				CateId = Integer.parseInt(data.get(position).get("category_id").toString());
				dataRight.clear();
				// A fresh manager is built over the same adapter and the cleared list. Later page
				// loads from pull-to-refresh go through it with the new CateId.
				jinqiKaiGoodsMgr = new JinduJinqiKaiGoodsMgr(getActivity(),allGoodsAdapter, dataRight);
				jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
				// Detaching and reattaching the same adapter makes the grid reload its cells from
				// the now cleared list.
				gv_all_goods.setAdapter(null);
				gv_all_goods.setAdapter(allGoodsAdapter);
				categoryAdapter.setSelectedPosition(position);
			}
		});

		gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These casts need the row values to be boxed Integers. goods_money must be a
				// decimal integer string for the parseInt below.
				int goodsqishu = (int) dataRight.get(position).get("goods_qishu");
				String goodsname = dataRight.get(position).get("goods_name").toString();
				String goodsmoney = dataRight.get(position).get("goods_money").toString();
				String goods_img = dataRight.get(position).get("goods_img").toString();
				String goods_smimg = dataRight.get(position).get("goods_smimg").toString();
				String simg = dataRight.get(position).get("simg").toString();
				String goods_introduce = dataRight.get(position).get("goods_introduce").toString();
				int join_times = (int) dataRight.get(position).get("join_times");
				int leave = (int) dataRight.get(position).get("leave");
				int goods_id = (int) dataRight.get(position).get("goods_id");
				int goods_isone = (int) dataRight.get(position).get("goods_isone");

				SharedPreferences sp = getActivity().getSharedPreferences(
						"buy", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id", goods_id);
				edit.putInt("good_qishu", goodsqishu);
				edit.putBoolean("buyFlag", true);
				// commit writes synchronously, so the goods id, period and buy flag are stored
				// before the detail screen starts.
				edit.commit();

				int alls = Integer.parseInt(goodsmoney);
				float num = (float) join_times / alls;
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				// Rounds the ratio to two places before scaling. For example, 37 joins on a price
				// of 120 gives 0.3083, which rounds to 0.31 and gives percent 31. The US symbols
				// keep the dot decimal separator that Double.valueOf needs in any locale.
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

		gv_all_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pages are count divided by pagesize, rounded up. A count of 23 with pagesize 10
				// gives 2 full pages plus 1, so 3 pages, and pulls after page 3 only show the
				// toast.
				int count = JinduJinqiKaiGoodsMgr.count;
				int pages;
				if (count % pagesize == 0) {
					pages = count / pagesize;
				} else {
					pages = count / pagesize + 1;
				}
				if (pageindex < pages) {
					pageindex = pageindex + 1;
					jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId,	null);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG)	.show();
				}
				// Called on both branches, so the pull indicator closes even when no more pages
				// remain.
				gv_all_goods.onRefreshComplete();
			}
		});

		return view;
	}

	private void initView(View view) {
		lv_categories = (ListView) view.findViewById(R.id.lv_categories);
		gv_all_goods = (PullToRefreshGridView) view.findViewById(R.id.gv_all_goods);
	}

	private void getGoodsCategory() {
		// Without network access nothing is requested, and the category list stays empty.
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
			String url = HttpUrlConstant.GET_CITYCATE;
			RequestTask.getInstance().requestBase(url, null, new IHandlerBack() {
				@Override
				public void iHandlerBack(String result) {
					// A null result leaves the current rows untouched.
					if (result == null) {
						return;
					}
					System.out.println("------result---所有分类----" + result);
					try {
						// The list is rebuilt from scratch on each response, with "全部商品" (the city's id)
						// always kept as the first row.
						data.clear();
						Map<String, Object> map0 = new HashMap<>();
						map0.put("category_id", CATEGORY_ID);
						map0.put("category_name", "全部商品");
						data.add(map0);
						JSONObject object = new JSONObject(result);
						JSONArray list = object.getJSONArray("citycategory");
						for (int i = 0; i < list.length(); i++) {
							Map<String, Object> map = new HashMap<>();
							int category_id = list.getJSONObject(i).getInt("category_id");
							int parent_id = list.getJSONObject(i).getInt("parent_id");
							int is_tese = list.getJSONObject(i).getInt("is_tese");
							String cate_img = list.getJSONObject(i).getString("cate_img");
							String city_zc = list.getJSONObject(i).getString("city_zc");
							String category_name = list.getJSONObject(i).getString("category_name");
							// Only direct children of the city are kept. With CATEGORY_ID 5, an
							// entry whose parent_id is 5 becomes a row and one whose parent_id is
							// 12 is skipped. Every field is read before this check, so a missing
							// key throws for any entry.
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
						categoryAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
		}
	}

}
