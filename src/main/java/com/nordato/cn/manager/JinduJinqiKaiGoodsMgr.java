/*
 * Loads one page of goods for a category from the JINDU_GOODS_ACCESS endpoint and appends one map
 * per entry to the caller's list. On success it ends the pull-to-refresh animation and notifies
 * the adapter. Since nothing is cleared, successive calls build a growing list. Reloading from the
 * first page therefore needs the caller to empty the list first, or rows repeat. The total and
 * count of the latest response are stored in static fields shared by all instances.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.AllGoodsAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class JinduJinqiKaiGoodsMgr {
	private Context context;
	private AllGoodsAdapter allGoodsAdapter;
	private List<Map<String, Object>> data;
	/**
	 * No initializer, so it holds the int default 0 until a response is parsed.
	 */
	public static int total;
	public static int count = 0;
	public boolean next;

	public JinduJinqiKaiGoodsMgr(Context c,
			AllGoodsAdapter allGoodsAdapter,
			List<Map<String, Object>> data) {
		this.context = c;
		this.allGoodsAdapter = allGoodsAdapter;
		this.data = data;
	}

	/**
	 * @param pageindex  页数
	 * @param pagesize 每页大小
	 * @param cateid 商品分类
	 * @param pullToRefreshListView
	 */
	public void getGoodsData(int pageindex, int pagesize, int cateid,
			final PullToRefreshListView pullToRefreshListView) {
		// Without network nothing is requested, so onRefreshComplete is never called and a started
		// refresh stays pending.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				// For page 1, size 10, category 4 this builds
				// ?pageIndex=1&pageSize=10&cateId=4&condition=3.
				String parmsString = "?pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex),
								"UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8")
						+ "&cateId="
						+ URLEncoder.encode(Integer.toString(cateid), "UTF-8")
						
						+ "&condition=3";
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.JINDU_GOODS_ACCESS + parmsString, null,
						new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								// A null result returns before onRefreshComplete, so the refresh
								// indicator is left running.
								if (result == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									total = jsonObject.getInt("total");
									count = jsonObject.getInt("count");
									// These locals shadow the parameters and carry the server's
									// echo of the page.
									int pagesize = jsonObject.getInt("pagesize");
									int pageindex = jsonObject
											.getInt("pageindex");
									boolean next = jsonObject.getBoolean("next");

									JSONArray jsonArray = jsonObject
											.getJSONArray("list");
									// Rows are appended to whatever the list already holds.
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										int goods_qishu = jsonArray
												.getJSONObject(i).getInt(
														"goods_qishu");
										int join_times = jsonArray
												.getJSONObject(i).getInt(
														"join_times");
										String goods_name = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_name");
										String goods_smimg = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_smimg");
										String goods_img = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_img");
										String goods_introduce = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_introduce");
										String goods_money = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_money");
										int goods_isone = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_isone");
										// goods_share_img is required like every other key here.
										// If it is absent, getString throws and the rest of the
										// page is dropped, with no refresh completion or adapter
										// notification.
										String goods_share_img = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_share_img");
										int goods_id = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_id");
										// First comma-separated thumbnail, so "x.jpg,y.jpg" gives
										// "x.jpg".
										String simg = (goods_smimg.split(","))[0];
										// Remaining count, e.g. "200" minus 55 joins gives 145. A
										// non-integer goods_money throws NumberFormatException,
										// which is outside the JSONException catch.
										int leave = Integer
												.valueOf(goods_money)
												- join_times;

										map.put("total", total);
										map.put("count", count);
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("goods_qishu", goods_qishu);
										map.put("join_times", join_times);
										map.put("goods_name", goods_name);
										map.put("goods_smimg", goods_smimg);
										map.put("simg", simg);
										map.put("goods_introduce",
												goods_introduce);
										map.put("goods_money", goods_money);
										map.put("goods_img", goods_img);
										map.put("goods_id", goods_id);
										map.put("leave", leave);
										map.put("goods_share_img", goods_share_img);
										map.put("goods_isone", goods_isone);

										data.add(map);
									}
									// The null check lets callers pass no list view when no
									// refresh gesture is involved.
									if (pullToRefreshListView != null) {
										pullToRefreshListView.onRefreshComplete();
									}
									allGoodsAdapter.notifyDataSetChanged();

								}

								catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

}
