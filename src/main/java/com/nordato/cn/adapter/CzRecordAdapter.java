/*
 * Binds recharge record maps to rows showing amount, time and order number. Row views are reused
 * through a ViewHolder kept in each view's tag.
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
 * 充值记录适配器
 */
public class CzRecordAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call and only used within that call.
	 */
	private ViewHolder holder;

	public CzRecordAdapter(List<Map<String, Object>> data, Context context) {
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
			convertView = inflater.inflate(R.layout.item_cz_record, null);
			holder = new ViewHolder();
			holder.tv_cz_money = (TextView) convertView.findViewById(R.id.tv_cz_money);
			holder.tv_cz_time = (TextView) convertView.findViewById(R.id.tv_cz_time);
			holder.tv_cz_order = (TextView) convertView.findViewById(R.id.tv_cz_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// String concatenation prints "null" for a missing key instead of throwing; for example,
		// money 50 shows "充值金额：50元".
		holder.tv_cz_money.setText("充值金额：" + map.get("money") + "元");
		holder.tv_cz_time.setText("充值时间：" + map.get("charge_time"));
		holder.tv_cz_order.setText("订单号：" + map.get("charge_order"));
		return convertView;
	}

	class ViewHolder {
		public TextView tv_cz_money;
		public TextView tv_cz_time;
		public TextView tv_cz_order;
	}
}
