/*
 * Shows the same category list and pull-to-refresh goods grid as the all-goods view, limited to
 * the category held in CityListActivity.category_id. That id is captured when the view is created.
 * It is used for the first goods load and as the id of the "all goods" row. The category response
 * is filtered to entries whose parent_id equals it. Category taps, paging, and opening
 * GoodsDetailActivity work the same way: RenqiJinqiKaiGoodsMgr fills dataRight for
 * allGoodsAdapter, the static CateId tracks the selected category, and a goods tap writes the
 * "buy" preferences before starting the detail screen.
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
import com.nordato.cn.manager.RenqiJinqiKaiGoodsMgr;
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

/**
 * @TODO 本城商品分类 人气商品
 */
@SuppressLint("NewApi")
public class Renqi2Fragment extends Fragment {

private ListView lv_categories;
private AllGoodsAdapter allGoodsAdapter;
private PullToRefreshGridView gv_all_goods;
private CategoryAdapter categoryAdapter;
/**
 * Category rows; once a response arrives, index 0 is the "all goods" row carrying CATEGORY_ID
 * instead of 0.
 */
private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
/**
 * Goods rows passed to both the manager and the goods adapter; the tap handler reads the map at
 * the tapped grid position.
 */
private List<Map<String, Object>> dataRight = new ArrayList<Map<String, Object>>();
private RenqiJinqiKaiGoodsMgr jinqiKaiGoodsMgr;
/**
 * pageindex counts from 1; pagesize 10 is used both for requests and for the page count on
 * refresh.
 */
private int pageindex, pagesize = 10;
/**
 * Static and shared with any other code that reads it; set to the captured city category on each
 * view creation.
 */
public static int CateId = 0;
/**
 * Copy of CityListActivity.category_id taken in onCreateView; the filter and the "all goods" row
 * use this copy, so later changes to the static value do not reach this view until it is
 * recreated.
 */
private int CATEGORY_ID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_renqijinqikai, null);
		initView(view);
		CATEGORY_ID=CityListActivity.category_id;
		categoryAdapter = new CategoryAdapter(getActivity(), data);
		// The callback clears data itself, so no clear is needed here before the request.
		getGoodsCategory();
		lv_categories.setAdapter(categoryAdapter);

		// 全部商品，第1页，每页10个
		pageindex = 1;
		// The first load asks for the city category, the same id the "all goods" row will carry.
		CateId = CATEGORY_ID;
		dataRight.clear();
		allGoodsAdapter = new AllGoodsAdapter(dataRight, getActivity());
		jinqiKaiGoodsMgr = new RenqiJinqiKaiGoodsMgr(getActivity(),
				allGoodsAdapter, dataRight);
		jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId, null);
		gv_all_goods.setAdapter(allGoodsAdapter);
		lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every category change starts again from page 1.
				pageindex = 1;
				// Row 0 is the "all goods" entry with the city's id, and the position maps
				// straight to a category id. CateId is static and shared across instances of this class.
				CateId = Integer.parseInt(data.get(position).get("category_id")
						.toString());// 分类
				System.out.println("点击事件里调数据-------------");
				// Clearing before the request keeps the previous category's goods out of the new
				// list.
				dataRight.clear();
				// Replacing the field makes the refresh listener page through the newly chosen
				// category.
				jinqiKaiGoodsMgr = new RenqiJinqiKaiGoodsMgr(getActivity(),
						allGoodsAdapter, dataRight);
				jinqiKaiGoodsMgr
						.getGoodsData(pageindex, pagesize, CateId, null);
				// Detaching and reattaching the same adapter makes the grid rebuild its views from
				// the cleared list.
				gv_all_goods.setAdapter(null);
				gv_all_goods.setAdapter(allGoodsAdapter);
				categoryAdapter.setSelectedPosition(position);
			}
		});
		
		//点击商品进入详情页
		gv_all_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These casts need the values stored as Integer; a missing key fails with a
				// NullPointerException when it is unboxed.
				int goodsqishu = (Integer) dataRight.get(position).get(
						"goods_qishu");
				String goodsname = dataRight.get(position).get("goods_name")
						.toString();
				String goodsmoney = dataRight.get(position).get("goods_money")
						.toString();
				String goods_img = dataRight.get(position).get("goods_img")
						.toString();
				String goods_smimg = dataRight.get(position).get("goods_smimg")
						.toString();
				String simg = dataRight.get(position).get("simg").toString();
				String goods_introduce = dataRight.get(position)
						.get("goods_introduce").toString();
				int join_times = (Integer) dataRight.get(position).get(
						"join_times");
				int leave = (Integer) dataRight.get(position).get("leave");
				int goods_id = (Integer) dataRight.get(position).get("goods_id");
				int goods_isone = (Integer) dataRight.get(position).get("goods_isone");
				//缓存购买数据
				SharedPreferences sp = getActivity().getSharedPreferences(
						"buy", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();// 获取编辑器
				edit.putInt("good_id", goods_id);
				edit.putInt("good_qishu", goodsqishu);
				edit.putBoolean("buyFlag", true);
				// commit writes synchronously, so the stored good_id, good_qishu and buyFlag are
				// in place before the detail screen starts.
				edit.commit();
				// goods_money must parse as an int, or NumberFormatException is thrown.
				int alls = Integer.parseInt(goodsmoney);
				float num = (float) join_times / alls;
				// Locale.US forces a '.' separator, so Double.valueOf can parse the formatted text
				// under any locale.
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				// 格式化小数
				Double s = Double.valueOf(df.format(num));
				// For example 45 joins of 60: 0.75 formats as "0.75" and gives 75; 1 of 3 gives
				// "0.33" and then 33.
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
				// The page count is rounded up: a count of 21 gives 21 % 10 = 1, so 3 pages; a
				// count of 20 gives exactly 2.
				int size = RenqiJinqiKaiGoodsMgr.count;
				int pages = 0;
				if (size % pagesize == 0) {
					pages = size / pagesize;
				} else {
					pages = (size / pagesize) + 1;
				}
				// Loads only while pages remain; otherwise a toast reports that everything is
				// loaded.
				if (pageindex < pages) {
					System.out.println("刷新里调数据-------------");
					pageindex++;
					jinqiKaiGoodsMgr.getGoodsData(pageindex, pagesize, CateId,
							null);
				} else {
					Toast toast = Toast.makeText(getActivity(), "已加载所有数据了",
							Toast.LENGTH_LONG);
					toast.show();
				}
				// Runs in both branches so the pull indicator is always released.
				gv_all_goods.onRefreshComplete();
			}

		});
		return view;
	}

	/**
	 * Must run before the adapters and listeners are attached, since they use these fields.
	 */
	private void initView(View view) {

		lv_categories = (ListView) view.findViewById(R.id.lv_categories);
		gv_all_goods = (PullToRefreshGridView) view
				.findViewById(R.id.gv_all_goods);
	}
	 private void getGoodsCategory(){
			
			// Without network access nothing is requested, and the category list stays empty.
			if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) { 
			    RequestTask.getInstance().requestBase(HttpUrlConstant.GET_CITYCATE, null , new IHandlerBack() {
					
					@Override
					public void iHandlerBack(String result) {
						// A null result leaves the current list untouched.
						if (result == null) {
							return;
						}
						System.out.println("------result---所有分类----"+result);
						try {
							// Clearing before adding keeps a repeated response from duplicating
							// rows.
							data.clear();
							Map<String, Object> map0 = new HashMap<String, Object>();
							map0.put("category_id", CATEGORY_ID);
							map0.put("category_name", "全部商品");
							data.add(map0);
							// Same URL as the all-goods view, but reads the "citycategory" array;
							// if an element lacks a field, JSONException stops the loop before the
							// notify call.
							JSONArray list = (new JSONObject(result)).getJSONArray("citycategory");
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								int category_id = list.getJSONObject(i).getInt("category_id");
								int parent_id = list.getJSONObject(i).getInt("parent_id");
								int is_tese = list.getJSONObject(i).getInt("is_tese");
								String cate_img = list.getJSONObject(i).getString("cate_img");
								String city_zc = list.getJSONObject(i).getString("city_zc");
								String category_name = list.getJSONObject(i).getString("category_name");
								// Keeps only subcategories whose parent is the captured city
								// category. The "all goods" row at index 0, with the city's id,
								// is always added.
								if(parent_id==CATEGORY_ID){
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
