/*
 * Fetches one page of purchase records for a goods item and draw period, appends each record as a
 * map of its eight string fields to the list shared with an AlljoinRecoredAdapter, and refreshes
 * that adapter. As each record is added, its winn_time is also written to the private preferences
 * file "testg". After a reply, that file therefore holds the winn_time of the last record in the
 * list. This class never clears the list, so pages accumulate across calls.
 */
package com.nordato.cn.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordato.cn.adapter.AlljoinRecoredAdapter;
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

public class GoodsBuyRecordMgr {
	private List<Map<String, Object>> data;
	private AlljoinRecoredAdapter alljoinRecoredAdapter;
	private Context context;
	public GoodsBuyRecordMgr(Context context,AlljoinRecoredAdapter alljoinRecoredAdapter,List<Map<String, Object>> data) {
		this.context = context;
		this.alljoinRecoredAdapter=alljoinRecoredAdapter;
		this.data = data;
	}
	/**
	 * Returns at once; with no network access no request is made.
	 */
	public void getGoodsBuyRecordData(int goodsid,int goodsqishu,int pageindex,int pagesize){
		boolean netWorkAccess = HttpUtil.getInstance().isNetWorkAccess(context);
		if (netWorkAccess) {
			try {
				String goodsId = 	URLEncoder.encode(Integer.toString(goodsid), "UTF-8");
				String goodsQishu = 	URLEncoder.encode(Integer.toString(goodsqishu), "UTF-8");
				String pageIndex = 	URLEncoder.encode(Integer.toString(pageindex), "UTF-8");
				String pageSize = 	URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				// For goodsid 7, goodsqishu 3, pageindex 1 and pagesize 20 the query is
				// "goodsId=7&goodsqishu=3&pageIndex=1&pageSize=20"; the goodsqishu key is
				// lowercase, unlike the others.
				String params = 	"goodsId="+goodsId+"&goodsqishu="+goodsQishu+"&pageIndex="+pageIndex+"&pageSize="+pageSize;
				String url = HttpUrlConstant.GOODSBUY_RECORD+ params;
				RequestTask.getInstance().requestBase(url, null, new IHandlerBack() {
					// Editor held by the callback and replaced for each record inside the loop.
					private SharedPreferences.Editor edit;
					@Override
					public void iHandlerBack(String json) {
						if (json == null) {
							return;
						}
						System.out.println("-------result----cabyujilu----" + json);
						try {
							JSONObject jsonObject = new JSONObject(json);
								JSONArray jsonArray = jsonObject.getJSONArray("list");
									for(int i = 0;i<jsonArray.length();i++){
										Map<String, Object> mapSet = new HashMap<String, Object>();
										String user_photo = jsonArray.getJSONObject(i).getString("user_photo");
										String user_nickname = jsonArray.getJSONObject(i).getString("user_nickname");
										String city = jsonArray.getJSONObject(i).getString("city");
										String user_ip = jsonArray.getJSONObject(i).getString("user_ip");
										String buy_times = jsonArray.getJSONObject(i).getString("buy_times");
										String open_time = jsonArray.getJSONObject(i).getString("open_time");
										String buy_date = jsonArray.getJSONObject(i).getString("buy_date");
										String winn_time = jsonArray.getJSONObject(i).getString("winn_time");
										mapSet.put("user_photo", user_photo);
										mapSet.put("user_nickname", user_nickname);
										mapSet.put("city", city);
										mapSet.put("user_ip", user_ip);
										mapSet.put("buy_times", buy_times);
										mapSet.put("open_time", open_time);
										mapSet.put("buy_date", buy_date);
										mapSet.put("winn_time", winn_time);
										
										data.add(mapSet);
										// Preferences are opened, edited and committed once per
										// record, and commit writes synchronously each time. With
										// three records, the stored winn_time ends as the third
										// one's.
										SharedPreferences sp = context.getSharedPreferences("testg", Context.MODE_PRIVATE);
										edit = sp.edit();
										edit.putString("winn_time", winn_time);
										edit.commit();
									}
									// An empty list still triggers a refresh. A JSONException
									// partway through keeps the earlier records and preference
									// writes and skips this call.
									alljoinRecoredAdapter.notifyDataSetChanged();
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
