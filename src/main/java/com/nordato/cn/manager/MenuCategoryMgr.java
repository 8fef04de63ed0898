/*
 * Requests the category list from GET_CITYCATE and refills the caller's list with only the
 * top-level categories, then notifies the adapter. The caller owns the list and must bind the
 * adapter to it. Each call replaces the previous contents instead of adding to them.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.MenuCategoryAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class MenuCategoryMgr {
	private Context context;
	private MenuCategoryAdapter menuCategoryAdapter;
	private List<Map<String, Object>> data;
	public static int total = 0;
	public static int count = 0;

	public MenuCategoryMgr(Context c, MenuCategoryAdapter menuCategoryAdapter,
			List<Map<String, Object>> data) {
		this.context = c;
		this.menuCategoryAdapter = menuCategoryAdapter;
		this.data = data;
	}

	/**
	 * 商品类型
	 */
	public void getGoodsCategory() {
		// No network means no request, and the list keeps its old entries.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {

			RequestTask.getInstance().requestBase(
					HttpUrlConstant.GET_CITYCATE, null,
					new IHandlerBack() {

						@Override
						public void iHandlerBack(String result) {
							if (result == null) {
								return;
							}
							try {
								// The list is cleared before the JSON is parsed. A malformed
								// response therefore leaves it empty, and because the adapter is
								// not notified, the view may still show stale rows.
								data.clear();
								JSONObject obj = new JSONObject(result);
								JSONArray jsonArray = obj
										.getJSONArray("citycategory");

								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// All six keys are read for every entry, including entries the
									// parent_id filter later drops. A missing key in any entry,
									// child or not, aborts the whole list.
									int category_id = jsonArray
											.getJSONObject(i).getInt(
													"category_id");
									int parent_id = jsonArray.getJSONObject(i)
											.getInt("parent_id");
									int is_tese = jsonArray.getJSONObject(i)
											.getInt("is_tese");
									String cate_img = jsonArray.getJSONObject(i)
											.getString("cate_img");
									String city_zc = jsonArray.getJSONObject(i)
											.getString("city_zc");
									String category_name = jsonArray
											.getJSONObject(i).getString(
													"category_name");
									// Only entries with parent_id 0 are kept. For ids 1 (parent
									// 0), 5 (parent 1) and 9 (parent 0), the list ends with 1 and
									// 9 in server order.
									if (parent_id == 0) {
										map.put("category_id", category_id);
										map.put("parent_id", parent_id);
										map.put("cate_img", cate_img);
										map.put("city_zc", city_zc);
										map.put("category_name", category_name);
										map.put("is_tese", is_tese);
										data.add(map);
									}
								}

								menuCategoryAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

}
