/*
 * Requests a user's winning-record page from ZJ_RECORD and, once the response parses as a JSON
 * object, notifies the adapter. The row list is stored from the constructor, but the callback adds
 * nothing to it, so the adapter redraws whatever the list already holds.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.ZjRecordAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 中奖记录管理器
 */
public class ZjRecordMgr {
	private Context context;
	private List<Map<String, Object>> data;
	private ZjRecordAdapter zjrecordAdapter;

	public ZjRecordMgr(Context context, ZjRecordAdapter zjrecordAdapter,
			List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.zjrecordAdapter = zjrecordAdapter;
		this.data = data;
	}

	/**
	 * The query is appended to ZJ_RECORD without a '?' added here, e.g.
	 * userId=7&pageIndex=1&pageSize=10. Without network access nothing is sent.
	 */
	public void getzjRecordData(int userId, 
			int pageindex, int pagesize) {

		if (HttpUtil.getInstance().isNetWorkAccess(context)) {

			try {
				String params = "userId=" + URLEncoder.encode(Integer.toString(userId), "UTF-8") + "&"
						+ "pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") + "&"
						+ "pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");

				RequestTask.getInstance().requestBase(
						HttpUrlConstant.ZJ_RECORD + params, null, new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								// A null result returns without notifying the adapter.
								if (result == null) {
									return;
								}
								System.out.println("-------result----zhongjiangjilu----" + result);
								JSONObject jsonObject;
								try {
									// Parsing only decides whether the notify call runs. Text that
									// is not a JSON object throws JSONException, and the notify
									// call is skipped.
									jsonObject = new JSONObject(result);
									zjrecordAdapter.notifyDataSetChanged();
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
