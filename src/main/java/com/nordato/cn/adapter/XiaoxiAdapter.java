/*
 * Binds activity maps to rows with an icon, a main title, a subtitle and a creation date. Row
 * views are reused through a ViewHolder kept in each view's tag. Icons load asynchronously through
 * the shared ImageLoader singleton.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 消息页面(活动列表)
 */
public class XiaoxiAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	private ImageLoader mImageLoader;

	public XiaoxiAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// getInstance returns the existing singleton, so these arguments only take effect on the
		// first call anywhere in the app.
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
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
			convertView = inflater.inflate(R.layout.item_xiaoxi, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);// 活动图标
			holder.tv_firtitle = (TextView) convertView.findViewById(R.id.tv_firtitle);// 主标题
			holder.tv_sectitle = (TextView) convertView.findViewById(R.id.tv_sectitle);// 副标题
			holder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);// 发布时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// Each of these keys must be present in the map, or toString throws NullPointerException.
		holder.tv_firtitle.setText(map.get("act_firtitle").toString());
		holder.tv_sectitle.setText(map.get("act_sectitle").toString());
		holder.tv_create_date.setText(map.get("act_create_date").toString());
		String url = map.get("act_icon_url").toString();
		String imageUrl = "http://" + url.replace('\\', '/');
		// Because the view is tagged with this URL, a bitmap arriving after the row has been
		// rebound to another activity is not shown.
		mImageLoader.loadImage(imageUrl, holder.iv_icon, true);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_firtitle;
		public TextView tv_sectitle;
		public TextView tv_create_date;
	}
}
