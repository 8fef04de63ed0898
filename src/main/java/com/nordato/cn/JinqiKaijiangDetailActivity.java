/*
 * Shows the detail page for one round of a goods item, using the round data passed in the
 * launching Intent's extras, and either counts down to the draw or shows the winning number. An
 * auto-advancing image carousel is built from the comma-separated goods_smimg paths, with a row of
 * indicator dots that a page listener keeps in step. A single-thread scheduler, started in onStart
 * and shut down in onStop, advances currentItem, and a main-thread handler applies it to the
 * ViewPager. The first page of participation records is fetched into the shared data list behind
 * the records list. The join button fetches the newest round of the same goods, opens
 * GoodsDetailActivity with recomputed counts and finishes this page; a bottom popup offers
 * sharing.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nordato.cn.adapter.AlljoinRecoredAdapter;
import com.nordato.cn.shaidanutil.Res;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.RushBuyCountDownTimerView1;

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

public class JinqiKaijiangDetailActivity extends Activity implements ViewPager.OnPageChangeListener{

	private String simg;
	private ImageView iv_back;
	private TextView tv_qishu;
	private TextView tv_name;
	private TextView tv_money;
	private TextView tv_leave;
	private ImageView iv_share;
	private TextView tv_win_time;
	private Button btn_join;
	private Button btn_addlist;
	/**
	 * Participation rows that back alljoinRecoredAdapter; the request callback only appends to it,
	 * and the item click reads it by list position.
	 */
	private List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	/**
	 * Page number and page size sent with the single records request made in onCreate.
	 */
	private int pageindex=1;
	private int pagesize=10;
	private TextView tv_cishu;
	private RelativeLayout ff;

	private int leave;
	private int join_times;
	private int percent;
	private int goodsid;
	private String goods_name;
	private String goods_money;
	private String goods_img;
	private String goods_smimg;
	private String goods_introduce;
	private LinearLayout background;
	private Intent intent;
	private LinearLayout lay_pic_content_detail;
	private LinearLayout lay_old_jiexiao;
	private LinearLayout ll_allRecord;
	private LinearLayout lay_share_shaidan;
	private MyListView lv_alljoin_records;
	//定义一个参加表单适配器
	private AlljoinRecoredAdapter alljoinRecoredAdapter;

	private TextView tv_buyState;
	private TextView tv_yicanyu;
	private int goods_isone;
	private RushBuyCountDownTimerView1 timerView;
	private TextView tv_win_num;
	private LinearLayout ll_daojishi;
	private LinearLayout ll_win_num;
	private TextView tv_goods_qishu;
	private int goodsqishu;
	private ImageLoader mImageLoader;
	private String imageUrl;
	/**
	 * One ImageView per carousel image; the adapter and the scheduler wrap page positions by this
	 * length.
	 */
	private ImageView[] mImageViews;
	ViewGroup group;
	/**
	 * Only the length of this array is read, for sizing the dots and wrapping currentItem.
	 */
	private String[] imgIdArray;
	private ViewPager viewPager;
	private ProgressBar my_progress;
	/**
	 * Carousel page index, written by the scheduler thread and by the page listener and read by
	 * the handler.
	 */
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Indicator dots, one per image, in the same order as mImageViews.
	 */
	private ImageView[] tips;
	private int oldPosition = 0;
	private String bimg;
	private String num_a;
	private int number = 1;
	private EditText et_num_renci;
	private Button btn_decrease_renci;
	private Button btn_add_renci;
	private Button btn_buy;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	private String ticket_times;
	private Button btn_date;
	private TextView tv_introduce;
	public static Bitmap bimap ;

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may move the ViewPager, which the scheduler thread cannot; the message content is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};

	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.icon_addpic_unfocused);
		// The inflated root is kept in a field because the share popup is anchored to it in
		// showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_jinqi_kaijiang_detail, null);
		setContentView(parentView);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		my_progress=(ProgressBar) findViewById(R.id.my_progress);
		//         指引页布局
		group = (ViewGroup)findViewById(R.id.viewGroup);

		// 轮播页布局
		viewPager = (ViewPager)findViewById(R.id.viewPager);

		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();

		// View lookups and the popup must exist before the listeners below use them and before the
		// records callback writes to tv_win_time.
		initView();
		Init();
		// The launcher must supply these extras: goods_smimg is split and kjtime is parsed below,
		// and an absent int key reads as 0.
		Bundle bundle=getIntent().getExtras();
		goodsqishu=bundle.getInt("goods_qishu");
		goodsid=bundle.getInt("goods_id");
		System.out.println("获取到的goodsid---++++--"+goodsid);
		goods_name=bundle.getString("goods_name");
		goods_money=bundle.getString("goods_money");
		goods_isone=bundle.getInt("goods_isone");
		System.out.println("goods_isone--------------"+goods_isone);
		goods_img=bundle.getString("goods_img");
		goods_smimg=bundle.getString("goods_smimg");
		simg=bundle.getString("simg");
		goods_introduce=bundle.getString("goods_introduce");
		join_times=bundle.getInt("join_times");
		leave=bundle.getInt("leave");
		percent= bundle.getInt("percent");
		String str_leave=String.valueOf(leave);
		String kjtime=bundle.getString("kjtime");
		String win_num=bundle.getString("win_num");
		// The callback of this request calls notifyDataSetChanged on alljoinRecoredAdapter, so the
		// adapter is created just after it.
		getGoodsBuyRecordData(goodsid, goodsqishu, pageindex, pagesize);
		SharedPreferences sp=getSharedPreferences("test", Context.MODE_PRIVATE);
		int user_id=sp.getInt("user_id", 0);
		//---------------------------------实例化适配器------------------------
		alljoinRecoredAdapter = new AlljoinRecoredAdapter(data, this);
		lv_alljoin_records.setAdapter(alljoinRecoredAdapter);
		lv_alljoin_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// user_id was stored as an int by the records parser, so the Integer cast holds
				// for every row.
				int everybody_userid = (Integer) data.get(position).get(
						"user_id");
				String everybody_usernickname = (String) data.get(position)
						.get("user_nickname");
				String everybody_userphoto = (String) data.get(position).get(
						"user_photo");
				Intent intent = new Intent(JinqiKaijiangDetailActivity.this,
						Everybody_centerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("everybody_userid", everybody_userid);
				bundle.putString("everybody_usernickname", everybody_usernickname);
				bundle.putString("everybody_userphoto", everybody_userphoto);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		tv_goods_qishu.setText("第"+goodsqishu+"期");
		tv_name.setText(goods_name);
		System.out.println("kjtime---++++--"+kjtime);
		System.out.println("win_num---++++--"+win_num);
		// A win_num of the text "null" means the round is not drawn yet, so kjtime is read as
		// seconds left; for example "125" gives minute 2 and second 5.
		if(win_num=="null"||win_num.equals("null")){
			System.out.println("----倒计时是否可见-------1--"+ll_daojishi.getVisibility());
			int kaijiangTime = Integer.parseInt(kjtime);
			int minute=kaijiangTime/60;
			int second=kaijiangTime%60;
			timerView.setTime(minute, second, 0);
			timerView.start();

		}else {
			System.out.println("显示中奖号码...");
			// Once a winning number exists, the countdown block is hidden and the number block is
			// shown instead.
			ll_daojishi.setVisibility(View.GONE);
			ll_win_num.setVisibility(View.VISIBLE);
			tv_win_num.setText(win_num);
		}
		//----------------商品主图幻灯片的数据源----------------
		String[] goods_smimgs=goods_smimg.split(",");
		imgIdArray=new String[goods_smimgs.length];
		mImageViews = new ImageView[imgIdArray.length];
		for(int i=0;i<goods_smimgs.length;i++){
			bimg =goods_smimgs[i];
			// 每循环一次new一张ImageView图片
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			String bimgs = "http://" + bimg.replace('\\', '/');
			new GetImage().getData(imageView,bimgs);
		}
//	        -----------------------幻灯片的指引页---------------
		initIndicator();


		// 点击事件跳转
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lay_pic_content_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent field is reused by each navigation listener; only the extras differ.
				intent = new Intent(JinqiKaijiangDetailActivity.this,PictureContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goods_img", goods_img);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		lay_old_jiexiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(JinqiKaijiangDetailActivity.this,OldJiexiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goodsid);
				bundle.putInt("goods_isone", goods_isone);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ll_allRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(JinqiKaijiangDetailActivity.this,AllJoinRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goodsid);
				bundle.putInt("goods_qishu", goodsqishu);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		lay_share_shaidan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(JinqiKaijiangDetailActivity.this,ShaidanOnegoodsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goodsid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		btn_join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Instead of buying here, the newest round of the same goods is looked up and
				// opened.
				getNewQishu(goodsid);
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry animation is started on the content before the popup is shown at the
				// bottom of the page.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(JinqiKaijiangDetailActivity.this, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * Builds the share popup once; the popup is shown later by the iv_share listener and closed by
	 * its cancel button or by a tap on its root layout.
	 */
	private void Init() {
		pop = new PopupWindow(JinqiKaijiangDetailActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindowshare, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the focusable, outside-touchable popup can be
		// dismissed by a tap outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.app_share_wx);
		Button bt2 = (Button) view
				.findViewById(R.id.app_share_wx_circle);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// One logo image is shared by both share buttons.
		UMImage image = new UMImage(this, R.drawable.logo_duobao);

//        视图消失监听
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// 微信分享
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// goodsid is read when the button is tapped, so the shared link carries the id
				// taken from the extras.
				new ShareAction(JinqiKaijiangDetailActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(umShareListener)
						.withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
						.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
						.withTargetUrl("http://share.example:82/res/H5/index.html?gid="+goodsid)
						.withMedia(image)
						.share();
			}
		});

		// 微信朋友圈分享
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(JinqiKaijiangDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener)
						.withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
						.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
						.withTargetUrl("http://share.example:82/res/H5/index.html?gid="+goodsid)
						.withMedia(image)
						.share();
			}
		});
		// wx取消分享
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Reports the outcome of either share button with a short toast naming the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(JinqiKaijiangDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(JinqiKaijiangDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(JinqiKaijiangDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	private View parentView;

	/**
	 * Fetches one page of participation records for a goods id and round; with no network access
	 * it does nothing.
	 */
	public void getGoodsBuyRecordData(int goodsid, int goodsqishu,
			int pageindex, int pagesize) {
		if (HttpUtil.getInstance().isNetWorkAccess(JinqiKaijiangDetailActivity.this)) {
			try {
				String params = "goodsId"+ "="
						+ URLEncoder.encode(Integer.toString(goodsid), "UTF-8") + "&" + "goodsqishu" + "="
						+ URLEncoder.encode(Integer.toString(goodsqishu), "UTF-8")+ "&" + "pageIndex" + "="
						+ URLEncoder.encode(Integer.toString(pageindex), "UTF-8")+ "&" +"pageSize" + "="
						+ URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.URL + "/winn/findHistoryBuyList" + "?" + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								// A null result leaves the list and labels unchanged.
								if (result == null) {
									return;
								}
								//----------------------解析json数组-----------------
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									JSONArray list = jsonObject.getJSONArray("list");
									// Any missing key throws JSONException and ends the loop; rows
									// already appended stay in data, but notifyDataSetChanged is
									// then skipped.
									for(int i=0;i<list.length();i++){
										Map<String,Object> map=new HashMap<String, Object>();
										int user_id = list.getJSONObject(i).getInt("user_id");
										String user_photo = list.getJSONObject(i).getString("user_photo");
										String phone = list.getJSONObject(i).getString("phone");
										String user_nickname = list.getJSONObject(i).getString("user_nickname");
										String city = list.getJSONObject(i).getString("city");
										String user_ip = list.getJSONObject(i).getString("user_ip");
										String buy_times = list.getJSONObject(i).getString("buy_times");
										String open_time = list.getJSONObject(i).getString("open_time");
										String buy_date = list.getJSONObject(i).getString("buy_date");
										String winn_time = list.getJSONObject(i).getString("winn_time");
										map.put("user_photo", user_photo);
										map.put("user_nickname",user_nickname);
										map.put("user_id", user_id);
										map.put("city", city);
										map.put("phone", phone);
										map.put("user_ip", user_ip);
										map.put("buy_times", buy_times);
										map.put("open_time", open_time);
										map.put("buy_date", buy_date);
										map.put("winn_time", winn_time);
										data.add(map);
										// Every row overwrites the same label, so the text shown
										// comes from the last record with a full time; a winn_time
										// shorter than 19 characters (a JSON null reads as "null")
										// leaves the label as it is.
										if (winn_time.length() >= 19) {
											winn_time.substring(0,10);
											// Keeps the first 19 characters and drops any tail
											// beyond them.
											String dates = winn_time.substring(0, 19);
											tv_win_time.setText("自"+dates+"开始");
										}
									}
									// Refreshes the list only after every row of this page has
									// been appended.
									alljoinRecoredAdapter.notifyDataSetChanged();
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
	 * Asks the server how many times user uid joined this round and colors the state label to
	 * match.
	 */
	public void getUserBuyState(int uid,int goods_id,int goods_qishu) {
		if (HttpUtil.getInstance().isNetWorkAccess(JinqiKaijiangDetailActivity.this)) {
			try {
				String params = "uid"+ "="
						+ URLEncoder.encode(Integer.toString(uid), "UTF-8") + "&" + "goods_id" + "="
						+ URLEncoder.encode(Integer.toString(goods_id), "UTF-8")+ "&" + "goods_qishu" + "="
						+ URLEncoder.encode(Integer.toString(goods_qishu), "UTF-8");
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.URL + "/order/findUserJoin" + "?" + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								//----------------------解析json数据-----------------
								try {
									JSONObject jsonObject=new JSONObject(result);
									String join_num = jsonObject.getString("join_num");

									// Only the exact text "0" counts as not joined; any other
									// value, including "null", shows the joined message.
									if(join_num.equals("0")||join_num=="0"){
										tv_buyState.setText("您还没有参加本期夺宝,快来参与吧");
										tv_buyState.setTextColor(Color.parseColor("#ff7744"));
									}else{
										tv_buyState.setText("您已参加过本期夺宝,购买人次越多，您得宝贝几率越大");
										tv_buyState.setTextColor(Color.parseColor("#228B22"));
									}

							    }catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

// 	-------------------获取新的一期-----------
	private void getNewQishu(final int goodsid){
		// Looks up the newest round of goodsid and hands over to GoodsDetailActivity; goodsid is
		// final so the callback can read it, and with no network access nothing happens.
		if (HttpUtil.getInstance().isNetWorkAccess(JinqiKaijiangDetailActivity.this)) {
			try {
				String params = "goodsId"+ "="
						+ URLEncoder.encode(Integer.toString(goodsid), "UTF-8");
				RequestTask.getInstance().requestBase(
						HttpUrlConstant.URL + "/goods/findNewQishu" + "?" + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								if (result == null) {
									return;
								}
								//----------------------解析json数据-----------------
								System.out.println("-------result--------" + result);
								try {
									JSONObject jsonObject = new JSONObject(result);
									// The new round's number and the count of tickets already sold
									// in it.
									int qishu = jsonObject.getInt("qishu");
									int times = jsonObject.getInt("times");
									// goods_money must be integer text; for example "100" with
									// times 37 gives leave1 63.
									int alls = Integer.parseInt(goods_money);
									int leave1=alls-times;
 System.out.println("leave1====="+leave1);
									// The buy flag and the ids are committed synchronously, so
									// they are stored before the next activity starts.
									SharedPreferences sp=getSharedPreferences("buy", Context.MODE_PRIVATE);
									SharedPreferences.Editor edit=sp.edit();
									edit.putInt("good_id", goodsid);
									edit.putInt("good_qishu", qishu);
									edit.putBoolean("buyFlag", true);
									edit.commit();

									// times/alls is rounded to two decimals and then scaled;
									// 37/100 gives "0.37" and 37, and 1/3 gives "0.33" and 33.
									float num= (float)times /alls;
									// Locale.US forces a '.' decimal separator, so Double.valueOf
									// can parse the formatted text in any device locale.
									DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									Double s=Double.valueOf(df.format(num));
								    int percent = (int) Math.round(s * 100);
									System.out.println("percent====="+percent);
									Intent intent=new Intent(JinqiKaijiangDetailActivity.this,GoodsDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("goods_qishu", qishu);
									bundle.putString("goods_name", goods_name);
									bundle.putString("goods_money", goods_money);
									bundle.putString("goods_img", goods_img);
									bundle.putString("goods_smimg", goods_smimg);
									bundle.putString("simg", simg);
									bundle.putString("goods_introduce", goods_introduce);
									bundle.putInt("join_times", times);
									bundle.putInt("leave", leave1);
									bundle.putInt("goods_id", goodsid);
									bundle.putInt("percent", percent);
									bundle.putInt("goods_isone", goods_isone);
									intent.putExtras(bundle);
									startActivity(intent);
									// Finishing removes this round's page, so Back from the new
									// round does not return here.
									finish();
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

//	****************其它的一些View*****************
	private void initView() {
		// Every view field used by onCreate and the callbacks is looked up here, so this must run
		// before them.
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		tv_qishu=(TextView) findViewById(R.id.tv_qishu);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_leave=(TextView) findViewById(R.id.tv_leave);
		tv_win_time=(TextView) findViewById(R.id.tv_win_time);
		btn_join=(Button) findViewById(R.id.btn_join);
		btn_addlist=(Button) findViewById(R.id.btn_addlist);
		tv_cishu=(TextView) findViewById(R.id.tv_cishu);

				ff=(RelativeLayout) findViewById(R.id.ff);
			background=(LinearLayout) findViewById(R.id.background);
		lay_pic_content_detail=(LinearLayout) findViewById(R.id.lay_pic_content_detail);
		lay_old_jiexiao=(LinearLayout) findViewById(R.id.lay_old_jiexiao);
		ll_allRecord=(LinearLayout) findViewById(R.id.ll_allRecord);
		lay_share_shaidan=(LinearLayout) findViewById(R.id.lay_share_shaidan);
		lv_alljoin_records=(MyListView) findViewById(R.id.lv_alljoin_records);
		tv_yicanyu = (TextView) findViewById(R.id.tv_yicanyu);
		timerView=(RushBuyCountDownTimerView1) findViewById(R.id.timerView);
		tv_win_num = (TextView) findViewById(R.id.tv_win_num);
		ll_daojishi = (LinearLayout) findViewById(R.id.ll_daojishi);
		ll_win_num = (LinearLayout) findViewById(R.id.ll_win_num);
		tv_goods_qishu = (TextView) findViewById(R.id.tv_goods_qishu);
	}

	// 当位置改变时
	@Override
	public void onPageSelected(int position) {
		// 获取它的指针数组的长度取余数，去查找它的位置，改变它的背景
		setImageBackground(position % mImageViews.length);
	}

	// 滑动时的状态
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 页面显示的状态
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// 改变背景
	private void setImageBackground(int selectItems) {

		// Marks the dot at selectItems as focused and all the others plain; a selectItems outside
		// the range leaves every dot plain.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.indicator);
			}
		}
	}


	/**
	 * A new executor is created on each start because a shut-down executor cannot be reused; the
	 * first tick runs at once, and each later tick runs two seconds after the previous one ends.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 当Activity显示出来的时候，每两秒钟切换一次图片
		// 创建一个有线程池调度任务的线程
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 通过线程池定制比如每隔2秒执行一次任务
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 0, 2, TimeUnit.SECONDS);
	}

	// 需要手动终止线程
	@Override
	public void onStop() {
		// 关掉线程池
		scheduledExecutorService.shutdown();
		// Shutting down stops further ticks while the page is hidden; onStart builds a fresh
		// executor when the page is shown again.
		super.onStop();
	}

	// 切换任务
	private class ViewPagerTask implements Runnable {
		/**
		 * Runs on the scheduler thread, so it only updates currentItem and leaves the pager change
		 * to the main-thread handler.
		 */
		@Override
		public void run() {
			// Wraps around the images; with 3 images the sequence is 0, 1, 2, 0.
			currentItem = (currentItem + 1) % imgIdArray.length;
			handler.sendEmptyMessage(0);
			handler.obtainMessage().sendToTarget();
		}
	}
	//	----------指引页-----------------
	private void initIndicator(){

		viewPager.setCurrentItem(mImageViews.length*100);
		//存放图片的小点的数组
		tips = new ImageView[imgIdArray.length];
		// 设置指引点的宽高和左右间距，并逐个添加到指引页布局
		for(int i=0;i<tips.length;i++){
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
			tips[i] = imageView;
			if(i == 0){
				tips[i].setBackgroundResource(R.drawable.indicator_focused);

			}else{
				tips[i].setBackgroundResource(R.drawable.indicator);

			}
			// Each dot gets 5 px of margin on both sides inside the indicator row.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin=5;
			layoutParams.rightMargin=5;
			group.addView(imageView, layoutParams);
		}

		//设置图片切换的监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				//设置图片
				for(int i=0;i < tips.length;i++){
					if(i == position){
						tips[i].setBackgroundResource(R.drawable.indicator_focused);
					}else{
						tips[i].setBackgroundResource(R.drawable.indicator);
					}
				}
				oldPosition = position;
				currentItem = position;
			}

			//1 ，页面滑动时候调用
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			//状态发生变化时调用
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The adapter is set last, after the images and dots it relies on exist.
		viewPager.setAdapter(new ViewPagerAdapter());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share library, which needs them to report share
		// outcomes to umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	//    实现适配器
	private class ViewPagerAdapter extends PagerAdapter{
		//获得的相片之和
		@Override
		public int getCount() {
			// One page per image; the modulo in the methods below keeps each index inside
			// mImageViews.
			return mImageViews.length;
		}
		//来判断，显示的是否是同一张图片，这里可以直接返回 view==object
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView(mImageViews[position%mImageViews.length]);
		}

		//来获得相应的View对象，（View of Pager）广义的View
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each image view is added to the container at index 0 and returned as the page key.
			container.addView(mImageViews[position%mImageViews.length],0);//添加页卡
			return mImageViews[position%mImageViews.length];
		}
	}

}
