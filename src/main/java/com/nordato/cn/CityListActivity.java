/*
 * Shows a four-tab product list for one category, using a ViewPager over four pre-built fragments
 * and a cursor image that slides under the selected tab header. onCreate builds the pager and
 * headers, sizes the cursor to a quarter of the screen, then reads the category name and id from
 * the launching intent. The fourth header also switches a sort condition between 4 and 5 and calls
 * getSortData. getSortData requests goods from the server and refills the static data list and
 * adapter held by Zongxu2Fragment. onPageSelected records the current page so that onPageScrolled
 * can pick the right cursor formula.
 */
package com.nordato.cn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.fragment.Jindu2Fragment;
import com.nordato.cn.fragment.Renqi2Fragment;
import com.nordato.cn.fragment.Zongxu2Fragment;
import com.nordato.cn.fragment.Zuixin2Fragment;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class CityListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city_list);
		// InitView must run first because it assigns t1 to t4 and mPager, which the listener below
		// uses; initTableLine assigns cursor, which onPageScrolled moves.
		InitView();
		initTableLine();
		tv_catename=(TextView) findViewById(R.id.tv_catename);
		// The intent must carry extras with category_name and category_id; a missing category_id
		// reads as 0.
		Bundle b=getIntent().getExtras();
		category_name=b.getString("category_name");
		category_id=b.getInt("category_id");
		System.out.println("category_id----------"+category_id);
		tv_catename.setText(category_name);
		iv_list=(ImageView) findViewById(R.id.iv_list);
		iv_list1=(ImageView) findViewById(R.id.iv_list1);
		ll=(LinearLayout) findViewById(R.id.ll);
		// This listener replaces the MyOnClickListener(3) that InitView set on t4, so a tap on the
		// fourth header both selects page 3 and switches the sort.
		t4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CityListActivity.mPager.setCurrentItem(3);
				// condition flips between 4 and 5 on each tap, and exactly one of the two list
				// icons is shown to mark which; any other value leaves condition and both icons
				// unchanged.
				if (condition==4) {
					condition=5;
					iv_list.setVisibility(View.GONE);
					iv_list1.setVisibility(View.VISIBLE);
				}else if (condition==5) {
					condition=4;
					iv_list.setVisibility(View.VISIBLE);
					iv_list1.setVisibility(View.GONE);
				}
				// Page 3 holds the Zongxu2Fragment instance, so its static page index is reset.
				// The first page is requested with this activity's own pageindex (1) and pagesize
				// (10), and null means there is no pull-to-refresh view to complete.
				Zongxu2Fragment.pageindex = 1;
				getSortData(pageindex, pagesize,Zongxu2Fragment.CateId,null);
				// Rebinds the fragment's grid to its shared adapter; the rows themselves are
				// replaced in getSortData's callback.
				Zongxu2Fragment.gv_all_goods.setAdapter(Zongxu2Fragment.allGoodsAdapter);
			}
		});
	}
	
	/**
	 * 总排序接口
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getSortData(int pageIndex,int pageSize,int CateId,final PullToRefreshListView pl){
		// With no network access nothing is requested, and pl, if given, is never told the refresh
		// finished.
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			String url = "";
			try {
				// For page 1, size 10, category 7 and the default condition this builds
				// "?pageIndex=1&pageSize=10&cateId=7&condition=4"; condition is an int and is
				// appended without encoding.
				url = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageIndex), "UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pageSize), "UTF-8")
						+ "&cateId=" + URLEncoder.encode(Integer.toString(CateId), "UTF-8")
						+"&condition=" +condition;
				String url_str = HttpUrlConstant.URL + "/winn/findGoodsPageByRQ" + url;
				RequestTask.getInstance().requestBase(url_str, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						// A null result leaves the current rows untouched.
						if (result == null) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							int total = json.getInt("total");
							int count = json.getInt("count");
							int PageSize = json.getInt("pagesize");
							int pageindex = json.getInt("pageindex");
							boolean next = json.getBoolean("next");
							// The list is cleared only after the page-level fields parse, so a
							// response missing any of them keeps the old rows. A failure inside
							// the loop keeps the rows added so far and skips both the refresh
							// completion and the adapter notification.
							Zongxu2Fragment.dataRight.clear(); 
							JSONArray jsonArray = json.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String,Object>();
								int goods_qishu = jsonArray.getJSONObject(i).getInt("goods_qishu");
								int join_times = jsonArray.getJSONObject(i).getInt("join_times");
								String goods_name = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_name");
								String goods_smimg = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");
								String goods_img = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_img");
								String goods_introduce = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
								String goods_money = jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_money");
								String goods_share_img= jsonArray.getJSONObject(i).getJSONObject("goods").getString("goods_share_img");
								int goods_id= jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_id");
								// simg is the first entry of the comma-separated goods_smimg; for
								// example, "a.jpg,b.jpg" gives "a.jpg", and a value with no comma
								// is kept whole.
								String simg=goods_smimg.split(",")[0];
								// leave is the remaining count. goods_money must be an integer
								// string; for example, "100" with join_times 37 gives 63.
								int leave =Integer.valueOf(goods_money)-join_times;
								// Every row carries its own copy of the page-level fields
								// alongside its goods fields.
								map.put("total", total);
								map.put("count", count);
								map.put("pageindex", pageindex);
								map.put("pagesize", PageSize);
								map.put("next", next);
								map.put("goods_qishu", goods_qishu);
								map.put("join_times", join_times);
								map.put("goods_name", goods_name);
								map.put("goods_smimg", goods_smimg);
								map.put("simg", simg);
								map.put("goods_introduce", goods_introduce);
								map.put("goods_money", goods_money);
								map.put("goods_img", goods_img);
								map.put("goods_id", goods_id);
								map.put("leave", leave);
								map.put("goods_share_img", goods_share_img);
								map.put("goods_isone", jsonArray.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
								Zongxu2Fragment.dataRight.add(map);
							}
							// pl is null when the call comes from the fourth-header tap. Otherwise
							// the pull-to-refresh view is told loading finished, which happens
							// only after a full successful parse.
							if (pl!=null) {
								pl.onRefreshComplete();
							}
							Zongxu2Fragment.allGoodsAdapter.notifyDataSetChanged();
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
	
	/**
	 * Public and static, so it holds the id read by the most recently created instance.
	 */
	public static int category_id;
	private String category_name;
	private TextView tv_catename;
	/**
	 * Static so the onCreate listener can reach it as CityListActivity.mPager; it refers to the
	 * pager of the most recently created instance.
	 */
	public static ViewPager mPager;
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	
	private ImageView cursor;// 动画图片
	private TextView t1, t2, t3,t4;// 页卡头标
	private ImageView iv_back,iv_list,iv_list1;
	private int offset = 0;// 动画图片偏移量
	/**
	 * Changed only in onPageSelected; onPageScrolled compares it with the scroll position to
	 * choose the cursor formula.
	 */
	private int mCurrentPageIndex = 0;// 当前页卡编号
	/**
	 * Set in initTableLine to widthPixels / 4 with integer division; for example, 1080 and 1081
	 * both give 270.
	 */
	private int mScreen1_4;//屏幕的1/4
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Sent to the server as the condition parameter and switched between 4 and 5 by taps on the
	 * fourth header.
	 */
	public int condition = 4;
	private LinearLayout ll;
	
	/**
	 * 初始化头标
	 */
	private void InitView() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t4 = (TextView) findViewById(R.id.text4);

		// Each header index is the pager position of the fragment added below in the same order: 0
		// Renqi2, 1 Zuixin2, 2 Jindu2, 3 Zongxu2.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
		
		mDatas = new ArrayList<Fragment>();
		Renqi2Fragment renQi2Fragment  = new Renqi2Fragment();
		Zuixin2Fragment zuiXin2Fragment = new Zuixin2Fragment();
		Jindu2Fragment jinDu2Fragment = new Jindu2Fragment();
		Zongxu2Fragment zongXu2Fragment  = new Zongxu2Fragment();
		
		mDatas.add(renQi2Fragment);
		mDatas.add(zuiXin2Fragment);
		mDatas.add(jinDu2Fragment);
		mDatas.add(zongXu2Fragment);
		
		
		// The adapter hands back the same four instances built here instead of creating fragments
		// on demand, and its count is mDatas.size().
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			/**
			 * 页面选中事件
			 */
			@Override
			public void onPageSelected(int position) {
				// All four headers are reset to black before the selected one is coloured, so only
				// one is highlighted at a time.
				resetTextView();
				switch (position) {
				case 0:					
					t1.setTextColor(Color.parseColor("#DA3853"));
					break;
				case 1:					
					t2.setTextColor(Color.parseColor("#DA3853"));
					break;
				case 2:					
					t3.setTextColor(Color.parseColor("#DA3853"));
					break;
				case 3:					
					t4.setTextColor(Color.parseColor("#DA3853"));
					break;
				}				
				// Stored so that later onPageScrolled calls know which page a drag starts from.
				mCurrentPageIndex=position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				System.out.println(position+","+positionOffset+","+positionOffsetPixels);
				// position is the left page of the pair on screen, and positionOffset runs from 0
				// to 1 toward the next page. Dragging right from page p (position == p) moves the
				// cursor from p*w toward (p+1)*w. Dragging left (position == p-1) gives p*w +
				// (offset-1)*w; for example, p=1, w=270, offset 0.25 gives 270 - 202.5 = 67.5,
				// cast to 67. Pairs not listed, such as page 3 with position 3, keep the current
				// margin.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
				if(mCurrentPageIndex==0&&position==0){
					lp.leftMargin = (int) (positionOffset*mScreen1_4+mCurrentPageIndex*mScreen1_4);
				}else if(mCurrentPageIndex==1&&position==0){
					lp.leftMargin = (int)(mCurrentPageIndex*mScreen1_4+(positionOffset-1)*mScreen1_4);
				}else if(mCurrentPageIndex==1&&position==1){
					lp.leftMargin = (int) (positionOffset*mScreen1_4+mCurrentPageIndex*mScreen1_4);
				}else if(mCurrentPageIndex==2&&position==1){
					lp.leftMargin = (int)(mCurrentPageIndex*mScreen1_4+(positionOffset-1)*mScreen1_4);
				}else if(mCurrentPageIndex==2&&position==2){
					lp.leftMargin = (int) (positionOffset*mScreen1_4+mCurrentPageIndex*mScreen1_4);
				}else if(mCurrentPageIndex==3&&position==2){
					lp.leftMargin = (int)(mCurrentPageIndex*mScreen1_4+(positionOffset-1)*mScreen1_4);
				}
				cursor.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			private void resetTextView(){
				t1.setTextColor(Color.BLACK);
				t2.setTextColor(Color.BLACK);
				t3.setTextColor(Color.BLACK);
				t4.setTextColor(Color.BLACK);
			}
		});
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed at construction and passed straight to setCurrentItem.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 * 初始化动画
	 */
	private void initTableLine(){
		cursor = (ImageView) findViewById(R.id.cursor);
		Display currDisplay = this.getWindow().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率  
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		mScreen1_4 = dm.widthPixels/4 ;
		// The cursor width is set to the same quarter-screen step that onPageScrolled moves it by.
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = mScreen1_4;
		cursor.setLayoutParams(lp);
	}

}
