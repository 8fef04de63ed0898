/*
 * Shows one goods item's multi-period participation records for the user stored under user_id in
 * the "test" preferences. The header texts come from string extras of the launching intent.
 * getDuoQiData fills the list by requesting page 1 of 10 records and expects a top-level JSON
 * array. Each element becomes a map under the key names the adapter reads. The callback appends to
 * the same list that the adapter was built on.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordato.cn.adapter.DqcanyuDetailAdapter;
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

public class DqcanyuDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dqcanyu_detail);
		InitView();
		// Built before the request, so the callback only has to append to data and notify.
		dqcanyuDetailAdapter = new DqcanyuDetailAdapter(data,DqcanyuDetailActivity.this);
		// Extras are read with getString, so each must be passed as a String; a missing one, or
		// one of another type, yields null.
		Bundle b=getIntent().getExtras();
		String goods_qishu=b.getString("goods_qishu");
		String canyucishu =b.getString("canyucishu");
		String goods_name =b.getString("goods_name");
		String canyunum =b.getString("canyunum");
		String tbtime =b.getString("goods_date");
		tv_title.setText(goods_name);
		tv_canyurenci.setText(canyucishu);
		tv_canyuqishu.setText(goods_qishu);
		SharedPreferences sp=DqcanyuDetailActivity.this.getSharedPreferences("test", Context.MODE_PRIVATE);
		// Without a stored user_id, the request goes out with userId 0.
		int userid=sp.getInt("user_id", 0);
		getDuoQiData(userid,pageindex,pagesize);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private ImageView iv_back;
	private ListView lv_dqcanyuDetail;
	private TextView tv_title,tv_canyurenci,tv_canyuqishu;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private DqcanyuDetailAdapter dqcanyuDetailAdapter;
	private int pageindex = 1;
	private int pagesize = 10;
	private void InitView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		lv_dqcanyuDetail=(ListView) findViewById(R.id.lv_dqcanyuDetail);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_canyurenci=(TextView) findViewById(R.id.tv_canyurenci);
		tv_canyuqishu=(TextView) findViewById(R.id.tv_canyuqishu);
	}
	/**
	 * 获取多期参与记录
	 */
	public void getDuoQiData(int userId, int pageIndex, int pageSize) {
		// With no network access nothing is requested and the list stays empty.
		if(HttpUtil.getInstance().isNetWorkAccess(DqcanyuDetailActivity.this)) {
			String url="";
			try {
				url="userId=" + URLEncoder.encode(Integer.toString(userId), "UTF-8")
						+ "&pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pageSize), "UTF-8");
				String url_str  = HttpUrlConstant.DUOQI_CANYU+url;
				RequestTask.getInstance().requestBase(url_str, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						System.out.println("-------result----duoqicayu----"+result);
						try {
							// Unlike Cz_RecordActivity, this response body is itself an array
							// rather than an object with a "list" field.
							JSONArray json= new JSONArray(result);
							for (int i = 0; i < json.length(); i++) {
								JSONObject jsonObject= json.getJSONObject(i);
								Map<String, Object> map=new HashMap<String, Object>();
								// goods_name comes from the nested goods object; the other fields
								// sit on the element itself.
								String goods_name = jsonObject.getJSONObject("goods").getString("goods_name");
								int money=jsonObject.getInt("money");
								int canyucishu=jsonObject.getInt("goods_time");
								int canyuqishu=jsonObject.getInt("buy_qis");
								String tb_time=jsonObject.getString("buy_time");
								String canyunum=jsonObject.getString("join_num");
								// Server fields are renamed for the adapter: buy_qis becomes
								// goods_qishu, goods_time becomes canyurenci, buy_time becomes
								// goods_date and join_num becomes canyunum.
								map.put("goods_qishu", canyuqishu);
								map.put("goods_name", goods_name);
								map.put("goods_date", tb_time);
								map.put("canyurenci", canyucishu);
								map.put("canyunum", canyunum);
								// Rows are appended and never cleared. A malformed element stops
								// the loop, which keeps the earlier rows and skips
								// notifyDataSetChanged.
								data.add(map);
								// The adapter is attached inside the loop, so an empty array
								// leaves the list view without one.
								lv_dqcanyuDetail.setAdapter(dqcanyuDetailAdapter);
							}
							dqcanyuDetailAdapter.notifyDataSetChanged();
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
