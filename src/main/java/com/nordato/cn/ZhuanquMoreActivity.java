/*
 * Shows one category's goods in a pull-to-refresh grid, fetched one page at a time through
 * ZhuanquMoreMgr, and opens a goods detail screen when an item is tapped. onCreate reads the
 * category from the launching intent, builds one list and one adapter, and gives both to the
 * manager before asking it for page 1. Each pull requests the next page until the page count
 * derived from ZhuanquMoreMgr.count is reached. A tap reads the tapped row from the shared list,
 * saves purchase keys to preferences, computes a progress percent and passes everything on in a
 * Bundle.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nordato.cn.adapter.ZhuanquMoreAdapter;
import com.nordato.cn.manager.ZhuanquMoreMgr;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专区更多商品
 */
public class ZhuanquMoreActivity extends Activity {

	

	/**
	 * Static, so every instance of this activity shares one grid reference; initView must assign
	 * it before onCreate sets the adapter and listeners on it.
	 */
	public static PullToRefreshGridView gv_zhuanqu_goods;

	private TextView tv_catename;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private ZhuanquMoreAdapter zhuanquMoreAdapter;
	/**
	 * Static values taken from the intent; when the intent carries no extras they keep whatever an
	 * earlier instance stored.
	 */
	public static int CateId;
	public static int zhuanqu;
	/**
	 * Pages are numbered from 1, and each request asks for 8 items.
	 */
	private int pageindex=1;
	private int pagesize=8;
	private String cateName;
	private ZhuanquMoreMgr zhuanquMoreMgr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuanqu_more);
	       // Must run before any use of gv_zhuanqu_goods below, or those calls would hit an
	       // unassigned grid.
	       initView();
			 /* 取得传来的数据*/     
	        tv_catename = (TextView) findViewById(R.id.tv_catename);
	    	Bundle bundle = getIntent().getExtras();
	        // With no extras, cateName stays null and the request uses the previous static CateId.
	        if(bundle!=null){
	        	
	        	CateId = bundle.getInt("CateId");
	        	zhuanqu = bundle.getInt("zhuanqu");
	        	cateName = bundle.getString("CateName");
	           System.out.println("----------CateId-----------"+CateId);
	           System.out.println("----------CateName-----------"+cateName);
	        }
	       tv_catename.setText(cateName);
	       zhuanquMoreAdapter = new ZhuanquMoreAdapter(data, this);
			// The manager gets the same data list and adapter that the grid and the click handler
			// use.
			zhuanquMoreMgr = new ZhuanquMoreMgr(ZhuanquMoreActivity.this, zhuanquMoreAdapter, data);
			zhuanquMoreMgr.getZhuanquGoodsData(pageindex,pagesize,CateId);
	        gv_zhuanqu_goods.setAdapter(zhuanquMoreAdapter);	        
			gv_zhuanqu_goods.setOnRefreshListener(new OnRefreshListener<GridView>() {
				//下拉刷新
				@Override
				public void onRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Only delays a redraw by two seconds; the next page is requested just below,
					// on the UI thread.
					new GetDataTask().execute();
				    int pages;
				    int count = ZhuanquMoreMgr.count;
				    
			        // Ceiling division: count 17 with pagesize 8 gives 17 % 8 = 1, so pages = 17 /
			        // 8 + 1 = 3.
			        if(count%pagesize==0){
			        	pages =   count/pagesize;
			        }else{
			        	pages =   count/pagesize+1;
			        }
			        System.out.println("pages"+pages);
			        System.out.println("count"+count);
			        System.out.println("pagesize"+pagesize);
			        // Moves on only while pages remain; with 3 pages, pulls load pages 2 and 3,
			        // and any later pull just shows the toast.
			        if(pageindex<pages){
			        	pageindex=pageindex+1;
				        zhuanquMoreMgr.getZhuanquGoodsData(pageindex,pagesize,CateId);
			        }else{
			        	 Toast.makeText(ZhuanquMoreActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
			        }
			        gv_zhuanqu_goods.onRefreshComplete();
				}
			});
			gv_zhuanqu_goods.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// These casts assume the row stores Integer values for these keys; any other
					// type throws ClassCastException.
					int goodsqishu = (Integer) data.get(position).get("goods_qishu");
					String goodsname =data.get(position).get("goods_name")
							.toString();
					String goodsmoney =data.get(position).get("goods_money")
							.toString();
					String  goods_img =data.get(position).get("goods_img")
							.toString();					
					String  goods_smimg =data.get(position).get("goods_smimg")
							.toString();
					String  simg =data.get(position).get("simg")
							.toString();
					String goods_introduce  = data.get(position).get("goods_introduce").toString();
					int  join_times = (Integer) data.get(position).get("join_times");
					int leave =(Integer) data.get(position).get("leave");
					int goods_id =(Integer) data.get(position).get("goods_id");
					// commit writes synchronously, so the saved keys are on disk before the detail
					// screen starts.
					SharedPreferences sp = getSharedPreferences("buy",Activity.MODE_PRIVATE );
					SharedPreferences.Editor edit=sp.edit();
					//保存数据
					edit.putInt("good_id", goods_id);
					edit.putInt("good_qishu", goodsqishu);
					edit.putBoolean("buyFlag", true);
					edit.commit();
					// goods_money must parse as an integer; a value of 0 makes the float division
					// give Infinity or NaN.
					int alls = Integer.parseInt(goodsmoney);
		            //计算百分比
		             float num=(float)join_times/alls;
		             // The US locale keeps '.' as the decimal separator so that Double.valueOf can
		             // parse the result; e.g. 37/120 = 0.3083 is formatted as "0.31", and 0.31 *
		             // 100 rounds to 31.
		             DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数
		             Double s = Double.valueOf(df.format(num));
		        	 int percent =(int) Math.round(s * 100);
					Bundle bundle = new Bundle();

					bundle.putInt("goods_qishu", goodsqishu);
					bundle.putString("goods_name", goodsname);
					bundle.putString("goods_money", goodsmoney);
					bundle.putString("goods_img", goods_img);	
					bundle.putString("goods_smimg", goods_smimg);	
					bundle.putString("simg", simg);	
					bundle.putString("goods_introduce", goods_introduce);
					bundle.putInt("join_times", join_times);
					bundle.putInt("leave", leave);
					bundle.putInt("goods_id", goods_id);
					bundle.putInt("percent", percent);

					
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(ZhuanquMoreActivity.this,GoodsDetailActivity.class);
					startActivity(intent);
				}
			});
			
	}

	private void initView() {
		gv_zhuanqu_goods = (PullToRefreshGridView) findViewById(R.id.gv_zhuanqu_goods);
	}

	/**
	 * Sleeps two seconds off the UI thread and ignores interruption; onPostExecute then refreshes
	 * the adapter and closes the refresh indicator on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			zhuanquMoreAdapter.notifyDataSetChanged();
			gv_zhuanqu_goods.onRefreshComplete();
		}
	}

	
}
