/*
 * Binds invited-user maps to rows with nickname, id, total spend, registration time and avatar.
 * Row views are reused through a ViewHolder kept in each view's tag. Avatars load asynchronously
 * through the shared ImageLoader, which only sets a bitmap if the view still wants that URL.
 */
package com.nordato.cn.adapter;

import android.app.Activity;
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
 * 我的推荐  邀请的用户适配器
 */
public class RecommendAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private ViewHolder holder;

	public RecommendAdapter(List<Map<String, Object>> data, Activity context) {
		super();
		this.data = data;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_user_id = (TextView) convertView.findViewById(R.id.tv_user_id);
			holder.tv_sum_chargemoney = (TextView) convertView.findViewById(R.id.tv_sum_chargemoney);
			holder.tv_regtime = (TextView) convertView.findViewById(R.id.tv_regtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = data.get(position);
		// Concatenation prints "null" for a missing key instead of throwing.
		holder.tv_nickname.setText("昵称：" + map.get("user_nickname"));
		holder.tv_user_id.setText("ID：" + map.get("user_id"));
		holder.tv_sum_chargemoney.setText("总消费：￥" + map.get("sum_chargemoney"));
		holder.tv_regtime.setText("注册时间：" + map.get("regTime"));
		String user_pho = map.get("user_pho").toString();
		if (!user_pho.equals("null")) {
			// 读取并展示用户头像
			mImageLoader.loadImage("http://" + user_pho.replace('\\', '/'), holder.iv_head, true);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_head;
		public TextView tv_nickname;
		public TextView tv_user_id;
		public TextView tv_sum_chargemoney;
		public TextView tv_regtime;
	}

}
