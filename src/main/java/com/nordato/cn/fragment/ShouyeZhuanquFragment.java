/*
 * Shows one category's goods as four swipeable tabs in a ViewPager, with a sliding indicator a
 * quarter of the screen wide that follows the swipe and a highlighted title for the selected tab.
 * onCreateView builds the pager, its child fragments and the indicator before it wires the fourth
 * tab and the back button. getSortData fetches one page sorted by `condition` and writes the rows
 * into Zongxu3Fragment's static `data` list, then refreshes that fragment's static adapter. The
 * back button removes this screen from the activity and shows the home tab again.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.R;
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

/**
 * Holds the pager, its four tab fragments and the indicator geometry that the page-change listener
 * updates as the user swipes.
 */
public class ShouyeZhuanquFragment extends Fragment {
	private FragmentPagerAdapter mAdapter;
	/**
	 * Static, so other classes can switch tabs directly; it is replaced each time a view is
	 * created.
	 */
	public static ViewPager mPager;
	/**
	 * List position is the tab index: 0 Renqi3, 1 Zuixin3, 2 Jindu3, 3 Zongxu3, matching titles t1
	 * to t4.
	 */
	private List<Fragment> mDatas;
	private ImageView cursor;
	private int offset = 0;// /ＩｍａｇｅＶｉｅｗ偏移量
	/**
	 * Set once in initTableLine from the display width; every indicator position is a multiple or
	 * fraction of it.
	 */
	private int mScreen1_4 = 0; //四分之一屏的宽
	/**
	 * Updated only in onPageSelected; onPageScrolled reads it to tell which way the indicator is
	 * moving.
	 */
	private int mCurrentPageIndex = 0;
	private TextView t1, t2, t3, t4;
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Sort condition sent with the fourth tab's request. Clicks on that tab toggle it between 4
	 * and 5; Zongxu3Fragment pages with it too.
	 */
	int condition = 4;
	private ImageView iv_list;
	private ImageView iv_list1;
	private LinearLayout ll;
	private ImageView iv_back;
	private TextView tv_catename;
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shouye_zhuanqu_goods,
				null);
		// InitView must run before the t4 and iv_back listeners below are attached, because it is
		// what assigns t4 and iv_back.
		InitView(rootView);
		initTableLine(rootView);
		tv_catename = (TextView)rootView.findViewById(R.id.tv_catename);
		tv_catename.setText(TaobaoFragment.CateName);
		iv_list = (ImageView)rootView.findViewById(R.id.iv_list);
		iv_list1 = (ImageView)rootView.findViewById(R.id.iv_list1);
		ll = (LinearLayout)rootView.findViewById(R.id.ll);
		// A view keeps a single click listener, so this replaces the plain tab-switch listener
		// that InitView gave t4. Each click flips the sort order, swaps the two arrow icons and
		// reloads page `pageindex` for the current zone.
		t4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(3);
				if(condition == 4){
					condition = 5;
					iv_list.setVisibility(View.GONE);
					iv_list1.setVisibility(View.VISIBLE);
				}else if(condition == 5){
					condition = 4;
					iv_list.setVisibility(View.VISIBLE);
					iv_list1.setVisibility(View.GONE);
				}
				// Passes null for the list view, so no pull-to-refresh completion is signalled for
				// this reload.
				getSortData(pageindex, pagesize, TaobaoFragment.zq, null);
				Zongxu3Fragment.gv_zongxu_goods.setAdapter(Zongxu3Fragment.zongxuAdapter);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("kkkkkkkkkkkk");
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The fragment tagged "fragment2" is removed and the home tab it hid shown again.
				// The stored flag is then reset so other screens know it is gone.
				Fragment fragment2 = fm.findFragmentByTag("fragment2");
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment2);
				ft.show(fm.findFragmentByTag(getString(R.string.tabhost_taobao)));
				ft.commit();
				SharedPreferences sp = getActivity().getSharedPreferences("fragmentFlag", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("fragmentFlag",false);
				edit.commit();
			}
		});

		return rootView;
	}
	/**
	 * The request runs asynchronously. The callback clears Zongxu3Fragment.data and refills it,
	 * one map per item. Nothing is sent when the network check fails, and a null result leaves the
	 * old rows in place.
	 */
	public void getSortData(int pageindex, int pagesize, final int cateid, final PullToRefreshListView lv_zhuanqu){
		if(HttpUtil.getInstance().isNetWorkAccess(getActivity())){
			String params = null;
			try {
				// Only the numbers are URL-encoded. `condition` is appended as is, so the field's
				// value at call time is what gets sent, not a parameter.
				params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex),"UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize),"UTF-8")
						+ "&zq=" + URLEncoder.encode(Integer.toString(cateid),"UTF-8")
						+ "&condition=" + condition;

				RequestTask.getInstance().requestBase(HttpUrlConstant.URL + "/winn/findGoodsPageByRQ" + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// These page-level values come from the response and shadow the
							// method's parameters; they are copied into every row map.
							int total = jsonObject.getInt("total");
							int count = jsonObject.getInt("count");
							int pagesize = jsonObject.getInt("pagesize");
							int pageindex = jsonObject.getInt("pageindex");
							boolean next = jsonObject.getBoolean("next");//是否有下一页
							Zongxu3Fragment.data.clear();
							JSONArray list = jsonObject.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								int goods_qishu = list.getJSONObject(i).getInt("goods_qishu");
								int join_times = list.getJSONObject(i).getInt("join_times");
								String goods_name = list.getJSONObject(i).getJSONObject("goods").getString("goods_name");
								String goods_smimg = list.getJSONObject(i).getJSONObject("goods").getString("goods_smimg");

								String goods_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_img");

								String goods_introduce = list.getJSONObject(i).getJSONObject("goods").getString("goods_introduce");
								String goods_money = list.getJSONObject(i).getJSONObject("goods").getString("goods_money");
								String goods_share_img = list.getJSONObject(i).getJSONObject("goods").getString("goods_share_img");
								int goods_id = list.getJSONObject(i).getJSONObject("goods").getInt("goods_id");

								// Keeps the first of the comma-separated image names, e.g.
								// "a.jpg,b.jpg" gives "a.jpg".
								String simg = goods_smimg.split(",")[0];
								// goods_money must parse as an integer here. Remaining count, e.g.
								// goods_money "100" with join_times 30 gives leave 70.
								int leave = Integer.valueOf(goods_money) - join_times;
								map.put("total", total);
								map.put("count", count);
								map.put("pageindex", pageindex);
								map.put("pagesize", pagesize);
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
								map.put("goods_isone", list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
								Zongxu3Fragment.data.add(map);
							}
							// Only a caller that passes its pull-to-refresh list gets the refresh
							// spinner stopped.
							if(lv_zhuanqu != null){
								lv_zhuanqu.onRefreshComplete();
							}
							Zongxu3Fragment.zongxuAdapter.notifyDataSetChanged();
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
	 * Builds the four tab fragments and the child-fragment pager adapter, and routes each title
	 * tap to its page through MyOnClickListener.
	 */
	private void InitView(View rootView) {
		mPager = (ViewPager) rootView.findViewById(R.id.vPager);
		iv_back = (ImageView)rootView.findViewById(R.id.iv_back);
		t1 = (TextView) rootView.findViewById(R.id.text1);
		t2 = (TextView) rootView.findViewById(R.id.text2);
		t3 = (TextView) rootView.findViewById(R.id.text3);
		t4 = (TextView) rootView.findViewById(R.id.text4);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
		mDatas = new ArrayList<Fragment>();
		Renqi3Fragment rmFragment = new Renqi3Fragment();
		Zuixin3Fragment zxFragment = new Zuixin3Fragment();
		Jindu3Fragment jdFragment = new Jindu3Fragment();
		Zongxu3Fragment zongxuFragment = new Zongxu3Fragment();
		
		mDatas.add(rmFragment);
		mDatas.add(zxFragment);
		mDatas.add(jdFragment);
		mDatas.add(zongxuFragment);

		// Uses the child fragment manager because the tab fragments are nested inside this
		// fragment.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position,
									   float positionOffset, int positionOffsetPixels) {
				// 根据滑动进度移动下方的指示条
				System.out.println(position + "," + positionOffset + ","
						+ positionOffsetPixels);
				// Moves the indicator by changing its left margin. Only the six adjacent
				// transitions listed below change it; any other combination re-applies the
				// unchanged margin.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				if (mCurrentPageIndex == 0 && position == 0) {// 0->1移动
					// Moving right from page p: margin = offset*w + p*w. With w 270 (1080 px
					// wide), going 0 to 1 at offset 0.5 gives 135.
					lp.leftMargin = (int) (positionOffset
							* mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);

				} else if (mCurrentPageIndex == 1 && position == 0) {// 1->0
					// Moving left from page p, position is p-1 and offset falls from 1 toward 0:
					// margin = p*w + (offset-1)*w. With w 270, going 1 to 0 at offset 0.25 gives
					// 270 - 202.5, cast to 67.
					lp.leftMargin = (int) (mCurrentPageIndex
							* mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);

				} else if (mCurrentPageIndex == 1 && position == 1) { // 1->2
					lp.leftMargin = (int) (positionOffset
							* mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);
				} else if (mCurrentPageIndex == 2 && position == 1) {// 2->1
					lp.leftMargin = (int) (mCurrentPageIndex
							* mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);
				} else if (mCurrentPageIndex == 2 &&position == 2) { // 2->3
					lp.leftMargin = (int) (positionOffset
							* mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);

				} else if (mCurrentPageIndex == 3 && position == 2) { // 3->2
					lp.leftMargin = (int) (mCurrentPageIndex
							* mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);
				}
				cursor.setLayoutParams(lp);
			}

			// 这里表示，第几个被选中了，你可以自己定义事件了
			@Override
			public void onPageSelected(int position) {
				// Turns all titles black first so that only the selected one keeps the highlight
				// color.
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

					default:
						break;
				}
				// Recorded last so that the next onPageScrolled measures from the newly selected
				// page.
				mCurrentPageIndex = position;
			}
			private void resetTextView() {
				t1.setTextColor(Color.BLACK);
				t2.setTextColor(Color.BLACK);
				t3.setTextColor(Color.BLACK);
				t4.setTextColor(Color.BLACK);
			}
		});
	}
	private void initTableLine(View rootView) {
		cursor = (ImageView) rootView.findViewById(R.id.cursor);
		Display currDisplay = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		currDisplay.getMetrics(outMetrics);
		// Integer division. A 1080 px wide display gives 270, and the indicator's width is set to
		// match so it covers exactly one tab title.
		mScreen1_4 = outMetrics.widthPixels / 4;
		ViewGroup.LayoutParams lp = cursor
				.getLayoutParams();
		lp.width = mScreen1_4;
		cursor.setLayoutParams(lp);
	}
	// viewPager显示的fragment在底部菜单的点击事件
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	};
}
