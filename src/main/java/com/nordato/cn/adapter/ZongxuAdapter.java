/*
 * Fills grid cells from a list of goods maps with the name, a completion percentage as text and on
 * a progress bar, and a picture. Tapping a cell's add icon with a non-empty stored session id
 * saves the goods id, period and buy flag to the "buy" preferences. It then builds a Goods record
 * from the row and inserts it through GoodsDao unless a stored record has the same goods id,
 * calling MainActivity.setCount after each insert. With no session it opens LoginActivity.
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

/**
 * 总需适配器
 */
public class ZongxuAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private ViewHolder holder;
	/**
	 * leave, goods_id and goods_qishu are shared by all cells and hold only the values of the row
	 * last bound or tapped.
	 */
	private int leave;
	private int goods_id;
	private int goods_qishu;
	private GoodsDao goodsDao;
	private List<Goods> goods=new ArrayList<Goods>();
	
	public ZongxuAdapter(List<Map<String, Object>> data, Context context) {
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
			convertView = inflater.inflate(R.layout.item_zongxu_gridview, null);
			holder = new ViewHolder();
			holder.iv_zongxu_image = (ImageView) convertView.findViewById(R.id.iv_zongxu_image);
			holder.tv_zongxu_name = (TextView) convertView.findViewById(R.id.tv_zongxu_name);
			holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.btn_zongxu = (ImageView) convertView.findViewById(R.id.btn_zongxu);
			holder.my_progress = (ProgressBar) convertView.findViewById(R.id.my_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = data.get(position);
		holder.tv_zongxu_name.setText(map.get("goods_name").toString());
		leave = (Integer) map.get("leave");
		String all = map.get("goods_money").toString();
		// goods_money must parse as an int, and join_times must be stored as an Integer.
		int alls = Integer.parseInt(all);
		int join = (Integer) map.get("join_times");
		float num = (float) join / alls;
		// Locale.US keeps the dot separator so the formatted text parses back. Example: join_times
		// 1 of goods_money 3 gives 0.3333, formatted "0.33", then 33%.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double s = Double.valueOf(df.format(num));
		int percent = (int) Math.round(s * 100);
		holder.tv_percent.setText(percent + "%");
		holder.my_progress.setProgress(percent);
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				String imageUrl = "http://" + url.replace('\\', '/');
				// 读取并展示图片
				mImageLoader.loadImage(imageUrl, holder.iv_zongxu_image, true);
			}
		}
		holder.btn_zongxu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=context.getSharedPreferences("sessionid", Context.MODE_PRIVATE);
				String sessionid=sp.getString("sessionid", "");
				// An empty stored session id counts as logged out.
				if(!sessionid.equals(null)&&sessionid.length()!=0){
					goods_id=(Integer) map.get("goods_id");
					goods_qishu=(Integer) map.get("goods_qishu");
					SharedPreferences sp1=context.getSharedPreferences("buy", Context.MODE_PRIVATE);
			 		SharedPreferences.Editor edit = sp1.edit();
			 		edit.putInt("good_id", goods_id);
			 		edit.putInt("good_qishu", goods_qishu); 
			 		edit.putBoolean("buyFlag", true);
			 		edit.commit();
			 		/**
					 * 让点击加号时购物车数量加一
					 */
			 		goods.clear();
			 		// The list is cleared and a new GoodsDao built over it on every tap.
			 		goodsDao = new GoodsDao(context, goods);
					// Record built from this row with join_person 1 and the picture's http URL.
					Goods goods = new Goods();
					String url = map.get("simg").toString();
					if (url != null) {
						String imageUrl = "http://" + url.replace('\\', '/');
						goods.setGoods_img(imageUrl);
					}
					goods.setGoods_id((Integer) map.get("goods_id"));
					goods.setGoods_money(Integer.parseInt(map.get("goods_money").toString()));
					goods.setGoods_name(map.get("goods_name").toString());
					goods.setGoods_qishu((Integer) map.get("goods_qishu"));
					goods.setJoin_person(1);
					goods.setLeave((Integer) map.get("leave"));
					
					List<Goods> god = goodsDao.selectObject();
					List<Integer> gids = new ArrayList<Integer>();
					if (god.size() != 0) {
						int gid;
						for (int i = 0; i < god.size(); i++) {
							gid = god.get(i).getGoods_id();
							gids.add(gid);
						}
						// Only goods id decides duplicates: with stored ids 5 and 8, tapping goods
						// 8 prints a message and neither inserts nor updates the count.
						if (gids.contains((Integer) map.get("goods_id"))) {
							System.out.println("---已存在，不插入----");
						} else {
							goodsDao.insertObject(goods);
							System.out.println("---不存在，插入数据库----");
							Toast.makeText(context, "成功加入购物车~", Toast.LENGTH_SHORT).show();
							// setCount runs only after an insert, here and in the empty-store
							// branch below, so the count is left alone for duplicates.
							MainActivity.setCount();
						}
					} else {
						// Empty store: insert directly, without the toast.
						goodsDao.insertObject(goods);
						MainActivity.setCount();
					}
				}else{
					Intent intent=new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Child views of one cell, stored as its tag.
	 */
	class ViewHolder {
		public ImageView iv_zongxu_image;
		public TextView tv_zongxu_name;
		public TextView tv_percent;
		public ImageView btn_zongxu;
		private ProgressBar my_progress;
	}

}
