/*
 * Binds announcement rows using the item_faxian layout and puts each row in one of two states
 * based on win_num. A revealed row shows ll_after with the masked winner, number, count and open
 * time. An unrevealed row shows ll_before with a countdown timer that runs for kjtime seconds.
 * Each row's timer also gets a finish listener. When the timer finishes and the network is
 * reachable, the listener requests QUERY_GOODS_WIN with the row's goods_id and goods_qishu. On a
 * reply that parses, it hides the timer and shows the returned win_num in the holder captured at
 * bind time.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.RushBuyCountDownTimerView2;
import com.nordato.cn.util.onTimeFinishListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 揭晓适配器
 */
public class JiexiaoMoreAdapter extends BaseAdapter {

	/**
	 * Row maps; getView reads img1, win_num, goods_qishu, goods_name and goods_id, plus either the
	 * revealed keys or kjtime.
	 */
	private List<Map<String, Object>> data ;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Overwritten by every getView call, so the finish callback keeps its own copy in itemHolder
	 * rather than reading this field later.
	 */
	private ViewHolder holder;
	private ImageLoader mImageLoader;

	public JiexiaoMoreAdapter(List<Map<String, Object>> data, Context context) {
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_faxian, null);
			holder = new ViewHolder();
			System.out.println("nihhhhhhhhhhhhhhhhh");
			holder.iv_faxian_goods =(ImageView)convertView.findViewById(R.id.iv_faxian_goods);// 商品图片  
			holder.tv_jiexiao_name = (TextView)convertView.findViewById(R.id.tv_jiexiao_name);// 商品名称   
			holder.tv_win_user = (TextView)convertView.findViewById(R.id.tv_win_user);// 中奖者昵称  
			holder.tv_lucky_number = (TextView)convertView.findViewById(R.id.tv_lucky_number);// 幸运号码   
			holder.tv_join_cishu = (TextView)convertView.findViewById(R.id.tv_join_cishu);// 参与次数    
			holder.tv_jiexiao_time =(TextView) convertView.findViewById(R.id.tv_jiexiao_time);// 揭晓时间  
			holder.win_num =(TextView) convertView.findViewById(R.id.win_num);   //倒计时结束之后的幸运号码   
			holder.ll_before =(LinearLayout) convertView.findViewById(R.id.ll_before);   //揭晓之前的布局  
			holder.ll_after =(LinearLayout) convertView.findViewById(R.id.ll_after);     //揭晓之后的布局 
			holder.timer_View =(RushBuyCountDownTimerView2) convertView.findViewById(R.id.timer_View);  //倒计时的控件  
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = data.get(position);
		if(map != null){
			//商品图片  
			String url = map.get("img1").toString();
			if(url != null){
				String imageUrl = "http://" + url.replace('\\', '/');
				mImageLoader.loadImage(imageUrl, holder.iv_faxian_goods, true);
			}
			
			String win_num =  map.get("win_num").toString();//倒计时结束后的幸运号码
			//商品名称
			holder.tv_jiexiao_name.setText("(第"+map.get("goods_qishu").toString()+"期)  "+map.get("goods_name").toString());                
						
			// A row counts as revealed whenever the string form of win_num is anything other than
			// "null"; both blocks get their visibility set on each branch because rows are
			// recycled.
			if(!win_num.equals("null")){ //显示中奖号码
				System.out.println("显示中奖号码...");
				holder.ll_before.setVisibility(View.GONE);  
				holder.ll_after.setVisibility(View.VISIBLE);
				
				//11位昵称(手机号)中间四位用*遮盖
				String user_nickname = map.get("user_nickname").toString();		
				// An 11-character nickname becomes its first 3 characters, four asterisks and its
				// last 4, e.g. abcdefghijk becomes abc****hijk; any other length is shown as it
				// is.
				if (user_nickname.length() == 11) {
					String name1 = user_nickname.substring(0, 3);
					String name2 = user_nickname.substring(7,11);
					String name = name1 + "****" + name2;
					holder.tv_win_user.setText(name);
				} else {
					holder.tv_win_user.setText(user_nickname);
				}
				holder.tv_lucky_number.setText(map.get("win_num").toString());// 中奖号码
				holder.tv_join_cishu.setText(map.get("winnPersonTimes").toString());// 参与次数
				// open_time needs at least 19 characters, or the substring below throws
				// StringIndexOutOfBoundsException.
				String dates = map.get("open_time").toString();
				String date_time = dates.substring(0, 19); //只保留前19个字符
				holder.tv_jiexiao_time.setText(date_time);// 开奖时间
			}else{ //显示倒计时
				holder.ll_before.setVisibility(View.VISIBLE);  
				holder.ll_after.setVisibility(View.GONE);
				// A row recycled from a finished countdown shows the timer again, not that number.
				holder.timer_View.setVisibility(View.VISIBLE);
				holder.win_num.setVisibility(View.GONE);
				
				// kjtime is a whole number of seconds, split into minutes and seconds for the
				// timer, e.g. 125 gives minute 2 and second 5; a non-integer string throws
				// NumberFormatException.
				int kaijiangTime = Integer.parseInt(map.get("kjtime").toString());
				int minute = kaijiangTime/60;
				int second = kaijiangTime%60;
				//设置时间  
				holder.timer_View.setTime(minute, second,0);
				holder.timer_View.start();
			}
			//重写倒计时接口，当时间到0时调用  
			int goods_id =  (Integer) map.get("goods_id");
			int goods_qishu =  (Integer) map.get("goods_qishu");
			// This final copy lets the callback write into the views bound now, even after the
			// holder field has been reassigned by later getView calls.
			final ViewHolder itemHolder = holder;
		    // A listener is set on every bind, revealed rows included, replacing the one left on
		    // the timer by the row's previous position.
		    holder.timer_View.setOnTimeFinishListener(new onTimeFinishListener() {
				@Override
				public void onfinished() {
					//根据商品id和期数获取中奖号码和其他信息
					if (HttpUtil.getInstance().isNetWorkAccess(context)) {	
						try {
							// Both numbers are URL-encoded as UTF-8 and appended to
							// QUERY_GOODS_WIN, e.g. goods_id 12 and goods_qishu 3 give
							// goods_id=12&goods_qishu=3.
							String params = "goods_id=" + URLEncoder.encode(Integer.toString(goods_id), "UTF-8") 
									+"&goods_qishu=" + URLEncoder.encode(Integer.toString(goods_qishu), "UTF-8");
							RequestTask.getInstance().requestBase(
									HttpUrlConstant.QUERY_GOODS_WIN + params,
									null,new IHandlerBack() {
										public void iHandlerBack(String result) {
											// A null result ends the callback and leaves the row
											// unchanged.
											if (result == null) {
												return;
											}
											System.out.println("------result---开奖结果----" +result);
											try {
												JSONObject jsonObject = new JSONObject(result);
												// getString throws JSONException when win_num is
												// missing; the catch logs the stack trace, and the
												// timer stays visible.
												final String win_num = jsonObject.getString("win_num");
												System.out.println("win_num-----------"+win_num);
												System.out.println("设置中奖号码...");
												itemHolder.timer_View.setVisibility(View.GONE);
												itemHolder.win_num.setVisibility(View.VISIBLE); 
												itemHolder.win_num.setText(win_num);
											} catch (JSONException e) {
											    e.printStackTrace();
											}
										}
			                        });
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}					
							}
					}
		        });
		}
		
		return convertView;
	}

	class ViewHolder{
		public ImageView iv_faxian_goods;// 商品图片 
		public TextView tv_jiexiao_name;// 商品名称 
		public TextView tv_win_user;// 中奖者昵称 
		public TextView tv_lucky_number;// 幸运号码 
		public TextView tv_join_cishu;// 参与次数 
		public TextView tv_jiexiao_time;// 揭晓时间
		public RushBuyCountDownTimerView2 timer_View;
		public TextView  win_num;  //倒计时结束之后的中奖号码
		public LinearLayout ll_before;  //揭晓之前的布局
		public LinearLayout ll_after;  //揭晓之后的布局
	}
}
