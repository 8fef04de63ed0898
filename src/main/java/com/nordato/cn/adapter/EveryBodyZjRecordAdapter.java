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

public class EveryBodyZjRecordAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every bind to the holder of the row being filled.
	 */
	private ViewHolder holder;
	private ImageLoader mImageLoader;
	private int win_id;

	public EveryBodyZjRecordAdapter(List<Map<String, Object>> data,
			Context context) {
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_everybody_zjrecord, null);
			holder = new ViewHolder();
			holder.iv_goods = (ImageView) convertView
					.findViewById(R.id.iv_goods);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_win_username = (TextView) convertView
					.findViewById(R.id.tv_win_username);
			holder.tv_win_num = (TextView) convertView
					.findViewById(R.id.tv_win_num);
			holder.tv_win_join = (TextView) convertView
					.findViewById(R.id.tv_win_join);
			holder.tv_open_time = (TextView) convertView
					.findViewById(R.id.tv_open_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		// goods_qishu is concatenated as it is, while the other values need toString, so those
		// must be present in the map.
		holder.tv_num.setText("(第" + map.get("goods_qishu") + "期)"
				+ map.get("goods_name").toString());
		holder.tv_win_num.setText(map.get("win_num").toString());
		holder.tv_win_join.setText(map.get("winnPersonTimes").toString() + "人次");
		// Keeps the first 19 characters of open_time and drops anything after them; a value
		// shorter than 19 characters throws StringIndexOutOfBoundsException.
		String date_time = map.get("open_time").toString().substring(0, 19);
		holder.tv_open_time.setText(date_time);
		// 11位昵称视为手机号，隐藏中间四位
		if (map.get("user_nickname").toString().length() == 11) {
			// Any 11-character nickname is masked, digits or not: "12345678901" becomes
			// "123****8901".
			String nickname = map.get("user_nickname").toString();
			String prefix = nickname.substring(0, 3);
			String suffix = nickname.substring(7, 11);
			String phone = prefix + "****" + suffix;
			holder.tv_win_username.setText(phone);
		} else {
			holder.tv_win_username
					.setText(map.get("user_nickname").toString());
		}

		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				url = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(url, holder.iv_goods, true);
			}
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_goods;
		public TextView tv_num;
		public TextView tv_win_username;
		public TextView tv_win_num;
		public TextView tv_win_join;
		public TextView tv_open_time;
	}

}
