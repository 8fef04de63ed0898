/*
 * Shows the current user's bonuses fetched with condition 1 and lets a tap on one claim it.
 * onCreateView reads the user id, builds the adapter over the shared data list and starts the
 * fetch. The asynchronous callback refills data in place and only then attaches the adapter, so
 * the list stays blank until the answer arrives. A row click sends that row's b_id to
 * lingquHongBao, which on a "success" result shows a toast and finishes the host activity. The
 * button opens MainActivity and sets its static jump field to 1.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.HongBao_WeilingquAdapter;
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

public class Hb_weilingquFragment extends Fragment{
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private HongBao_WeilingquAdapter hongbaoAdapter ;
	private PullToRefreshListView lv_hongbao ;
	/**
	 * Sent as the condition query parameter; the sibling fragment sends 2 to get the other list.
	 */
	private int condition = 1;//未领取/未使用
	private int pageIndex = 1;
	private int pageSize = 20;
	private LinearLayout lay_empty, lay_much ;
	private Button btn_hongbao ;
	private int userid;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hb_weilingqu, null);
		InitView(view);
		SharedPreferences sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		// With no saved user_id this is 0, and the request is still sent with userId=0.
		userid = sp.getInt("user_id", 0);
		// Built before the fetch so the callback can attach it; it wraps the same data list that
		// the callback clears and refills.
		hongbaoAdapter = new HongBao_WeilingquAdapter(data, getActivity());
		getMyHongBaoData(userid, condition, pageIndex, pageSize);
		
		
		lv_hongbao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				int b_id = (Integer) data.get(position-1).get("b_id");
				lingquHongBao(b_id);
			}

			
		});
		
		btn_hongbao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				MainActivity.jump = 1;
			}
		});
		return view;
	}
	
	private void InitView(View v){
		lv_hongbao = (PullToRefreshListView) v.findViewById(R.id.lv_hongbao);
		lay_empty = (LinearLayout) v.findViewById(R.id.lay_empty);
		lay_much = (LinearLayout) v.findViewById(R.id.lay_much);
		btn_hongbao = (Button) v.findViewById(R.id.btn_hongbao);
	}
	
	//获取红包详情数据
		public void getMyHongBaoData(int userId, int condition,int pageIndex,
				int pageSize) {
			// Without network nothing is sent and no message is shown, so neither lay_empty nor
			// lay_much is made visible.
			if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
				try {
					// Each value is an int, so encoding leaves it as is, e.g.
					// userId=7&condition=1&pageIndex=1&pageSize=20; the string is appended to the
					// URL constant with no separator added here.
					String params = "userId=" + URLEncoder.encode(Integer.toString(userId),"UTF-8")+
							"&condition=" + URLEncoder.encode(Integer.toString(condition),"UTF-8")+
							"&pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex),"UTF-8")+
							"&pageSize=" + URLEncoder.encode(Integer.toString(pageSize),"UTF-8");
					
					RequestTask.getInstance().requestBase(
							HttpUrlConstant.GET_BONUS_FINDMINE + params, null,
							new IHandlerBack() {
								@Override
								public void iHandlerBack(String result) {
									// A null result leaves data and the views untouched.
									if (result == null) {
										return;
									}
									System.out.println("-------weilingqu--------"+result);
							    	try {
										JSONArray jsonArray = new JSONArray(result);
										// Clearing first makes a repeat call replace the list
										// rather than append to it.
										data.clear();
										for(int i=0; i<jsonArray.length(); i++){
											JSONObject object = jsonArray.getJSONObject(i);
											// getInt and getString throw JSONException on a
											// missing key, which ends the loop with data partly
											// filled and the adapter not set.
											int b_id = object.getInt("b_id");
											String sendtime = object.getString("sendtime");
											String overduetime = object.getString("overduetime");
											int send_money = object.getInt("send_money");
											
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("b_id", b_id);
											map.put("sendtime", sendtime);
											map.put("overduetime", overduetime);
											map.put("send_money", send_money);
											data.add(map);
										}
										// Only one of the two layouts is switched on; neither is
										// hidden here.
										if(data.size() <= 0){
											lay_empty.setVisibility(View.VISIBLE);
										}else{
											lay_much.setVisibility(View.VISIBLE);
										}
										lv_hongbao.setAdapter(hongbaoAdapter);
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
		
		
		// 领取红包
		public void lingquHongBao(int bonusId) {
			if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
				try {
					// Only the bonus id is sent; no user id is part of this request.
					String params = "bonusId=" + URLEncoder.encode(Integer.toString(bonusId),"UTF-8");
					RequestTask.getInstance().requestBase(
							HttpUrlConstant.GET_BONUS_DATA + params, null,
							new IHandlerBack() {
								@Override
								public void iHandlerBack(String result) {
									if (result == null) {
										return;
									}
									try {
										// Any result other than "success" does nothing visible,
										// and a missing "result" key throws and is only printed.
										JSONObject object = new JSONObject(result);
										// the screen may have been left before the answer came
										if(getActivity() != null && object.getString("result").equals("success")){
											Toast.makeText(getActivity(), "红包领取成功,查看账户余额", Toast.LENGTH_LONG).show();
											// Finishing closes the whole activity that holds this
											// fragment instead of reloading the list.
											getActivity().finish();
										}
										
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
