/*
 * Stores a context, a shared row list and, only through the three-argument constructor, an
 * adapter.
 */
package com.nordato.cn.manager;

import android.content.Context;

import com.nordato.cn.adapter.TopXiaoxiAdapter;

import java.util.List;
import java.util.Map;

/**
 * 主页上XiaoxiMgr
 */
public class TopXiaoxiManager {
	private Context context;
	private List<Map<String, Object>> data;
	private TopXiaoxiAdapter adapter;
	/**
	 * @param context
	 * @param data
	 * @param adapter
	 */
	public TopXiaoxiManager(Context context,
			List<Map<String, Object>> data, TopXiaoxiAdapter adapter) {
		super();
		this.context = context;
		this.data = data;
		this.adapter = adapter;
	}
	/**
	 * @param context
	 * @param data
	 */
	public TopXiaoxiManager(Context context,
			List<Map<String, Object>> data) {
		// With this constructor the adapter field stays null.
		super();
		this.context = context;
		this.data = data;
	}
	public void getTopXiaoxiData(){
	}
}
