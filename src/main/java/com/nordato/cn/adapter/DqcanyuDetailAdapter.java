/*
 * Shows one row per map with the period, a date and a participation count, and gives each row a
 * "look" view. Tapping it opens MyNumDetailsActivity with canyunum, goods_name, goods_qishu and
 * canyurenci passed in a Bundle.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordato.cn.MyNumDetailsActivity;
import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

public class DqcanyuDetailAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ViewHolder holder;

	public DqcanyuDetailAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.item_dqcanyudetail, null);
			holder = new ViewHolder();
			holder.tv_qishu = (TextView) convertView.findViewById(R.id.tv_qishu);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_renci = (TextView) convertView.findViewById(R.id.tv_renci);
			
			holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = data.get(position);
		// goods_qishu is concatenated as-is, so a missing one shows as "null" rather than
		// throwing.
		holder.tv_qishu.setText("第"+map.get("goods_qishu")+"期");
		// These values must be present, because toString on a missing one throws while the row is
		// bound.
		holder.tv_date.setText(map.get("goods_date").toString());
		holder.tv_renci.setText(map.get("canyurenci").toString());
		
		// The listener captures this row's final map, so a recycled view opens the details of the
		// item it currently shows.
		holder.tv_look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyNumDetailsActivity.class);
				Bundle bd = new Bundle();
				String canyunum = map.get("canyunum").toString();
				String goods_name = map.get("goods_name").toString();
				// The casts need Integer values; a canyurenci stored as text still shows fine in
				// the row but throws here, only when the row is tapped.
				int goods_qishu = (Integer) map.get("goods_qishu");
				int canyurenci =(Integer) map.get("canyurenci");
				bd.putString("canyunum", canyunum);
				bd.putString("goods_name", goods_name);
				bd.putInt("goods_qishu", goods_qishu);
				bd.putInt("canyurenci", canyurenci);
				intent.putExtras(bd);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView tv_qishu;
		public TextView tv_date;
		public TextView tv_renci;
		public TextView tv_look;
	}
}
