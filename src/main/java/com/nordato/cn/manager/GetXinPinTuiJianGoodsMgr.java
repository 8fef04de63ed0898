/*
 * Loads one page of recommended new goods, replaces the shared list's contents with the parsed
 * items, and refreshes the adapter given to the constructor. Each item is a flat map of goods
 * fields plus the page values and a computed remaining count. The reply's total and count go into
 * static fields shared by every instance, and its next flag goes into this instance's next field.
 * Callers can therefore read paging state after the callback has run.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.ShouyeXinpinTuijianAdapter;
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

public class GetXinPinTuiJianGoodsMgr {
	private List<Map<String, Object>> data;
	public static int total = 0;
	public static int count = 0;
	public boolean next;
	private ShouyeXinpinTuijianAdapter shouyeXinpinTuijianAdapter;
	private Context context;
	public GetXinPinTuiJianGoodsMgr(Context context,ShouyeXinpinTuijianAdapter shouyeXinpinTuijianAdapter,List<Map<String, Object>> data) {
		this.context = context;
		this.shouyeXinpinTuijianAdapter=shouyeXinpinTuijianAdapter;
		this.data = data;
	}
	/**
	 * Returns at once; without network access it sends nothing and leaves the list as it is.
	 */
	public void getXinpinTuijianGoodsData(int pageindex,int pagesize){
		boolean netWorkAccess = HttpUtil.getInstance().isNetWorkAccess(context);
		if (netWorkAccess) {
			try {
				String pageIndex = 	URLEncoder.encode(Integer.toString(pageindex), "UTF-8");
				String pageSize = 	URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				// For example, pageindex 1 and pagesize 6 give "pageIndex=1&pageSize=6", appended
				// directly to HttpUrlConstant.FIND_RECOMMEND_GOODS.
				String params = 	"pageIndex="+pageIndex+"&pageSize="+pageSize;
				String url = HttpUrlConstant.FIND_RECOMMEND_GOODS+ params;
				RequestTask.getInstance().requestBase(url, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String json) {
						if (json == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
								total = jsonObject.getInt("total");
								count = jsonObject.getInt("count");
								int pagesize = jsonObject.getInt("pagesize");
								int pageindex = jsonObject.getInt("pageindex");
								// next is read before the list is cleared, so a reply lacking
								// "next" throws before any item is removed.
								next = jsonObject.getBoolean("next");
								// Clearing makes each call replace the page rather than add to it.
								// A JSONException in the loop below leaves only the items parsed
								// so far and skips the adapter refresh.
								data.clear();
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								for(int i = 0;i<jsonArray.length();i++){
									
									Map<String, Object> mapSet = new HashMap<String, Object>();
									int goods_qishu = jsonArray.getJSONObject(i).getInt("goods_qishu");
									int join_times = jsonArray.getJSONObject(i).getInt("join_times");
									String goods_name = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_name");
									String goods_smimg = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
									String goods_img = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_img");
									String goods_introduce = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
									String goods_money = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_money");
									int goods_isone = jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_isone");
									int goods_id = jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
									// Takes the first of the comma-separated small images.
									String simg = goods_smimg.split(",")[0];
									// leave is goods_money minus join_times, e.g. "20" and 5 give
									// 15; a non-numeric goods_money throws NumberFormatException,
									// which escapes the catch below.
									int leave = Integer.valueOf(goods_money)-join_times;
									mapSet.put("total",total);
									mapSet.put("count",count);
									mapSet.put("pageindex",pageindex);
									mapSet.put("pagesize",pagesize);
									mapSet.put("next",next);
									mapSet.put("goods_qishu",goods_qishu);
									mapSet.put("join_times",join_times);
									mapSet.put("goods_name",goods_name);
									mapSet.put("goods_smimg",goods_smimg);
									mapSet.put("simg",simg);
									mapSet.put("goods_introduce",goods_introduce);
									mapSet.put("goods_money",goods_money);
									mapSet.put("goods_img", goods_img);
									mapSet.put("goods_id",goods_id);
									mapSet.put("leave",leave);
									mapSet.put("goods_isone",goods_isone);
									data.add(mapSet);
								}
								shouyeXinpinTuijianAdapter.notifyDataSetChanged();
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
