/*
 * Loads one page of a user's records from the TB_RECORD endpoint, filtered by a condition code,
 * and appends them to a list backing a Tb_jinxingzhongAdapter. getGoodsData encodes the userId,
 * condition and paging values into the query, and RequestTask sends it. The callback reads only
 * the reply's list array. For each record it builds a HashMap that adds a first-image name and a
 * rounded completion percentage, computed from goods_money and synum. When parsing succeeds, the
 * optional pull-to-refresh view is finished and the adapter is notified.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.Tb_jinxingzhongAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class Tb_JinxingzhongMgr {

	private Context context;
	private Tb_jinxingzhongAdapter tb_jinxingzhongAdapter;
	private List<Map<String, Object>> data;

	public Tb_JinxingzhongMgr(Context context,
			Tb_jinxingzhongAdapter tb_jinxingzhongAdapter,
			List<Map<String, Object>> data) {
		this.context = context;
		this.tb_jinxingzhongAdapter = tb_jinxingzhongAdapter;
		this.data = data;
	}

	/**
	 * Without network nothing is sent. Otherwise a query such as
	 * "userId=7&condition=1&pageIndex=1&pageSize=10" is joined to TB_RECORD with no '?' added
	 * here.
	 */
	public void getGoodsData(int userid, int condition, final int pageindex,
			final int pagesize, final PullToRefreshListView pullToRefreshListView) {
		// 判断网络是否连接
		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			String path = null;
			String userId, cd;
			String pageIndex, pageSize;
			try {
				userId = URLEncoder.encode(Integer.toString(userid), "UTF-8");
				cd = URLEncoder.encode(Integer.toString(condition), "UTF-8");
				pageIndex = URLEncoder.encode(Integer.toString(pageindex),
						"UTF-8");
				pageSize = URLEncoder.encode(Integer.toString(pagesize),
						"UTF-8");

				path = "userId=" + userId + "&condition=" + cd + "&pageIndex="
						+ pageIndex + "&pageSize=" + pageSize;

				// 获取购买记录列表
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.TB_RECORD + path,
						null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								// 解析json数据 显示到列表中
								JSONObject jsonObject;
								int goods_qishu, canyucishu;
								String goods_name, goods_money, synum,
										goods_smimg, canyunum, simg;
								int percent, alls, sy, join_times;
								float num;
								try {
									jsonObject = new JSONObject(result);
									JSONArray listjson = jsonObject
											.getJSONArray("list");
									for (int i = 0; i < listjson.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										// 获取的商品各类数量
										goods_qishu = listjson.getJSONObject(i)
												.getInt("goods_qishu");
										goods_name = listjson.getJSONObject(i)
												.getString("goods_name");
										goods_money = listjson.getJSONObject(i)
												.getString("goods_money");
										synum = listjson.getJSONObject(i).getString(
												"synum");
										canyucishu = listjson.getJSONObject(i)
												.getInt("canyucishu");
										goods_smimg = listjson.getJSONObject(i)
												.getString("goods_smimg");
										canyunum = listjson.getJSONObject(i)
												.getString("canyunum");

										// Both counts arrive as strings and are parsed as ints.
										// join_times is the share already taken: goods_money "200"
										// and synum "50" give 150 and a ratio of 0.75. Non-numeric
										// strings throw NumberFormatException, which the
										// JSONException handler does not catch.
										alls = Integer.parseInt(goods_money);
										sy = Integer.parseInt(synum);
										join_times = alls - sy;
										num = (float) join_times / alls;
										// Locale.US fixes '.' as the decimal separator so that
										// Double.valueOf can parse the text. A locale using ','
										// would produce "0,43", which Double.valueOf rejects.
										DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数，不足的补0
										String sy1 = df.format(num);//返回的是String类型

										//最终的百分比
										Double s = Double.valueOf(sy1);
										// The ratio is rounded to two decimals first and then
										// scaled. For example, 3 of 7 taken gives 0.428571, which
										// formats as "0.43" and yields percent 43.
										percent = (int) Math.round(s * 100);


										// Keeps the first of the comma-separated images, e.g.
										// "a.jpg,b.jpg" gives "a.jpg".
										simg = goods_smimg.split(",")[0];
										map.put("goods_qishu", goods_qishu);
										map.put("goods_name", goods_name);
										map.put("goods_money", goods_money);
										map.put("synum", synum);
										map.put("canyucishu", canyucishu);
										map.put("simg", simg);
										map.put("goods_smimg", goods_smimg);
										map.put("canyunum", canyunum);
										map.put("percent", percent);
										data.add(map);
									}
									// Accepts a null view. The refresh is stopped only after the
									// whole page parses.
									if (pullToRefreshListView!=null)
										pullToRefreshListView.onRefreshComplete();
									tb_jinxingzhongAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (UnsupportedEncodingException e2) {

				e2.printStackTrace();
			}
		}
	}
}
