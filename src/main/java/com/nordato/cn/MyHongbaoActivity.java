/*
 * Shows two coupon lists in a two-page ViewPager, switched by swiping or by tapping the two header
 * layouts. A half-screen-wide cursor image slides under the headers while pages scroll.
 * initTabLine sizes the cursor from the display width, and the page listener moves it by changing
 * its left margin. onPageSelected highlights the chosen header and records the page in
 * mCurrentPageIndex, which the scroll math reads. Page 0 is the weilingqu list and page 1 the
 * yilingqu list throughout.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.SharedPreferences;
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

import com.nordato.cn.fragment.Hb_weilingquFragment;
import com.nordato.cn.fragment.Hb_yilingquFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠卷
 * 
 */
public class MyHongbaoActivity extends FragmentActivity {
	// 返回
	private ImageView iv_back;
	// 定义一个动画条
	private ImageView cursor;
	// 定义图1
	private LinearLayout lay_weilingqu;
	// 定义图2
	private LinearLayout lay_yilingqu;
	// 定义文字1
	private TextView tv_weilingqu;
	// 定义文字2
	private TextView tv_yilingqu;
	// 滑竿移动位置
	private int mScreen1_2;
	// 当前页面下标
	private int mCurrentPageIndex = 0;

	private FragmentPagerAdapter mAdapter;
	// 用来存放Fragment的数据
	private List<Fragment> mDatas;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_hongbao);
		// 初始化
		InitView();
		// 设置滑动条
		initTabLine();
		// 读取sharedPreferences数据
		SharedPreferences sp = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		int user_id = sp.getInt("user_id", 0);

		// 返回
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * 设置滑动条格栅
	 */
	private void initTabLine() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// A 1080 px wide display gives 540, which is both the cursor's width and the distance
		// between the two header positions.
		mScreen1_2 = outMetrics.widthPixels / 2;
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = mScreen1_2;
		cursor.setLayoutParams(lp);
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mPager = (ViewPager) findViewById(R.id.vPager);
		tv_yilingqu = (TextView) findViewById(R.id.tv_yilingqu);
		tv_weilingqu = (TextView) findViewById(R.id.tv_weilingqu);
		lay_yilingqu = (LinearLayout) findViewById(R.id.lay_yilingqu);
		lay_weilingqu = (LinearLayout) findViewById(R.id.lay_weilingqu);
		// 传递状态
		lay_weilingqu.setOnClickListener(new MyOnClickListener(0));
		lay_yilingqu.setOnClickListener(new MyOnClickListener(1));

		mDatas = new ArrayList<Fragment>();

		Hb_yilingquFragment yiling = new Hb_yilingquFragment();
		Hb_weilingquFragment weiling = new Hb_weilingquFragment();

		// The order of insertion fixes the page indices: weiling is page 0 and yiling is page 1,
		// matching the header listeners and the cases in onPageSelected.
		mDatas.add(weiling);
		mDatas.add(yiling);

		// FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
		// that position yet; the prebuilt instances are then handed back.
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
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both headers are greyed first, so only the selected one ends up in the accent
				// color.
				resetTextView();
				switch (position) {
				case 0:
					tv_weilingqu.setTextColor(Color.parseColor("#DA3853"));

					break;
				case 1:
					tv_yilingqu.setTextColor(Color.parseColor("#DA3853"));

					break;
				}
				mCurrentPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				System.out.println(position + "," + positionOffset + ","
						+ positionOffsetPixels);
				// The cast requires the cursor's parent to be a LinearLayout.
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				// Dragging forward from page 0 with offset 0.5 and a 540 px half width gives a
				// leftMargin of 270.
				if (mCurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffset * mScreen1_2 + mCurrentPageIndex
							* mScreen1_2);
				} else if (mCurrentPageIndex == 1 && position == 0) {
					// Dragging back from page 1 reports position 0, with the offset falling from
					// 1. Offset 0.5 gives 540 + (0.5 − 1) × 540 = 270. Any other combination
					// leaves the margin unchanged.
					lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_2
							+ (positionOffset - 1) * mScreen1_2);
				}
				cursor.setLayoutParams(lp);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			private void resetTextView() {
				tv_yilingqu.setTextColor(Color.parseColor("#a8a8a8"));
				tv_weilingqu.setTextColor(Color.parseColor("#a8a8a8"));

			}

		});
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page this way also fires onPageSelected, so the headers update just as
			// they do after a swipe.
			mPager.setCurrentItem(index);

		}

	}
}
