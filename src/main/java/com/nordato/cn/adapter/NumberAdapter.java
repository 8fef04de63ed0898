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
 * 我的号码：一期里用户得到的每个夺宝号码
 */
public class NumberAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;

	public NumberAdapter(List<Map<String, Object>> data, Context context) {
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
			convertView = inflater.inflate(R.layout.item_number, null);
			holder = new ViewHolder();
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);// 号码
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_num.setText(data.get(position).get("num").toString());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_num;
	}
}
