/*
 * Binds unclaimed red-packet maps to rows of item_hongbao showing amount, send time and expiry
 * time. Row views are reused through a ViewHolder kept in each view's tag. HongBao_YilingquAdapter
 * calls this getView and then overwrites parts of the row.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

/**
 * 未领取红包适配器
 */
public class HongBao_WeilingquAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call and only used within that call.
	 */
	private ViewHolder holder;

	public HongBao_WeilingquAdapter(List<Map<String, Object>> data, Context context) {
		super();
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hongbao, null);
			holder = new ViewHolder();
			holder.tv_hb_money = (TextView) convertView.findViewById(R.id.tv_hb_money);
			holder.tv_hb_sendtime = (TextView) convertView.findViewById(R.id.tv_hb_sendtime);
			holder.tv_hb_overduetime = (TextView) convertView.findViewById(R.id.tv_hb_overduetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// The amount text ends with a click-to-claim hint; the claimed-packet subclass replaces
		// the whole text. A missing key prints as "null".
		holder.tv_hb_money.setText("红包金额：" + map.get("send_money") + "元（点击领取）");
		holder.tv_hb_sendtime.setText("发放时间：" + map.get("sendtime"));
		holder.tv_hb_overduetime.setText("过期时间：" + map.get("overduetime"));
		return convertView;
	}

	class ViewHolder {
		public TextView tv_hb_money;
		public TextView tv_hb_sendtime;
		public TextView tv_hb_overduetime;
	}
}
