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
 * 分类菜单：一级分类的图片和名称
 */
public class MenuCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private ImageLoader mImageLoader;

	public MenuCategoryAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		// getInstance returns the existing singleton if there is one, so these arguments only take
		// effect on the first call anywhere in the app.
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
			convertView = inflater.inflate(R.layout.item_menu_category, null);
			holder = new ViewHolder();
			holder.iv_cate_img = (ImageView) convertView.findViewById(R.id.iv_cate_img);
			holder.tv_category_name = (TextView) convertView
					.findViewById(R.id.tv_category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		holder.tv_category_name.setText(map.get("category_name").toString());
		// 分类图片，地址不带协议头
		String url = map.get("cate_img").toString();
		// For an empty path no load is started, and the view keeps whatever image it currently
		// holds.
		if (url.length() != 0) {
			mImageLoader.loadImage("http://" + url.replace('\\', '/'), holder.iv_cate_img, true);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_cate_img;
		public TextView tv_category_name;
	}
}
