/*
 * Shows a mixed list in which each map is drawn with one of two layouts picked by its win_num.
 * Empty text or the text "null" gives the item_tb_jinxingzhong row with name, money, synum, join
 * count and progress bar. Any other value gives the item_tb_yijiexiao row with period, totals,
 * winner data and open time. Each getView call builds and binds a fresh row, and each row starts
 * its picture download through a new GetImage. In both layouts tv_look opens MyNumDetailsActivity
 * with canyunum, goods_name, goods_qishu and canyucishu from the same map.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordato.cn.MyNumDetailsActivity;
import com.nordato.cn.R;
import com.nordato.cn.util.GetImage;

import java.util.List;
import java.util.Map;

public class Tb_quanbuAdapter extends BaseAdapter{
	private List<Map<String, Object>> data;
	private Context context;
	private LayoutInflater inflater;
	public Tb_quanbuAdapter(List<Map<String, Object>> data,Context context) {
		this.data = data;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		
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

	/**
	 * Rows are bound only when inflated, and the two row layouts differ, so a recycled convertView
	 * is not reused: every row is inflated and bound for its own data.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = null;
		if (convertView == null) {
			// win_num is read through toString, so the key must be present; a value whose text is
			// "null" is handled like an empty one.
			String win_num = data.get(position).get("win_num").toString();
			if(win_num.isEmpty()||win_num.equals("null")){
				final ViewHolder_on holder_on=new ViewHolder_on();
				convertView=inflater.inflate(R.layout.item_tb_jinxingzhong,null);
				holder_on.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);
				holder_on.tv_need=(TextView)convertView.findViewById(R.id.tv_need);
				holder_on.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder_on.tv_leave=(TextView) convertView.findViewById(R.id.tv_leave);
				holder_on.tv_join_times=(TextView) convertView.findViewById(R.id.tv_join_times);
				holder_on.tv_look=(TextView) convertView.findViewById(R.id.tv_look);
				holder_on.my_progress=(ProgressBar) convertView.findViewById(R.id.my_progress);
				
				// Final so the tv_look listener can read this row's map when it is tapped.
				final Map<String, Object> map = data.get(position);
				holder_on.tv_name.setText(map.get("goods_name").toString());
				holder_on.tv_need.setText(map.get("goods_money").toString());
				holder_on.tv_leave.setText(map.get("synum").toString());
				holder_on.tv_join_times.setText("本期参与 : "+map.get("canyucishu")+"人次");
				// The progress value comes from parsing the percent text, which must be a whole
				// number such as "60".
				holder_on.my_progress.setProgress(Integer.parseInt(map.get("percent").toString()));
				if(map!=null){
					String url=map.get("simg").toString();
					if(url!=null){
						url="http://"+url.replace('\\', '/');
						// Each bind creates its own GetImage and hands it the target view and the
						// built address.
						GetImage getImage=new GetImage();
						getImage.getData(holder_on.iv_goods, url);
					}
				}
				//查看号码
				holder_on.tv_look.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(context,MyNumDetailsActivity.class);
						Bundle bundle=new Bundle();
						String canyunum = map.get("canyunum").toString();
						String goods_name = map.get("goods_name").toString();
						// The casts require Integer values for goods_qishu and canyucishu; they
						// run only on tap, so a wrong type surfaces then and not while binding.
						int goods_qishu = (Integer) map.get("goods_qishu");
						int canyurenci=(Integer) map.get("canyucishu");
						bundle.putString("canyunum", canyunum);
						bundle.putString("goods_name", goods_name);
						bundle.putInt("goods_qishu", goods_qishu);
						bundle.putInt("canyurenci", canyurenci);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				convertView.setTag(holder_on);
			}else{
				final ViewHolder_finish holder_finish=new ViewHolder_finish();
				convertView=inflater.inflate(R.layout.item_tb_yijiexiao,null);
				holder_finish.iv_goods=(ImageView)convertView.findViewById(R.id.iv_goods);
				holder_finish.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
				holder_finish.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
				holder_finish.tv_join=(TextView) convertView.findViewById(R.id.tv_join);
				holder_finish.tv_win_username=(TextView) convertView.findViewById(R.id.tv_win_username);
				holder_finish.tv_win_join=(TextView) convertView.findViewById(R.id.tv_win_join);
				holder_finish.tv_win_num=(TextView) convertView.findViewById(R.id.tv_win_num);
				holder_finish.tv_open_time=(TextView) convertView.findViewById(R.id.tv_open_time);
				holder_finish.tv_look=(TextView) convertView.findViewById(R.id.tv_look);
				final Map<String, Object> map = data.get(position);
				// Builds the title from period and name, e.g. goods_qishu 12 and goods_name Cup
				// give (第12期)Cup.
				holder_finish.tv_num.setText("(第"+map.get("goods_qishu")+"期)"+map.get("goods_name").toString());
				// Concatenated without toString, so a missing goods_money prints null instead of
				// throwing.
				holder_finish.tv_money.setText("总需 : "+map.get("goods_money")+"人次");
				holder_finish.tv_join.setText(map.get("canyucishu").toString());
				holder_finish.tv_win_join.setText(map.get("win_canyucishu").toString());
				holder_finish.tv_win_num.setText(map.get("win_num").toString());
				String open_time = map.get("open_time").toString();
				// Keeps only the first 19 characters of open_time and drops the rest; text shorter
				// than 19 characters throws StringIndexOutOfBoundsException.
				String dates = open_time.substring(0, 19);
				holder_finish.tv_open_time.setText(dates);
				String win_username = map.get("win_username").toString();
				// An 11-character name is masked: its first 3 and last 4 characters are kept and
				// the middle 4 are replaced by ****, so abcdefghijk shows as abc****hijk. A name
				// of any other length is shown whole.
				if(win_username.length()==11){
					String phoneNumber1=win_username.substring(0,3);//取字符串前3
				    String phoneNumber2=win_username.substring(7,11);//取字符串后4
				    String phone=phoneNumber1+"****"+phoneNumber2+"";
				    holder_finish.tv_win_username.setText(phone);
				}else{
				    holder_finish.tv_win_username.setText(win_username);
				}
				if(map!=null){
					String url=map.get("simg").toString();
					if(url!=null){
						url="http://"+url.replace('\\', '/');
						GetImage getImage=new GetImage();
						getImage.getData(holder_finish.iv_goods, url);
					}
				}
				//查看号码
				holder_finish.tv_look.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent = new Intent(context,MyNumDetailsActivity.class);
						Bundle bundle=new Bundle();
						String canyunum = map.get("canyunum").toString();
						String goods_name = map.get("goods_name").toString();
						int goods_qishu = (Integer) map.get("goods_qishu");
						int canyurenci=(Integer) map.get("canyucishu");
						bundle.putString("canyunum", canyunum);
						bundle.putString("goods_name", goods_name);
						bundle.putInt("goods_qishu", goods_qishu);
						bundle.putInt("canyurenci", canyurenci);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
				convertView.setTag(holder_finish);
			}
			
			
		}
			
			
		return convertView;
	}
	/**
	 * Views of the progress layout, filled once when that row is inflated.
	 */
	class ViewHolder_on{
		public ImageView iv_goods;
		public TextView tv_need;
		public TextView tv_name;
		public TextView tv_leave;
		public TextView tv_join_times;
		public TextView tv_look;
		public ProgressBar my_progress;
		public Button btn_zuixin;
	}
	
	/**
	 * Views of the result layout, filled once when that row is inflated.
	 */
	class ViewHolder_finish{
		public ImageView iv_goods;
		public TextView tv_num;
		public TextView tv_money;
		public TextView tv_join;
		public TextView tv_win_username;
		public TextView tv_win_join;
		public TextView tv_open_time;
		public TextView tv_win_num;
		public ProgressBar my_progress;
		public Button btn_zuixin;
		public TextView tv_look;
	}
}
