/*
 * Fetches one page of a user's shared winning records from the SHARE_SHAIDAN endpoint and appends
 * one map per record to the caller's list. It then ends the pull-to-refresh and notifies the
 * adapter. Rows accumulate across calls, so a reload must start from a list the caller has
 * emptied. The total and count of the latest page are kept in static fields shared by every
 * instance.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.ShareShaidanAdapter;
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

public class MyShaiDanMgr {
	private Context context;
	private ShareShaidanAdapter shareShaidanAdapter;
	private List<Map<String, Object>> data;
	public static int total = 0;
	public static int count = 0;

	public MyShaiDanMgr(Context c, ShareShaidanAdapter shareShaidanAdapter,
			List<Map<String, Object>> data) {
		this.context = c;
		this.shareShaidanAdapter = shareShaidanAdapter;
		this.data = data;
	}

	/**
	 * @param userid
	 *            用户id
	 * @param pageindex
	 *            当前页亩
	 * @param pagesize
	 *            每页大小
	 * @param g_listview
	 */
	public void getGoodsData(int userid, int pageindex, int pagesize,
			final PullToRefreshListView g_listview) {
		// Without network nothing is sent, and the refresh view is not completed.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				// The parameters start without a '?' and are appended directly to the
				// SHARE_SHAIDAN constant. For user 7, page 1, size 10 this appends
				// userId=7&pageIndex=1&pageSize=10.
				String parmsString = "userId="
						+ URLEncoder.encode(Integer.toString(userid), "UTF-8")
						+ 
						"&pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex),
								"UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.SHARE_SHAIDAN + parmsString, null,
						new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								// A null result skips both onRefreshComplete and the adapter
								// notification.
								if (result == null) {
									return;
								}
								// Prints the whole response body to standard output on each
								// successful call.
								System.out.println("-------result--------"+result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									total = jsonObject.getInt("total");
									count = jsonObject.getInt("count");
									// These shadow the parameters with the page values reported by
									// the server.
									int pagesize = jsonObject.getInt("pagesize");
									int pageindex = jsonObject
											.getInt("pageindex");
									boolean next = jsonObject
											.getBoolean("next");

									JSONArray jsonArray = jsonObject
											.getJSONArray("list");

									
									// Appends to the existing rows without clearing.
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										// Every key read in this loop must be present with the
										// matching type, or the JSONException ends parsing. Rows
										// already added stay in the list, and the adapter is not
										// notified.
										String goods_name = jsonArray
												.getJSONObject(i).getString(
														"goods_name");
										String time = jsonArray
												.getJSONObject(i).getString(
														"time");
										String address = jsonArray
												.getJSONObject(i).getString(
														"address");
										int goods_id = jsonArray
												.getJSONObject(i).getInt(
														"goods_id");
										int goods_qishu = jsonArray
												.getJSONObject(i).getInt(
														"goods_qishu");
										String open_time = jsonArray
												.getJSONObject(i).getString(
														"open_time");
										int user_id = jsonArray
												.getJSONObject(i).getInt(
														"user_id");
										int bill_id = jsonArray
												.getJSONObject(i).getInt(
														"bill_id");
										String winbill_content = jsonArray
												.getJSONObject(i).getString(
														"winbill_content");
										int winn_num = jsonArray
												.getJSONObject(i).getInt(
														"winn_num");
										String winbill_title = jsonArray
												.getJSONObject(i).getString(
														"winbill_title");
										String user_nickname = jsonArray
												.getJSONObject(i).getString(
														"user_nickname");
										int join_times = jsonArray
												.getJSONObject(i).getInt(
														"join_times");
										String user_photo = jsonArray
												.getJSONObject(i).getString(
														"user_photo");
										// Each row repeats the page totals and the next flag, so
										// the adapter or caller can check paging from any item.
										map.put("total", total);
										map.put("count", count);
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("address", address);
										map.put("time", time);
										map.put("goods_name", goods_name);
										map.put("goods_id", goods_id);
										map.put("goods_qishu", goods_qishu);
										map.put("open_time", open_time);
										map.put("user_id", user_id);
										map.put("bill_id", bill_id);
										map.put("winbill_content",
												winbill_content);
										map.put("winn_num", winn_num);
										map.put("winbill_title", winbill_title);
										map.put("user_nickname", user_nickname);
										map.put("join_times", join_times);
										map.put("user_photo", user_photo);
										
										data.add(map);
									}
									// The null check lets the method run without a refresh view.
									// Completion happens only after the whole page has parsed.
									if (g_listview != null) {
										g_listview.onRefreshComplete();
									}
									shareShaidanAdapter.notifyDataSetChanged();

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
