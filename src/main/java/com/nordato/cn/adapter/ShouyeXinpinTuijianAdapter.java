/*
 * Binds a grid of new goods from string-keyed maps. Each cell gets the goods name, a thumbnail
 * from the shared ImageLoader, and a sold percentage with a matching progress bar. The percentage
 * is join_times over goods_money, rounded to two decimals. getView inflates
 * item_xinpintuijian_gridview only when no recycled cell is offered and keeps its views in a
 * ViewHolder tag.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
 * 新品推荐
 * 
 * Adapter for the new-arrivals grid, showing each item's name, image and how far it has sold.
 */
public class ShouyeXinpinTuijianAdapter extends BaseAdapter {

	/**
	 * Cells are backed by this list as passed in; getItemId returns the position itself.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call to the holder of the cell being bound.
	 */
	private ViewHolder holder;
	private Context context;// 上下文
	private ImageLoader mImageLoader;
	// 进度条相关
	AnimationDrawable animationDrawable;
	private int leave;

	private List<Goods> goods = new ArrayList<Goods>();
	private int goods_id;
	private int goods_qishu;
	private GoodsDao goodsDao;

	public ShouyeXinpinTuijianAdapter(List<Map<String, Object>> data,
			Context context) {
		super();
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		System.out
				.println("-------ShouyeJinqiKaijiangAdapter---------------");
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
		// A null convertView means a fresh cell, so views are looked up once; recycled cells reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_xinpintuijian_gridview, null);
			holder = new ViewHolder();

			holder.iv_kaijiang_goods = (ImageView) convertView
					.findViewById(R.id.iv_kaijiang_goods);
			holder.tv_kaijiang_name = (TextView) convertView
					.findViewById(R.id.tv_kaijiang_name);

			holder.tv_percent = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.my_progress = (ProgressBar) convertView
					.findViewById(R.id.my_progress);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		holder.tv_kaijiang_name.setText(map.get("goods_name").toString());

		// The cast needs an Integer under "leave"; any other type throws ClassCastException. The
		// value is overwritten on every bind.
		leave = (Integer) map.get("leave");

		String all = map.get("goods_money").toString();
		// goods_money is parsed from its string form, so a non-numeric value throws
		// NumberFormatException.
		int alls = Integer.parseInt(all);
		int join = (Integer) map.get("join_times");

		// For example, 3 joins out of 8 give 0.375, which formats as "0.38" and displays as 38%.
		// Locale.US keeps "." as the separator so Double.valueOf can parse the text in any device
		// locale.
		float num = (float) join / alls;
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		Double s = Double.valueOf(df.format(num));
		int percent = (int) Math.round(s * 100);
		holder.tv_percent.setText(percent + "%");
		holder.my_progress.setProgress(percent);
		// 设置图片
		if (map != null) {
			String url = map.get("simg").toString();
			if (url != null) {
				String imageUrl = "http://" + url.replace('\\', '/');

				mImageLoader.loadImage(imageUrl, holder.iv_kaijiang_goods, true);
			}
		}

		return convertView;
	}

	/**
	 * Caches a cell's child views so findViewById runs only when the cell is first inflated.
	 */
	class ViewHolder {
		public ImageView iv_kaijiang_goods;
		public TextView tv_kaijiang_name;
		public TextView tv_kaijiang_time;
		private ImageView iv_add;
		private ProgressBar my_progress;
		public TextView tv_percent;
	}
}
