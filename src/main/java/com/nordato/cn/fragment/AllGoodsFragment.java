/*
 * Shows four sort pages in a ViewPager under a row of four tabs with a sliding underline. Tapping
 * a tab moves the pager. Selecting a page recolours the tab text and records the index, which
 * onPageScrolled uses to slide the underline during a swipe. The fourth tab also flips a 4/5 sort
 * code, swaps two arrow images and calls getSortData. That method fetches a goods page, rebuilds
 * Zongxu1Fragment's static dataRight list from it and notifies Zongxu1Fragment's static adapter,
 * so the two classes share state through public static fields. InitView must run before the fourth
 * tab's listener is set, because that listener replaces the one InitView attached.
 */
package com.nordato.cn.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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

public class AllGoodsFragment extends Fragment {

	private ImageView iv_list;
	private ImageView iv_list1;
	private LinearLayout ll;
	private TextView t1, t2, t3, t4;
	// ViewPager
	public static ViewPager mPager;
	// fragment集合
	private List<Fragment> mDatas;
	// 适配器
	private FragmentPagerAdapter mAdapter;
	// 下划线
	private ImageView cursor;
	// 复位下划线的x轴位置
	private int offset = 0;
	// 每页对应的currentItem
	private int mCurrentPageIndex = 0;
	// 每个头条的宽度
	private int mScreen1_4;
	/**
	 * pageindex and pagesize are never changed in this class, so the fourth-tab reload always asks
	 * for page 1 with 10 rows.
	 */
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Sort code sent to the server. The tab-4 click flips it only between 4 and 5. Any other value
	 * would stop the toggle and be sent as is. Zongxu1Fragment's category and page loads send it
	 * too.
	 */
	int condition = 4;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// InitView must come before the t4 listener below, since it creates t4; initTableLine must
		// run before any page scroll, because onPageScrolled reads cursor and mScreen1_4.
		View view = inflater.inflate(R.layout.fragment_all_goods, null);
		InitView(view);
		// 线行
		initTableLine(view);
		iv_list = (ImageView) view.findViewById(R.id.iv_list);
		iv_list1 = (ImageView) view.findViewById(R.id.iv_list1);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		// 切换排序条件 4/5 并重新加载
		t4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(3);
				// Only 4 and 5 toggle; any other value skips both branches, keeps the arrow images
				// as they are and is sent unchanged.
				if (condition == 4) {
					condition = 5;
					iv_list.setVisibility(View.GONE);
					iv_list1.setVisibility(View.VISIBLE);
				} else if (condition == 5) {
					condition = 4;
					iv_list.setVisibility(View.VISIBLE);
					iv_list1.setVisibility(View.GONE);
				}

				// Resets Zongxu1Fragment's own page counter so its later page loads start again
				// from 1. The request here uses this class's pageindex field, which is 1.
				Zongxu1Fragment.pageindex = 1;
				getSortData(pageindex, pagesize, Zongxu1Fragment.CateId, null);
				// The request is asynchronous, so this rebinds the grid to its current rows at
				// once; the new rows appear later through notifyDataSetChanged in the callback.
				Zongxu1Fragment.gv_all_goods.setAdapter(Zongxu1Fragment.allGoodsAdapter);
			}
		});
		return view;
	}

	/**
	 * Does nothing, and gives no callback, when HttpUtil reports no network. The view argument is
	 * null for tab clicks; a pull-to-refresh caller passes its list so the refresh spinner can be
	 * stopped.
	 */
	public void getSortData(int pageindex, int pagesize, int cateid,
			final PullToRefreshListView view) {
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
			try {
				String params = "?pageIndex="
						+ URLEncoder.encode(Integer.toString(pageindex),
								"UTF-8") + "&pageSize="
						+ URLEncoder.encode(Integer.toString(pagesize),
								"UTF-8") + "&cateId="
						+ URLEncoder.encode(Integer.toString(cateid), "UTF-8")
						+ "&condition=" + condition;
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.URL + "/winn/findGoodsPageByRQ" + params, null,
						new IHandlerBack() {

							@Override
							public void iHandlerBack(String result) {
								// A null result is dropped silently, and the list and adapter are
								// left untouched.
								if (result == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(result);
									// The page envelope values (total, count, pagesize, pageindex,
									// next) are read once and copied into every row map, so any
									// row can answer paging questions.
									int total = jsonObject.getInt("total");
									int count = jsonObject.getInt("count");

									int pagesize = jsonObject.getInt("pagesize");
									int pageindex = jsonObject.getInt("pageindex");
									boolean next = jsonObject.getBoolean("next");

									// Clearing before parsing means each response replaces the
									// list contents rather than appending to them.
									Zongxu1Fragment.dataRight.clear();
									JSONArray list = jsonObject.getJSONArray("list");
									for (int i = 0; i < list.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										int goods_qishu = list.getJSONObject(i)
												.getInt("goods_qishu");// 商品期数
										int join_times = list.getJSONObject(i)
												.getInt("join_times");// 已参与次数
										String goods_name = list.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_name");// 商品名字
										String goods_smimg = list.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_smimg");// 商品小图
										String goods_img = list.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_img");// 商品图片
										String goods_introduce = list
												.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_introduce");// 商品简介
										String goods_money = list.getJSONObject(i)
												.getJSONObject("goods")
												.getString("goods_money");// 商品总价格
										String goods_share_img = list.getJSONObject(
												i).getJSONObject("goods")
												.getString("goods_share_img");// 商品分享图片
										int goods_id = list.getJSONObject(i)
												.getJSONObject("goods")
												.getInt("goods_id");// 商品的id
										// Keeps the first comma-separated image name; a value
										// without a comma is used whole.
										String simg = goods_smimg.split(",")[0];
										// The remaining count is the total price parsed as an int
										// minus the number of times already joined, e.g. "100" and
										// 37 give 63.
										int leave = Integer.valueOf(goods_money)
												- join_times;
										map.put("total", total);
										map.put("count", count);
										map.put("pageindex", pageindex);
										map.put("pagesize", pagesize);
										map.put("next", next);
										map.put("goods_qishu", goods_qishu);
										map.put("join_times", join_times);
										map.put("goods_name", goods_name);
										map.put("goods_smimg", goods_smimg);
										map.put("simg", simg);// 第一张小图
										map.put("goods_introduce", goods_introduce);// 详情
										map.put("goods_money", goods_money);
										map.put("goods_img", goods_img);
										map.put("goods_id", goods_id);// 商品id
										map.put("leave", leave);// 剩余
										map.put("goods_share_img", goods_share_img);
										map.put("goods_isone", list.getJSONObject(i).getJSONObject("goods").getInt("goods_isone"));
										Zongxu1Fragment.dataRight.add(map);
									}

									if (view != null) {
										view.onRefreshComplete();
									}
									Zongxu1Fragment.allGoodsAdapter.notifyDataSetChanged();

								} catch (JSONException e) {
									// If parsing fails partway, dataRight keeps the cleared list
									// plus the rows already added, and neither onRefreshComplete
									// nor notifyDataSetChanged runs.
									e.printStackTrace();
								}

							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	private void InitView(View view) {

		mPager = (ViewPager) view.findViewById(R.id.vPager);
		t1 = (TextView) view.findViewById(R.id.text1);
		t2 = (TextView) view.findViewById(R.id.text2);
		t3 = (TextView) view.findViewById(R.id.text3);
		t4 = (TextView) view.findViewById(R.id.text4);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
		// The list order fixes the tab mapping: index 0 to 3 match t1 to t4 and the switch in
		// onPageSelected.
		mDatas = new ArrayList<Fragment>();
		Fragment vpOrder1 = new Renqi1Fragment();
		Fragment vpOrder2 = new Zuixin1Fragment();
		Fragment vpOrder3 = new Jindu1Fragment();
		Fragment vpOrder4 = new Zongxu1Fragment();

		mDatas.add(vpOrder1);
		mDatas.add(vpOrder2);
		mDatas.add(vpOrder3);
		mDatas.add(vpOrder4);
		// FragmentPagerAdapter构造函数须传递FragmentManager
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
		// 给ViewPager设置适配器
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Turns every tab black first, then colours only the selected one, so exactly one tab
			// is highlighted for positions 0 to 3.
			@Override
			public void onPageSelected(int position) {
				// 重置文字颜色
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
				mCurrentPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPx) {

				System.out.println(position + "," + positionOffset + ","
						+ positionOffsetPx);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
				// position is the left page of the pair being shown. When it equals
				// mCurrentPageIndex the swipe goes right; when it is one less, the swipe goes
				// left. Both formulas reduce to (position + positionOffset) × mScreen1_4. Example:
				// width 270, current page 1, position 0, offset 0.25 gives 270 + (−0.75 × 270) =
				// 67.5, which truncates to 67. Other combinations leave the margin as it was.
				if (mCurrentPageIndex == 0 && position == 0) {// 0->1
					lp.leftMargin = (int) (positionOffset * mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);
				} else if (mCurrentPageIndex == 1 && position == 0) {// 1->0
					lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);
				} else if (mCurrentPageIndex == 1 && position == 1) {// 1->2
					lp.leftMargin = (int) (positionOffset * mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);
				} else if (mCurrentPageIndex == 2 && position == 1) {// 2->1
					lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);
				} else if (mCurrentPageIndex == 2 && position == 2) {// 2->3
					lp.leftMargin = (int) (positionOffset * mScreen1_4 + mCurrentPageIndex
							* mScreen1_4);
				} else if (mCurrentPageIndex == 3 && position == 2) {// 3->2
					lp.leftMargin = (int) (mCurrentPageIndex * mScreen1_4 + (positionOffset - 1)
							* mScreen1_4);
				}

				cursor.setLayoutParams(lp);// 定位指示器位置

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			/**
			 * 重置文字颜色
			 */
			private void resetTextView() {
				t1.setTextColor(Color.BLACK);
				t2.setTextColor(Color.BLACK);
				t3.setTextColor(Color.BLACK);
				t4.setTextColor(Color.BLACK);
			}
		});
	}

	/**
	 * 初始化头标
	 */
	private void initTableLine(View view) {
		cursor = (ImageView) view.findViewById(R.id.cursor);
		Display display = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// 计算每页宽度
		mScreen1_4 = (outMetrics.widthPixels) / 4;
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = mScreen1_4;
		cursor.setLayoutParams(lp);

	}

	/**
	 * Holds a fixed tab index; a click only moves the pager, and the page-change listener then
	 * recolours the tabs and moves the underline.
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

	};

}
