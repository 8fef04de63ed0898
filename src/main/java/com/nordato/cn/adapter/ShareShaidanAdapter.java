/*
 * Fills a list of winners' shared posts from string-keyed maps. Each row shows the nickname, the
 * time minus its last two characters, the period, the goods name, the post text, an optional
 * title, the first shared photo and the poster's avatar. Tapping that photo opens
 * ShaidanDetailActivity with the whole comma-separated photo URL string in a Bundle under
 * "stringUrl". That happens only when the value is not the literal "null". View lookups are cached
 * in a ViewHolder kept as each recycled row's tag.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.ShaidanDetailActivity;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RoundImageView;

import java.util.List;
import java.util.Map;

public class ShareShaidanAdapter extends BaseAdapter {

	/**
	 * Rows are backed by this list as passed in; getItemId returns the position itself.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Holds the photo URL string of the most recently bound row. The click handler reads its own
	 * row's value from the map, and uses this field only in its log line.
	 */
	private String stringUrl;

	public ShareShaidanAdapter(List<Map<String, Object>> data, Context context) {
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
		// Inflates and looks up views only when no recycled row is offered; otherwise the holder
		// comes from the row's tag.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_share_shaidan, null);
			holder = new ViewHolder();

			holder.iv_head = (RoundImageView) convertView
					.findViewById(R.id.iv_head);
			
			holder.goods_one = (ImageView) convertView
					.findViewById(R.id.goods_one);
			holder.goods_two = (ImageView) convertView
					.findViewById(R.id.goods_two);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_feel = (TextView) convertView.findViewById(R.id.tv_feel);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_goodsname = (TextView) convertView
					.findViewById(R.id.tv_goodsname);
			holder.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);// 内容
			
			convertView.setTag(holder);

		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = data.get(position);
		holder.tv_name.setText(map.get("user_nickname").toString());
		// 设置时间
		holder.tv_time.setText(map.get("time").toString().substring(0, map.get("time").toString().length()-2));
		// The + concatenation shows a missing goods_qishu as "null" instead of throwing.
		holder.tv_num.setText("(第" + map.get("goods_qishu") +"期)");
		holder.tv_goodsname.setText(map.get("goods_name").toString());
		holder.tv_description.setText(map.get("winbill_content").toString());
		String feel = map.get("winbill_title").toString();
		// The title is hidden only when its text is exactly "(null)". VISIBLE is set again in the
		// other branch because a recycled row may have been hidden earlier.
		if ("(null)".equals(feel)) 
		{
			holder.tv_feel.setVisibility(View.GONE);
		} 
		else 
		{
			holder.tv_feel.setVisibility(View.VISIBLE);
			holder.tv_feel.setText(map.get("winbill_title").toString());
		}
			
			if (map != null) 
			{
				stringUrl = map.get("winnbill_photot_url").toString();
			
					if (!"null".equals(stringUrl)) 
					{
						String[] urls = stringUrl.split(",");
						System.out.println("urls----changdu--" + urls.length);
						if (urls.length > 0) {
							String imageUrl0 = "http://" + urls[0].replace('\\', '/');
							mImageLoader.loadImage(imageUrl0, holder.goods_one, true);
						}
					}
					String headUrl = map.get("user_photo").toString();
					// The avatar is loaded the same way unless user_photo is the literal "null".
					if (!"null".equals(headUrl)) {
						String imageUrl = "http://" + headUrl.replace('\\', '/');
						mImageLoader.loadImage(imageUrl, holder.iv_head, true);
					}
				
			}
		// A listener bound to this row's final map replaces the one from the row's previous use.
		holder.goods_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 没有晒单图片时不打开图片页
				if ("null".equals(map.get("winnbill_photot_url").toString())) {
					return;
				}
				Intent intent = new Intent(context, ShaidanDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("stringUrl", map.get("winnbill_photot_url").toString());
				System.out.println("stringUrl------------" + stringUrl);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	

	class ViewHolder {
		public RoundImageView iv_head;
		public TextView tv_address;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_num;
		public TextView tv_goodsname;
		public TextView tv_description;
		public ImageView goods_one;
		public ImageView goods_two;
		public ImageView goods_three;
		public TextView tv_feel;
		public GridView gv_pics;

	}

	
}
