/*
 * Extends the unclaimed red-packet adapter. It builds each row through super.getView, then
 * rewrites the amount without the claim hint and shows the claim time.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

/**
 * 已领取红包适配器：未领取的一行再加领取时间
 */
public class HongBao_YilingquAdapter extends HongBao_WeilingquAdapter {

	/**
	 * The subclass keeps its own reference to the same list because the parent's field is private.
	 */
	private List<Map<String, Object>> data;

	public HongBao_YilingquAdapter(List<Map<String, Object>> data, Context context) {
		super(data, context);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Map<String, Object> map = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_hb_money)).setText("红包金额：" + map.get("send_money") + "元");
		TextView tv_hb_gettime = (TextView) convertView.findViewById(R.id.tv_hb_gettime);
		// Made visible on every bind, so each row from this adapter shows the claim time, read
		// from "getTime".
		tv_hb_gettime.setVisibility(View.VISIBLE);
		tv_hb_gettime.setText("领取时间：" + map.get("getTime"));
		return convertView;
	}
}
