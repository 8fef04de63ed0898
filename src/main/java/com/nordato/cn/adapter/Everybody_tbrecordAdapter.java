/*
 * Binds each map in data to an item_everybody_tbrecord row and keeps the looked-up views in a
 * ViewHolder stored in the view's tag, so recycled rows reuse them. For each row, getView chooses
 * between two layouts based on the string form of win_num. When it is not "null", the progress
 * bar, tv_leave and ll_shuoming are hidden and the ll_jiexiao winner block is filled in. Otherwise
 * the reverse happens. Each row's tv_look opens MyNumDetailsActivity with values taken from that
 * row's map and placed in a Bundle.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordato.cn.MyNumDetailsActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 我参加的记录页
 */
public class Everybody_tbrecordAdapter extends BaseAdapter {
	/**
	 * Row maps that getView reads by key; their size and order drive getCount, getItem and the
	 * position-based item ids.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only describes the row currently being bound; the
	 * click listener below reads the captured map, not this field.
	 */
	private ViewHolder holder;
	private ImageLoader mImageLoader;

	private Context context;
	public Everybody_tbrecordAdapter(List<Map<String, Object>> data, Context context) {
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
		// A null convertView means a fresh row, so views are looked up once and stored with
		// setTag; recycled rows skip findViewById and read the holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_everybody_tbrecord, null);
			holder = new ViewHolder();
			holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			holder.tv_need = (TextView) convertView.findViewById(R.id.tv_need);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_leave = (TextView) convertView.findViewById(R.id.tv_leave);
			holder.tv_join_times = (TextView) convertView.findViewById(R.id.tv_join_times);
			holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look);
			holder.my_progress = (ProgressBar) convertView.findViewById(R.id.my_progress);
			holder.ll_shuoming = (LinearLayout) convertView.findViewById(R.id.ll_shuoming);
			holder.ll_jiexiao = (LinearLayout) convertView.findViewById(R.id.ll_jiexiao);
			holder.tv_win_username = (TextView) convertView.findViewById(R.id.tv_win_username);//获奖者昵称
			holder.tv_win_join = (TextView) convertView.findViewById(R.id.tv_win_join);//获奖者参与次数
			holder.tv_win_num = (TextView) convertView.findViewById(R.id.tv_win_num);//获奖者幸运号码
			holder.tv_open_time = (TextView) convertView.findViewById(R.id.tv_open_time);//获奖时间
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = data.get(position);
		// goods_name, win_num and the keys used by whichever branch runs must be present, because
		// calling toString on a missing value throws NullPointerException.
		holder.tv_name.setText(map.get("goods_name").toString());
		holder.tv_need.setText("总需 : " + map.get("goods_money"));
		holder.tv_join_times.setText("本期参与 : "+map.get("canyucishu")+"人次");
		String win_num = map.get("win_num").toString();
		System.out.println("win_num----++++>" + win_num);
		
		// Both branches set the visibility of every view they touch, because a recycled row keeps
		// whatever state its previous position left.
		if(!win_num.equals("null")){
			
			holder.my_progress.setVisibility(View.GONE);
			holder.tv_leave.setVisibility(View.GONE);
			holder.ll_shuoming.setVisibility(View.GONE);
			holder.ll_jiexiao.setVisibility(View.VISIBLE);	
			holder.tv_win_username.setText(map.get("win_username").toString());
			holder.tv_win_join.setText(map.get("win_canyucishu").toString());
			holder.tv_win_num.setText(map.get("win_num").toString());
			String opentime = map.get("open_time").toString();
			// open_time must have at least 19 characters, or substring throws
			// StringIndexOutOfBoundsException.
			String date_time = opentime.substring(0, 19);
			holder.tv_open_time.setText(date_time);
			
		}else{
			holder.my_progress.setVisibility(View.VISIBLE);
			holder.tv_leave.setVisibility(View.VISIBLE);
			holder.ll_shuoming.setVisibility(View.VISIBLE);
			// percent must be the string form of a whole number: "45" sets progress to 45, while
			// "45.5" throws NumberFormatException.
			holder.my_progress.setProgress(Integer.parseInt(map.get("percent").toString()));
			holder.tv_leave.setText("剩余 : "+map.get("synum"));
			holder.ll_jiexiao.setVisibility(View.GONE);	
			
		}
		
		if(map != null){
			String url = map.get("simg").toString();
			if(url != null){
				String imageUrl = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_goods, true);
			}
		}

		// A new listener is set on every bind, so a recycled row opens the details for the map it
		// is showing now, captured as the final local map.
		holder.tv_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(context, MyNumDetailsActivity.class);
					Bundle bundle = new Bundle();
					String canyunum = map.get("canyunum").toString();
					String goods_name = map.get("goods_name").toString();
					// These casts require goods_qishu and canyucishu to be stored as Integer, or a
					// ClassCastException is thrown at click time; canyucishu is passed on under
					// the key canyurenci.
					int goods_qishu = (Integer) map.get("goods_qishu");
					int canyurenci = (Integer) map.get("canyucishu");
					bundle.putString("canyunum", canyunum);
					bundle.putString("goods_name", goods_name);
					bundle.putInt("goods_qishu", goods_qishu);
					bundle.putInt("canyurenci", canyurenci);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
		});
		return convertView;
	}

	/**
	 * One instance per inflated row, attached with setTag and read back when the row is recycled.
	 */
	class ViewHolder{
		public ImageView iv_goods;
		public TextView tv_name;
		public TextView tv_need;
		public TextView tv_leave;
		public TextView tv_join_times;
		public TextView tv_look;
		public Button btn_zuixin;
		public ProgressBar my_progress;
		public LinearLayout ll_shuoming;
		public LinearLayout ll_jiexiao;
		public TextView tv_win_username;
		public TextView tv_win_join;
		public TextView tv_win_num;
		public TextView tv_open_time;
	}
}
