/*
 * Fills grid cells from maps with goods_name, a percentage worked out from join_times over
 * goods_money, the joined and leave counts, and the simg picture loaded through an ImageLoader.
 * Recycled cells are reused through a ViewHolder tag. Tapping iv_duo reads the sessionid
 * preference, and with none stored it opens LoginActivity. Otherwise it records the item's id and
 * period in the buy preferences and adds a Goods record through GoodsDao, unless selectObject
 * already returns one with the same goods_id. Fields such as leave and percent are overwritten on
 * each bind or tap and hold only the latest values.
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

public class TuijianMoreAdapter extends BaseAdapter {
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private GoodsDao goodsDao;
	private ViewHolder holder;
	private int goods_id;
	private int join_times;
	private int percent;
	private String goods_name;
	private int leave;
	private String goods_img;
	private String goods_introduce;
	private String goods_money;
	private int goods_qishu;
	private SharedPreferences.Editor edit;
	private String goods_smimg;
	private String simg;
	AnimationDrawable animationDrawable;
	/**
	 * Emptied and passed to a new GoodsDao on each tap by a logged-in user.
	 */
	private List<Goods> goods =new ArrayList<Goods>();
	
	public TuijianMoreAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_jinqimore_gridview,
					null);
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
			holder.iv_duo = (ImageView)convertView.findViewById(R.id.iv_duo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = data.get(position);
		holder.tv_renqi_name.setText(map.get("goods_name").toString());
		// leave and join_times must be stored as Integer objects, while goods_money is parsed from
		// its text.
		leave = (Integer) map.get("leave");
		String all = map.get("goods_money").toString();
		int alls = Integer.parseInt(all);
		int join = (Integer) map.get("join_times");
		// Float division before rounding, e.g. join 37 over money 200 gives 0.185, formatted to
		// "0.19", which becomes 19%. Zero goods_money gives NaN, read back as NaN, or with joins
		// Infinity, on whose formatted text Double.valueOf fails.
		float num = (float) join / alls;
		// Locale.US symbols make the formatter write a dot, so Double.valueOf can read the text
		// back; a comma separator would give 0,19, which does not parse.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double s = Double.valueOf(df.format(num));
		// Scales the two-decimal fraction to a whole percent, e.g. 0.19 becomes 19; more joins
		// than goods_money give values over 100.
		percent = (int) Math.round(s * 100);
		holder.tv_percent.setText(percent + "%");
		holder.tv_already.setText(join + "");
		holder.tv_leave.setText(leave+"");
		holder.my_progress.setProgress(percent);

		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				url = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(url, holder.iv_renqi_image, true);
			}
		}
		//点击 添加购物车
		holder.iv_duo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences preferences = context.getSharedPreferences(
						"sessionid", Context.MODE_PRIVATE);
				String sessionId = preferences.getString("sessionid", "");
				// A missing key yields the default empty string, whose length 0 sends the tap to
				// LoginActivity; any nonempty id counts as logged in.
				if(!sessionId.equals(null)&&sessionId.length()!=0){
					//把商品信息保存到本地
					goods_id = (Integer) map.get("goods_id");
					goods_qishu = (Integer)map.get("goods_qishu");
					// commit writes good_id, good_qishu and buyFlag synchronously before the
					// record is built, whether or not the record is later inserted.
					SharedPreferences sp1=context.getSharedPreferences("buy", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp1.edit();
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu",goods_qishu);
					edit.putBoolean("buyFlag", true);
					edit.commit();
					
					goods.clear();
					goodsDao = new GoodsDao(context, goods);
					// This local Goods hides the list field of the same name for the rest of the
					// block, so goods below means the new record.
					Goods goods = new Goods();
					String simg = map.get("simg").toString();
					if (simg != null) {
						simg = "http://" + simg.replace('\\', '/');
						goods.setGoods_img(simg);
					}
					int goods_id = (Integer) map.get("goods_id");
					goods.setGoods_id(goods_id);
					int goods_money = Integer.parseInt(map.get("goods_money")
							.toString());
					goods.setGoods_money(goods_money);
					String goods_name = map.get("goods_name").toString();
					goods.setGoods_name(goods_name);
					int goods_qishu = (Integer) map.get("goods_qishu");
					goods.setGoods_qishu(goods_qishu);
					// A new record starts with one join.
					int join_person = 1;
					goods.setJoin_person(join_person);
					int leave = (Integer) map.get("leave");
					goods.setLeave(leave);
					// Collects the goods_id of every stored record to test whether this item is
					// already there; an Integer in the list matches by equals.
					List<Goods> god = goodsDao.selectObject();
					List<Integer> gids = new ArrayList<Integer>();
					if (god.size() != 0) {
						for (int i = 0; i < god.size(); i++) {
							int gid = god.get(i).getGoods_id();
							gids.add(gid);
						}
						if (gids.contains((Integer) map.get("goods_id"))) {
							System.out.println("---已存在，不插入----");
						} else {
							// Only this branch shows the toast; when selectObject returns an empty
							// list the record is inserted without one.
							goodsDao.insertObject(goods);
							System.out.println("---不存在，插入数据库----");
							Toast.makeText(context, "成功加入购物车~", Toast.LENGTH_LONG).show();
						}
					}else{
						goodsDao.insertObject(goods);
					}
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
					
				}
			}
		});
		return convertView;
	}

	/**
	 * iv_duo and my_progress are private, which the enclosing adapter can still reach because this
	 * is an inner class.
	 */
	class ViewHolder {
		private ImageView iv_duo;
		public ImageView iv_renqi_image;
		public TextView tv_renqi_name;
		private ProgressBar my_progress;
		public TextView tv_percent;
		public TextView tv_leave;
		public TextView tv_already;
	}
}
