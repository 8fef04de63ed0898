/*
 * Fills each list row from a map: period and name, total needed, join counts, winning number, open
 * time, a masked winner name and the simg picture loaded through an ImageLoader. getView inflates
 * item_tb_yijiexiao only when no recycled view is given and keeps its child views in a ViewHolder
 * stored as the row's tag. It rebinds every field on each call, so a recycled row shows only the
 * new item's values. Tapping tv_look opens MyNumDetailsActivity with canyunum, goods_name,
 * goods_qishu and canyucishu.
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

import com.nordato.cn.MyNumDetailsActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class Tb_yijiexiaoAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	/**
	 * Shared across calls and reassigned each time, so it holds only the holder of the row being
	 * bound.
	 */
	private ViewHolder holder;
	
	public Tb_yijiexiaoAdapter(List<Map<String, Object>> data,Context context) {
		this.data = data;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.item_tb_yijiexiao,null);
			holder=new ViewHolder();
			holder.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);
			holder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
			holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_join=(TextView) convertView.findViewById(R.id.tv_join);
			holder.tv_win_username=(TextView) convertView.findViewById(R.id.tv_win_username);
			holder.tv_win_join=(TextView) convertView.findViewById(R.id.tv_win_join);
			holder.tv_win_num=(TextView) convertView.findViewById(R.id.tv_win_num);
			holder.tv_open_time=(TextView) convertView.findViewById(R.id.tv_open_time);
			holder.tv_look=(TextView) convertView.findViewById(R.id.tv_look);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Final so the listener below captures it; a new listener is set on each bind, so a
		// recycled row opens the item it currently shows.
		final Map<String, Object> map = data.get(position);
		holder.tv_num.setText("(第"+map.get("goods_qishu")+"期)"+map.get("goods_name").toString());
		// With goods_money 200 this reads 总需 : 200人次; the toString call makes a missing value
		// throw.
		holder.tv_money.setText("总需 : "+map.get("goods_money").toString()+"人次");
		holder.tv_join.setText(map.get("canyucishu").toString());
		holder.tv_win_join.setText(map.get("win_canyucishu").toString());
		holder.tv_win_num.setText(map.get("win_num").toString());
		String open_time = map.get("open_time").toString();
		// Keeps the first 19 characters of open_time; shorter text throws
		// StringIndexOutOfBoundsException.
		String dates = open_time.substring(0, 19);
		holder.tv_open_time.setText(dates);
		String win_username = map.get("win_username").toString();
		// Eleven-character names keep their first 3 and last 4 characters with **** between, so
		// abcdefghijk shows as abc****hijk; other lengths are shown unchanged.
		if(win_username.length()==11){
			String phoneNumber1=win_username.substring(0,3);//取字符串前3
		    String phoneNumber2=win_username.substring(7,11);//取字符串后4
		    String phone=phoneNumber1+"****"+phoneNumber2+"";
		    holder.tv_win_username.setText(phone);
		}else{
		    holder.tv_win_username.setText(win_username);
		}
		if(map!=null){
			String url=map.get("simg").toString();
			if(url!=null){
				url="http://"+url.replace('\\', '/');
				mImageLoader.loadImage(url, holder.iv_goods, true);	
			}
		}
		//查看号码
		holder.tv_look.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(context,MyNumDetailsActivity.class);
				Bundle bundle=new Bundle();
				String canyunum = map.get("canyunum").toString();
				String goods_name = map.get("goods_name").toString();
				int goods_qishu = (Integer) map.get("goods_qishu");
				int canyurenci=(Integer) map.get("canyucishu");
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
	class ViewHolder{
		public ImageView iv_goods;
		public TextView tv_num;
		public TextView tv_money;
		public TextView tv_join;
		public TextView tv_win_username;
		public TextView tv_win_join;
		public TextView tv_win_num;
		public TextView tv_open_time;
		public Button btn_zuixin;
		public TextView tv_look;
	}
}
