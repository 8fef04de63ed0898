/*
 * Binds each map in a list to a grid cell showing a goods item's name, a participation percentage,
 * the joined and remaining counts, a progress bar and a remote image. The percentage is join_times
 * divided by goods_money, rounded to two decimals and scaled to a whole number out of 100. Tapping
 * a cell's button reads the "sessionid" preferences. With a non-empty session, it writes the
 * item's id and period to the "buy" preferences, then stores a Goods record through GoodsDao
 * unless one with the same goods_id is already stored. Without a session, it opens LoginActivity.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordato.cn.LoginActivity;
import com.nordato.cn.MainActivity;
import com.nordato.cn.R;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.util.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllGoodsAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The holder is held per adapter rather than per call, and every getView overwrites it with
	 * the holder of the row being bound.
	 */
	private ViewHolder holder;
	private int join_times;
	private int leave;
	/**
	 * Overwritten on each bind, so after a scroll it holds the value of whichever row was bound
	 * last.
	 */
	private int percent;
	private ImageLoader mImageLoader;
	private String goods_img;
	private String goods_introduce;
	private String goods_name;
	private String goods_money;
	private int goods_qishu;

	private int goods_id;

	private String goods_smimg;
	private String simg;

	private GoodsDao goodsDao;

	private List<Goods> goods = new ArrayList<Goods>();
	private SharedPreferences.Editor edit;

	AnimationDrawable animationDrawable;

	public AllGoodsAdapter(List<Map<String, Object>> data, Context context) {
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
		// A view is inflated only when none is recycled; storing the holder as its tag lets later
		// binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_all_goods_gridview, null);
			holder = new ViewHolder();
			holder.iv_renqi_image = (ImageView) convertView
					.findViewById(R.id.iv_renqi_image);
			holder.tv_renqi_name = (TextView) convertView
					.findViewById(R.id.tv_renqi_name);
			holder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.my_progress = (ProgressBar) convertView
					.findViewById(R.id.my_progress);
			holder.tv_already = (TextView) convertView
					.findViewById(R.id.tv_already);
			holder.tv_leave = (TextView) convertView.findViewById(R.id.tv_leave);
			holder.iv_duo = (ImageView) convertView.findViewById(R.id.iv_duo);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = data.get(position);
		 holder.tv_renqi_name.setText(map.get("goods_name").toString());
		 // The map's values must have the types these casts and parses expect: "leave" and
		 // "join_times" as Integer, and "goods_money" as text holding an integer. Otherwise
		 // binding throws.
		 this.leave = (Integer) map.get("leave");
		String all = map.get("goods_money").toString();
		int alls = Integer.valueOf(all);
		int join = (Integer) map.get("join_times");
		float num = (float) join / alls;
		// US symbols make the decimal separator a point, so Double.valueOf can parse the formatted
		// text; a comma separator from another locale would make it throw.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Example: joining 1 of 3 gives 0.3333 as a float, which is formatted to "0.33", parsed to
		// 0.33 and shown as 33%.
		Double s = Double.valueOf(df.format(num));
		// Math.round keeps floating error from dropping a point, as 0.29 * 100 gives 28.999….
		percent = (int) Math.round(s * 100);
		holder.tv_percent.setText(percent + "%");
		holder.tv_already.setText(join + "");
		holder.tv_leave.setText(leave + "");
		holder.my_progress.setProgress(percent);
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				url = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(url, holder.iv_renqi_image, true);
			}
		}

		// A new listener is attached on every bind. It captures this row's final map, so a
		// recycled view always acts on the item it currently shows.
		holder.iv_duo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sessionid = context.getSharedPreferences("sessionid", Context.MODE_PRIVATE)
						.getString("sessionid", "");
				// The preference defaults to an empty string, so a missing session takes the login
				// branch.
				if (!sessionid.equals(null) && sessionid.length() != 0) {
					goods_id = (Integer) map.get("goods_id");
					goods_qishu = (Integer) map.get("goods_qishu");
					SharedPreferences sp1 = context.getSharedPreferences(
							"buy", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goods_qishu);
					edit.putBoolean("buyFlag", true);
					// commit writes synchronously, so the "buy" values are saved before the
					// database work starts.
					edit.commit();

					goods.clear();
					goodsDao = new GoodsDao(context, goods);

					// ---添加到数据库---
					Goods goods = new Goods();
					String url = map.get("simg").toString();
					if (url != null) {
						url = "http://" + url.replace('\\', '/');
						goods.setGoods_img(url);
					}
					goods.setGoods_id((Integer) map.get("goods_id"));
					goods.setGoods_money(Integer.valueOf(map.get("goods_money")
							.toString()));
					goods.setGoods_name(map.get("goods_name").toString());
					goods.setGoods_qishu((Integer) map.get("goods_qishu"));
					// A newly added cart entry starts with one participation.
					goods.setJoin_person(1);
					goods.setLeave((Integer) map.get("leave"));
					
					
					// The ids of every stored row are collected first, so the contains check below
					// can skip an item already in the cart.
					List<Goods> god = goodsDao.selectObject();
					List<Integer> gids = new ArrayList();
					if (god.size() != 0) {

						for (int i = 0; i < god.size(); i++) {
							int gid = god.get(i).getGoods_id();
							gids.add(gid);
						}
						
							if (gids.contains((Integer) map.get("goods_id"))){
								System.out.println("---已存在，不插入----");
							}else{
								goodsDao.insertObject(goods);
								System.out.println("---不存在，插入数据库----");
								Toast.makeText(context, "成功加入购物车~", Toast.LENGTH_SHORT).show();
								MainActivity.setCount();
							}
					} else {
						// When nothing is stored yet, the item is inserted directly; unlike the
						// other insert branch, no toast is shown.
						goodsDao.insertObject(goods);
						MainActivity.setCount();
					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_renqi_image;
		public TextView tv_renqi_name;
		public TextView tv_percent;
		private ProgressBar my_progress;
		public TextView tv_already;
		public TextView tv_leave;
		private ImageView iv_duo;
	}
}
