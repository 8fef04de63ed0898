/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and keeps a badge on the cart view showing
 * how many rows GoodsDao returns. The fields are static so other screens can call setCount, set
 * jump, or reach mTabHost and badgeView. They are filled in onCreate, so setCount works only after
 * this activity has been created. A "fragmentFlag" preference tells the tab listener to drop a
 * fragment tagged "fragment2" and reveal the first tab's fragment. Back is intercepted for a
 * press-twice-to-exit flow timed by a Handler.
 */
package com.nordato.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.AllGoodsFragment;
import com.nordato.cn.fragment.CartFragment;
import com.nordato.cn.fragment.MineFragment;
import com.nordato.cn.fragment.TaobaoFragment;
import com.nordato.cn.fragment.XiaoxiFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {

	/**
	 * 为1时在onResume中切换到第一个标签
	 */
	public static int jump = 0;

	/**
	 * 初始化数据库信息
	 */
	private static List<Goods> goods = new ArrayList<Goods>();
	/**
	 * Created in onCreate with the shared goods list; setCount and onResume both dereference it.
	 */
	private static GoodsDao goodsDao;
	public static BadgeView badgeView;
	public static FragmentTabHost mTabHost;

	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;

	public static TextView cart;

	/**
	 * 界面文字
	 */
	private int[] tabHostTextArray = new int[] { R.string.tabhost_taobao,// 0
			R.string.tabhost_faxian,// 1
			R.string.tabhost_xiaoxi,// 2
			R.string.tabhost_zhuanchang,// 3
			R.string.tabhost_mine };// 4

	/**
	 * 界面图标
	 */
	private int[] tabHostIconArray = new int[] { R.drawable.tab_home_taobao,
			R.drawable.tab_home_faxian, R.drawable.tab_home_xiaoxi,
			R.drawable.tab_home_zhuanchang, R.drawable.tab_home_mine };

	/**
	 * 界面文件
	 */
	private Class[] fragments = new Class[] { TaobaoFragment.class,// 0
			AllGoodsFragment.class,// 1
			XiaoxiFragment.class,// 2
			CartFragment.class,// 3
			MineFragment.class };// 4

	@SuppressLint("NewApi")
	public static void setCount() {
		// The list is cleared, then replaced by whatever selectObject returns, so the badge shows
		// that result's size: three cart rows show 3.
		goods.clear();
		goods = goodsDao.selectObject();
		// Rebinding each time keeps the badge attached to the cart TextView.
		badgeView.setTargetView(cart);
		badgeView.setBadgeCount(goods.size());
		System.out.println("------设置数字提示-----");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 加载布局填充器
		inflater = LayoutInflater.from(this);
		// 通过findViewById获取控件id
		cart = (TextView) findViewById(R.id.cart);

		// 读取购物车表中数据，通过提示框显示购物车内商品数量
		this.goodsDao = new GoodsDao(MainActivity.this, goods);
		badgeView = new BadgeView(MainActivity.this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		// 绑定FragmentTabHost
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// The three arrays are matched by index, so a new tab needs an entry in each; a tab's tag
		// is its label string.
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(
					getResources().getString(tabHostTextArray[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragments[i], null);
		}

		/**
		 * 切换标签时按标记移除fragment2，并显示它遮住的首页
		 */
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// The flag is read and reset to false at once, so one set flag causes one removal,
				// on the next tab change only.
				SharedPreferences sp = getSharedPreferences("fragmentFlag",
						Activity.MODE_PRIVATE);
				boolean fragmentFlag = sp.getBoolean("fragmentFlag", false);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("fragmentFlag", false);
				edit.commit();

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				if (fragmentFlag) {
					System.out.println("-----------------------移除fragment操作");
					Fragment fragment = fm.findFragmentByTag("fragment2");
					ft.remove(fragment);
					// FragmentTabHost tags each tab's fragment with the tab's tag, so the label of
					// tab 0 finds the first tab's fragment.
					ft.show(fm.findFragmentByTag(getString(tabHostTextArray[0])));
					ft.commit();
				}

			}

		});

	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	public View getTabItemView(int index) {
		// 获取item_tab_nav布局文件
		View view = inflater.inflate(R.layout.item_tab_nav, null);
		// 获取界面item_tab_nav上的图标以及文本
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_nav_img);
		TextView textView = (TextView) view.findViewById(R.id.tab_nav_text);
		// 给item_tab_nav的控件设置图标和文本
		imageView.setImageResource(tabHostIconArray[index]);
		// index must lie within 0-4, the range of both arrays.
		textView.setText(getResources().getString(tabHostTextArray[index]));
		// 返回该界面
		return view;
	}

	/**
	 * 每次进入Activity时按需切换到第一个标签，并刷新购物车数量
	 */
	protected void onResume() {
		super.onResume();
		// 需要时切回第一个标签
		if (jump == 1) {
			// onStop resets jump to 0, so a request to jump holds only until this activity next
			// stops.
			mTabHost.setCurrentTab(0);
		}

		// 初始化提示框
		badgeView.setTargetView(cart);
		// This is the same recount as setCount, so the badge reflects cart changes made on other
		// screens.
		goods.clear();
		goods = goodsDao.selectObject();
		badgeView.setBadgeCount(goods.size());
	}

	/**
	 * 退出程序
	 */
	boolean isExit;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 2000 ms after the first back press and closes the window in which a second
			// press exits.
			isExit = false;// 取消退出
		}
	};

	/**
	 * 监听返回按钮实现双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For back, super is skipped and false is returned, so the default finish does not
			// run; other keys get default handling.
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;// isExit：默认为false，表示不执行退出操作
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms count the second as a
			// first press again.
			mHandler.sendEmptyMessageDelayed(0, 2000);// 2秒后执行
		} else {
			// 返回系统桌面
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Brings the home screen forward before System.exit ends the process.
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	/**
	 * 重置跳转标志
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// jump is static, so this resets it for every class that reads it.
		MainActivity.this.jump = 0;
	}
}
