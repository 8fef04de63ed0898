/*
 * Fills list rows from a list of goods maps, one map per row, showing the period and name, the
 * total required, the remaining count and a picture, and gives each row a button. The button
 * checks the stored session id. When it is non-empty, it saves the row's goods id, period and a
 * buy flag to the "buy" preferences, then opens OrderActivity with num 1, the row's leave value
 * and flag 1. When it is empty, it opens LoginActivity. Inflated rows are reused, with their child
 * views cached in a ViewHolder kept as the view's tag.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.LoginActivity;
import com.nordato.cn.OrderActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.ImageLoader;

import java.util.List;
import java.util.Map;

/** 
 * 专场适配器
 */
public class ZhuanchangAdapter extends BaseAdapter {

	/**
	 * One map per row; getView reads goods_money, leave, goods_qishu, goods_name and simg from it,
	 * and the button also reads goods_id; leave, goods_id and goods_qishu are cast to Integer.
	 */
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by every row: holds whatever row was last bound or clicked, not the value of any
	 * particular row.
	 */
	private int leave;
	private int goods_id;
	private int goods_qishu;
	private ImageLoader mImageLoader;
	private ViewHolder holder;
	
	public ZhuanchangAdapter(List<Map<String, Object>> data, Context context) {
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
			convertView = inflater.inflate(R.layout.item_zhuanchang, null);
			holder = new ViewHolder();
			holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.zongxu = (TextView) convertView.findViewById(R.id.zongxu);
			holder.syrenci = (TextView) convertView.findViewById(R.id.syrenci);
			holder.btn_zhuanchang = (Button) convertView.findViewById(R.id.btn_zhuanchang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below reads the map of the row it was bound with, even after
		// the view is reused for another row.
		final Map<String, Object> map = data.get(position);
		String all = map.get("goods_money").toString();
		leave = (Integer) map.get("leave");
		// Example: goods_qishu 12 and goods_name X show as (第12期)  X, with two spaces before the
		// name.
		holder.tv_name.setText("(第"+map.get("goods_qishu").toString()+"期)  "+map.get("goods_name").toString());
		holder.zongxu.setText("总需 "+all+" 人参加");
		holder.syrenci.setText(leave+"");
		
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				String imageUrl = "http://" + url.replace('\\', '/');
				// 读取并展示图片
				mImageLoader.loadImage(imageUrl, holder.iv_goods, true);
			}
		}
		holder.btn_zhuanchang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=context.getSharedPreferences("sessionid", Context.MODE_PRIVATE);
				String sessionid=sp.getString("sessionid", "");
				if(!sessionid.equals(null)&&sessionid.length()!=0){
					goods_id=(Integer) map.get("goods_id");
					goods_qishu=(Integer) map.get("goods_qishu");
					SharedPreferences sp1=context.getSharedPreferences("buy", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goods_qishu);
					edit.putBoolean("buyFlag", true);
					// commit writes synchronously, so the values are stored before the next
					// activity is started.
					edit.commit();     
					Intent intent=new Intent(context,OrderActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("num", 1);
					bundle.putInt("leave", (Integer) map.get("leave"));
					bundle.putInt("flag", 1);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		public ImageView iv_goods;
		public TextView tv_name;
		public TextView zongxu;
		public TextView syrenci;
		public Button btn_zhuanchang;
	}

}
