/*
 * Fills rows from a list of winning-record maps with the period and goods name, the winner's name,
 * winning number, number of entries, opening time and a picture. The winner is shown by user_code,
 * or by phone when user_code is empty. Each row's button opens FabiaoShaidanActivity with the
 * row's win_id as an int extra.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.FabiaoShaidanActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

/** 
 * 中奖记录适配器
 */
public class ZjRecordAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private ViewHolder holder;
	private int win_id;
	
	public ZjRecordAdapter(List<Map<String, Object>> data,
			Context context) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each inflated row caches its child views in a ViewHolder tag, so reused rows skip
			// the findViewById lookups.
			convertView = inflater.inflate(R.layout.item_zjrecord, null);
			holder = new ViewHolder();
			holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_win_username = (TextView) convertView.findViewById(R.id.tv_win_username);
			holder.tv_win_num = (TextView) convertView.findViewById(R.id.tv_win_num);
			holder.tv_win_join = (TextView) convertView.findViewById(R.id.tv_win_join);
			holder.tv_open_time = (TextView) convertView.findViewById(R.id.tv_open_time);
			holder.btn_shaidan = (Button) convertView.findViewById(R.id.btn_shaidan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the button's listener passes the win_id of the row it was bound with, even
		// after the view is reused.
		final Map<String, Object> map = data.get(position);
		// Example: goods_qishu 7 and goods_name X show as (第7期)X.
		holder.tv_num.setText("(第"+map.get("goods_qishu")+"期)"+map.get("goods_name").toString());
		holder.tv_win_username.setText(map.get("user_code").toString());
		holder.tv_win_num.setText(map.get("win_num").toString());
		holder.tv_win_join.setText(map.get("winnPersonTimes").toString()+"人次");
		// Keeps the first 19 characters, enough for a yyyy-MM-dd HH:mm:ss time; a shorter
		// open_time throws StringIndexOutOfBoundsException.
		String date_time=map.get("open_time").toString().substring(0, 19);
		holder.tv_open_time.setText(date_time);
		// Both user_code and phone must be present in the map, as toString on a missing value
		// throws; the name set above is replaced here either way.
		String user_code=map.get("user_code").toString();
		String phone=map.get("phone").toString();
		if (user_code.equals("")) {
			holder.tv_win_username.setText(phone);
		}else {
			holder.tv_win_username.setText(user_code);
		}
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				String imageUrl = "http://" + url.replace('\\', '/');
				// 读取并展示图片
				mImageLoader.loadImage(imageUrl, holder.iv_goods, true);
			}
		}
		/**
		 * 晒单按钮的点击事件 
		 * 跳转界面，将当前期奖品的win_id传过去
		 */
		holder.btn_shaidan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,FabiaoShaidanActivity.class);
				Bundle bundle=new Bundle();
				// win_id must be stored as an Integer for this cast and unboxing.
				bundle.putInt("win_id", (Integer) map.get("win_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		public ImageView iv_goods;
		public TextView tv_num;
		public TextView tv_win_username;
		public TextView tv_win_num;
		public TextView tv_win_join;
		public TextView tv_open_time;
		private Button btn_shaidan;
	}

}
