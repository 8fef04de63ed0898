/*
 * Hosts four fragment pages in a ViewPager under four text tabs, with a cursor image that slides
 * to the selected tab. onCreate must call initTableLine before InitImageView, because
 * initTableLine assigns cursor. InitView must also come first, because the offset math divides by
 * the fragment count. A tap on a tab or a swipe selects a page, and onPageSelected then animates
 * the cursor, recolors the tabs and records the new index. The category id, zhuanqu flag and name
 * come from the launching intent.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.fragment.JinduTenFragment;
import com.nordato.cn.fragment.RenqiTenFragment;
import com.nordato.cn.fragment.ZongxuTenFragment;
import com.nordato.cn.fragment.ZuixinTenFragment;

import java.util.ArrayList;
import java.util.List;

public class ZhuanquActivity extends FragmentActivity {

	private TextView t1, t2, t3, t4;
	private ImageView cursor;
	public static ViewPager mPager;
	/**
	 * Left margin that centers an image bmpW wide in a slot a quarter of the screen wide.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Must still hold the previous page while onPageSelected builds its animation, so it is
	 * updated last.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private List<Fragment> listViews;// Tab页面列表
	private int mScreen1_4;// 四分之一屏幕宽度
	private FragmentPagerAdapter mAdapter;
	private TextView tv_catename;//种类名称
	private ImageView iv_back;
	private String cateName;//分类名称
	/**
	 * Static, so a later launch without extras keeps the previous values; in that case cateName
	 * stays null and the title shows empty.
	 */
	public static 	int CateId;//分类ID
	public static 	int zhuanqu;//判断是否从专区分类跳转过来的，1表示是，0表示否
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuanqu);
		InitView();
		initTableLine();
		InitImageView();
		tv_catename=(TextView) findViewById(R.id.tv_catename);
		Bundle extras = getIntent().getExtras();// 从一级页面传递过来的数据
		if(extras!=null){
			CateId = extras.getInt("CateId");
		    zhuanqu=extras.getInt("zhuanqu");
			cateName=extras.getString("CateName");	
			System.out.println("----------CateId-----------"+CateId);
			System.out.println("----------CateName-----------"+cateName);
		}
		tv_catename.setText(cateName);
	}

	private void InitView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t4 = (TextView) findViewById(R.id.text4);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));

		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<Fragment>();
		RenqiTenFragment ft1 = new RenqiTenFragment();// 人气商品
		ZuixinTenFragment ft2 = new ZuixinTenFragment();// 最新商品
		JinduTenFragment ft3 = new JinduTenFragment();
		ZongxuTenFragment ft4 = new ZongxuTenFragment();

		
		// 添加4个Fragment片段
		listViews.add(ft1);
		listViews.add(ft2);
		listViews.add(ft3);
		listViews.add(ft4);
		// ViewPager适配器
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// The four fragments are created once in InitView, and getItem returns those same
				// instances.
				return listViews.size();
			}

			@Override
			public Fragment getItem(int position) {
				return listViews.get(position);
			}
		};
		// ViewPager的OnPageChangeListener监听
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				System.out.println(position + "," + positionOffset + "," + positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Width of one tab step: a 1080 px screen with bmpW 72 gives offset (270-72)/2=99,
				// so one=2*99+72=270, a quarter of the screen; moving from page 0 to page 2 slides
				// the cursor from 0 to 540.
				int one = offset * 2 + bmpW;
				resetTextView();
				Animation animation = new TranslateAnimation(currIndex * one,
						position * one, 0, 0);
				// Keeps the cursor at its end position instead of snapping back.
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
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
				currIndex = position;
			}
		});
	}

	private void resetTextView() {
		t1.setTextColor(Color.BLACK);
		t2.setTextColor(Color.BLACK);
		t3.setTextColor(Color.BLACK);
		t4.setTextColor(Color.BLACK);

	}

	/**
	 * 初始化动画所需要移动的尺寸
	 */
	private void initTableLine() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		// Sizes the cursor to one of the four tabs; for example, 1080 px becomes 270.
		mScreen1_4 = dm.widthPixels / 4;// 1_4屏幕宽
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = mScreen1_4;
		cursor.setLayoutParams(lp);
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		// Pixel width of the decoded launcher icon, used only in the offset math.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The result is negative when the icon is wider than a quarter of the screen.
		offset = (screenW / listViews.size() - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Each tab gets a fixed index; when the page changes, setCurrentItem triggers
		 * onPageSelected, which does the highlighting and the animation.
		 */
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			mPager.setCurrentItem(index);

		}
	};

}
