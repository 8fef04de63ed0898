/*
 * Shows a pull-to-refresh grid of recommended goods from one list of maps, which the adapter
 * displays and the manager fills. onCreate builds the adapter, hands the same list to the manager
 * and asks it for page 1. Each pull moves the page counter forward and requests the next page
 * until the manager's static count says every page has been requested. Tapping a cell saves the
 * goods id and qishu to the "buy" preferences and opens GoodsDetailActivity with that row's fields
 * plus a computed progress percent.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.TuijianMoreAdapter;
import com.nordato.cn.manager.TuijianMoreMgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TuijianMoreActivity extends Activity {
	private TuijianMoreMgr tuijianMoreMgr;// 近期新品数据管理类
	/**
	 * Passed to both the adapter and the manager in onCreate, so replacing this field would leave
	 * them holding the old list.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();// 集合来存放数据
	public  static  PullToRefreshGridView gv_more_goods;// 刷新控件
	private TuijianMoreAdapter tuijianMoreAdapter;// 近期新品适配器
	public static    LinearLayout lay_empty;// 空布局
	/**
	 * 1-based number of the last page requested; it starts at 1 because onCreate fetches page 1.
	 */
	private int pageindex=1;
	private int pagesize=10;// 每页展示商品条数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jinqi_more);
		initView();
		tuijianMoreAdapter=new TuijianMoreAdapter(data, TuijianMoreActivity.this);
		tuijianMoreMgr= new TuijianMoreMgr(TuijianMoreActivity.this,tuijianMoreAdapter,data);
		tuijianMoreMgr.getXinpinTuijianGoodsData(pageindex, pagesize);
		gv_more_goods.setAdapter(tuijianMoreAdapter);
		 // Set a listener to be invoked when the list should be refreshed.
	    gv_more_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Starts a two-second delay task; when it ends, it redraws the grid from the
                // current list and closes the refresh indicator again.
                new GetDataTask().execute();
                // Ceiling division: a count of 25 with pagesize 10 gives 25%10=5, so 2+1=3 pages;
                // a count of 30 gives exactly 3; a count of 0 gives 0 pages, so the toast shows.
                int totals= TuijianMoreMgr.count;
                int total=0;
                if(totals%pagesize==0){
                	total=totals/pagesize;
                }else{
                	total=totals/pagesize+1;
                }
                // With 3 pages and pageindex 2, the index becomes 3 and page 3 is requested; on
                // the next pull 3<3 is false.
                if(pageindex<total){//如果当前页小于总页数，继续加载
                	pageindex++;
                	tuijianMoreMgr.getXinpinTuijianGoodsData(pageindex, pagesize);
                }else{
                	Toast.makeText(TuijianMoreActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Closes the indicator at once; GetDataTask calls this again after its delay.
                gv_more_goods.onRefreshComplete();
			}
	    });
	    gv_more_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    		// A missing key yields null, and unboxing it throws NullPointerException here.
	    		int goodsqishu=(Integer) data.get(position).get("goods_qishu");//商品访问期数
	    		String goodsname=data.get(position).get("goods_name").toString();// 商品名称
	    		String goodsmoney=data.get(position).get("goods_money").toString();// 商品总需人次
	    		String goods_img=data.get(position).get("goods_img").toString();// 商品大图
	    		String goods_smimg=data.get(position).get("goods_smimg").toString();// 商品小图
	    		String simg=data.get(position).get("simg").toString(); // 上期揭晓用户的头像
	    		String goods_introduce=data.get(position).get("goods_introduce").toString(); // 商品介绍
	    		int join_times= (Integer) data.get(position).get("join_times");// 参与人次
	    		int leave= (Integer) data.get(position).get("leave");// 剩余人数
	    		int goods_id= (Integer) data.get(position).get("goods_id");// 商品ID
                // commit writes synchronously, so the id, qishu and flag are stored before the
                // detail screen starts.
                SharedPreferences pre=TuijianMoreActivity.this.getSharedPreferences("buy", MODE_PRIVATE);
                SharedPreferences.Editor ed=pre.edit();
                ed.putInt("good_id", goods_id);
                ed.putInt("good_qishu", goodsqishu);
                ed.putBoolean("buyFlag", true);
                ed.commit();
				int alls=Integer.parseInt(goodsmoney);
				// Float division, then rounding to two decimals: 1 of 3 gives 0.3333, formatted as
				// "0.33", so percent is 33; 50 of 200 gives "0.25" and 25.
				float ratio=(float)join_times/alls;
				// US symbols keep the decimal separator a dot, so Double.valueOf can parse the
				// text in any device locale.
				DecimalFormat d=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				double s=Double.valueOf(d.format(ratio));
				int percent=(int) Math.round(s * 100);
	    		 	Bundle bundle =new Bundle();
	    		 	bundle.putInt("goods_qishu", goodsqishu);//商品访问期数
		            bundle.putString("goods_name", goodsname);// 商品名字
		            bundle.putString("goods_money", goodsmoney);// 商品总需人次
		            bundle.putString("goods_img", goods_img);//商品大图地址
		            bundle.putString("goods_smimg", goods_smimg);//商品小图地址
		            bundle.putString("simg", simg);//最新揭晓用户的头像地址
		            bundle.putString("goods_introduce", goods_introduce);//商品介绍
		            bundle.putInt("join_times", join_times);//参与人次
		            bundle.putInt("leave", leave);//剩余人数
		            bundle.putInt("goods_id", goods_id);//商品ID
		            bundle.putInt("percent", percent);//进度百分比
		            bundle.putInt("goods_isone", (Integer) data.get(position).get("goods_isone"));
		            Intent intent=new Intent(TuijianMoreActivity.this,GoodsDetailActivity.class);
			        intent.putExtras(bundle);
			        startActivity(intent);
			}
	    });
	}
	/**
	 *  初始化控件
	 */
	private void initView() {
		gv_more_goods=(PullToRefreshGridView) findViewById(R.id.gv_more_goods);
		lay_empty=(LinearLayout) findViewById(R.id.lay_emptys);

	}
	
	 /**
	  * Loads no data itself; it waits two seconds off the UI thread, then on the UI thread
	  * notifies the adapter and ends the refresh.
	  */
	 private class GetDataTask extends AsyncTask<Void, Void, Void> {
		 @Override
		 protected Void doInBackground(Void... params) {
			 // Simulates a background job.
			 try {
				 Thread.sleep(2000);
			 } catch (InterruptedException e) {
			 }
			 return null;
		 }
		 @Override
		 protected void onPostExecute(Void result) {
			 tuijianMoreAdapter.notifyDataSetChanged();// 更新数据
			 gv_more_goods.onRefreshComplete();// 加载完毕
		 }
	 }
}
