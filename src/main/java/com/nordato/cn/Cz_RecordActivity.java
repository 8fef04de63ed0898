/*
 * Shows the recharge history of the user stored under user_id in the "test" preferences, which
 * defaults to 0. onCreate builds an adapter over the data list and fetches page 1 with 10 records.
 * The callback appends one map per record, attaches the adapter to the pull-to-refresh list and
 * notifies it. An empty result swaps the list layout for the empty layout. Both the recharge link
 * and the button open ChongzhiActivity and close this screen.
 */
package com.nordato.cn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.CzRecordAdapter;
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
 * 充值记录
 * */
public class Cz_RecordActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cz_record);
		InitView();
		SharedPreferences sp=Cz_RecordActivity.this.getSharedPreferences("test", Context.MODE_PRIVATE);
		int userid=sp.getInt("user_id", 0);
		// The adapter wraps the same data list that the callback appends to, so
		// notifyDataSetChanged is enough to show new records.
		czRecordAdapter = new CzRecordAdapter(data, Cz_RecordActivity.this);
		// flag is true on a fresh instance, so the first page is fetched once here and the flag is
		// then cleared.
		if(flag){
			getCzRecordData(userid,pageindex,pagesize);
			flag = false;
		}
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_chongzhi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Cz_RecordActivity.this,ChongzhiActivity.class);
				startActivity(intent);
				// Finishing here means that going back from ChongzhiActivity does not return to
				// this screen.
				finish();
			}
		});
		btn_cz_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Cz_RecordActivity.this,ChongzhiActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private ImageView iv_back;
	private PullToRefreshListView lv_cz_record;
	private CzRecordAdapter czRecordAdapter;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private boolean flag = true;
	private int pageindex = 1;
	private int pagesize = 10;
	private LinearLayout lay_much,lay_cz_empty;
	private Button btn_cz_record;
	private TextView tv_chongzhi;
	private void InitView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		lv_cz_record=(PullToRefreshListView) findViewById(R.id.lv_cz_record);
		lay_much=(LinearLayout) findViewById(R.id.lay_much);
		lay_cz_empty=(LinearLayout) findViewById(R.id.lay_cz_empty);
		tv_chongzhi=(TextView) findViewById(R.id.tv_chongzhi);
		btn_cz_record=(Button) findViewById(R.id.btn_cz_record);
	}
	/**
	 * 获取我的充值记录
	 */
	public void getCzRecordData(int userId,int pageIndex,int pageSize){
		// With no network access nothing is requested, and both layouts keep their initial
		// visibility.
		if(HttpUtil.getInstance().isNetWorkAccess(Cz_RecordActivity.this)) {
			String url="";
			try {
				// The query has no leading "?" and is appended directly to
				// HttpUrlConstant.CZ_RECORD; user 5, page 1 and size 10 give
				// "userId=5&pageIndex=1&pageSize=10".
				url="userId=" + URLEncoder.encode(Integer.toString(userId), "UTF-8")
						+ "&pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pageSize), "UTF-8");
				String url_str  = HttpUrlConstant.CZ_RECORD+url;
				RequestTask.getInstance().requestBase(url_str, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject json=new JSONObject(result);
							JSONArray jsonArray = json.getJSONArray("list");
							// An empty list shows lay_cz_empty and hides lay_much, and the loop
							// below then adds nothing.
							if (jsonArray.length()==0) {
								lay_cz_empty.setVisibility(View.VISIBLE);
								lay_much.setVisibility(View.GONE);
							}
								// Records are appended without clearing data, so each call adds to
								// what earlier calls loaded. Every record must carry all seven
								// fields; a missing or mistyped one throws JSONException, which
								// keeps the rows already added and skips the notification.
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map=new HashMap<String, Object>();
									int user_id = jsonArray.getJSONObject(i).getInt("user_id");
									int money=jsonArray.getJSONObject(i).getInt("money");
									String charge_time=jsonArray.getJSONObject(i).getString("charge_time");
									int charge_type=jsonArray.getJSONObject(i).getInt("charge_type");
									String charge_order=jsonArray.getJSONObject(i).getString("charge_order");
									String buyer_email=jsonArray.getJSONObject(i).getString("buyer_email");
									int charge_id=jsonArray.getJSONObject(i).getInt("charge_id");
									
									map.put("user_id", user_id);
									map.put("money", money);
									map.put("charge_time", charge_time);
									map.put("charge_type", charge_type);
									map.put("charge_order", charge_order);
									map.put("buyer_email", buyer_email);
									map.put("charge_id", charge_id);
									data.add(map);
								if (data.size()<=0) {
									lay_cz_empty.setVisibility(View.VISIBLE);
									lay_much.setVisibility(View.GONE);
								}
								// The adapter is attached inside the loop, so the list view gets
								// it only when at least one record arrived.
								lv_cz_record.setAdapter(czRecordAdapter);
							}
							czRecordAdapter.notifyDataSetChanged();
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
