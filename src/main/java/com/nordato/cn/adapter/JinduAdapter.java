/*
 * Fills item_jindu_gridview cells with each goods map's name, image and a progress percentage, and
 * hooks up the cell's btn_jindu to a cart action. The percentage is join_times divided by
 * goods_money, rounded to two decimals and then scaled to 0–100 for both the label and the
 * progress bar. On click, an empty sessionid opens LoginActivity. Otherwise, the goods id and
 * issue are saved to the buy preferences, and a Goods built from the map is inserted through
 * GoodsDao unless a stored row already has the same goods_id. After an insert,
 * MainActivity.setCount refreshes the cart count.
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
 * 进度适配器
 */
public class JinduAdapter extends BaseAdapter {
	/**
	 * Each map needs goods_name, leave, goods_money, join_times, simg, goods_id and goods_qishu;
	 * goods_money must be a parseable integer string, and the others that are cast must be
	 * Integer.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;
	private ImageLoader mImageLoader;
	private GoodsDao goodsDao;
	/**
	 * This list is cleared and handed to the GoodsDao constructor on each click; inside onClick,
	 * the local Goods variable named goods hides it.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	/**
	 * goods_id, goods_qishu and leave are shared by all rows; each bind or click overwrites them
	 * with the values of the latest row.
	 */
	private int goods_id;// 商品id
	private int goods_qishu; // 商品期数
	private int leave;

	public JinduAdapter(List<Map<String, Object>> data, Context context) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_jindu_gridview, null);
			holder = new ViewHolder();
			holder.iv_jindu_image = (ImageView) convertView
					.findViewById(R.id.iv_jindu_image);// 商品图片
			holder.tv_jindu_name = (TextView) convertView
					.findViewById(R.id.tv_jindu_name);// 商品名称
			holder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);// 百分比
			holder.btn_jindu = (ImageView) convertView
					.findViewById(R.id.btn_jindu);// 加入购物车按钮
			holder.my_progress = (ProgressBar) convertView
					.findViewById(R.id.my_progress);// 进度条

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = data.get(position);
		// 商品名称
		holder.tv_jindu_name.setText(map.get("goods_name").toString());
		// 剩余
		leave = (Integer) map.get("leave");
		// 进度条
		String all = map.get("goods_money").toString();// 所有人次
		int alls = Integer.parseInt(all);
		int join = (Integer) map.get("join_times");// 加入人次
		// Float division, e.g. 37 joins out of 120 gives 0.3083..., which formats to "0.31", so
		// percent becomes 31.
		float num = (float) join / alls; 
		// Locale.US symbols keep '.' as the decimal separator, so Double.valueOf can parse the
		// formatted text whatever the device locale.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double s = Double.valueOf(df.format(num));	 
		
		int percent = (int) Math.round(s * 100);
		holder.tv_percent.setText(percent + "%");
		holder.my_progress.setProgress(percent);
		// 图片
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				// 将反斜杠换成斜杠：\=====>/
				String imageUrl = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_jindu_image, true);
			}
		}
		// 加入购物车业务逻辑
		holder.btn_jindu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = context
						.getSharedPreferences("sessionid", Context.MODE_PRIVATE);
				// A missing key returns the empty default, which the check below treats as not
				// logged in and sends to LoginActivity.
				String sessionid = preferences.getString("sessionid", "");
				if (sessionid.equals(null) || sessionid.length() == 0) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					// 把要购买的商品记录到sharedpreference中
					goods_id = (Integer) map.get("goods_id");
					goods_qishu = (Integer) map.get("goods_qishu");
					SharedPreferences sp1 = context.getSharedPreferences(
							"buy", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goods_qishu);
					edit.putBoolean("buyFlag", true);
					// commit writes the three buy values synchronously before the database work
					// below runs.
					edit.commit();
					// 逻辑：
					// 先new一个goodsDao对象出来，然后封装Goods对象的值，然后在数据库中记录的商品goods_id(如果存在)
					// 的集合中
					// 判断，如果存在（查询结果不为0），不往数据库中插入；如果不存在(查询结果为0)，才插入数据库中
					goods.clear();
					// A new GoodsDao over the freshly cleared list is created on every click.
					goodsDao = new GoodsDao(context, goods);
					// 商品对象
					Goods goods = new Goods();
					// 获取商品图片
					String url = map.get("simg").toString();
					if (url != null) {
						// 将反斜杠换成斜杠：\=====>/
						String imageUrl = "http://" + url.replace('\\', '/');
						goods.setGoods_img(imageUrl);
					}
					goods.setGoods_id((Integer) map.get("goods_id"));// 商品id
					goods.setGoods_money(Integer.parseInt(map.get("goods_money").toString()));// 商品一共卖多少人次
					goods.setGoods_name(map.get("goods_name").toString());// 设置商品名称
					goods.setGoods_qishu((Integer) map.get("goods_qishu"));// 商品期数
					// Each new cart entry starts with one join.
					int join_person = 1;
					goods.setJoin_person(join_person);// 默认购买1人次
					goods.setLeave((Integer) map.get("leave"));// 剩余需要购买的人次
					// All stored rows are loaded and their goods_id values collected; contains
					// compares the boxed goods_id by value.
					List<Goods> god = goodsDao.selectObject();
					List<Integer> gids = new ArrayList<Integer>();
					if (god.size() != 0) {
						for (int i = 0; i < god.size(); i++) {

							int gid = god.get(i).getGoods_id();
							gids.add(gid);
						}
						// A goods_id that is already stored returns without an insert, toast or
						// count refresh.
						if (gids.contains((Integer) map.get("goods_id"))) {
							System.out.println("---已存在，不插入----");
							return;
						}
						goodsDao.insertObject(goods);
						System.out.println("---不存在，插入数据库----");
						Toast.makeText(context, "成功加入购物车~", Toast.LENGTH_SHORT)
								.show();

						// 调用MainActivity当中的静态方法，更新购物车中商品的数量
						MainActivity.setCount();
						return;
					} else {
						goodsDao.insertObject(goods);
						// 调用MainActivity当中的静态方法，更新购物车中商品的数量
						MainActivity.setCount();
					}
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_jindu_image;
		public TextView tv_jindu_name;
		public TextView tv_percent;
		public ImageView btn_jindu;
		private ProgressBar my_progress;
	}
}
