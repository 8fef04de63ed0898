/*
 * Shows each map's "num" value in the tv_num view of item_number, one row per number, through
 * SimpleAdapter.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

/**
 * 我的号码：一期里用户得到的每个夺宝号码（num）
 */
public class NumberAdapter extends SimpleAdapter {

	public NumberAdapter(List<Map<String, Object>> data, Context context) {
		super(context, data, R.layout.item_number, new String[] { "num" }, new int[] { R.id.tv_num });
	}
}
