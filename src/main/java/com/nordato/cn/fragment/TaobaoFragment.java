/*
 * Builds a home screen fragment with a timed ad banner fetched from the server, two goods grids
 * filled through manager classes, a row of shortcut entries, and a four-tab pager of child
 * fragments with a sliding cursor. onCreateView wires these in a fixed order. getSrcData's
 * response builds the banner's ImageViews, dots and adapter, and the ViewPagerTask timer, started
 * in onStart and stopped in onStop, rotates the banner by posting to a Handler. Goods clicks
 * bundle the chosen item's fields for a detail activity, and the recommendation grid and goods
 * banners also record the item under the buy preferences. The fourth tab toggles a sort condition
 * and refills ZongxuFragment's static list and adapter through getSortData, while the static
 * mPager, zq and CateName fields carry state beyond this instance.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordato.cn.Adv1Activity;
import com.nordato.cn.Adv2Activity;
import com.nordato.cn.Adv3Activity;
import com.nordato.cn.Adv4Activity;
import com.nordato.cn.Adv5Activity;
import com.nordato.cn.GoodsDetailActivity;
import com.nordato.cn.JiexiaoMoreActivity;
import com.nordato.cn.JinqiKaijiangDetailActivity;
import com.nordato.cn.MenuActivity;
import com.nordato.cn.NormalProblem2Activity;
import com.nordato.cn.R;
import com.nordato.cn.ShaidanActivity;
import com.nordato.cn.TuijianMoreActivity;
import com.nordato.cn.adapter.ShouyeJinqiKaijiangAdapter;
import com.nordato.cn.adapter.ShouyeXinpinTuijianAdapter;
import com.nordato.cn.manager.GetJinqiKaiJiangGoodsMgr;
import com.nordato.cn.manager.GetXinPinTuiJianGoodsMgr;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.ImageLoader.Type;
import com.nordato.cn.util.MyGridView;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * The fragment itself implements OnPageChangeListener, and its onPageSelected maps a page position
 * onto the banner dots; the tab pager and the banner pager each get their own anonymous listener
 * below.
 */
public class TaobaoFragment extends Fragment implements OnPageChangeListener{
	private ImageView cursor;
	/**
	 * Public and static, so it holds the tab pager of the instance whose view was created most
	 * recently; it is assigned in InitView and used by MyOnClickListener and the fourth tab's
	 * handler.
	 */
	public static ViewPager mPager;
	/**
	 * Set by the two zone shortcuts just before ShouyeZhuanquFragment is added: zq becomes 10 or
	 * 100 and CateName the matching zone title. Being static, the values outlive this instance.
	 */
	public static String CateName;
	public static int zq;
	private List<Fragment> fragments;
	private TextView t1, t2, t3, t4;
	/**
	 * Width in pixels of the launcher icon bitmap, used as the cursor image width when computing
	 * offset and the per-tab step.
	 */
	private int bmpW;
	/**
	 * Left margin that centres the cursor image inside one tab slot; set in InitImageView.
	 */
	private int offset = 0;
	/**
	 * Tab index the cursor currently sits on; it is read as the start of the next slide animation
	 * before being replaced.
	 */
	private int currIndex = 0;
	private FragmentPagerAdapter mAdapter;
	private MyGridView gv_jinqi_kaijiang,gv_xinpin_tuijian;
	private ImageLoader mImageLoader;
	/**
	 * Paging values for getSortData (page 1, 20 per page) and the sort condition sent to the
	 * server; the fourth tab flips condition between 4 and 5 on each click.
	 */
	private int pageindex = 1,pagesize = 20,condition = 4;
	private ShouyeJinqiKaijiangAdapter jinqiKaijiangAdapter;
	private GetJinqiKaiJiangGoodsMgr getJinqiKaiJiangGoodsMgr;
	private RelativeLayout more,jiexiao_more;
	private ShouyeXinpinTuijianAdapter xinpinTuijianAdapter;
	private GetXinPinTuiJianGoodsMgr getXinPinTuiJianGoodsMgr;
	private TextView iv_shiyuan,iv_baiyuan,iv_shaidan,iv_tongcheng,iv_question;
	private Intent intent;
	private ImageView iv_list,iv_list1;
	/**
	 * Backing list handed to both the recent-draw adapter and its manager; item clicks read fields
	 * from it by grid position.
	 */
	private List<Map<String, Object>> jinqikaijiang_data = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> xinpintuijian_data = new ArrayList<Map<String, Object>>();
	private LinearLayout ll;
	ViewGroup group;
	/**
	 * Banner indicator dots, one per ad, rebuilt in getSrcData; tips, mImageViews and imgUrlArray
	 * share one length.
	 */
	private ImageView[] tips;
	private ImageView[] mImageViews;
	private String[] imgUrlArray;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the banner page the timer should show next; the timer advances it, and the banner
	 * page listener overwrites it after a swipe.
	 */
	private int currentItem;
	/**
	 * Created with the fragment, so it handles messages on the looper of the thread that
	 * constructed it; the timer thread posts here so that setCurrentItem runs on that thread
	 * rather than on the executor thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * Last banner page reported by the banner page listener.
	 */
	private int oldPosition = 0;

	/**
	 * Builds the screen in a fixed order: cursor sizing, tab pager, cursor offset, then the goods
	 * grids, banner request and shortcut listeners. InitView must come before InitImageView and
	 * before the fourth tab's listener below, because each depends on what that earlier step sets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with no parent; the finished view is returned at the end for the host to
		// attach.
		View view = inflater.inflate(R.layout.fragment_taobao, null);
		// Obtains the shared ImageLoader with the arguments 3 and Type.LIFO; the banner images
		// below load through GetImage instead.
		mImageLoader = ImageLoader.getInstance(3,Type.LIFO);
		initTableLine(view);
		InitView(view);
		InitImageView(view);
		iv_list = (ImageView) view.findViewById(R.id.iv_list);
		iv_list1 = (ImageView) view.findViewById(R.id.iv_list1);
		ll = (LinearLayout) view.findViewById(R.id.ll);
		// Replaces the MyOnClickListener that InitView gave t4, because a view keeps only its last
		// click listener. Each click shows page 3, flips condition between 4 and 5, swaps the two
		// list icons and reloads the sorted list.
		t4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(3);
				if (condition == 4) {
					condition = 5;
					iv_list.setVisibility(View.GONE);
					iv_list1.setVisibility(View.VISIBLE);
				}else if (condition == 5) {
					condition = 4;
					iv_list.setVisibility(View.VISIBLE);
					iv_list1.setVisibility(View.GONE);
				}
				// Starts the request with the fields pageindex 1 and pagesize 20 and no list view
				// to finish refreshing; the list is refilled in getSortData's callback, not here.
				getSortData(pageindex, pagesize, null);
				// Reads ZongxuFragment's static grid and adapter; if either is still null, this
				// throws NullPointerException.
				ZongxuFragment.gv_zongxu_goods.setAdapter(ZongxuFragment.zongxuAdapter);
			}
		});
		
		gv_jinqi_kaijiang = (MyGridView) view.findViewById(R.id.gv_jinqi_kaijiang);
		jinqiKaijiangAdapter = new ShouyeJinqiKaijiangAdapter(jinqikaijiang_data, getActivity());
		// The manager gets the same adapter and list the grid uses, so the load it starts with the
		// arguments 1 and 3 can refill this grid.
		getJinqiKaiJiangGoodsMgr = new GetJinqiKaiJiangGoodsMgr(getActivity(),jinqiKaijiangAdapter,jinqikaijiang_data);
		getJinqiKaiJiangGoodsMgr.getJinqiKaijiangGoodsData(1,3,jinqiKaijiangAdapter);
		gv_jinqi_kaijiang.setAdapter(jinqiKaijiangAdapter);
		gv_jinqi_kaijiang.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each value is cast straight from its map entry, so the map must hold boxed
				// Integers under these keys; a missing key makes the cast or toString throw
				// NullPointerException.
				int goodsqishu = (int) jinqikaijiang_data.get(position).get("goods_qishu");
				String goodsname = jinqikaijiang_data.get(position).get("goods_name").toString();
				String goodsmoney = jinqikaijiang_data.get(position).get("goods_money").toString();
				String goods_img = jinqikaijiang_data.get(position).get("goods_img").toString();
				String goods_smimg = jinqikaijiang_data.get(position).get("goods_smimg").toString();
				String simg = jinqikaijiang_data.get(position).get("simg").toString();
				String goods_introduce = jinqikaijiang_data.get(position).get("goods_introduce").toString();
				int join_times = (int) jinqikaijiang_data.get(position).get("join_times");
				int leave = (int) jinqikaijiang_data.get(position).get("leave");
				int goods_id = (int) jinqikaijiang_data.get(position).get("goods_id");
				String kjtime = jinqikaijiang_data.get(position).get("kjtime").toString();
				String win_num = jinqikaijiang_data.get(position).get("win_num").toString();
				int goods_isone = (int) jinqikaijiang_data.get(position).get("goods_isone");
				
				// Percent joined: join_times 50 of goods_money 300 gives 0.1667, which is
				// formatted with US symbols as 0.17 so that the decimal point parses back, and
				// becomes 17. A goods_money that is not an integer makes parseInt throw
				// NumberFormatException.
				int alls = Integer.parseInt(goodsmoney);
				float num = (float)join_times  / alls;
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
				s = s * 100;
				int percent = (int) Math.round(s);
				// Only this grid passes kjtime and win_num on to its detail screen.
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
				bundle.putString("kjtime", kjtime);
				bundle.putString("win_num", win_num);
				bundle.putInt("goods_isone", goods_isone);
				// Opens the recent-draw detail screen; unlike the recommendation grid, this path
				// writes no buy preferences.
				Intent intent = new Intent(getActivity(),JinqiKaijiangDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		
		gv_xinpin_tuijian = (MyGridView) view.findViewById(R.id.gv_xinpin_tuijian);
		xinpinTuijianAdapter = new ShouyeXinpinTuijianAdapter(xinpintuijian_data, getActivity());
		getXinPinTuiJianGoodsMgr = new GetXinPinTuiJianGoodsMgr(getActivity(), xinpinTuijianAdapter, xinpintuijian_data);
		// Starts the recommendation load with the arguments 1 and 2 through a manager that shares
		// this adapter and list.
		getXinPinTuiJianGoodsMgr.getXinpinTuijianGoodsData(1,2);
		gv_xinpin_tuijian.setAdapter(xinpinTuijianAdapter);
		
		gv_xinpin_tuijian.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int goodsqishu = (int) xinpintuijian_data.get(position).get("goods_qishu");
				String goodsname = xinpintuijian_data.get(position).get("goods_name").toString();
				String goodsmoney = xinpintuijian_data.get(position).get("goods_money").toString();
				String goods_img = xinpintuijian_data.get(position).get("goods_img").toString();
				String goods_smimg = xinpintuijian_data.get(position).get("goods_smimg").toString();
				String simg = xinpintuijian_data.get(position).get("simg").toString();
				String goods_introduce = xinpintuijian_data.get(position).get("goods_introduce").toString();
				int join_times = (int) xinpintuijian_data.get(position).get("join_times");
				int leave = (int) xinpintuijian_data.get(position).get("leave");
				int goods_id = (int) xinpintuijian_data.get(position).get("goods_id");
				int goods_isone = (int) xinpintuijian_data.get(position).get("goods_isone");
				// Before the detail screen opens, the goods_id and goods_qishu values are stored
				// as good_id and good_qishu with buyFlag true; commit writes synchronously, so
				// they are saved before startActivity.
				SharedPreferences sp = getActivity()
						.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("good_id", goods_id);
				edit.putInt("good_qishu", goodsqishu);
				edit.putBoolean("buyFlag", true);
				edit.commit();
				int alls = Integer.parseInt(goodsmoney);
				float num = (float)join_times  / alls;
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				Double s = Double.valueOf(df.format(num));
				s = s * 100;
				int percent = (int) Math.round(s);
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
				bundle.putInt("goods_isone", goods_isone);
				// Carries the same bundle as the recent-draw grid, minus kjtime and win_num.
				Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		
		
		// Banner setup: the pager takes focus, then getSrcData fetches the ads and, in its
		// callback, builds the pages, the dots in group and the adapter.
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		// Needs viewPager and group assigned above, because the response handler uses both.
		getSrcData();
		// Shortcut entries: each one opens an activity, except iv_baiyuan and iv_tongcheng, which
		// swap in a zone fragment.
		iv_shiyuan = (TextView) view.findViewById(R.id.iv_shiyuan);
		iv_baiyuan = (TextView) view.findViewById(R.id.iv_baiyuan);
		iv_shaidan = (TextView) view.findViewById(R.id.iv_shaidan);
		iv_tongcheng = (TextView) view.findViewById(R.id.iv_tongcheng);
		iv_question = (TextView) view.findViewById(R.id.iv_question);
		more = (RelativeLayout) view.findViewById(R.id.more);
		jiexiao_more = (RelativeLayout) view.findViewById(R.id.jiexiao_more);
		iv_shiyuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MenuActivity.class);
				startActivity(intent);
			}
		});
		
		iv_baiyuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishes the zone value 10 and its title through the static fields and sets the
				// fragmentFlag preference to true before switching fragments.
				zq = 10;
				CateName="十元专区";
				SharedPreferences sp = getActivity()
						.getSharedPreferences("fragmentFlag",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("fragmentFlag", true);
				edit.commit();
				// Hides this fragment and adds a newly created ShouyeZhuanquFragment to
				// realtabcontent under the tag fragment2, using the activity's fragment manager
				// rather than the child manager the tab pager uses.
				FragmentManager manager = getActivity().getSupportFragmentManager();
				ShouyeZhuanquFragment fragment2 = new ShouyeZhuanquFragment();
				TaobaoFragment fragment1 = TaobaoFragment.this;
				FragmentTransaction transaction = manager.beginTransaction();
				if (!fragment2.isAdded()) {
					transaction.hide(fragment1).add(R.id.realtabcontent, fragment2, "fragment2").commit();
				} else {
					transaction.hide(fragment1).show(fragment2).commit();
				}
			}
		});
		
		iv_tongcheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the handler above, but with the zone value 100 and the other title.
				zq = 100;
				CateName="百元专区";
				SharedPreferences sp = getActivity()
						.getSharedPreferences("fragmentFlag",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("fragmentFlag", true);
				edit.commit();
				FragmentManager manager = getActivity().getSupportFragmentManager();
				ShouyeZhuanquFragment fragment2 = new ShouyeZhuanquFragment();
				TaobaoFragment fragment1 = TaobaoFragment.this;
				FragmentTransaction transaction = manager.beginTransaction();
				if (!fragment2.isAdded()) {
					transaction.hide(fragment1).add(R.id.realtabcontent, fragment2, "fragment2").commit();
				} else {
					transaction.hide(fragment1).show(fragment2).commit();
				}
			}
		});
		
		iv_shaidan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), ShaidanActivity.class);
				startActivity(intent);
			}
		});
		
		iv_question.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NormalProblem2Activity.class);
				startActivity(intent);
			}
		});
		
		jiexiao_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), JiexiaoMoreActivity.class);
				startActivity(intent);
			}
		});
		
		
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TuijianMoreActivity.class);
				startActivity(intent);
			}
		});
		
		
		return view;
	}
	
	/**
	 * Fetches one page of goods sorted by the current condition and replaces ZongxuFragment's
	 * static list with it. It does nothing when HttpUtil reports no network; view may be null, and
	 * when one is given it gets onRefreshComplete after the list is rebuilt.
	 */
	public void getSortData(int pageindex, int pagesize, final PullToRefreshListView view) {
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
			try {
				// pageIndex and pageSize are URL-encoded, which leaves decimal digits unchanged,
				// and condition is appended as it is. With the defaults the query reads
				// ?pageIndex=1&pageSize=20&condition=4.
				String params = "?pageIndex=" + URLEncoder.encode(Integer.toString(pageindex),"UTF-8")
						+ "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize),"UTF-8") +
						 "&condition=" + condition;
				RequestTask.getInstance().requestBase(HttpUrlConstant.URL + "/winn/findGoodsPageByRQ" + params, null, new IHandlerBack() {
					
					@Override
					public void iHandlerBack(String result) {
						// A null result ends the callback and leaves the list and adapter
						// untouched.
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The page totals are read once and copied into every item map, so any
							// row carries total, count, pageindex, pagesize and next. The pagesize
							// and pageindex here shadow the method parameters and come from the
							// response.
							int total = jsonObject.getInt("total");
							int count = jsonObject.getInt("count");
							int pagesize = jsonObject.getInt("pagesize");
							int pageindex = jsonObject.getInt("pageindex");
							boolean next = jsonObject.getBoolean("next");
							// The list is cleared before the items are parsed, so each response
							// replaces the list rather than appending to it; if parsing then fails
							// with JSONException, the list stays empty or partly filled and the
							// adapter is not notified.
							ZongxuFragment.data.clear();
							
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
								// simg is the first comma-separated entry of goods_smimg: a,b,c
								// gives a.
								String simg = goods_smimg.split(",")[0];
								// leave is price minus joins: goods_money 100 with 37 joins gives
								// 63. A non-integer goods_money throws NumberFormatException,
								// which the JSONException catch does not handle.
								int leave = Integer.valueOf(goods_money) - join_times;
								map.put("total", total);
								map.put("count", count);
								map.put("pageindex", pageindex);
								map.put("pagesize", pagesize);
								map.put("next", next);
								
								map.put("goods_qishu",goods_qishu);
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
								ZongxuFragment.data.add(map);

							}
							// Ends the pull-to-refresh animation only when a list view was passed;
							// the tab click passes null.
							if (view != null) {
								view.onRefreshComplete();
							}
							// Notifies ZongxuFragment's static adapter that the static list
							// changed; this throws NullPointerException if that adapter is still
							// null.
							ZongxuFragment.zongxuAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, and this catch satisfies
				// the checked exception of URLEncoder.encode.
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * 屏幕初始化
	 */
	private int mScreen1_4;
	/**
	 * Sizes the tab cursor to a quarter of the screen width, one slot per tab: a 1080 px screen
	 * gives 270. getActivity() must be non-null, as it is during onCreateView.
	 */
	private void initTableLine(View view) {
		cursor = (ImageView) view.findViewById(R.id.cursor);
		Display display = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		mScreen1_4 = outMetrics.widthPixels / 4;
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = mScreen1_4;
		cursor.setLayoutParams(lp);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Maps a banner position onto the dot array: with five ads, position 7 gives dot 2.
	 * mImageViews must already be set, or reading its length throws NullPointerException, and a
	 * zero-length array makes the modulo throw ArithmeticException.
	 */
	@Override
	public void onPageSelected(int position) {
		setImageBackground(position % mImageViews.length);
	}
	
	/**
	 * 设置选中的tip的背景
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems){
			// Only the dot at selectItems gets the focused drawable; an index outside the array
			// leaves every dot unfocused.
			for(int i=0; i<tips.length; i++){
					if(i == selectItems){
							tips[i].setBackgroundResource(R.drawable.indicator_focused);
					}else{
							tips[i].setBackgroundResource(R.drawable.indicator);
					}
			}
	}
	
	
	@Override
	public void onStart(){
			super.onStart();
			// A new executor is created on every start, because one that has been shut down cannot
			// be reused. The first run is immediate and each later run starts two seconds after
			// the previous one ends; until the ads arrive, each run returns early.
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			//每隔2秒钟切换一张图片
			scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 0, 2, TimeUnit.SECONDS);
			}
	/**
	 * Stops the timer when the fragment stops, and shutdown prevents further periodic runs.
	 * onStart must have run first, or the field is null.
	 */
	@Override
	public void onStop(){
			//当Activity不在前台的时候，关闭定时切换图片
			scheduledExecutorService.shutdown();
			super.onStop();
	}
	
	/**
	 * Runs on the timer thread and only moves currentItem and posts to handler, which applies the
	 * value to the pager on the handler's thread.
	 */
	private class ViewPagerTask implements Runnable{

			@Override
			public void run() {
					// 广告数据尚未加载时跳过本次切换
					if (imgUrlArray == null || imgUrlArray.length == 0) {
							return;
					}
					// Wraps to the first ad after the last one: with three ads, 2 becomes 0.
					currentItem = (currentItem + 1)%imgUrlArray.length;
					// handleMessage ignores the message contents and reads currentItem at the
					// moment it runs.
					handler.sendEmptyMessage(0);
					handler.obtainMessage().sendToTarget();
			}
	}
	
	/**
	 * Serves the ad ImageViews as banner pages: getCount equals the number of ads, and each page
	 * object is the ImageView itself, which isViewFromObject matches by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter{

			@Override
			public int getCount() {
					return mImageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
					return view == object;
			}

			@Override
			public void destroyItem(ViewGroup view, int position,
							Object object) {
					// Removes the ImageView that instantiateItem added for this position; a View
					// can have only one parent, so it has to leave the container before it can be
					// added again.
					view.removeView(mImageViews[position % mImageViews.length]);
			}

			@Override
			public Object instantiateItem(ViewGroup view, int position) {
					// Inserts the view at index 0 and returns it as the page key.
					view.addView(mImageViews[position % mImageViews.length], 0);
					return mImageViews[position % mImageViews.length];
			}

	}
	

	/**
	 * Fetches the banner ads and, in the response, rebuilds imgUrlArray, mImageViews and tips,
	 * wires each image's click, starts each image download through GetImage, and installs the dot
	 * listener and then the adapter. Nothing happens without network access or when the result is
	 * null.
	 */
	public void getSrcData() {
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
			RequestTask.getInstance().requestBase(HttpUrlConstant.GET_APP_ADVS, null,
					new IHandlerBack() {
						// Shared by every ad click listener built in this callback; each goods
						// click overwrites them before bundling, and after a JSONException the
						// fields not yet read keep the values of an earlier click.
						private String simg;
						private String goods_img, goods_smimg, goods_name,
						goods_money, goods_introduce;
						private int goods_id, goods_qishu, join_times, leave;
						private int percent;
						@Override
						public void iHandlerBack(String result) {
							try {
								if (result != null) {
									// The ad list is rebuilt from scratch on each response;
									// imgUrlArray and mImageViews always have the same length,
									// which the timer and the pager adapter rely on.
									final JSONArray array = new JSONObject(result).getJSONArray("app_adv");
									imgUrlArray = new String[array.length()];
									mImageViews = new ImageView[imgUrlArray.length];
									// show_img, show_detail and is_goods are read for each ad; the
									// last two are captured by that ad's click listener.
									for(int i=0;i<imgUrlArray.length;i++){
										String show_img = array
												.getJSONObject(i).getString("show_img");
										final String show_detail = array
												.getJSONObject(i).getString("show_detail");
										final boolean is_goods = array
												.getJSONObject(i).getBoolean("is_goods");
										
										imgUrlArray[i] = show_img;
										ImageView imageView = new ImageView(getActivity());
										mImageViews[i] = imageView;
										imageView.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Bundle bundle = new Bundle();
													// The branch is chosen by the pager's current item,
													// not by the index this view was built for, while
													// is_goods and show_detail come from this view's own
													// ad. Items 0 to 4 map to Adv1Activity through
													// Adv5Activity for non-goods ads; any higher item
													// falls to default and does nothing.
													switch (viewPager.getCurrentItem()) {
													case 0:
														if (is_goods) {
															try {
																// Reads the goods record nested under data for the
																// ad at the current item.
																JSONObject data = array.getJSONObject(viewPager.getCurrentItem()).getJSONObject("data");
																goods_img = data.getString("goods_img");
																goods_smimg = data.getString("goods_smimg");
																String[] goods_simgs = goods_smimg.split(",");
																simg = goods_simgs[0];
																goods_name = data.getString("goods_name");
																goods_money = data.getString("goods_money");
																goods_introduce = data.getString("goods_introduce");
																goods_id = data.getInt("goods_id");
																goods_qishu = data.getInt("goods_qishu");
																join_times = data.getInt("join_times");
																bundle.putInt("goods_isone", data.getInt("goods_isone"));
																leave = Integer.valueOf(goods_money) - join_times;
															} catch (JSONException e) {
																e.printStackTrace();
															}
															
															// Percent is rounded to two decimals before scaling:
															// 37 / 100 gives 0.37, then 37; 1 / 3 gives 0.33,
															// then 33. A price of 0 with joins gives an infinite
															// ratio that the format step cannot parse back.
															int alls = Integer.parseInt(goods_money);
															float num = (float)join_times  / alls;
															DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
															Double s = Double.valueOf(df.format(num));
															s = s * 100;
															percent = (int) Math.round(s);
															SharedPreferences sp = getActivity()
																	.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
															SharedPreferences.Editor edit = sp.edit();
															edit.putInt("good_id", goods_id);
															edit.putInt("good_qishu", goods_qishu);
															edit.putBoolean("buyFlag", true);
															edit.commit();
															System.out.println("-----------------商品详情页");
															Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
															bundle.putInt("goods_qishu", goods_qishu);
															bundle.putString("goods_name", goods_name);
															bundle.putString("goods_money", goods_money);
															bundle.putString("goods_img", goods_img);
															bundle.putString("goods_smimg", goods_smimg);
															bundle.putString("simg", simg);
															bundle.putString("goods_introduce", goods_introduce);
															bundle.putInt("join_times", join_times);
															bundle.putInt("leave", leave);
															bundle.putInt("goods_id", goods_id);
															System.out.println("goods_id----->首页" + goods_id);
															bundle.putInt("percent", percent);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}else {
															System.out.println("-----------------幻灯片详情页");
															Intent intent = new Intent(getActivity(), Adv1Activity.class);
															bundle.putString("show_detail", show_detail);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}
														break;
													// Cases 1 to 4 repeat case 0 step for step and
													// differ only in the advert activity opened for
													// non-goods ads.
													case 1:
														if (is_goods) {
															try {
																JSONObject data = array.getJSONObject(viewPager.getCurrentItem()).getJSONObject("data");
																goods_img = data.getString("goods_img");
																goods_smimg = data.getString("goods_smimg");
																String[] goods_simgs = goods_smimg.split(",");
																simg = goods_simgs[0];
																goods_name = data.getString("goods_name");
																goods_money = data.getString("goods_money");
																goods_introduce = data.getString("goods_introduce");
																goods_id = data.getInt("goods_id");
																goods_qishu = data.getInt("goods_qishu");
																join_times = data.getInt("join_times");
																bundle.putInt("goods_isone", data.getInt("goods_isone"));
																leave = Integer.valueOf(goods_money) - join_times;
															} catch (JSONException e) {
																e.printStackTrace();
															}
															
															int alls = Integer.parseInt(goods_money);
															float num = (float)join_times  / alls;
															DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
															Double s = Double.valueOf(df.format(num));
															s = s * 100;
															percent = (int) Math.round(s);
															SharedPreferences sp = getActivity()
																	.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
															SharedPreferences.Editor edit = sp.edit();
															edit.putInt("good_id", goods_id);
															edit.putInt("good_qishu", goods_qishu);
															edit.putBoolean("buyFlag", true);
															edit.commit();
															System.out.println("-----------------商品详情页");
															Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
															bundle.putInt("goods_qishu", goods_qishu);
															bundle.putString("goods_name", goods_name);
															bundle.putString("goods_money", goods_money);
															bundle.putString("goods_img", goods_img);
															bundle.putString("goods_smimg", goods_smimg);
															bundle.putString("simg", simg);
															bundle.putString("goods_introduce", goods_introduce);
															bundle.putInt("join_times", join_times);
															bundle.putInt("leave", leave);
															bundle.putInt("goods_id", goods_id);
															bundle.putInt("percent", percent);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}else {
															System.out.println("-----------------幻灯片详情页");
															Intent intent = new Intent(getActivity(), Adv2Activity.class);
															bundle.putString("show_detail", show_detail);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}
														break;
													case 2:
														if (is_goods) {
															try {
																JSONObject data = array.getJSONObject(viewPager.getCurrentItem()).getJSONObject("data");
																goods_img = data.getString("goods_img");
																goods_smimg = data.getString("goods_smimg");
																String[] goods_simgs = goods_smimg.split(",");
																simg = goods_simgs[0];
																goods_name = data.getString("goods_name");
																goods_money = data.getString("goods_money");
																goods_introduce = data.getString("goods_introduce");
																goods_id = data.getInt("goods_id");
																goods_qishu = data.getInt("goods_qishu");
																join_times = data.getInt("join_times");
																bundle.putInt("goods_isone", data.getInt("goods_isone"));
																leave = Integer.valueOf(goods_money) - join_times;
															} catch (JSONException e) {
																e.printStackTrace();
															}
															
															int alls = Integer.parseInt(goods_money);
															float num = (float)join_times  / alls;
															DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
															Double s = Double.valueOf(df.format(num));
															s = s * 100;
															percent = (int) Math.round(s);
															SharedPreferences sp = getActivity()
																	.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
															SharedPreferences.Editor edit = sp.edit();
															edit.putInt("good_id", goods_id);
															edit.putInt("good_qishu", goods_qishu);
															edit.putBoolean("buyFlag", true);
															edit.commit();
															System.out.println("-----------------商品详情页");
															Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
															bundle.putInt("goods_qishu", goods_qishu);
															bundle.putString("goods_name", goods_name);
															bundle.putString("goods_money", goods_money);
															bundle.putString("goods_img", goods_img);
															bundle.putString("goods_smimg", goods_smimg);
															bundle.putString("simg", simg);
															bundle.putString("goods_introduce", goods_introduce);
															bundle.putInt("join_times", join_times);
															bundle.putInt("leave", leave);
															bundle.putInt("goods_id", goods_id);
															bundle.putInt("percent", percent);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}else {
															System.out.println("-----------------幻灯片详情页");
															Intent intent = new Intent(getActivity(), Adv3Activity.class);
															bundle.putString("show_detail", show_detail);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}
														break;
													case 3:
														if (is_goods) {
															try {
																JSONObject data = array.getJSONObject(viewPager.getCurrentItem()).getJSONObject("data");
																goods_img = data.getString("goods_img");
																goods_smimg = data.getString("goods_smimg");
																String[] goods_simgs = goods_smimg.split(",");
																simg = goods_simgs[0];
																goods_name = data.getString("goods_name");
																goods_money = data.getString("goods_money");
																goods_introduce = data.getString("goods_introduce");
																goods_id = data.getInt("goods_id");
																goods_qishu = data.getInt("goods_qishu");
																join_times = data.getInt("join_times");
																bundle.putInt("goods_isone", data.getInt("goods_isone"));
																leave = Integer.valueOf(goods_money) - join_times;
															} catch (JSONException e) {
																e.printStackTrace();
															}
															
															int alls = Integer.parseInt(goods_money);
															float num = (float)join_times  / alls;
															DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
															Double s = Double.valueOf(df.format(num));
															s = s * 100;
															percent = (int) Math.round(s);
															SharedPreferences sp = getActivity()
																	.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
															SharedPreferences.Editor edit = sp.edit();
															edit.putInt("good_id", goods_id);
															edit.putInt("good_qishu", goods_qishu);
															edit.putBoolean("buyFlag", true);
															edit.commit();
															System.out.println("-----------------商品详情页");
															Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
															bundle.putInt("goods_qishu", goods_qishu);
															bundle.putString("goods_name", goods_name);
															bundle.putString("goods_money", goods_money);
															bundle.putString("goods_img", goods_img);
															bundle.putString("goods_smimg", goods_smimg);
															bundle.putString("simg", simg);
															bundle.putString("goods_introduce", goods_introduce);
															bundle.putInt("join_times", join_times);
															bundle.putInt("leave", leave);
															bundle.putInt("goods_id", goods_id);
															bundle.putInt("percent", percent);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}else {
															System.out.println("-----------------幻灯片详情页");
															Intent intent = new Intent(getActivity(), Adv4Activity.class);
															bundle.putString("show_detail", show_detail);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}
														break;
													case 4:
														if (is_goods) {
															try {
																JSONObject data = array.getJSONObject(viewPager.getCurrentItem()).getJSONObject("data");
																goods_img = data.getString("goods_img");
																goods_smimg = data.getString("goods_smimg");
																String[] goods_simgs = goods_smimg.split(",");
																simg = goods_simgs[0];
																goods_name = data.getString("goods_name");
																goods_money = data.getString("goods_money");
																goods_introduce = data.getString("goods_introduce");
																goods_id = data.getInt("goods_id");
																goods_qishu = data.getInt("goods_qishu");
																join_times = data.getInt("join_times");
																bundle.putInt("goods_isone", data.getInt("goods_isone"));
																leave = Integer.valueOf(goods_money) - join_times;
															} catch (JSONException e) {
																e.printStackTrace();
															}
															
															int alls = Integer.parseInt(goods_money);
															float num = (float)join_times  / alls;
															DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
															Double s = Double.valueOf(df.format(num));
															s = s * 100;
															percent = (int) Math.round(s);
															SharedPreferences sp = getActivity()
																	.getSharedPreferences("buy",Context.MODE_PRIVATE);//判断是否前面跳过来开始购物
															SharedPreferences.Editor edit = sp.edit();
															edit.putInt("good_id", goods_id);
															edit.putInt("good_qishu", goods_qishu);
															edit.putBoolean("buyFlag", true);
															edit.commit();
															System.out.println("-----------------商品详情页");
															Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
															bundle.putInt("goods_qishu", goods_qishu);
															bundle.putString("goods_name", goods_name);
															bundle.putString("goods_money", goods_money);
															bundle.putString("goods_img", goods_img);
															bundle.putString("goods_smimg", goods_smimg);
															bundle.putString("simg", simg);
															bundle.putString("goods_introduce", goods_introduce);
															bundle.putInt("join_times", join_times);
															bundle.putInt("leave", leave);
															bundle.putInt("goods_id", goods_id);
															bundle.putInt("percent", percent);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}else {
															System.out.println("-----------------幻灯片详情页");
															Intent intent = new Intent(getActivity(), Adv5Activity.class);
															bundle.putString("show_detail", show_detail);
															intent.putExtras(bundle);
															getActivity().startActivity(intent);
														}
														break;

													default:
														break;
													}
												}
											});
										// The image address is show_img with every backslash
										// turned into a slash and the http scheme prefixed.
										String imageUrl = "http://" + show_img.replace('\\', '/');
										// FIT_XY stretches each image to fill its page regardless
										// of aspect ratio.
										imageView.setScaleType(ScaleType.FIT_XY);
										GetImage getImage = new GetImage();
										getImage.getData(imageView,imageUrl);
									}
									
									// Requests page number ads times 100, for example 500 with
									// five ads; this runs before setAdapter below.
									viewPager.setCurrentItem((mImageViews.length)*100);
									// One dot per ad, with the first one focused; the 10 by 10
									// params set first are replaced by the LinearLayout params
									// with 5 px side margins when the dot is added to group.
									tips = new ImageView[imgUrlArray.length];
									for(int i=0; i<imgUrlArray.length; i++){
											ImageView imageView = new ImageView(getActivity());
											imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
											tips[i] = imageView;
											if(i == 0){               //判断首先选中第一个点
                             tips[i].setBackgroundResource(R.drawable.indicator_focused);  //选中
                     }else{
                             tips[i].setBackgroundResource(R.drawable.indicator);  //不选中
                     }
												
											LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
															ViewGroup.LayoutParams.WRAP_CONTENT,
															ViewGroup.LayoutParams.WRAP_CONTENT);
											layoutParams.leftMargin = 5;
											layoutParams.rightMargin = 5;
											group.addView(imageView, layoutParams);
									}
									
									// Replaces any listener set earlier on this pager. After a
									// swipe it moves the focus dot and copies position into
									// currentItem, so the timer continues from the page the user
									// chose.
									viewPager.setOnPageChangeListener(new OnPageChangeListener() {

											@Override
											public void onPageSelected(int position) {
												for(int i=0; i<tips.length; i++){
                    if(i == position){
                        tips[i].setBackgroundResource(R.drawable.indicator_focused);
                   }else{
                        tips[i].setBackgroundResource(R.drawable.indicator);
                   }
	}

												oldPosition = position;
												currentItem = position;
											}

											@Override
											public void onPageScrolled(int position, float positionOffset,
															int positionOffsetPixels) {
												
											}

											@Override
											public void onPageScrollStateChanged(int state) {
												
											}
									});
									
									// The adapter is set last, after mImageViews and tips are
									// filled, because its getCount and page methods read
									// mImageViews.
									viewPager.setAdapter(new ViewPagerAdapter());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}

	}
	
	
	/**
	 * Binds the four tab labels to pages 0 to 3 and fills the tab pager with four child fragments
	 * through a FragmentPagerAdapter on the child fragment manager, so the pages belong to this
	 * fragment rather than to the activity.
	 */
	private void InitView(View view) {
		t1 = (TextView) view.findViewById(R.id.text1);
		t2 = (TextView) view.findViewById(R.id.text2);
		t3 = (TextView) view.findViewById(R.id.text3);
		t4 = (TextView) view.findViewById(R.id.text4);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
		mPager = (ViewPager) view.findViewById(R.id.vPager);

		// The list is built once here and returned by getItem, so the adapter serves these exact
		// instances; InitImageView later divides by its size.
		fragments = new ArrayList<Fragment>();
		RenqiFragment f1 = new RenqiFragment();
		ZuixinFragment f2 = new ZuixinFragment();
		JinduFragment f3 = new JinduFragment();
		ZongxuFragment f4 = new ZongxuFragment();
		fragments.add(f1);
		fragments.add(f2);
		fragments.add(f3);
		fragments.add(f4);

		
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 游标每页移动的距离
				int one = offset * 2 + bmpW;
				int two = one * 2;
				// All labels go black first, and then the switch colours only the selected one.
				resetTextView();
				// Slides one step per tab from the old tab to the new one: with offset 99 and bmpW
				// 72, one is 270, so moving from tab 0 to tab 2 animates from 0 to 540 px, and
				// fillAfter keeps the cursor there once the 300 ms run ends.
				Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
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
				// Updated after the animation is built, because the animation's start point uses
				// the previous tab.
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Prints every scroll step to standard output.
				System.out.println(position + "," + positionOffset + "," + positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	private void resetTextView() {
		t1.setTextColor(Color.BLACK);
		t2.setTextColor(Color.BLACK);
		t3.setTextColor(Color.BLACK);
		t4.setTextColor(Color.BLACK);
	}
	
	
	private void InitImageView(View view) {
		// Decodes the launcher icon resource to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Cursor start offset centres the cursor image in one tab slot: with a 1080 px screen,
		// four tabs and a 72 px image, offset = (270 - 72) / 2 = 99. This runs after InitView, so
		// fragments must already hold the four fragments or size() would be unusable here.
		offset = (screenW / fragments.size() - bmpW) / 2;
		Matrix matrix = new Matrix();
		// The offset is applied as a translation of the cursor's image matrix, not as a change to
		// the view's position.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * Click listener bound to one fixed tab index; a click selects that page on the static tab
	 * pager.
	 */
	public class MyOnClickListener implements OnClickListener {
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
