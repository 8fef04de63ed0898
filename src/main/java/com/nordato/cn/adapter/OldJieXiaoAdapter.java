/*
 * Binds a list of past-draw records, each a string-keyed map, to rows of a list view. getView
 * inflates item_oldjiexiao only when no recycled row is offered and caches its child views in a
 * ViewHolder kept as the row's tag. It then fills the period, user ID, winning number, join count,
 * trimmed draw time, a masked nickname and the avatar from the map at that position. Count and
 * item lookups read the caller's list as passed in, so they reflect whatever it holds when the
 * list view asks.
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
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RoundImageView;

import java.util.List;
import java.util.Map;

public class OldJieXiaoAdapter extends BaseAdapter {

	/**
	 * Rows are backed by this list as passed in; getItemId simply returns the position.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call to the current row's holder, so it carries state only
	 * within one call.
	 */
	private ViewHolder holder;
	private Context context;
	private ImageLoader mImageLoader;

	public OldJieXiaoAdapter(List<Map<String, Object>> data,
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
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are found once; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_oldjiexiao, null);
			holder = new ViewHolder();

			holder.iv_head = (RoundImageView) convertView
					.findViewById(R.id.iv_head);

			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_qishu = (TextView) convertView.findViewById(R.id.tv_qishu);// 期数
			holder.tv_user_id = (TextView) convertView
					.findViewById(R.id.tv_user_id);// 用户ID
			holder.tv_lucky_number = (TextView) convertView
					.findViewById(R.id.tv_lucky_number);// 幸运号
			holder.tv_jiexiao_time = (TextView) convertView
					.findViewById(R.id.tv_jiexiao_time);// 揭晓时间
			holder.tv_join_cishu = (TextView) convertView
					.findViewById(R.id.tv_join_cishu);// 参与次数
			convertView.setTag(holder);

		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		// The + concatenation turns a missing goods_qishu into the text "null", but the toString
		// calls below throw NullPointerException when their key is absent.
		holder.tv_qishu.setText("第" + map.get("goods_qishu")+"期");
		
		holder.tv_user_id.setText(map.get("user_id").toString());// 用户ID
		holder.tv_lucky_number.setText(map.get("win_num").toString());// 中奖号码
		holder.tv_join_cishu.setText(map.get("join_times").toString());// 参与次数
		
		//揭晓时间
		String dates = map.get("open_time").toString().substring(0, 19);
		holder.tv_jiexiao_time.setText(dates);
		
		//用户名
		String user_nickname = map.get("user_nickname").toString();
		// Only an 11-character nickname is masked, keeping characters 0–2 and 7–10 around four
		// asterisks, e.g. "abcdefghijk" becomes "abc****hijk"; every other length is shown
		// unchanged.
		if (user_nickname.length()==11) 
		{
			String name1 =  user_nickname.substring(0, 3);
			String name2 =  user_nickname.substring(7, 11);
			String name =name1+"****"+name2;
			holder.tv_user_name.setText(name);
		}
		else 
		{
			holder.tv_user_name.setText(user_nickname);
		}
		
		// 设置用户头像
		String url = map.get("user_photo").toString();
		System.out.println("url--------   " + url);
		
		if (url.equals("null")||url.equals("")) 
		{
			holder.iv_head.setImageResource(R.drawable.morenhead);
		} 
		else 
		{
			String imageUrl = "http://" + url.replace('\\', '/');
			System.out.println("imageUrl--------   " + imageUrl);
			GetImage getImage = new GetImage();
			 getImage.getData(holder.iv_head, imageUrl);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder 
	{
		public RoundImageView iv_head;
		public TextView tv_address;
		public TextView tv_user_name;
		public TextView tv_qishu;
		public TextView tv_user_id;
		public TextView tv_lucky_number;
		public TextView tv_join_cishu;
		public TextView tv_jiexiao_time;
	}
}
