/*
 * Loads one page of records from the SHARE_SHAIDAN endpoint and appends them to a list backing a
 * ShareShaidanAdapter. Each record carries goods, user and winbill fields. getGoodsData builds a
 * query with paging values only, and RequestTask sends it. The callback copies every field of each
 * JSON list item into a HashMap, together with the reply's total, count, pageindex, pagesize and
 * next. total and count are static, so all instances share them. After a successful parse, the
 * optional pull-to-refresh view is finished and the adapter is notified.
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

public class ShareShaiDanMgr {
	private Context context;
	private ShareShaidanAdapter shareShaidanAdapter;
	private List<Map<String, Object>> data;
	/**
	 * Static and starts at 0; every parsed reply from any instance overwrites it.
	 */
	public static int total = 0;
	public static int count = 0;

	public ShareShaiDanMgr(Context context,
			ShareShaidanAdapter shareShaidanAdapter,
			List<Map<String, Object>> data) {
		this.context = context;
		this.shareShaidanAdapter = shareShaidanAdapter;
		this.data = data;
	}

	/**
	 * Does nothing without network. The query has no leading '?', e.g. "pageIndex=1&pageSize=10",
	 * and is joined directly to SHARE_SHAIDAN.
	 */
	public void getGoodsData(final int pageindex, final int pagesize,
			final PullToRefreshListView pullToRefreshListView) {
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			String path = null;
			String pageIndex;
			try {
				pageIndex = URLEncoder
						.encode(Integer.toString(pageindex), "UTF-8");
				String pageSize;
				pageSize = URLEncoder.encode(Integer.toString(pagesize),
						"UTF-8");
				path = "pageIndex=" + pageIndex + "&pageSize=" + pageSize;

				// 获取晒单列表
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.SHARE_SHAIDAN + path,
						null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								// 解析json数据 显示到列表中
								JSONObject jsonObject;
								// These locals shadow the final parameters, so each map stores the
								// server's paging values. next is local only, since this class has
								// no next field.
								int pagesize, pageindex;
								boolean next;
								// 获取中奖者的信息
								String goods_name, time, address;
								int goods_qishu, goods_id;
								String open_time;
								int user_id;
								int bill_id;
								String winbill_content;
								int winn_num;
								String winbill_title, user_photo;
								String user_nickname;
								int join_times;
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
										// Every key read in this loop is required. One missing or
										// unconvertible field throws JSONException, which keeps
										// the earlier items in data and skips both the
										// refresh-complete and notify calls.
										goods_name = listjson.getJSONObject(i)
												.getString("goods_name");
										time = listjson.getJSONObject(i).getString(
												"time");
										address = listjson.getJSONObject(i)
												.getString("address");
										goods_id = listjson.getJSONObject(i)
												.getInt("goods_id");
										goods_qishu = listjson.getJSONObject(i)
												.getInt("goods_qishu");
										open_time = listjson.getJSONObject(i)
												.getString("open_time");
										user_id = listjson.getJSONObject(i).getInt(
												"user_id");
										bill_id = listjson.getJSONObject(i).getInt(
												"bill_id");
										winbill_content = listjson
												.getJSONObject(i).getString(
														"winbill_content");
										winn_num = listjson.getJSONObject(i).getInt(
												"winn_num");
										winbill_title = listjson.getJSONObject(i)
												.getString("winbill_title");
										user_nickname = listjson.getJSONObject(i)
												.getString("user_nickname");
										join_times = listjson.getJSONObject(i)
												.getInt("join_times");
										user_photo = listjson.getJSONObject(i)
												.getString("user_photo");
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
										map.put("winbill_content", winbill_content);
										map.put("winn_num", winn_num);
										map.put("winbill_title", winbill_title);
										map.put("user_nickname", user_nickname);
										map.put("join_times", join_times);
										map.put("user_photo", user_photo);
										data.add(map);
									}
									// Null is allowed for callers without a pull-to-refresh view.
									// The refresh is stopped only on this success path.
									if (pullToRefreshListView != null)
										pullToRefreshListView.onRefreshComplete();
									// One notification after the loop, so the adapter sees the
									// whole appended page at once.
									shareShaidanAdapter.notifyDataSetChanged();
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
