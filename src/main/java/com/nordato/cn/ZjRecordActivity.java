/*
 * Lists the current user's winning records, fetched in a single request whose user id comes from
 * the "test" preferences. The request is made only when HttpUtil reports network access. The JSON
 * callback flattens each entry of "list" into a map in the shared data list. An empty list shows
 * the empty-state layout instead. The back icon closes the screen, and the shopping button opens
 * MainActivity after setting its static jump flag.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.ZjRecordAdapter;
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

/**
 * 中奖记录页面
 */
public class ZjRecordActivity extends Activity{

	private ImageView iv_back;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ZjRecordAdapter zjRecordAdapter;
	private PullToRefreshListView  lv_zjrecord;
	
	private LinearLayout lay_much;
	private LinearLayout lay_zj_empty;
	private Button btn_zjRecord;
	
	/**
	 * Defaults to 0 when no "user_id" has been saved. Only page 1 of up to 100 records is ever
	 * requested.
	 */
	private int userid;
	private int pageindex=1;
	private int pagesize=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zj_record);
		
		InitView();
		
		SharedPreferences sharedPreferences = getSharedPreferences("test",
				Context.MODE_PRIVATE);
		userid = sharedPreferences.getInt("user_id", 0);
		zjRecordAdapter = new ZjRecordAdapter(data,this);
		
		// Builds the adapter first, because the response callback attaches it to the list.
		getzjRecordData(userid,pageindex,pagesize);
		
		/**
		 * 返回
		 */
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * 点击‘马上去购物’按钮跳转主页面
		 */
		
		btn_zjRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				Intent intent =new Intent(ZjRecordActivity.this,MainActivity.class);
				startActivity(intent);
				// Assigned after startActivity, which returns before the new MainActivity is
				// created.
				MainActivity.jump=1;
				
			}
		});
	}
	
	/**
	 * 摆放组件
	 */
	private void InitView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_zjrecord = (PullToRefreshListView)findViewById(R.id.lv_zjrecord);
		
		lay_much = (LinearLayout) findViewById(R.id.lay_much);
		lay_zj_empty = (LinearLayout) findViewById(R.id.lay_zj_empty);
		
		btn_zjRecord=(Button) findViewById(R.id.btn_zjRecord);
	}

	public   void getzjRecordData(int userId ,final int pageindex ,int pagesize){
		// With no network access, nothing is requested and the screen stays as laid out.
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {  
			StringBuffer url = new StringBuffer();
			StringBuffer sb = new StringBuffer(); 
			try {   
	        // 构建请求参数
				sb.append("userId").append("=")
				                                .append(URLEncoder.encode(Integer.toString(userId),"UTF-8"))  
				                                .append("&")
						                            .append("pageIndex").append("=")
						                            .append(URLEncoder.encode(Integer.toString(pageindex),"UTF-8"))  
						                            .append("&")
									                .append("pageSize").append("=")
									                .append(URLEncoder.encode(Integer.toString(pagesize),"UTF-8"));
				                        
				url.append(HttpUrlConstant.URL + "/winn/findWinnMine").append("?").append(sb.toString());
				RequestTask.getInstance().requestBase(url.toString(), null, new IHandlerBack() {
					
					@Override
					public void iHandlerBack(String result) {
						// A null result is dropped without showing the empty state.
						if (result == null) {
							return;
						}
						System.out.println("-------result----zhongjiangjilu----"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray list = jsonObject.getJSONArray("list");
							// Switches to the empty layout when the server returns no records; the
							// loop then does nothing.
							if(list.length()==0){
								lay_zj_empty.setVisibility(View.VISIBLE);
								lay_much.setVisibility(View.GONE);
							}
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
								String goods_name =list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
								String user_code =list.getJSONObject(i).getJSONObject("userinfo").getString("user_code");
								String phone=list.getJSONObject(i).getJSONObject("userinfo").getString("phone");
							
								String goods_smimg=list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
								String getPersonName =list.getJSONObject(i).getString("getPersonName");
								String win_num =list.getJSONObject(i).getString("win_num");
								int win_id= list.getJSONObject(i).getInt("win_id");
								String join_times =list.getJSONObject(i).getString("join_times");
								String winnPersonTimes =list.getJSONObject(i).getString("winnPersonTimes");
								String open_time =list.getJSONObject(i).getString("open_time");
								
								// Keeps only the first entry of the comma-separated image list,
								// e.g. "a.jpg,b.jpg" gives "a.jpg".
								String simg =goods_smimg.split(",")[0];
								
								map.put("goods_qishu", goods_qishu);
								map.put("goods_name", goods_name);
								map.put("user_code", user_code);
								map.put("phone", phone);

								map.put("simg", simg);
								map.put("getPersonName", getPersonName);
								map.put("win_num", win_num);
								map.put("win_id", win_id);
								map.put("join_times", join_times);
								map.put("winnPersonTimes", winnPersonTimes);
								map.put("open_time", open_time);
								data.add(map);
								if(data.size() <= 0){
									lay_zj_empty.setVisibility(View.VISIBLE);
									lay_much.setVisibility(View.GONE);
									
								}
								
							
								// Set inside the loop, so the adapter is attached only when at
								// least one record arrives.
								lv_zjrecord.setAdapter(zjRecordAdapter);
							
							}
							zjRecordAdapter.notifyDataSetChanged();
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
