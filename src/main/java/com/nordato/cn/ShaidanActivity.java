/*
 * Shows a paged list of shared winning posts. getShaidanData requests a page from SHARE_SHAIDAN
 * and parses each list entry into a map. It replaces the contents of the data list that backs
 * ShareShaidanAdapter, then refreshes the adapter. An empty result shows the empty layout instead
 * of the list. The adapter is created before the first request so the callback can attach it.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.ShareShaidanAdapter;
import com.nordato.cn.manager.ShareShaiDanMgr;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class ShaidanActivity extends Activity{

	private ImageView iv_back;
	private LinearLayout lay_db_empty;
	private PullToRefreshListView lv_share_shaidan;
	private ShareShaiDanMgr shareShaiDanMgr;
	private ShareShaidanAdapter shareShaidanAdapter;
	/**
	 * Owned here and handed to the adapter; changed in place so notifyDataSetChanged sees new
	 * rows.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * First load asks for page 1 with 50 rows.
	 */
	private int pageindex = 1 ;
	private int pagesize = 50 ;
	private boolean next = true;
	private boolean flag = true;
	private Button btn_goBuy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shaidans);
		initView();
		// Must come before getShaidanData, since the response callback sets and notifies this
		// adapter.
		shareShaidanAdapter = new ShareShaidanAdapter(data, ShaidanActivity.this);
		getShaidanData(pageindex, pagesize,null);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_goBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShaidanActivity.this,MainActivity.class);
				// Passes the extra zjrecordtotaobao with value 1 to MainActivity.
				intent.putExtra("zjrecordtotaobao", 1);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		lv_share_shaidan = (PullToRefreshListView) findViewById(R.id.lv_share_shaidan);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lay_db_empty = (LinearLayout) findViewById(R.id.lay_db_empty);
		btn_goBuy = (Button) findViewById(R.id.btn_goBuy);
	}
	/**
	 * view is the pull-to-refresh list whose refresh should be completed, or null for the initial
	 * load. With no network nothing is requested.
	 */
	public void getShaidanData(int pageindex, int pagesize,final PullToRefreshListView view) {
		if (HttpUtil.getInstance().isNetWorkAccess(ShaidanActivity.this)) {
			try {
				String params = "pageIndex="+URLEncoder.encode(Integer.toString(pageindex),"UTF-8") +
						"&pageSize="+URLEncoder.encode(Integer.toString(pagesize),"UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.SHARE_SHAIDAN+params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// These locals shadow the parameters and fields and hold the server's
							// paging values, which are copied into every row map.
							int pagesize = jsonObject.getInt("pagesize");
							int pageindex = jsonObject.getInt("pageindex");
							boolean next = jsonObject.getBoolean("next");
							JSONArray list = jsonObject.getJSONArray("list");
							// Cleared before adding, so each response replaces the previous rows
							// instead of appending.
							data.clear();
							for(int i=0;i<list.length();i++){

								Map<String, Object> map = new HashMap<String, Object>();
								
								// Every key is required; a missing one throws JSONException and
								// ends parsing, so rows added before it stay in data but the
								// adapter is not notified.
								String goods_name = list.getJSONObject(i).getString("goods_name");
								String time = list.getJSONObject(i).getString("time");
								String address = list.getJSONObject(i).getString("address");
								int goods_id = list.getJSONObject(i).getInt("goods_id");
								int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
								String open_time = list.getJSONObject(i).getString("open_time");
								int user_id = list.getJSONObject(i).getInt("user_id");
								int bill_id = list.getJSONObject(i).getInt("bill_id");
								String winbill_content = list.getJSONObject(i).getString("winbill_content");
								int winn_num = list.getJSONObject(i).getInt("winn_num");
								String winbill_title = list.getJSONObject(i).getString("winbill_title");
								String user_nickname = list.getJSONObject(i).getString("user_nickname");
								int join_times = list.getJSONObject(i).getInt("join_times");
								String user_photo = list.getJSONObject(i).getString("user_photo");
								String winnbill_photot_url = list.getJSONObject(i).getString("winnbill_photot_url");
								
								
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
								map.put("winnbill_photot_url", winnbill_photot_url);
								data.add(map);
							}
							System.out.println("data==shaidan==="+data.size());
							// Hides the list and shows the empty layout when the page holds no
							// rows.
							if(data.size()<=0){
								lay_db_empty.setVisibility(View.VISIBLE);
								lv_share_shaidan.setVisibility(View.GONE);
							}
							lv_share_shaidan.setAdapter(shareShaidanAdapter);
							// Null on the first load, so only a pull-to-refresh caller gets its
							// refresh indicator stopped.
							if(view!=null){
								view.onRefreshComplete();
							}
							shareShaidanAdapter.notifyDataSetChanged();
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
