/*
 * Lists category names and highlights one selected row. selectedPosition starts at 0.
 * setSelectedPosition stores a new index and calls notifyDataSetChanged, so every visible row is
 * rebound and the highlight moves.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordato.cn.R;

import java.util.List;
import java.util.Map;

/**
 * 所有商品左侧的分类列表，选中的分类高亮
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Index into data; a value outside the list's range highlights no row.
	 */
	private int selectedPosition = 0;// 当前选中的分类，默认“全部商品”

	public CategoryAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置选中的分类并刷新列表
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_category, null);
			holder = new ViewHolder();
			holder.tv_category_name = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "category_name" must be present, or toString throws.
		holder.tv_category_name.setText(data.get(position).get("category_name").toString());
		// 选中行白底红字，其余灰底黑字
		if (position == selectedPosition) {
			// Both branches set the selected state and the text colour, because a recycled row may
			// still carry the previous row's highlight.
			convertView.setSelected(true);
			holder.tv_category_name.setTextColor(Color.parseColor("#DA3853"));
		} else {
			convertView.setSelected(false);
			holder.tv_category_name.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tv_category_name;
	}
}
