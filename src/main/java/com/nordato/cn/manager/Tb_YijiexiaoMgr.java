/*
 * Loads one page of a user's record entries from the TB_RECORD endpoint and appends them to a row
 * list shared with an adapter. The caller passes the list and adapter to the constructor, then
 * calls getGoodsData once per page. The request is asynchronous: its callback turns each element
 * of the response's "list" array into one map, adds it to the shared list, ends the
 * pull-to-refresh and notifies the adapter. Rows are only appended and never cleared here, so
 * reloading from the first page needs the list emptied first.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.Tb_yijiexiaoAdapter;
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
 * 已揭晓管理器
 */
public class Tb_YijiexiaoMgr {
	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * Adapter backed by data; it is notified after each parsed page so the list view redraws.
	 */
	private Tb_yijiexiaoAdapter tb_yijiexiaoAdapter;
	
	public Tb_YijiexiaoMgr(Context contxt,Tb_yijiexiaoAdapter tb_yijiexiaoAdapter,List<Map<String, Object>> data) {
		context=contxt;
		this.tb_yijiexiaoAdapter=tb_yijiexiaoAdapter;
		this.data=data;
	}
	/**
	 * Builds the query from the four integers, starts the request and returns at once; results
	 * arrive later through the callback. With no network access nothing is sent, so no callback
	 * runs and onRefreshComplete is never called.
	 */
	public void getGoodsData(
			int userid,
			int condition,
			int pageindex,
			int pagesize,
			final PullToRefreshListView lv_tb_yijiexiao) {

		if (HttpUtil.getInstance().isNetWorkAccess(context)) {
			try {
				// The query has no leading '?' and is appended directly to TB_RECORD. Encoding
				// leaves decimal digits unchanged, e.g. 7, 0, 1, 10 give
				// userId=7&condition=0&pageIndex=1&pageSize=10.
				String params = "userId=" 		+ URLEncoder.encode(Integer.toString(userid), "UTF-8") + "&"
						+ "condition=" 		+ URLEncoder.encode(Integer.toString(condition), "UTF-8") + "&"
						+ "pageIndex=" 		+ URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&"
						+ "pageSize=" 		+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8") ;

				RequestTask.getInstance().requestBase(
						HttpUrlConstant.TB_RECORD+ params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								// A null result ends the callback before the refresh is completed
								// or the adapter is notified.
								if (result == null) {
									return;
								}
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									// 获取JSON中的某个数组
									JSONArray list = jsonObject.getJSONArray("list");
									// A missing key makes getInt or getString throw JSONException.
									// That ends the loop with the earlier rows already added and
									// skips the refresh and notify calls below.
									for (int i = 0; i < list.length(); i++) {
										Map<String, Object> map1 = new HashMap<String, Object>();//data是List<Map<String, Object>> 类型的集合
										int goods_qishu=list.getJSONObject(i).getInt("goods_qishu");
										int goodsId=list.getJSONObject(i).getInt("goodsId");
										String goods_name=list.getJSONObject(i).getString("goods_name");
										String goods_money=list.getJSONObject(i).getString("goods_money");
										int canyucishu=list.getJSONObject(i).getInt("canyucishu");
										String win_username=list.getJSONObject(i).getString("win_username");
										int win_canyucishu=list.getJSONObject(i).getInt("win_canyucishu");
										int win_num=list.getJSONObject(i).getInt("win_num");
										String  open_time =list.getJSONObject(i).getString("open_time");
										String  goods_smimg =list.getJSONObject(i).getString("goods_smimg");
										String  canyunum = list.getJSONObject(i).getString("canyunum");
										String  phone = list.getJSONObject(i).getString("phone");
										//取goods_smimg中逗号分隔的第一个给simg
										String simg=goods_smimg.split(",")[0];
										
										// simg keeps only the first comma-separated image, e.g.
										// "a.jpg,b.jpg" gives "a.jpg"; a value without commas is
										// kept whole.
										map1.put("goods_qishu", goods_qishu);
										map1.put("goodsId", goodsId);
										map1.put("goods_name", goods_name);
										map1.put("goods_money", goods_money);
										map1.put("canyucishu", canyucishu); 
										map1.put("win_username", win_username); 
										map1.put("win_canyucishu", win_canyucishu); 
										map1.put("win_num", win_num);
										map1.put("simg", simg);
										map1.put("open_time", open_time); 
										map1.put("goods_smimg", goods_smimg); 
										map1.put("canyunum", canyunum); 
										map1.put("phone", phone); 
										// Added to the caller-owned list rather than to a new one,
										// so pages accumulate.
										data.add(map1);
									}
									
									// The list view may be null when the caller has no
									// pull-to-refresh view to stop.
									if (lv_tb_yijiexiao != null) {
										lv_tb_yijiexiao.onRefreshComplete();
									}
									tb_yijiexiaoAdapter.notifyDataSetChanged();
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
