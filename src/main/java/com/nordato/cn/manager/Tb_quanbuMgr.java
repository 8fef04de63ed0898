/*
 * Fetches a user's record entries page by page from TB_RECORD and also works out a completion
 * percentage for each entry. The asynchronous callback maps each element of the response's "list"
 * array to a row, appends it to the list shared with the adapter, then completes the
 * pull-to-refresh and notifies the adapter. Rows accumulate across calls. With no network access
 * nothing is requested and the refresh view is not completed.
 */
package com.nordato.cn.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.Tb_quanbuAdapter;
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

/**
 *全部管理器
 */
public class Tb_quanbuMgr {
	private Context context;
	private List<Map<String, Object>> data;
	private Tb_quanbuAdapter tb_quanbuAdapter;
	
	public Tb_quanbuMgr(Context contxt,Tb_quanbuAdapter tb_quanbuAdapter,List<Map<String, Object>> data) {
		context=contxt;
		this.tb_quanbuAdapter=tb_quanbuAdapter;
		this.data=data;
	}
	/**
	 * Returns immediately after starting the request. The query string has no leading '?' and is
	 * appended straight to TB_RECORD, e.g. userId=7&condition=0&pageIndex=1&pageSize=10.
	 */
	public void getGoodsData(
			int userid,
			int condition,
			int pageindex,
			int pagesize,
			final PullToRefreshListView lv_tb_quanbu) {

		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				String params = "userId=" 		+ URLEncoder.encode(Integer.toString(userid), "UTF-8") + "&"
						+ "condition=" 		+ URLEncoder.encode(Integer.toString(condition), "UTF-8") + "&"
						+ "pageIndex=" 		+ URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&"
						+ "pageSize=" 		+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8") ;

				RequestTask.getInstance().requestBase(
						HttpUrlConstant.TB_RECORD+ params, null,
						new IHandlerBack() {
							private SharedPreferences.Editor edit;

							@Override
							public void iHandlerBack(String result) {
								
								// A null result skips parsing, refresh completion and adapter
								// notification.
								if (result == null) {
									return;
								}
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									// 获取JSON中的某个数组
									JSONArray list = jsonObject.getJSONArray("list");
									// One map per element. A missing key throws JSONException,
									// which stops the loop and keeps the rows already added, and
									// the notify call is never reached.
									for (int i = 0; i < list.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();//data是List<Map<String, Object>> 类型的集合
										int goods_qishu=list.getJSONObject(i).getInt("goods_qishu");
										String goods_name=list.getJSONObject(i).getString("goods_name");
										String goods_money=list.getJSONObject(i).getString("goods_money");
										String synum=list.getJSONObject(i).getString("synum");
										int canyucishu=list.getJSONObject(i).getInt("canyucishu");
										String  goods_smimg =list.getJSONObject(i).getString("goods_smimg");
										String  canyunum = list.getJSONObject(i).getString("canyunum");
										String winUsername =list.getJSONObject(i).getString("win_username");
										String phone =list.getJSONObject(i).getString("phone");
										// win_canyucishu and win_num are stored as strings in this
										// manager.
										String winCanyucishu =list.getJSONObject(i).getString("win_canyucishu");
										String winNum =list.getJSONObject(i).getString("win_num");
										String  open_time =list.getJSONObject(i).getString("open_time");
										
										  //百分比计算方法为：已参与/总需 ,保留2位,并乘以100取整
									   int alls=Integer.parseInt(goods_money);
									   // goods_money and synum must be integer strings. A
									   // NumberFormatException is not caught by the JSONException
									   // handler below.
									   int sy=Integer.parseInt(synum);
									   // Entries already taken are the total minus the remaining,
									   // e.g. 200 - 50 = 150.
									   int join_times=alls-sy;
									   
									   // The cast forces float division. With goods_money 0 the
									   // division gives NaN or Infinity instead of throwing.
									   float  num=(float)join_times/alls;
									   // Locale.US fixes '.' as the decimal separator, so
									   // Double.valueOf can parse the formatted text whatever the
									   // device locale. The pattern rounds to two places using
									   // DecimalFormat's default half-even mode.
									   DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									   Double s=Double.valueOf(df.format(num));
									   // e.g. 150/200 = 0.75 gives "0.75" and then 75, and 1/3
									   // gives "0.33" and then 33. Math.round absorbs binary error
									   // such as 0.29 * 100 = 28.999..., giving 29.
									   int percent=(int) Math.round(s * 100);
									  
									   //取goods_smimg中逗号分隔的第一个给simg
									   String simg=goods_smimg.split(",")[0];
									   map.put("goods_qishu", goods_qishu);
									   map.put("goods_name", goods_name);
									   map.put("goods_money", goods_money);
									   map.put("synum", synum); 
									   map.put("canyucishu", canyucishu); 
									   map.put("win_username", winUsername); 
									   map.put("phone", phone); 
									   map.put("win_canyucishu", winCanyucishu); 
									   map.put("simg", simg); 
									   map.put("canyunum", canyunum); 
									   map.put("win_num", winNum); 
									   map.put("open_time", open_time); 
									   map.put("percent", percent); 
										// Added to the caller-owned list, so earlier pages remain.
										data.add(map);
									}
									// Null when the caller has no pull-to-refresh view.
									if (lv_tb_quanbu != null) {
										lv_tb_quanbu.onRefreshComplete();
									}
									tb_quanbuAdapter.notifyDataSetChanged();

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
