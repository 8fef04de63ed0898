/*
 * Shows a two-page swipeable screen: a ViewPager holds two fragments, two tab layouts jump to
 * pages 0 and 1, and a cursor image half the screen wide slides under the tabs as the user swipes.
 * onCreate builds the views and the pager first, then sizes the cursor, then makes the back image
 * finish the activity. The page-change listener shares mCurrentPageIndex between its callbacks:
 * onPageSelected records the index and highlights that page's tab label, and onPageScrolled uses
 * the index to pick which formula sets the cursor's left margin.
 */
package com.nordato.cn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordato.cn.fragment.Tb_JinxingzhongFragment;
import com.nordato.cn.fragment.Tb_YijiexiaoFragment;

import java.util.ArrayList;
import java.util.List;

public class TbRecordActivity extends FragmentActivity {

	private LinearLayout lay_x2;
	private LinearLayout lay_x3;
	private ViewPager mPager;//页卡内容
	private TextView x1 ,x2;
	private ImageView iv_back;
	private ImageView cursor;//动画图片
	/**
	 * Half the display width in pixels, so each of the two tabs spans one cursor width; a
	 * 1080-pixel-wide screen gives 540.
	 */
	private int tabWidth;//横线宽度
	/**
	 * Set only in onPageSelected, so it starts at 0, which matches the pager's first page.
	 */
	private int mCurrentPageIndex;//当前页卡编号
	
	/**
	 * List order fixes page positions: index 0 is the Jinxingzhong fragment and index 1 the
	 * Yijiexiao fragment, matching the indices given to MyOnClickListener.
	 */
	private List<Fragment> mDatas ;
	private FragmentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tb_record);
		InitView();
		// Must run after InitView, whose scroll listener reads cursor and tabWidth, both set here.
		initTabLine();
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initTabLine() {
		cursor = (ImageView) findViewById(R.id.cursor);
       
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division drops the remainder, so a 1081-pixel width also gives 540.
        tabWidth = outMetrics.widthPixels / 2;
        ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        lp.width = tabWidth;
        cursor.setLayoutParams(lp);
	}

	private void InitView()
	{
		mPager = (ViewPager) findViewById(R.id.vPager);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// x1 is bound to tv_x2 and x2 to tv_x3; onPageSelected uses them as the labels of pages 0
		// and 1.
		x1 = (TextView) findViewById(R.id.tv_x2);
		x2 = (TextView) findViewById(R.id.tv_x3);
		lay_x2 = (LinearLayout) findViewById(R.id.lay_x2);
		lay_x2.setOnClickListener(new MyOnClickListener(0));
		lay_x3 = (LinearLayout) findViewById(R.id.lay_x3);
		lay_x3.setOnClickListener(new MyOnClickListener(1));
		
		mDatas = new ArrayList<Fragment>();
		Tb_JinxingzhongFragment tb_JinxingzhongFragment = new Tb_JinxingzhongFragment();
		Tb_YijiexiaoFragment tb_YijiexiaoFragment = new Tb_YijiexiaoFragment();
		mDatas.add(tb_JinxingzhongFragment);
		mDatas.add(tb_YijiexiaoFragment);
		
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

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
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Both labels go gray first so that only the newly selected label keeps the
				// highlight colour.
				resetTextView();
				switch (position) {
				case 0:
					x1.setTextColor(Color.parseColor("#DA3853"));;
					break;
				case 1:
					x2.setTextColor(Color.parseColor("#DA3853"));
					break;
				}
				mCurrentPageIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffestPx) {
				
	            System.out.println(position+","+positionOffest+","+positionOffestPx);
	            // The cast relies on the cursor's parent being a LinearLayout, because only
	            // LinearLayout.LayoutParams exposes the leftMargin changed below.
	            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
	            //0到1移动时的处理
	            if (mCurrentPageIndex==0&&position==0) { 
	            	// While swiping from page 0 toward 1, the cursor follows the offset: with
	            	// tabWidth 540 and offset 0.5, leftMargin is 270.
	            	lp.leftMargin = (int) (positionOffest*tabWidth + mCurrentPageIndex*tabWidth); 
	            } else if (mCurrentPageIndex==1&&position==0) { //1到0
	            	// Swiping back from page 1 reports position 0 with an offset falling from 1 to
	            	// 0, so offset - 1 runs from 0 to -1 and the margin slides from tabWidth down
	            	// to 0.
	            	lp.leftMargin = (int)((mCurrentPageIndex*tabWidth)+(positionOffest-1)*tabWidth);
	            }
	           
	            // Runs on every scroll callback, so when neither branch matches, the unchanged
	            // margin is simply applied again.
	            cursor.setLayoutParams(lp);
				
			}
			
			private void resetTextView() {
				x2.setTextColor(Color.parseColor("#a8a8a8"));
				x1.setTextColor(Color.parseColor("#a8a8a8"));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
		});
		
	}
	
	/**
	 * Each instance keeps one page index fixed at construction, and a click calls setCurrentItem
	 * with it, so the pager's change listener then updates the labels and the cursor.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			
		}
		
	}

	
	
}
