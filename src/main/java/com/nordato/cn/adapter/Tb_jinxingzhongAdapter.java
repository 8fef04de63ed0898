/*
 * Fills a list row from each string-keyed map, showing goods_name, goods_money, synum, the
 * canyucishu count and a percent progress bar, and starts loading the simg picture through an
 * ImageLoader. getView inflates item_tb_jinxingzhong only when no recycled view is passed. It
 * keeps the row's child views in a ViewHolder stored as the row's tag, so a recycled row is
 * rebound by reading the tag instead of searching the layout again. Tapping tv_look opens
 * MyNumDetailsActivity with four values of that row packed into a Bundle.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordato.cn.MyNumDetailsActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class Tb_jinxingzhongAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	/**
	 * Reassigned on every getView call, so it only points at the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder holder;
	public Tb_jinxingzhongAdapter(List<Map<String, Object>> data,Context context) {
		this.data = data;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		
		// One loader is fetched when the adapter is built and used for every row it binds.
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
			convertView=inflater.inflate(R.layout.item_tb_jinxingzhong,null);
			holder=new ViewHolder();
			holder.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);
			holder.tv_need=(TextView)convertView.findViewById(R.id.tv_need);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_leave=(TextView) convertView.findViewById(R.id.tv_leave);
			holder.tv_join_times=(TextView) convertView.findViewById(R.id.tv_join_times);
			holder.tv_look=(TextView) convertView.findViewById(R.id.tv_look);
			holder.my_progress=(ProgressBar) convertView.findViewById(R.id.my_progress);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Final so the tv_look listener can capture it; since each bind sets a new listener, a
		// recycled row opens the item it currently shows.
		final Map<String, Object> map = data.get(position);
		holder.tv_name.setText(map.get("goods_name").toString());
		holder.tv_need.setText(map.get("goods_money").toString());
		holder.tv_leave.setText(map.get("synum").toString());
		// The count is concatenated as-is, so a missing key prints "null" rather than throwing.
		holder.tv_join_times.setText("本期参与 : "+map.get("canyucishu")+"人次");
		// percent must be the text of a whole number: "45" sets the bar to 45, while "45.5" throws
		// NumberFormatException and a missing key throws NullPointerException.
		holder.my_progress.setProgress(Integer.parseInt(map.get("percent").toString()));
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
				// These casts need goods_qishu and canyucishu stored as Integer objects; another
				// type throws ClassCastException and null throws on unboxing, at tap time rather
				// than at bind time.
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
		public TextView tv_need;
		public TextView tv_name;
		public TextView tv_leave;
		public TextView tv_join_times;
		public TextView tv_look;
		public ProgressBar my_progress;
		public Button btn_zuixin;
	}
}
