/*
 * Fetches one page of recently announced goods from the server and turns each returned entry into
 * a flat map row for a list adapter. The constructor stores the context, the adapter and the list
 * that rows go into. getGoodsData checks network access, builds the paging query and passes an
 * IHandlerBack callback to RequestTask. The callback parses the JSON, writes the page-level total
 * and count into static fields that every instance shares, and appends one map per entry to the
 * stored list. It then ends the pull-to-refresh and notifies the adapter.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.FaxianAdapter;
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

public class ZuixinJieXiaoMgr {

	/**
	 * Static, so it holds the value from whichever instance's response was parsed last, and
	 * callers can read it without an instance.
	 */
	public static int count = 0;
	public static int total = 0;
	private Context context;
	private FaxianAdapter faxianAdapter;
	private List<Map<String, Object>> data;

	/**
	 * Only keeps references: data is the list rows get appended to, and faxianAdapter is notified
	 * after each parsed page.
	 */
	public ZuixinJieXiaoMgr(Context context,
			FaxianAdapter faxianAdapter, List<Map<String, Object>> data) {

		this.context = context;
		this.faxianAdapter = faxianAdapter;
		this.data = data;

	}

	/**
	 * 获取最近揭晓的商品数据
	 */
	// 最新揭晓
	public void getGoodsData(int pageIndex,int pageSize,final PullToRefreshListView mPullRefreshListView) {

		// Without network access the method returns without sending a request, so neither the list
		// nor the refresh view is touched.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			String ZUIXINJIEXIAO = HttpUrlConstant.NEW_JIEXIAO;

			String param = null;
			try {
				// Example: pageIndex 2 and pageSize 10 give "pageIndex=2&pageSize=10", which is
				// appended directly to the base URL below.
				param = "pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex),"UTF-8")
						+ "&pageSize="
						+ URLEncoder.encode(Integer.toString(pageSize), "UTF-8");
				
			} catch (UnsupportedEncodingException e1) {
				// Every Java platform must support UTF-8, so this early return is not expected to
				// run.
				e1.printStackTrace();
				return;
			}
			
			RequestTask.getInstance().requestBase(ZUIXINJIEXIAO + param,
					null, new IHandlerBack() {

						@Override
						public void iHandlerBack(String json) {
							// A null response ends the callback with no rows added and the refresh
							// view not completed.
							if (json == null) {
								return;
							}
							try {
								JSONObject jobject = new JSONObject(json);

								// A missing key makes getInt or getBoolean throw JSONException,
								// which skips the rest of the page and goes to the catch at the
								// end.
								total = jobject.getInt("total");
								count = jobject.getInt("count");
								int pagesize = jobject.getInt("pagesize");
								int pageindex = jobject.getInt("pageindex");
								boolean next = jobject.getBoolean("next");

								JSONArray list = jobject.getJSONArray("list");
								// Rows are appended and never cleared here, so successive pages
								// accumulate, and a reload from the first page needs the caller to
								// clear the list first. If an entry fails to parse, rows already
								// added for earlier entries stay in the list, but the adapter is
								// not notified.
								for (int j = 0; j < list.length(); j++) {

									Map<String, Object> map = new HashMap<String, Object>();
									
									int goods_qishu = list.getJSONObject(j)
											.getInt("goods_qishu");
									int join_times = list.getJSONObject(j)
											.getInt("join_times");

									long win_num = list.getJSONObject(j)
											.getLong("win_num");
									
									String open_time = list.getJSONObject(j)
											.getString("open_time");
									
									int isnowqi = list.getJSONObject(j).getInt(
											"isnowqi");
									
									String num_a = list.getJSONObject(j)
											.getString("num_a");
									System.out.println("numa="+num_a);
									String ticket_times = list.getJSONObject(j)
											.getString("ticket_times");

									// userinfo and goods are nested objects inside each entry, and
									// every field is read by fetching the entry and its nested
									// object again.
									String phone = list.getJSONObject(j)
											.getJSONObject("userinfo")
											.getString("phone");

									String user_code = list.getJSONObject(j)
											.getJSONObject("userinfo")
											.getString("user_code");

									String user_pho = list.getJSONObject(j)
											.getJSONObject("userinfo")
											.getString("user_pho");

									String goods_name = list.getJSONObject(j)
											.getJSONObject("goods")
											.getString("goods_name");

									String goods_smimg = list.getJSONObject(j)
											.getJSONObject("goods")
											.getString("goods_smimg");
									
									String goods_img = list.getJSONObject(j)
											.getJSONObject("goods")
											.getString("goods_img");
									String goods_introduce = list.getJSONObject(j)
											.getJSONObject("goods")
											.getString("goods_introduce");
									
									int user_id = list.getJSONObject(j)
											.getJSONObject("userinfo")
											.getInt("user_id");
									
									String user_nickname = list.getJSONObject(j)
											.getJSONObject("userinfo")
											.getString("user_nickname");
									
									int goods_id = list.getJSONObject(j)
											.getJSONObject("goods")
											.getInt("goods_id");

									// split returns at least one element, even for an empty
									// string, so imgs[0] exists; for example "a.jpg,b.jpg" gives
									// img1 "a.jpg".
									String[] imgs = goods_smimg.split(",");
									for (int k = 0; k < imgs.length; k++) {
									}

									String img1 = imgs[0];

									// Every row of a page carries the same page-level values:
									// total, count, pageindex, pagesize and next.
									map.put("total", total);
									map.put("count", count);
									map.put("pageindex", pageindex);
									map.put("pagesize", pagesize);
									map.put("next", next);
									map.put("goods_qishu", goods_qishu);
									map.put("join_times", join_times);
									map.put("win_num", win_num);
									map.put("open_time", open_time);
									map.put("isnowqi", isnowqi);
									map.put("phone", phone);
									map.put("user_code", user_code);
									map.put("user_pho", user_pho);
									map.put("goods_name", goods_name);
									map.put("img1", img1);
									map.put("goods_img",goods_img);
									map.put("goods_smimg", goods_smimg);
									map.put("user_id",user_id);
									map.put("goods_introduce",goods_introduce);
									map.put("goods_id",goods_id);
									map.put("user_nickname",user_nickname);
									map.put("num_a",num_a);
									map.put("ticket_times",ticket_times);
									data.add(map);
								}

								// The refresh view is optional: null skips ending the refresh, and
								// the adapter is notified either way.
								if (mPullRefreshListView != null) {
									mPullRefreshListView.onRefreshComplete();
								}
								faxianAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});

		}
	}

}
