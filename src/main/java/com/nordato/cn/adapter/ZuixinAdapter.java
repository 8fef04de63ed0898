/*
 * Binds a list of goods maps to grid cells, each showing a name, a thumbnail, and the ratio of
 * join_times to goods_money as a percentage on text and a progress bar. Cells reuse inflated views
 * through a ViewHolder kept in the view's tag. The cell button checks for a non-empty saved
 * sessionid and opens the login screen when there is none. With a session it records the chosen
 * goods in the "buy" preferences, then inserts it into the goods table through GoodsDao unless a
 * row with the same goods_id exists, and calls MainActivity.setCount() after an insert.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ZuixinAdapter extends BaseAdapter {
	/**
	 * Each map must hold goods_name, leave, goods_money (numeric text), join_times, simg, goods_id
	 * and goods_qishu. leave, join_times, goods_id and goods_qishu are cast to Integer, so other
	 * types throw ClassCastException.
	 */
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the views of the cell being bound and is reassigned on every getView call.
	 */
	private ViewHolder holder;
	private int leave;
	private int goods_id;
	private int goods_qishu;
	private GoodsDao goodsDao;
	/**
	 * The same list is handed to each GoodsDao built in the click handler, and selectObject
	 * appends rows into it.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	private ImageLoader mImageLoader;

	public ZuixinAdapter(List<Map<String, Object>> data, Context context) {
		super();
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mImageLoader=ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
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
		// Only newly inflated cells look up their child views; recycled cells take the holder that
		// setTag stored on them earlier.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_zuixin_gridview, null);
			holder = new ViewHolder();
			holder.iv_zuixin_image = (ImageView) convertView
					.findViewById(R.id.iv_zuixin_image);
			holder.tv_zuixin_name = (TextView) convertView
					.findViewById(R.id.tv_zuixin_name);
			holder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.btn_zuixin = (ImageView) convertView
					.findViewById(R.id.btn_zuixin);
			holder.my_progress = (ProgressBar) convertView
					.findViewById(R.id.my_progress);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = data.get(position);
		holder.tv_zuixin_name.setText(map.get("goods_name").toString());
		
		leave = (Integer) map.get("leave");
		// 分数
		String all = map.get("goods_money").toString();
		// A non-numeric goods_money throws NumberFormatException here; a value of 0 makes the
		// float division below give Infinity or NaN instead of throwing.
		int alls = Integer.parseInt(all);
		int join =  (Integer) map.get("join_times");
		// For example, 37 joins of 120 gives 0.30833.
		float num = (float) join / alls;
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		// Rounding through the "0.00" pattern limits the percentage to whole numbers;
		// the US symbols keep the dot decimal that Double.valueOf needs.
		Double s = Double.valueOf(df.format(num));
		// Continuing the example, 0.31 times 100 is 31.000000000000004, and Math.round brings it
		// back to 31, shown as "31%".
		int percent = (int) Math.round(s * 100);
		
		holder.tv_percent.setText((percent) + "%");
		holder.my_progress.setProgress(percent);
		if (map!=null) {
			String url = map.get("simg").toString();
			if (url!=null) {
				String imageUrl="http://"+url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_zuixin_image,true);
			}
			
		}

		
		// A new listener is set on every bind, so a recycled cell's button acts on the map
		// captured for its current position.
		holder.btn_zuixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = context
						.getSharedPreferences("sessionid",
								Context.MODE_PRIVATE);
				String sessionid = preferences.getString("sessionid", "");
				// An empty stored sessionid, which is also the default when the key is absent,
				// counts as not logged in.
				if (sessionid.equals(null) || sessionid.length() == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					// These adapter fields are overwritten on each click and copied into the "buy"
					// preferences below.
					goods_id = (Integer) map.get("goods_id");
					goods_qishu =(Integer) map.get("goods_qishu");
					
					SharedPreferences sp1 = context.getSharedPreferences("buy",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goods_qishu);
					edit.putBoolean("buyFlag", true);
					// commit writes synchronously, so the flag and ids are stored before the cart
					// update runs.
					edit.commit();
					
					// The DAO appends query results to the list passed here, so it is emptied
					// first; else goods removed from the cart would still count as present.
					goods.clear();
					goodsDao = new GoodsDao(context, goods);
					// From here on, goods names this local Goods and hides the list field that was
					// cleared and passed to the DAO above.
					Goods goods = new Goods();
					String url = map.get("simg").toString();
					if (url!=null) {
						String imageUrl="http://"+url.replace('\\', '/');
						goods.setGoods_img(imageUrl);
					}
					goods.setGoods_id((Integer) map.get("goods_id"));
					goods.setGoods_money(Integer.parseInt(map.get("goods_money").toString()));
					goods.setGoods_name(map.get("goods_name").toString());
					goods.setGoods_qishu((Integer) map.get("goods_qishu"));
					// A new row starts with join_person set to 1.
					goods.setJoin_person(1);
					goods.setLeave((Integer)map.get("leave"));
					
					// 购物车中已有该商品时不再插入
					 List<Goods> god = goodsDao.selectObject();
					 List<Integer> gids= new ArrayList<Integer>();
						// With an empty table the goods is inserted without the duplicate scan and
						// without the toast.
						if (god.size()!=0) {
							for (int i = 0; i < god.size(); i++) {
								int gid = god.get(i).getGoods_id();
								gids.add(gid);
							}
							if (gids.contains((Integer) map.get("goods_id"))) {
								System.out.println("---已存在，不插入----");
								
							}else {
									goodsDao.insertObject(goods);
									System.out.println("---不存在，插入数据库----");
									Toast.makeText(context, "成功加入购物车~",Toast.LENGTH_SHORT).show();
									MainActivity.setCount();
							}
						}else {
							goodsDao.insertObject(goods);
							MainActivity.setCount();
						}
					
					
					
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches a cell's child views so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public ImageView iv_zuixin_image;
		public TextView tv_zuixin_name;
		public TextView tv_percent;
		public ImageView btn_zuixin;
		private ProgressBar my_progress;
	}
}
