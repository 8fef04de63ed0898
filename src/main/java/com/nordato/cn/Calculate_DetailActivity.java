/*
 * Shows how a winning number is derived. The number, the draw code and period, and the calculation
 * code come from the launching Intent's extras and are written into text views once in onCreate.
 * Tapping the more label toggles a list of recent participation records. Each show builds a fresh
 * adapter over the shared data list and requests records up to the buy time; the request callback
 * refills that list and refreshes the adapter. The back icon closes the screen and the draw label
 * opens the draw results screen.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.adapter.LastRecoredAdapter;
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
import com.nordato.cn.util.HttpUrlConstant;

public class Calculate_DetailActivity extends Activity {

	private TextView tv_text, tv_textb,tv_num,tv_kaijiang;
	private ImageView iv_back;
	//centerMiddle
	private TextView tv_numa, tv_qishu;
	//centerBomm
	private TextView tv_numb,tv_more;
	private MyListView lv_lastRecord;
	private LastRecoredAdapter lastRecoredAdapter;
	/**
	 * Backing list for every adapter this screen creates; the request callback clears and refills
	 * it, and each entry holds user_nickname and dtime strings.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * Odd values mean the next tap shows the list and even values mean it hides it; e.g. 1 shows
	 * and becomes 2, 2 hides and becomes 3, 3 shows again and refetches.
	 */
	private int clickTimes = 1; //控制最后记录点击几次
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calculate_detail);
		initView();
		// getExtras() must be non-null and carry these keys; buyall_time is final because the tap
		// listener captures it later.
		Bundle bundle = this.getIntent().getExtras();
		final String win_num = bundle.getString("win_num");
		final String buyall_time = bundle.getString("buyall_time");
		System.out.println("-------buyall_time--+++-----"+buyall_time);
		String numa = bundle.getString("num_a");	//num_a	开奖码
		String ticket_times = bundle.getString("ticket_times"); //第几期
		String num_b = bundle.getString("num_b");	//num_b	计算码
		System.out.println("-------num_b--+++-----"+num_b);
		tv_num.setText(win_num);
		tv_numa.setText(numa);
		tv_qishu.setText("(" + "第 "  + ticket_times + " 期" + ")");
		tv_text.setText("=" + "最近一期中国福利彩票'重庆时时彩'的开奖结果");
		tv_textb.setText("=" + "截止该商品最后夺宝时间最后50条全站参与记录");
		tv_numb.setText(num_b);
		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_kaijiang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Calculate_DetailActivity.this, KaiJiangJieGuoActivity.class);
				startActivity(intent);
			}
		});
		tv_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickTimes % 2 == 1) { //奇数
					System.out.println("------奇数-----------");
					lv_lastRecord.setVisibility(View.VISIBLE);	//显示
					lastRecoredAdapter = new LastRecoredAdapter(data, Calculate_DetailActivity.this);
					// Spaces in the buy time become percent signs before getLastRecordData
					// URL-encodes the value, so the query carries an encoded percent sign where
					// the space was.
					String buyTime = buyall_time.replace(" ", "%");
					//获取数据
					getLastRecordData(buyTime);
					clickTimes++;	//递加
					lv_lastRecord.setAdapter(lastRecoredAdapter);
				} else if (clickTimes % 2 == 0) {	//偶数
					System.out.println("------偶数-----------");
					clickTimes++;	//递加
					lv_lastRecord.setVisibility(View.GONE);	//隐藏
				}
				// Runs on both branches; on a hide tap it refreshes the adapter kept from the
				// previous show.
				lastRecoredAdapter.notifyDataSetChanged();
			}
		});
	}
	//getLastRecord
	public void getLastRecordData(String time) {
		//判断网络是否连接
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			// Only reached when network access is reported; otherwise no request is made and data
			// keeps its earlier rows.
			String params;
			try {
				params = "time=" + URLEncoder.encode(time, "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.QUERY_LAST_RECORD + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						try {
							if (result != null) {
								// Clearing before parsing stops repeated shows from piling up
								// duplicate rows. The response must be a JSON array of objects
								// with dtime and user_nickname. A malformed element ends the loop
								// there, and the rows already added stay in the list. A null
								// result leaves data untouched.
								data.clear();
								JSONArray list = new JSONArray(result);
								for (int i = 0; i < list.length(); i++) {
									Map<String,Object> map = new HashMap<String, Object>();
									String dtime = list.getJSONObject(i).getString("dtime");//	用户购买时间
									String user_nickname = list.getJSONObject(i).getString("user_nickname");//	用户名
									map.put("user_nickname", user_nickname);
									map.put("dtime", dtime);
									data.add(map);
								}
								lastRecoredAdapter.notifyDataSetChanged();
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
	/**
	 * Binds every view field; it must run after setContentView and before any setText or listener
	 * call in onCreate.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_textb = (TextView) findViewById(R.id.tv_textb);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_kaijiang =  (TextView) findViewById(R.id.tv_kaijiang);
		tv_numa =  (TextView) findViewById(R.id.tv_numa);
		tv_qishu =  (TextView) findViewById(R.id.tv_qishu);
		tv_numb =  (TextView) findViewById(R.id.tv_numb);
		tv_more = (TextView) findViewById(R.id.tv_more);
		lv_lastRecord = (MyListView) findViewById(R.id.lv_lastRecord);
	}
}
