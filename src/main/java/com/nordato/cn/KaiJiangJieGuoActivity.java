/*
 * Shows the first 20 newly announced periods as a two-line list: the lottery period with its num_a
 * value on top and the opening time below. One request fills data, which the SimpleAdapter reads
 * through the "qishu" and "open_time" keys, and notifyDataSetChanged then redraws the list.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开奖结果：最新揭晓各期所用的彩票期号与开奖码（数值A）
 */
public class KaiJiangJieGuoActivity extends Activity {

	private ImageView iv_back;
	private ListView lv_kaijiang;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kaijiang_jieguo);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_kaijiang = (ListView) findViewById(R.id.lv_kaijiang);
		// The from keys and to ids pair by position: "qishu" goes to text1 and "open_time" to
		// text2.
		adapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "qishu", "open_time" }, new int[] { android.R.id.text1, android.R.id.text2 });
		lv_kaijiang.setAdapter(adapter);
		getKaijiangData();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getKaijiangData() {
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			// Only page 1 is fetched; this screen has no paging.
			RequestTask.getInstance().requestBase(HttpUrlConstant.NEW_JIEXIAO + "pageIndex=1&pageSize=20", null,
					new IHandlerBack() {
						@Override
						public void iHandlerBack(String result) {
							if (result == null) {
								return;
							}
							try {
								// A reply without "list" throws here, and nothing is added.
								JSONArray list = new JSONObject(result).getJSONArray("list");
								// If an item lacks a field, the loop stops there; rows added
								// before it stay in data, but notifyDataSetChanged is skipped.
								for (int i = 0; i < list.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// For example, ticket_times "123" and num_a "45678" give "第
									// 123 期    开奖结果 45678".
									map.put("qishu", "第 " + list.getJSONObject(i).getString("ticket_times") + " 期    开奖结果 "
											+ list.getJSONObject(i).getString("num_a"));
									map.put("open_time", list.getJSONObject(i).getString("open_time"));
									data.add(map);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
