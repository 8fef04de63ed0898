/*
 * Backs a grid of popular goods with a list of string-keyed maps. Each cell shows the name, a sold
 * percentage from join_times over goods_money with a matching progress bar, and a thumbnail. Its
 * button first checks the stored session id and opens LoginActivity when there is none. Otherwise
 * it records the goods id and period in the "buy" preferences and builds a Goods from the row's
 * map. That Goods goes into the local cart through GoodsDao unless the cart already has that goods
 * id, and an insert is followed by MainActivity.setCount.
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

/**
 * 人气商品
 * 
 * Adapter for the popular goods grid; rows show a progress percentage and an add-to-cart
 * button.
 */
public class RenqiAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call; it only refers to the row being bound at that moment.
	 */
	private ViewHolder holder;
	private Context context;// 上下文
	// 进度条相关
	AnimationDrawable animationDrawable;
	private ImageLoader mImageLoader;

	/**
	 * These fields, like leave, percent, goods_id and goods_qishu below, are overwritten by each
	 * getView call or click, so they carry nothing from one row to the next.
	 */
	private String goods_name;
	private String goods_img;
	private String goods_introduce;

	private String goods_money;
	private int leave;
	private int join_times;
	private String goods_smimg;

	/**
	 * Cleared and handed to a new GoodsDao on every cart click.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	private int goods_id;
	private int goods_qishu;
	private GoodsDao goodsDao;
	private String simg;

	private SharedPreferences.Editor edit;
	private int percent;

	public RenqiAdapter(List<Map<String, Object>> data, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and looks up views only when no recycled cell is offered; recycled cells reuse
		// the holder stored in their tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_renqi_gridview, null);
			holder = new ViewHolder();
			holder.iv_renqi_image = (ImageView) convertView
					.findViewById(R.id.iv_renqi_image);
			holder.tv_renqi_name = (TextView) convertView
					.findViewById(R.id.tv_renqi_name);
			holder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.my_progress = (ProgressBar) convertView
					.findViewById(R.id.my_progress);
			holder.btn_renqi = (ImageView) convertView
					.findViewById(R.id.btn_renqi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener below reads this row's values when tapped, even though
		// fields such as goods_id are shared by all rows.
		final Map<String, Object> map = data.get(position);
		
		
			goods_name = map.get("goods_name").toString();
			holder.tv_renqi_name.setText(goods_name);

			// leave and join_times are cast straight to Integer, so the map must hold Integer
			// values under those keys. goods_money is parsed from its string form instead, and a
			// non-numeric value throws NumberFormatException.
			leave = (Integer) map.get("leave");
			
			String all = map.get("goods_money").toString();
			int alls = Integer.parseInt(all);
			int join = (Integer) map.get("join_times");

			// The fraction is rounded to two decimals and then scaled, e.g. 37 of 120 gives
			// 0.3083, then 0.31, then 31%. If goods_money is 0 the float division gives NaN, which
			// parses back, or with joins Infinity, on which the Double parse step fails.
			float num = (float) join / alls;
			DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
			Double s = Double.valueOf(df.format(num));
			percent = (int) Math.round(s * 100);
			holder.tv_percent.setText(percent + "%");
			holder.my_progress.setProgress(percent);
			// 设置图片
			
			if (map != null) {
				String url = map.get("simg").toString();
				if (url!= null) {
					String imageUrl = "http://" + url.replace('\\', '/');
					mImageLoader.loadImage(imageUrl, holder.iv_renqi_image,
							true);
				}
			}

			// A new listener replaces the previous one on each bind, so a recycled cell's button
			// acts on the row it currently shows.
			holder.btn_renqi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the "sessionid" preferences with "" as the default; an empty value
					// opens the login screen and adds nothing to the cart.
					String sessionid = context.getSharedPreferences("sessionid", Context.MODE_PRIVATE).getString("sessionid", "");
					
					if (sessionid.equals(null)||sessionid.length()==0) 
					{
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					} 
					else 
					{
					goods_id = (Integer) map.get("goods_id");
					goods_qishu = (Integer) map.get("goods_qishu");
					// The goods id, period and buyFlag=true are committed synchronously to the
					// "buy" preferences before the cart is checked, so they are written even when
					// the item turns out to be in the cart already.
					SharedPreferences sp1 = context.getSharedPreferences("buy",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goods_qishu);
					edit.putBoolean("buyFlag", true);
					edit.commit();
					
					// Empties the shared list before passing it to a fresh GoodsDao; the local
					// Goods declared next shadows that list's field name.
					goods.clear();
					goodsDao = new GoodsDao(context, goods);
					Goods goods = new Goods();
					
					if (map != null) 
					{
						String url = map.get("simg").toString();
						if (url!= null) 
						{
							String imageUrl = "http://" + url.replace('\\', '/');
							goods.setGoods_img(imageUrl);
						}	
					}
					goods.setGoods_id((Integer) map.get("goods_id"));
					goods.setGoods_money(Integer.parseInt(map.get("goods_money").toString()));
					goods.setGoods_name(map.get("goods_name").toString());
					goods.setGoods_qishu((Integer) map.get("goods_qishu"));
					// A new cart entry always starts with join_person set to 1.
					goods.setJoin_person(1);
					goods.setLeave((Integer) map.get("leave"));

					// 购物车中已有该商品则不再插入
					List<Goods> god = goodsDao.selectObject();
					List<Integer> gids = new ArrayList<Integer>();
					if (god.size() != 0) {
						for (int i = 0; i < god.size(); i++) {
					
							int gid = god.get(i).getGoods_id();
							gids.add(gid);
						}
						if (gids.contains((Integer) map.get("goods_id"))) {
							System.out.println("---已存在，不插入----");
							return;
						} 
						else 
						{
							goodsDao.insertObject(goods);
							System.out.println("---不存在，插入数据库----");
							Toast.makeText(context, "成功加入购物车~",
									Toast.LENGTH_SHORT).show();
							MainActivity.setCount();
						}
					} else {
						goodsDao.insertObject(goods);
						MainActivity.setCount();
					}

				}
			}
			});
		return convertView;
	}

	/**
	 * Caches a cell's child views so findViewById runs only when the cell is first inflated.
	 */
	class ViewHolder {
		public ImageView iv_renqi_image;
		public TextView tv_renqi_name;
		private ProgressBar my_progress;
		public TextView tv_percent;
		public ImageView btn_renqi;
	}
}
