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
 * 计算详情：截止最后夺宝时间的最后50条全站参与记录
 */
public class LastRecoredAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;

	public LastRecoredAdapter(List<Map<String, Object>> data, Context context) {
		super();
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
			convertView = inflater.inflate(R.layout.item_last_record, null);
			holder = new ViewHolder();
			holder.tv_dtime = (TextView) convertView.findViewById(R.id.tv_dtime);// 购买时间
			holder.tv_user_nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);// 用户名
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.tv_dtime.setText(map.get("dtime").toString());
		holder.tv_user_nickname.setText(map.get("user_nickname").toString());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_dtime;
		public TextView tv_user_nickname;
	}
}
