/*
 * Fetches one page of goods from the JINDU_GOODS_ACCESS endpoint and rebuilds the caller's list
 * with one map per goods entry, then tells the adapter to redraw. The caller owns both the list
 * and the adapter, and this class only changes the list in place. For the adapter to show the new
 * rows, it must be backed by that same list. The total and count of the latest response go into
 * static fields that every instance shares.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.JinduAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MyGridView;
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

public class JinduGoodsMgr {
	private Context context;
	private JinduAdapter jinduAdapter;
	private List<Map<String, Object>> data;
	/**
	 * Any instance's callback overwrites these, and they start at 0 until a response has been
	 * parsed.
	 */
	public static int total = 0;
	public static int count = 0;

	public JinduGoodsMgr(Context c, JinduAdapter jinduAdapter,
			List<Map<String, Object>> data) {
		this.context = c;
		this.jinduAdapter = jinduAdapter;
		this.data = data;
	}

	/**
	 * @param pageindex
	 *            页码
	 * @param pagesize
	 *            一页多少数据
	 * @param categoryid
	 *            未使用
	 * @param gridView
	 *            grid
	 */
	public void getGoodsData(int pageindex, int pagesize, int categoryid,
			final MyGridView gridView) {
		// With no network, no request is sent and no callback runs, so the list and adapter keep
		// what they had.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				// With pageindex 2 and pagesize 10 this yields
				// ?pageIndex=2&pageSize=10&condition=3. UTF-8 is supported on every Java platform,
				// so the encoding catch is not reached in practice.
				String parmsString = "?pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex),
								"UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8")
						+ "&condition=3";
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.JINDU_GOODS_ACCESS + parmsString, null,
						new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									total = jsonObject.getInt("total");
									count = jsonObject.getInt("count");
									// These locals shadow the method parameters and hold the page
									// values echoed by the server, which are what each row
									// records.
									int pagesize = jsonObject.getInt("pagesize");
									int pageindex = jsonObject
											.getInt("pageindex");
									boolean next = jsonObject
											.getBoolean("next");
									// Clearing here makes each call replace the list instead of
									// appending. If a later key is missing, the JSONException
									// leaves only the rows parsed so far, and the adapter is not
									// notified.
									data.clear();
									JSONArray jsonArray = jsonObject
											.getJSONArray("list");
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

										int goods_id = jsonArray
												.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_id");
										// Keeps the first comma-separated thumbnail, so
										// "a.jpg,b.jpg" gives "a.jpg". A value with no comma is
										// used whole.
										String simg = (goods_smimg.split(","))[0];
										// goods_money must be a plain integer string: "100" with
										// join_times 37 gives leave 63. Any other value throws
										// NumberFormatException, which the JSONException handler
										// does not catch.
										int leave = Integer
												.valueOf(goods_money)
												- join_times;

										// Page-level values are copied into every row so the
										// adapter can read paging state from any item.
										map.put("total", total);
										map.put("count", count);
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("goods_qishu", goods_qishu);
										map.put("goods_name", goods_name);
										map.put("simg", simg);
										map.put("goods_smimg", goods_smimg);
										map.put("join_times", join_times);
										map.put("goods_money", goods_money);
										map.put("goods_img", goods_img);
										map.put("goods_introduce",
												goods_introduce);
										map.put("goods_id", goods_id);
										map.put("leave", leave);
										map.put("goods_isone", goods_isone);

										data.add(map);

									}
									jinduAdapter.notifyDataSetChanged();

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
