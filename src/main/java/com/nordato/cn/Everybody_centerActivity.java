/*
 * Shows another user's profile page: onCreate reads the user id, nickname and photo path from the
 * launching Intent's extras, fills the header, and builds a three-page ViewPager of fragments with
 * a sliding cursor under the tab titles. initView must run before the extras are read, because it
 * binds the TextViews being filled, and before InitImageView, which divides by listViews.size().
 * initTabLine sizes the cursor to a third of the screen width and InitImageView sets its starting
 * offset. The page listener then moves the cursor one step per page with a TranslateAnimation and
 * recolours the titles, and tapping a title or swiping both end in onPageSelected.
 */
package com.nordato.cn;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.fragment.EveryBody_sharesdFragment;
import com.nordato.cn.fragment.EveryBody_tbrecordFragment;
import com.nordato.cn.fragment.EveryBody_zjrecordFragment;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class Everybody_centerActivity extends FragmentActivity {
	private TextView tv_username;
	private TextView tv_userid;
	private ImageView iv_back;
	private RoundImageView iv_head;
	private ImageView iv_headmoren;
	/**
	 * Static, so it lives on past this instance; each onCreate replaces it with this layout's
	 * pager.
	 */
	public static ViewPager mPager;// 页卡内容
	private FragmentPagerAdapter mAdapter;
	/**
	 * Static and overwritten by each onCreate from the "everybody_userid" extra.
	 */
	public static int everybody_userid;
	private List<Fragment> listViews;// Tab页面列表
	private ImageView cursor;// 动画图片
	private TextView t1, t2, t3;// 页卡头标
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor currently sits on, used as the start point of the next TranslateAnimation.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int mScreen1_3;// 1/3屏幕宽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_everybody_center);
		initView();
		Bundle bundle = getIntent().getExtras();
		everybody_userid = bundle.getInt("everybody_userid");
		String everybody_usernickname = bundle.getString("everybody_usernickname");
		String everybody_userphoto = bundle.getString("everybody_userphoto");
		System.out.println("everybody_userphoto---------+++++>"+ everybody_userphoto);
		// An 11-character nickname is masked, keeping the first 3 and last 4 characters, e.g.
		// "abcdefghijk" becomes "abc****hijk"; any other length is shown as is, and a null
		// nickname extra throws here.
		if (everybody_usernickname.length() == 11) {
			String name1 = everybody_usernickname.substring(0, 3);
			String name2 = everybody_usernickname.substring(7, 11);
			String name = name1 + "****" + name2;
			tv_username.setText(name);
		} else {
			tv_username.setText(everybody_usernickname);
		}
		
		tv_userid.setText("ID: " + everybody_userid);
		if (everybody_userphoto.equals("null") || everybody_userphoto.equals("")) {
			iv_headmoren.setVisibility(View.VISIBLE);
			iv_head.setVisibility(View.GONE);
			iv_headmoren.setBackgroundResource(R.drawable.morenhead);
		} else {
			iv_headmoren.setVisibility(View.GONE);
			iv_head.setVisibility(View.VISIBLE);
			String img1 = everybody_userphoto.replace('\\', '/');
			String imageUrl = "http://" + img1;
			GetImage getImage=new GetImage();
			getImage.getData(iv_head, imageUrl);
		}
		// Must follow initView, and must come before InitImageView: initTabLine fetches cursor,
		// which InitImageView then positions.
		initTabLine();
		InitImageView();
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/*
	 * 初始化指示线宽度
	 */
	private void initTabLine() {

		cursor = (ImageView) findViewById(R.id.cursor);
		// 获取窗口管理器
		WindowManager wm = Everybody_centerActivity.this.getWindow()
				.getWindowManager();
		// 获取默认显示对象
		Display display = wm.getDefaultDisplay();
		// 声明DisplayMetrics对象
		DisplayMetrics outMetrics = new DisplayMetrics();
		// 赋值
		display.getMetrics(outMetrics);
		// 1/3屏幕宽
		mScreen1_3 = outMetrics.widthPixels / 3;
		// 获取当前动画图片的布局参数
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		// 使设置好的宽度赋值给当前图片
		lp.width = mScreen1_3;
		// 重新赋值给图片显示器
		cursor.setLayoutParams(lp);
	}
	private void initView() {
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_headmoren = (ImageView) findViewById(R.id.iv_headmoren);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		
		
		
		mPager = (ViewPager) findViewById(R.id.vPager);
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		
		listViews = new ArrayList<Fragment>();
		EveryBody_tbrecordFragment f1 = new EveryBody_tbrecordFragment();
		EveryBody_zjrecordFragment f2 = new EveryBody_zjrecordFragment();
		EveryBody_sharesdFragment f3 = new EveryBody_sharesdFragment();
		listViews.add(f1);
		listViews.add(f2);
		listViews.add(f3);
		// Pages are the three fragments built above, in order, so page indexes 0..2 match titles
		// t1..t3.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public Fragment getItem(int position) {
				return listViews.get(position);
			}
		};

		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);// 设置显示页为第一页
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// one is the distance between tab positions: with a 1080 px screen and bmpW 72,
				// offset is (360-72)/2 = 144 and one = 144*2+72 = 360, so moving from page 0 to
				// page 2 animates from 0 to 720.
				int one = offset * 2 + bmpW;// 图片宽度
				int two = one * 2;// 页卡1 -> 页卡3 偏移量

				resetTextView();
				// 位移动画：从当前页卡位置移到选中页卡位置
				Animation animation = new TranslateAnimation(
						one * currIndex, one * position, 0, 0);
				animation.setFillAfter(true);// 动画终止时停在最后一帧，不然会回到没有执行前的状态
				animation.setDuration(300);// 动画持续时间0.3秒
				cursor.startAnimation(animation);// 是用ImageView来显示动画的
				// All three titles are reset to grey first, so only the selected title keeps the
				// highlight colour.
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
				}

				// Stored after the animation is built, so the next selection starts from this
				// page.
				currIndex = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				System.out.println(position + "," + positionOffset + "," + positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			private void resetTextView() {
				t1.setTextColor(Color.parseColor("#777777"));
				t2.setTextColor(Color.parseColor("#777777"));
				t3.setTextColor(Color.parseColor("#777777"));

			}

		});
	}

	private void InitImageView() {

		// The width comes from the launcher icon bitmap, not from the cursor image; it feeds both
		// offset and the per-page step in onPageSelected.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres a bmpW-wide image within one tab, e.g. (1080/3 - 72)/2 = 144.
		offset = (screenW / listViews.size() - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	/**
	 * Each title carries a fixed page index; the click only moves the pager, and the highlight and
	 * cursor follow through onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener {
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
