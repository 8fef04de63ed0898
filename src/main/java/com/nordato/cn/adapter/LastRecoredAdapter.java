/*
 * Binds each map's "dtime" and "user_nickname" values to the tv_dtime and tv_user_nickname views
 * of item_last_record, using SimpleAdapter's pairing of keys to view ids by position.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

/**
 * 计算详情：截止最后夺宝时间的最后50条全站参与记录（购买时间 dtime，用户名 user_nickname）
 */
public class LastRecoredAdapter extends SimpleAdapter {

	public LastRecoredAdapter(List<Map<String, Object>> data, Context context) {
		super(context, data, R.layout.item_last_record, new String[] { "dtime", "user_nickname" },
				new int[] { R.id.tv_dtime, R.id.tv_user_nickname });
	}
}
