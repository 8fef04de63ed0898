/*
 * Shows the shared order posts for one goods item in a pull-to-refresh list. onCreate reads the
 * int extra "goods_id", binds the adapter to the shared data list and makes one request with page
 * 1 and size 50. getShaidanData builds the query string and hands it to RequestTask. Its callback
 * turns each element of the JSON "list" array into a map, appends it to data and refreshes the
 * adapter. When no rows have been collected, the empty-state layout replaces the list.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.adapter.ShareShaidanAdapter;
import com.nordato.cn.util.HttpUrlConstant;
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

/**
 * 一件商品的晒单分享（与 ShaidanActivity 同一接口，带 goodsId）
 */
public class ShaidanOnegoodsActivity extends Activity {

	private ImageView iv_back;
	private LinearLayout lay_db_empty;
	private PullToRefreshListView lv_share_shaidan;
	private ShareShaidanAdapter shareShaidanAdapter;
	/**
	 * Backing list shared with ShareShaidanAdapter; the callback appends to it, and the adapter
	 * shows new rows only after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Both paging values are passed to the request unchanged; nothing in this class advances them.
	 */
	private int pageindex = 1;
	private int pagesize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shaidan_onegoods);
		lv_share_shaidan = (PullToRefreshListView) findViewById(R.id.lv_share_shaidan);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lay_db_empty = (LinearLayout) findViewById(R.id.lay_db_empty);
		// getExtras() must not be null here; if "goods_id" is absent, getInt returns 0 and that id
		// is requested.
		int goodsid = getIntent().getExtras().getInt("goods_id");
		shareShaidanAdapter = new ShareShaidanAdapter(data, this);
		// The adapter is attached before the request starts, so the callback only has to notify
		// it.
		lv_share_shaidan.setAdapter(shareShaidanAdapter);
		getShaidanData(goodsid, pageindex, pagesize);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void getShaidanData(int goodsid, int pageindex, int pagesize) {
		// Without an active network nothing is requested and the empty-state layout is not shown
		// either.
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			try {
				// For example, goodsid 12, page 1 and size 50 give
				// "goodsId=12&pageIndex=1&pageSize=50", which is appended directly after
				// HttpUrlConstant.SHARE_SHAIDAN.
				String params = "goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8")
						+ "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.SHARE_SHAIDAN + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						// A null result leaves both the list and the empty-state view as they are.
						if (result == null) {
							return;
						}
						try {
							JSONArray list = new JSONObject(result).getJSONArray("list");
							// 适配器要用的字段
							String[] keys = {"goods_name", "time", "winbill_content", "winbill_title",
									"user_nickname", "user_photo", "winnbill_photot_url"};
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								for (String key : keys) {
									// getString throws JSONException if any key is missing; the
									// catch then skips notifyDataSetChanged even though earlier
									// rows were already added to data.
									map.put(key, list.getJSONObject(i).getString(key));
								}
								// goods_qishu is stored as an Integer, while every other field is
								// stored as a String.
								map.put("goods_qishu", list.getJSONObject(i).getInt("goods_qishu"));
								data.add(map);
							}
							// data is only ever appended to, so the empty state is shown only if
							// this and all earlier responses produced no rows.
							if (data.size() <= 0) {
								lay_db_empty.setVisibility(View.VISIBLE);
								lv_share_shaidan.setVisibility(View.GONE);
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
