/*
 * Binds each participation record map to a row showing a masked nickname, city and IP, buy count,
 * buy date and a round head image. getView reuses row views through the ViewHolder stored in each
 * view's tag and reads every field from the map at that position. Photos are downloaded on a
 * background thread by GetImage; when no photo is available a default drawable is shown.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.RoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 商品一期的参与记录适配器（/winn/findHistoryBuyList 的每一行）
 */
public class AlljoinRecoredAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it is only meaningful within the current call.
	 */
	private ViewHolder holder;
	private Context context;

	public AlljoinRecoredAdapter(List<Map<String, Object>> data, Context context) {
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
			convertView = inflater.inflate(R.layout.item_alljoin_record, null);
			holder = new ViewHolder();
			holder.iv_head = (RoundImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);// 昵称
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);// 城市
			holder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);// IP
			holder.tv_buy_times = (TextView) convertView.findViewById(R.id.tv_buy_times);// 参与人次
			holder.tv_buy_date = (TextView) convertView.findViewById(R.id.tv_buy_date);// 参与时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);

		//11位昵称(手机号)中间四位用*遮盖
		String user_nickname = map.get("user_nickname").toString();
		// For example, "13812345678" becomes "138****5678"; nicknames of any other length are
		// shown unchanged.
		if (user_nickname.length() == 11) {
			String name1 = user_nickname.substring(0, 3);
			String name2 = user_nickname.substring(7, 11);
			holder.tv_nickname.setText(name1 + "****" + name2);
		} else {
			holder.tv_nickname.setText(user_nickname);
		}
		// Together with the IP view this forms "(city IP:x)". toString throws NullPointerException
		// if a key is missing, so every key read this way must be present.
		holder.tv_city.setText("(" + map.get("city").toString() + " ");
		holder.tv_ip.setText("IP:" + map.get("user_ip").toString() + ")");
		holder.tv_buy_times.setText(map.get("buy_times").toString());
		holder.tv_buy_date.setText(map.get("buy_date").toString());

		// 设置用户头像
		String url = map.get("user_photo").toString();
		// A JSON null stored as the string "null", or an empty string, means no photo, so the
		// default head is shown.
		if (url.equals("null") || url.equals("")) {
			holder.iv_head.setImageResource(R.drawable.morenhead);
		} else {
			String imageUrl = "http://" + url.replace('\\', '/');
			GetImage getImage = new GetImage();
			getImage.getData(holder.iv_head, imageUrl);
		}

		return convertView;
	}

	public class ViewHolder {
		public RoundImageView iv_head;
		public TextView tv_nickname;
		public TextView tv_city;
		public TextView tv_ip;
		public TextView tv_buy_times;
		public TextView tv_buy_date;
	}
}
