/*
 * Fetches one page of past draw results for a single goods item from the OLD_JIEXIAO endpoint and
 * appends a map per result to the caller's list. It then ends the pull-to-refresh and notifies the
 * adapter. Nothing is cleared, so a fresh load needs an empty list from the caller. The total and
 * count of the most recent response are written to static fields shared by every instance.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.OldJieXiaoAdapter;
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

public class OldJieXiaoMgr {
	private Context context;
	private OldJieXiaoAdapter oldJieXiaoAdapter;
	private List<Map<String, Object>> data;
	public static int total = 0;
	public static int count = 0;

	public OldJieXiaoMgr(Context c, OldJieXiaoAdapter oldJieXiaoAdapter,
			List<Map<String, Object>> data) {
		this.context = c;
		this.oldJieXiaoAdapter = oldJieXiaoAdapter;
		this.data = data;
	}

	/**
	 * @param goodsid
	 *            商品id
	 * @param pageindex
	 *            当前页亩
	 * @param pagesize
	 *            每页大小
	 * @param g_listview
	 */
	public void getGoodsData(int goodsid, int pageindex, int pagesize,
			final PullToRefreshListView g_listview) {
		// No network means no request, no callback, and a refresh that is never completed.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				// The parameters are appended to OLD_JIEXIAO with no leading '?'. For goods 12,
				// page 2, size 20 this appends goodsId=12&pageIndex=2&pageSize=20.
				String parmsString = "goodsId="
						+ URLEncoder
								.encode(Integer.toString(goodsid), "UTF-8") + "&pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex),
								"UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.OLD_JIEXIAO + parmsString, null,
						new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								// A null result leaves the refresh pending and the adapter
								// untouched.
								if (result == null) {
									return;
								}
								// Logs the raw response to standard output before parsing.
								System.out.println("-------result----oldjiexiao----"+result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									total = jsonObject.getInt("total");
									count = jsonObject.getInt("count");
									// These locals hold the server's echo of the page, not the
									// request arguments.
									int pagesize = jsonObject.getInt("pagesize");
									int pageindex = jsonObject
											.getInt("pageindex");
									boolean next = jsonObject
											.getBoolean("next");

									JSONArray jsonArray = jsonObject
											.getJSONArray("list");

									// Rows are appended after any already in the list.
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										int goods_qishu =  jsonArray
												.getJSONObject(i).getInt(
														"goods_qishu");
										String open_time = jsonArray
												.getJSONObject(i).getString(
														"open_time");
										String user_nickname = jsonArray
												.getJSONObject(i).getString(
														"user_nickname");
										String phone = jsonArray
												.getJSONObject(i).getString(
														"phone");
										String city = jsonArray
												.getJSONObject(i).getString(
														"city");
										int user_id = jsonArray
												.getJSONObject(i).getInt(
														"user_id");
										// win_num is read as a long and stored boxed as a Long. A
										// reader of the map must cast it to Long, not Integer.
										long win_num = jsonArray
												.getJSONObject(i).getLong(
														"win_num");
										int join_times = jsonArray
												.getJSONObject(i).getInt(
														"join_times");
										int goods_id = jsonArray
												.getJSONObject(i).getInt(
														"goods_id");
										String user_photo = jsonArray
												.getJSONObject(i).getString(
														"user_photo");
										// num_a and ticket_times are read with getString and kept
										// as strings, even if the JSON holds numbers.
										String num_a = jsonArray
												.getJSONObject(i).getString(
														"num_a");
										String ticket_times = jsonArray
												.getJSONObject(i).getString(
														"ticket_times");
										map.put("total", total);
										map.put("count", count);
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("goods_qishu", goods_qishu);
										map.put("open_time", open_time);
										map.put("phone", phone);
										map.put("user_nickname", user_nickname);
										map.put("city", city);
										map.put("user_id", user_id);
										map.put("win_num", win_num);
										map.put("join_times", join_times);
										map.put("goods_id", goods_id);
										map.put("user_photo", user_photo);
										map.put("num_a", num_a);
										map.put("ticket_times", ticket_times);
										
										data.add(map);
									}
									// Completes the refresh only after every entry parsed. A
									// JSONException skips this and the adapter notification.
									if (g_listview != null) {
										g_listview.onRefreshComplete();
									}
									oldJieXiaoAdapter.notifyDataSetChanged();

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
