/*
 * Fetches one page of goods for a category from the RENQI_GOODS_ACCESS endpoint and appends them
 * to a list backing an AllGoodsAdapter, then ends the refresh on the given list view. getGoodsData
 * encodes the paging and cateId values into the query, and RequestTask carries the request. The
 * callback turns each JSON item into a HashMap that, unlike plain goods maps, also carries
 * goods_share_img. Page totals go to the static total and count fields, which all instances share.
 * Successive calls add up in the list, since nothing here clears it.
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

public class RenqiJinqiKaiGoodsMgr {
	private Context context;
	private AllGoodsAdapter allGoodsAdapter;
	private List<Map<String, Object>> data;
	/**
	 * The callback writes the response's next flag to a local variable of the same name, not to
	 * this field, so nothing in this class changes it from false.
	 */
	public boolean next;
	public static int total;
	public static int count = 0;
	
	public RenqiJinqiKaiGoodsMgr(Context context, AllGoodsAdapter allGoodsAdapter,
			List<Map<String, Object>> data) {
		this.context = context;
		this.allGoodsAdapter = allGoodsAdapter;
		this.data = data;
	}

	/**
	 * With no network nothing happens, including no refresh-complete call. Otherwise the query
	 * looks like "?pageIndex=1&pageSize=10&cateId=3&condition=1" and is appended to
	 * RENQI_GOODS_ACCESS.
	 */
	public void getGoodsData(int pageindex, final int pagesize, int cateid,
		    final PullToRefreshListView pullToRefreshListView) {
		// 判断网络是否连接
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			String path = null;

			String pageIndex = null;
			try {
				pageIndex = URLEncoder.encode(Integer.toString(pageindex),
						"UTF-8");

				String pageSize = null;
				pageSize = URLEncoder.encode(Integer.toString(pagesize),
						"UTF-8");

				String catId = null;
				catId = URLEncoder.encode(Integer.toString(cateid), "UTF-8");

				path = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize
						+ "&cateId=" + catId + "&condition=1";
				// 获取商品列表
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.RENQI_GOODS_ACCESS + path, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								// 解析json数据 显示到列表中
								JSONObject jsonObject;
								// pagesize, pageindex and next are locals that shadow the
								// parameters and the field. The maps therefore carry the server's
								// echoed values.
								int pagesize, pageindex;
								boolean next;
								// 每期商品 的 qishu 等信息
								int goods_qishu;
								// 每期商品参与的次数
								int join_times;
								// 商品的名字
								String goods_name;
								// 商品的图片
								String goods_smimg, simg, goods_img;
								// 商品的介绍
								String goods_introduce;
								// 商品的一共的参与次数
								String goods_money;
								// id，限买一次
								int goods_isone, goods_id;
								// 剩余总人数
								int leave;
								String goods_share_img;

								try {
									jsonObject = new JSONObject(result);
									total = jsonObject.getInt("total");
									count = jsonObject.getInt("count");
									pagesize = jsonObject.getInt("pagesize");
									pageindex = jsonObject.getInt("pageindex");
									next = jsonObject.getBoolean("next");
									JSONArray listjson = jsonObject
											.getJSONArray("list");
									for (int i = 0; i < listjson.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										goods_qishu = listjson.getJSONObject(i)
												.getInt("goods_qishu");
										join_times = listjson.getJSONObject(i)
												.getInt("join_times");
										goods_name = listjson.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_name");
										goods_smimg = listjson
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_smimg");
										goods_img = listjson.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_img");
										goods_introduce = listjson
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_introduce");
										goods_money = listjson
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_money");
										goods_isone = listjson.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_isone");
										// goods_share_img is required: an item without it throws
										// JSONException and stops the loop, leaving earlier items
										// in data.
										goods_share_img = listjson
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_share_img");
										goods_id = listjson.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_id");
										// Keeps the first of the comma-separated images, e.g.
										// "a.jpg,b.jpg" gives "a.jpg".
										simg = goods_smimg.split(",")[0];
										// For example, "80" minus 30 joins gives 50. A non-numeric
										// goods_money throws NumberFormatException, which the
										// JSONException handler does not catch.
										leave = Integer.valueOf(goods_money)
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
										map.put("goods_introduce", goods_introduce);
										map.put("goods_money", goods_money);
										map.put("goods_img", goods_img);
										map.put("goods_id", goods_id);
										map.put("leave", leave);
										map.put("goods_share_img", goods_share_img);
										map.put("goods_isone", goods_isone);
										data.add(map);
									}
									// The null check lets callers pass no view. onRefreshComplete
									// is reached only after a successful parse, not on a null
									// result or a JSON error.
									if (pullToRefreshListView != null)
										pullToRefreshListView.onRefreshComplete();
									// Notified once after all items and the refresh end, so the
									// list redraws with the full page.
									allGoodsAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}
		}
	}
}
