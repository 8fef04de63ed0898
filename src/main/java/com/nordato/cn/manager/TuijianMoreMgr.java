/*
 * Requests one page of recommended goods from FIND_RECOMMEND_GOODS and appends one map per item to
 * the list shared with the adapter, then notifies it. The paging totals of each response go into
 * static fields. Every row also carries copies of the page metadata, the nested goods fields and a
 * computed remaining count.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.TuijianMoreAdapter;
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

/**
 * 新品推荐更多管理器
 */
public class TuijianMoreMgr {
	private Context context;
	/**
	 * Static, so shared by all instances and overwritten by whichever response is parsed last.
	 * Both stay 0 until a response is parsed.
	 */
	public static int total = 0;// 总数据
	public static int count = 0;// 单页数据
	private List<Map<String, Object>> data;
	private TuijianMoreAdapter tuijianMoreAdapter;

	/**
	 * @param context
	 * @param tuijianMoreAdapter
	 * @param data
	 */
	public TuijianMoreMgr(Context context,
			TuijianMoreAdapter tuijianMoreAdapter,
			List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.tuijianMoreAdapter = tuijianMoreAdapter;
		this.data = data;
	}

	/**
	 * The query is appended to FIND_RECOMMEND_GOODS with no '?' added here, e.g.
	 * pageIndex=1&pageSize=10. Without network access no request is made and no callback runs.
	 */
	public void getXinpinTuijianGoodsData(final int pageindex, final int pagesize) {
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {

			try {
				String params = "pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

				RequestTask.getInstance().requestBase(HttpUrlConstant.FIND_RECOMMEND_GOODS + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						// A null result returns before any row is added or the adapter is
						// notified.
						if (result == null) {
							return;
						}
						System.out.println("------result---新品推荐--22----" + result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							total = jsonObject.getInt("total");
							count = jsonObject.getInt("count");
							// These locals shadow the method parameters, so the values stored in
							// each row come from the response, not from the request.
							int pagesize = jsonObject.getInt("pagesize");
							int pageindex = jsonObject.getInt("pageindex");
							boolean next = jsonObject.getBoolean("next");
							// 获取JSON中的某个数组
							JSONArray list = jsonObject.getJSONArray("list");
							// A missing key throws JSONException and stops the loop; rows already
							// added stay in data, and the adapter is not notified.
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();// data是List<Map<String,Object>>类型的集合
								int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
								int join_times = list.getJSONObject(i).getInt("join_times");
								String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
								String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
								String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");
								String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
								String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");
								int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
								
								// 取goods_smimg中逗号分隔的第一个给simg
								String simg = goods_smimg.split(",")[0];
								// Remaining count is goods_money parsed as an int minus
								// join_times, e.g. "100" and 30 give 70. A non-numeric goods_money
								// throws NumberFormatException, which the JSONException handler
								// does not catch.
								int leave = Integer.valueOf(goods_money)-join_times;
								// Each row repeats the same page-level values read above.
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
								map.put("goods_isone", list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
								data.add(map);
							}
							// Notified once per page, after all rows are in. There is no refresh
							// view to complete in this manager.
							tuijianMoreAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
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
