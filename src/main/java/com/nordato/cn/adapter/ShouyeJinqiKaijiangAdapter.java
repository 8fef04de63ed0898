/*
 * Binds a grid of recent draws. Each cell shows the goods name and thumbnail, then either the
 * winning number or a minutes-and-seconds countdown built from kjtime seconds. When a countdown
 * finishes and the network is reachable, it queries QUERY_GOODS_WIN with the row's goods_id and
 * goods_qishu. It then reads win_num from the JSON reply and swaps the timer for that number in
 * the same cell. View lookups are cached per cell in a ViewHolder tag.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.RushBuyCountDownTimerView1;
import com.nordato.cn.util.onTimeFinishListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 近期开奖
 * 
 * Adapter for the recently drawn grid: it shows either the winning number or a countdown to
 * the draw.
 */
public class ShouyeJinqiKaijiangAdapter extends BaseAdapter {

	/**
	 * Cells are backed by this list as passed in; getItemId returns the position itself.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;// 上下文

	private ImageLoader mImageLoader;

	public ShouyeJinqiKaijiangAdapter(List<Map<String, Object>> data,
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
		// Inflates and looks up views only when no recycled cell is offered; otherwise the holder
		// comes from the cell's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_jinqikaijiang_gridview,
					null);
			holder = new ViewHolder();
			holder.iv_kaijiang_goods = (ImageView) convertView
					.findViewById(R.id.iv_kaijiang_goods);
			holder.tv_kaijiang_name = (TextView) convertView
					.findViewById(R.id.tv_kaijiang_name);
			holder.timerView = (RushBuyCountDownTimerView1) convertView
					.findViewById(R.id.timerView);
			holder.win_num = (TextView) convertView
					.findViewById(R.id.win_num);//中奖号码
			convertView.setTag(holder);

		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		holder.tv_kaijiang_name.setText(map.get("goods_name").toString());

		// 设置图片
		if (map != null) 
		{
			String url = map.get("simg").toString();
			if (url!= null) 
			{
				String imageUrl = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_kaijiang_goods, true);
			}
		}

		String kjtime = map.get("kjtime").toString();
		String win_num = map.get("win_num").toString();
		
		if (win_num!="null") 
		{
			// Both views' visibility is set in each branch because a recycled cell may still show
			// the other state.
			holder.timerView.setVisibility(View.GONE);
			holder.win_num.setVisibility(View.VISIBLE);
			holder.win_num.setText(win_num);
		} else {
			holder.timerView.setVisibility(View.VISIBLE);
			holder.win_num.setVisibility(View.GONE);
			// kjtime is taken as whole seconds and split for the timer, e.g. 125 gives 2 minutes
			// and 5 seconds. A non-numeric value throws NumberFormatException.
			int kaijiangTime = Integer.parseInt(kjtime);
			int minute = kaijiangTime / 60;
			int second = kaijiangTime % 60;
			holder.timerView.setTime(minute, second, 0);
			holder.timerView.start();
		}
		// Copied into finals so the finish listener queries the draw for this row, whatever the
		// cell shows later.
		final int goods_id = (Integer) map.get("goods_id");
		final int goods_qishu = (Integer) map.get("goods_qishu");
		// 倒计时结束时更新的是本行的控件
		final ViewHolder itemHolder = holder;
		// Each bind replaces the cell's finish listener, so only the latest row's query runs when
		// the timer ends.
		holder.timerView.setOnTimeFinishListener(new onTimeFinishListener() {
				
			@Override
			public void onfinished() 
			{
				// Without network access the finish event does nothing and the cell keeps showing
				// its timer.
				if (HttpUtil.getInstance().isNetWorkAccess(context)) 
				{
					String params;
					try {
					    // Both ids are URL-encoded as UTF-8 and appended straight onto the
					    // QUERY_GOODS_WIN constant; no separator is added here.
					    params = "goods_id=" + URLEncoder.encode(Integer.toString(goods_id), "UTF-8")
							+ "&goods_qishu="+ URLEncoder.encode(Integer.toString(goods_qishu), "UTF-8");
					
					RequestTask.getInstance().requestBase(
							HttpUrlConstant.QUERY_GOODS_WIN + params, null,
							new IHandlerBack() 
							{
								@Override
								public void iHandlerBack(String result) {
									// A null result is ignored and the cell keeps its timer.
									if (result == null) {
										return;
									}
									System.out.println("------result---开奖结果----"
											+ result);
									String win_num;
									// A reply without win_num, or one that is not JSON, raises
									// JSONException. It is caught and printed, so the cell stays
									// unchanged.
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										win_num = jsonObject
												.getString("win_num");
										System.out.println("win_num-----------"
												+ win_num);
										System.out.println("设置中奖号码...");
										itemHolder.timerView
												.setVisibility(View.GONE);
										itemHolder.win_num
												.setVisibility(View.VISIBLE);
										itemHolder.win_num.setText(win_num);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					} catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
				}
			}

			});
		return convertView;
		
	}

	
	// 列表项回调接口
	public interface CallBackItemListener {
		void callBackItem(int position, HashMap<String, Object> item);

	}

	/**
	 * Caches a cell's child views so findViewById runs only when the cell is first inflated.
	 */
	class ViewHolder {
		public ImageView iv_kaijiang_goods;
		public TextView tv_kaijiang_name;
		public TextView tv_kaijiang_time;
		private RushBuyCountDownTimerView1 timerView;
		public TextView win_num;
	}
}
