/*
 * Fills item_faxian rows with already-drawn results: the issue number and goods name, the winner's
 * nickname, the win_num value, winnPersonTimes, the open time and the img1 picture from each row
 * map. Rows are recycled through a ViewHolder kept in the view tag. Unlike the announcement
 * adapter, no row here depends on win_num, so every row is shown in its drawn form.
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
 * 发现页面(往期揭晓)
 * 
 */
public class FaxianAdapter extends BaseAdapter {
	/**
	 * Each row map must hold goods_qishu, goods_name, user_nickname, win_num, winnPersonTimes,
	 * open_time and img1, since each one is read with toString.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context; 
	private ImageLoader mImageLoader;

	public FaxianAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_faxian, null);
			holder = new ViewHolder();
			holder.iv_faxian_goods = (ImageView) convertView
					.findViewById(R.id.iv_faxian_goods);// 商品图片
			// The tv_faxian_name holder field is bound to the view whose id is tv_jiexiao_name;
			// the field name and the layout id differ.
			holder.tv_faxian_name = (TextView) convertView
					.findViewById(R.id.tv_jiexiao_name);// 商品名称
			holder.tv_win_user = (TextView) convertView
					.findViewById(R.id.tv_win_user);// 中奖者昵称
			holder.tv_lucky_number = (TextView) convertView
					.findViewById(R.id.tv_lucky_number);// 幸运号码
			holder.tv_join_cishu = (TextView) convertView
					.findViewById(R.id.tv_join_cishu);// 参与次数
			holder.tv_jiexiao_time = (TextView) convertView
					.findViewById(R.id.tv_jiexiao_time);// 揭晓时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = data.get(position);
		// 商品名称
		holder.tv_faxian_name.setText("(第"
				+ map.get("goods_qishu").toString() + "期)  "
				+ map.get("goods_name").toString());
		
		// 11位昵称(手机号)中间四位用*遮盖
		String user_nickname = map.get("user_nickname").toString();		
		// An 11-character nickname keeps its first 3 and last 4 characters around four asterisks,
		// so abcdefghijk shows as abc****hijk; a nickname of any other length is shown unchanged.
		if (user_nickname.length() == 11) {
			String name1 = user_nickname.substring(0, 3);
			String name2 = user_nickname.substring(7,11);
			String name = name1 + "****" + name2;
			holder.tv_win_user.setText(name);
		} else {
			holder.tv_win_user.setText(user_nickname);
		}
		holder.tv_lucky_number.setText(map.get("win_num").toString());// 中奖号码
		holder.tv_join_cishu.setText(map.get("winnPersonTimes").toString());// 参与次数
		// open_time must have at least 19 characters, or the substring below throws
		// StringIndexOutOfBoundsException.
		String dates = map.get("open_time").toString();
		String date_time = dates.substring(0, 19); // 只保留前19个字符
		holder.tv_jiexiao_time.setText(date_time);// 开奖时间
		if (map != null) {
			String url = map.get("img1").toString();
			if (url != null) {
				String imageUrl = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_faxian_goods, true);
			}
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_faxian_goods;// 商品图片
		public TextView tv_faxian_name;// 商品名称
		public TextView tv_win_user;// 中奖者昵称
		public TextView tv_lucky_number;// 幸运号码
		public TextView tv_join_cishu;// 参与次数
		public TextView tv_jiexiao_time;// 揭晓时间

	}
}
