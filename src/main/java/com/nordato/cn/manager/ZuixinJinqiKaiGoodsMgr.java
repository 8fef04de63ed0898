/*
 * Fetches one page of goods for a category and maps each entry into a flat row for a list adapter,
 * including how many are left. getGoodsData checks network access, builds a query with paging, the
 * category and a fixed condition=2, and passes an IHandlerBack callback to RequestTask. The
 * callback parses the JSON, stores total and count in static fields shared across instances, and
 * appends one map per entry to the constructor's list. It then ends the pull-to-refresh and
 * notifies the adapter.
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

public class ZuixinJinqiKaiGoodsMgr {

	private Context context;
	private AllGoodsAdapter allGoodsAdapter ;
	private List<Map<String, Object>> data;
	/**
	 * Static like total, so these fields hold the values from the most recent response parsed by
	 * any instance.
	 */
	public static int count = 0;
	public static int total;
	public boolean next;

	
	public ZuixinJinqiKaiGoodsMgr(Context context,
			AllGoodsAdapter allGoodsAdapter, List<Map<String, Object>> data) {

		this.context = context;
		this.allGoodsAdapter = allGoodsAdapter;
		this.data = data;

	}

	/**
	 * 按分类分页获取商品数据
	 */
	public void getGoodsData(int pageIndex,int pageSize,int cateId,final PullToRefreshListView mPullRefreshListView) {

		// Without network access nothing is requested, and the list and refresh view stay
		// unchanged.
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {

			String ZUIXINGOODS = HttpUrlConstant.ZUIXIN_GOODS_ACCESS;
			String param = null;
			try {
				// Example: pageIndex 1, pageSize 20 and cateId 5 give
				// "?pageIndex=1&pageSize=20&cateId=5&condition=2".
				param = "?"+"pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex),"UTF-8")+ "&pageSize="
						+ URLEncoder.encode(Integer.toString(pageSize), "UTF-8") + "&cateId"+ "="+ 
						URLEncoder.encode(Integer.toString(cateId), "UTF-8")+
						"&"+"condition=2";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			
			RequestTask.getInstance().requestBase(ZUIXINGOODS + param,
					null, new IHandlerBack() {

						@Override
						public void iHandlerBack(String json) {
							// A null response returns with no rows added and the refresh view not
							// completed.
							if (json == null) {
								return;
							}
							try {
								JSONObject jobject = new JSONObject(json);
								total = jobject.getInt("total");
								count = jobject.getInt("count");
								int pagesize = jobject.getInt("pagesize");
								int pageindex = jobject.getInt("pageindex");
								boolean next = jobject.getBoolean("next");
								JSONArray list = jobject.getJSONArray("list");
								// Appends to the caller's list without clearing it, so pages
								// accumulate. A JSONException partway through a page leaves the
								// earlier rows of that page in the list but skips the adapter
								// notification.
								for (int j = 0; j < list.length(); j++) {

									Map<String, Object> map = new HashMap<String, Object>();
									
									int goods_qishu = list.getJSONObject(j)
											.getInt("goods_qishu");
									int join_times = list.getJSONObject(j)
											.getInt("join_times");
									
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
									String goods_money = list.getJSONObject(j)
											.getJSONObject("goods")
											.getString("goods_money");
									
									int goods_isone = list.getJSONObject(j)
											.getJSONObject("goods").getInt("goods_isone");
									
									String goods_share_img = list.getJSONObject(j)
											.getJSONObject("goods").getString("goods_share_img");
									
									int goods_id = list.getJSONObject(j)
											.getJSONObject("goods")
											.getInt("goods_id");
									
									// split returns at least one element even for an empty string,
									// so simgs[0] exists; for example "a.jpg,b.jpg" gives "a.jpg".
									String[] simgs = goods_smimg.split(",");
									String simg = simgs[0];
									
									// Remaining count: goods_money "100" with join_times 37 gives
									// leave 63. goods_money must be an integer string, because
									// otherwise Integer.valueOf throws NumberFormatException,
									// which the JSONException handler below does not catch.
									int leave =Integer.valueOf(goods_money) - join_times;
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
									map.put("goods_share_img",goods_share_img); 
									map.put("goods_isone",goods_isone); 
									data.add(map);
								}

								// A null view skips ending the refresh, and the adapter is
								// notified either way.
								if (mPullRefreshListView != null) {
									mPullRefreshListView.onRefreshComplete();
								}
								allGoodsAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});

		}
	}

}
