/*
 * Shows one period of a goods item. The item's fields come from the launching intent's extras and
 * fill the header. The screen shows either the winning number or a countdown, plus an image
 * carousel that turns every two seconds. The first page of join records is fetched from the server
 * into the list. initView must run before any view is touched, and the carousel images must exist
 * before initIndicator builds the dots and adapter. The `data` list is shared between the fetch
 * callback and the list adapter, and `currentItem` is shared between the scheduled executor, the
 * handler and the page listener. The join button fetches the newest period and opens
 * GoodsDetailActivity; the share icon opens a WeChat share popup.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class JiexiaoMoreDetailActivity extends Activity implements ViewPager.OnPageChangeListener{
	private TextView tv_name,tv_leave,tv_qishu, tv_money,tv_win_time, tv_win_num, tv_cishu,tv_yicanyu,tv_goods_qishu;
	private TextView tv_introduce, tv_buyState;
	private Button btn_addlist, btn_join;
    private ImageView iv_back, tips[];
    private String goods_name,goods_money,goods_img,goods_smimg,simg,goods_introduce,imageUrl;
    private ImageView iv_share;
    private Button btn_buy,btn_date,btn_add_renci,btn_decrease_renci;
    private String ticket_times, num_a;
    private LinearLayout lay_pic_content_detail,lay_old_jiexiao,lay_share_shaidan,ll_allRecord,ll_daojishi,ll_win_num;
    private EditText  et_num_renci;
    private Intent intent;
    private String bimg;
    private int goodsqishu,goodsid,goods_isone;
	private RelativeLayout ff;
    private LinearLayout background;
    /**
     * Rows shown by alljoinRecoredAdapter; the record fetch only ever appends to this list and
     * never clears it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Only page 1 of size 10 is requested here; the full list is left to AllJoinRecordActivity.
     */
    private int pageindex = 1;
    private int pagesize = 10;
    private MyListView lv_alljoin_records;
    private AlljoinRecoredAdapter alljoinRecoredAdapter;
    private RushBuyCountDownTimerView1 timerView;
	private int join_times, leave, percent;
	private PopupWindow popupwindow;
	private TextView app_share_wx, app_share_wx_circle;
	private ScheduledExecutorService scheduledExecutorService;
	private ProgressBar my_progress;
	ViewGroup group;
	private String[] imgIdArray;
	private ImageView [] mImageViews;
	/**
	 * Index of the carousel page to show next, written by ViewPagerTask on the executor thread and
	 * by the page listener on the main thread.
	 */
	private int currentItem;
	private int oldPosition = 0;
	private ViewPager viewPager;
	private int number = 1;
	private ImageLoader mImageLoader;
	
	/**
	 * Runs on the main thread, so the pager is moved there rather than from the executor thread
	 * that computes currentItem.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			viewPager.setCurrentItem(currentItem);
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        this.setContentView(R.layout.activity_jinqi_kaijiang_detail);
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        my_progress = (ProgressBar) this.findViewById(R.id.my_progress);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        initView();
        intent = getIntent();
        // The launching intent must carry extras, or the reads below fail; a missing int key reads
        // as 0.
        final Bundle bundle = intent.getExtras();
        goodsqishu=bundle.getInt("goods_qishu");
		goodsid=bundle.getInt("goods_id");
		System.out.println("获取到的goodsid---++++--" + goodsid);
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
		percent=bundle.getInt("percent");
		String.valueOf(leave);
		String kjtime = bundle.getString("kjtime");
		String win_num = bundle.getString("win_num");
		
        
        // The request is started before the adapter is set, so it relies on the response arriving
        // after alljoinRecoredAdapter is assigned below.
        getGoodsBuyRecordData(goodsid, goodsqishu, pageindex, pagesize);
        SharedPreferences sp = getSharedPreferences("test", Context.MODE_PRIVATE);
		int userId = sp.getInt("user_id", 0);
        alljoinRecoredAdapter = new AlljoinRecoredAdapter(data, JiexiaoMoreDetailActivity.this);
        lv_alljoin_records.setAdapter(alljoinRecoredAdapter);

        tv_goods_qishu.setText("第"+goodsqishu+"期");
        tv_name.setText(goods_name);
        
        System.out.println("kjtime---++++--" + kjtime);
        System.out.println("win_num---++++--" + win_num);
        // A winning number means the period is already drawn, so the countdown row is hidden;
        // otherwise kjtime must be present and parse as whole seconds.
        if(win_num != null){
        	System.out.println("显示中奖号码...");
        	ll_daojishi.setVisibility(View.GONE);
        	ll_win_num.setVisibility(View.VISIBLE);
        	tv_win_num.setText(win_num); 
        }else{
        	System.out.println("----倒计时是否可见-------1--"+ll_daojishi.getVisibility());
        	// The seconds are split for the timer; 125 gives minute 2 and second 5.
        	int kaijiangTime = Integer.parseInt(kjtime);
        	int minute = kaijiangTime/60;
        	int second = kaijiangTime % 60;
        	timerView.setTime(minute, second, 0);
        	timerView.start();
        }
        
        // goods_smimg holds comma-separated image paths, one carousel page each; "a.jpg,b.jpg"
        // gives two pages and two indicator dots.
        String[] goods_smimgs=goods_smimg.split(",");
        imgIdArray = new String[goods_smimgs.length];
        mImageViews = new ImageView[imgIdArray.length];

		for (int i = 0; i < goods_smimgs.length; i++) {
			bimg = goods_smimgs[i];
			ImageView mImageView = new ImageView(this);
			mImageViews[i] = mImageView;
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			String bimgs = "http://"+bimg.replace('\\', '/');
			GetImage getImage = new GetImage();
			getImage.getData(mImageView, bimgs);
		}

		// Must follow the loop above, since the dots and the pager adapter are sized from
		// mImageViews and imgIdArray.
		initIndicator();
        iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        lay_pic_content_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(JiexiaoMoreDetailActivity.this, PictureContentActivity.class);
				Bundle bundle = new Bundle();
                bundle.putString("goods_img",goods_img);
                intent.putExtras(bundle);
                startActivity(intent);
			}
        });
        
        lay_old_jiexiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(JiexiaoMoreDetailActivity.this, OldJiexiaoActivity.class);
				Bundle bundle = new Bundle();
                bundle.putInt("goods_id",goodsid);
                bundle.putInt("goods_isone",goods_isone);
                intent.putExtras(bundle);
                startActivity(intent);
			}
        });
        
        ll_allRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(JiexiaoMoreDetailActivity.this, AllJoinRecordActivity.class);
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
				intent = new Intent(JiexiaoMoreDetailActivity.this, ShaidanOnegoodsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goodsid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        // Joining goes through getNewQishu, so the detail screen opens on the newest period rather
        // than on the one shown here.
        btn_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewQishu(goodsid);
			}
        });
        
        // Toggles the popup; each opening builds a fresh popup through initmPopupWindowView.
        iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(view, 0, 5);
				}
			}
        });
	}
    
	/**
	 * Builds the share popup at a fixed 440 by 290 size; both entries share the same text, logo
	 * image and H5 link carrying the goods id, differing only in the WeChat target (chat or
	 * moments).
	 */
	public void initmPopupWindowView() {
		final UMImage image = new UMImage(JiexiaoMoreDetailActivity.this, R.drawable.logo_duobao);
		View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
		popupwindow = new PopupWindow(customView, 440, 290);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// Any touch on the popup's content dismisses it and drops the reference, so the next tap
		// on the share icon builds a new one. Returning false lets the touch still reach the share
		// buttons.
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}

		});
		app_share_wx = (TextView) customView.findViewById(R.id.app_share_wx);
		app_share_wx_circle = (TextView) customView.findViewById(R.id.app_share_wx_circle);
		app_share_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(JiexiaoMoreDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener).withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
					.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
					.withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
					.withMedia(image).share();
			}
		});
		app_share_wx_circle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(JiexiaoMoreDetailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener).withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
					.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
					.withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
					.withMedia(image).share();
			}
		});
	}
	
	/**
	 * Reports the outcome of either share entry as a toast naming the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(JiexiaoMoreDetailActivity.this,
					platform + " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(JiexiaoMoreDetailActivity.this,platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(JiexiaoMoreDetailActivity.this,platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

    /**
     * Requests one page of join records for the given goods id and period and appends each row to
     * `data`. Nothing happens without network access. URLEncoder with UTF-8 cannot raise the
     * caught exception in practice, since every Java platform supports UTF-8.
     */
    public void getGoodsBuyRecordData(int goodsid,int goodsqishu,int pageindex,int pagesize){
		if (HttpUtil.getInstance().isNetWorkAccess(this)){

           try {

               String params = "goodsId="+URLEncoder.encode(Integer.toString(goodsid),"UTF-8")
                               +"&goodsqishu="+URLEncoder.encode(Integer.toString(goodsqishu),"UTF-8")
                               +"&pageIndex="+URLEncoder.encode(Integer.toString(pageindex),"UTF-8")
                               +"&pageSize="+URLEncoder.encode(Integer.toString(pagesize),"UTF-8");


              
			// The query string is appended directly to the endpoint constant, so the constant must
			// already end where parameters begin.
			RequestTask.getInstance().requestBase(HttpUrlConstant.GOODSBUY_RECORD+params, null, new IHandlerBack() {
                   @Override
                   public void iHandlerBack(String back) {
                       if (back == null) {
                           return;
                       }
                       try {

                          // A missing key in any row throws JSONException. Rows added before it
                          // stay in `data`, but the adapter is not notified.
                          JSONObject jsonObject = new JSONObject(back);

                          JSONArray list = jsonObject.getJSONArray("list");

                          for (int i = 0; i < list.length(); i++) {
                              Map<String, Object> map = new HashMap<String, Object>();
                              String user_photo=list.getJSONObject(i).getString("user_photo");
                              String phone=list.getJSONObject(i).getString("phone");
                              String user_nickname=list.getJSONObject(i).getString("user_nickname");
                              String city=list.getJSONObject(i).getString("city");
                              String user_ip=list.getJSONObject(i).getString("user_ip");
                              String buy_times=list.getJSONObject(i).getString("buy_times");
                              String open_time=list.getJSONObject(i).getString("open_time");
                              String buy_date=list.getJSONObject(i).getString("buy_date");
                              String winn_time=list.getJSONObject(i).getString("winn_time");
                              
                              map.put("user_photo",user_photo);
                              map.put("user_nickname",user_nickname);
                              map.put("city",city);
                              map.put("phone",phone);
                              map.put("user_ip",user_ip);
                              map.put("buy_times",buy_times);
                              map.put("open_time",open_time);
                              map.put("buy_date",buy_date);
                              map.put("winn_time",winn_time);
                              data.add(map);
                              
                              // A winn_time shorter than 19 characters (a JSON null reads as
                              // "null") leaves the label as it is. The label is overwritten on
                              // every row, so the last full time is the one that stays.
                              if (winn_time.length() >= 19) {
                                  String datetime = winn_time.substring(0, 10);
                                  String dates = winn_time.substring(0, 19);
                                  tv_win_time.setText("自" + dates +"开始");
                              }
                          }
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
     * Reports whether the user joined this period. A join_num of "0" shows an orange invitation;
     * any other value shows a green note that more entries raise the chance of winning.
     */
    public void getUserBuyState(int uid,int goods_id,int goods_qishu){
		if (HttpUtil.getInstance().isNetWorkAccess(this)){
           try {
               String params ="uid="+URLEncoder.encode(Integer.toString(uid),"UTF-8")
                       		+"&goods_id="+URLEncoder.encode(Integer.toString(goods_id),"UTF-8")
                       		+"&goods_qishu="+URLEncoder.encode(Integer.toString(goods_qishu),"UTF-8");
			RequestTask.getInstance().requestBase(HttpUrlConstant.GET_USER_BUY_STATE+params, null, new IHandlerBack() {
               @Override
                   public void iHandlerBack(String back) {
                       if (back == null) {
                           return;
                       }
                       try {
                           JSONObject jsonObject = new JSONObject(back);
                           String join_num = jsonObject.getString("join_num");

                           if(join_num.equals("0") || join_num == "0"){
                        	   tv_buyState.setText("您还没有参加本期夺宝,快来参与吧");
                        	   tv_buyState.setTextColor(Color.parseColor("#ff7744"));
                           }else{
                        	   tv_buyState.setText("您已参加过本期夺宝,购买人次越多，您得宝贝几率越大");
                        	   tv_buyState.setTextColor(Color.parseColor("#228B22"));
                           }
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
	 * Asks the server for the newest period of the goods item. It stores that period in the "buy"
	 * preferences and opens GoodsDetailActivity with recomputed join count, remaining entries and
	 * progress.
	 */
	private void getNewQishu(final int goodsid) {
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			try {

				String params = "goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8");
	              
				RequestTask.getInstance().requestBase(HttpUrlConstant.NEW_QISHU + params, null,
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String back) {
								if (back == null) {
									return;
								}
								System.out.println("-------result--------" + back);
								try {
									JSONObject jsonObject = new JSONObject(back);
									int qishu = jsonObject.getInt("qishu");
									int times = jsonObject.getInt("times");// 参与次数
									// goods_money holds the total number of entries for the item
									// and must parse as an integer. Zero turns the ratio below
									// into NaN or, with joins, Infinity, on which Double.valueOf
									// fails with NumberFormatException.
									int alls = Integer.parseInt(goods_money);// 商品总次数
									// Remaining entries are the total minus those taken; 120 total
									// and 37 taken leave 83.
									int leave1 = alls - times;// 剩余可参与人次
									System.out.println("leave1=====" + leave1);
									// good_id, good_qishu and buyFlag are written before the next
									// screen starts, and commit writes them synchronously, so they
									// are stored when it reads them.
									SharedPreferences sp = getSharedPreferences("buy", Context.MODE_PRIVATE);

									SharedPreferences.Editor editor = sp.edit();
									editor.putInt("good_id", goodsid);
									editor.putInt("good_qishu", qishu);
									editor.putBoolean("buyFlag", true);
									editor.commit();

									// Progress is rounded to two decimals and then to a whole
									// percent; 37 of 120 gives 0.308, formatted as "0.31",
									// which becomes 31. The US symbols keep the dot decimal
									// separator that Double.valueOf needs in any locale.
									float num = (float) times / (float) alls;
									DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//格式化小数，不足的补0  
									Double s = Double.valueOf(df.format(num));//返回的是String类型的,转换成Double
									int percent = (int) Math.round(s * 100);
									System.out.println("percent=====" + percent);
									// The extras mirror the keys onCreate reads, with the new
									// period's qishu, times, leave and percent in place of this
									// screen's values.
									Intent intent = new Intent(JiexiaoMoreDetailActivity.this,
											GoodsDetailActivity.class);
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
     * Binds the layout's views to fields; it must run before onCreate fills them or attaches
     * listeners. Several bound views receive no text in this class.
     */
    private void initView() {
    	iv_back=(ImageView)findViewById(R.id.iv_back);
    	iv_share=(ImageView)findViewById(R.id.iv_share);
    	
    	tv_qishu=(TextView)findViewById(R.id.tv_qishu);
    	tv_name=(TextView)findViewById(R.id.tv_name);
    	tv_money=(TextView)findViewById(R.id.tv_money);
    	tv_leave=(TextView)findViewById(R.id.tv_leave);
    	tv_win_time=(TextView)findViewById(R.id.tv_win_time);
    	btn_join=(Button)findViewById(R.id.btn_join);
    	btn_addlist=(Button)findViewById(R.id.btn_addlist);
    	tv_cishu=(TextView)findViewById(R.id.tv_cishu);
    	ff=(RelativeLayout)findViewById(R.id.ff);
    	background=(LinearLayout)findViewById(R.id.background);
    	lay_pic_content_detail=(LinearLayout)findViewById(R.id.lay_pic_content_detail);
    	lay_old_jiexiao=(LinearLayout)findViewById(R.id.lay_old_jiexiao);
    	ll_allRecord=(LinearLayout)findViewById(R.id.ll_allRecord);
    	lay_share_shaidan=(LinearLayout)findViewById(R.id.lay_share_shaidan);
    	lv_alljoin_records=(MyListView)findViewById(R.id.lv_alljoin_records);
    	tv_yicanyu=(TextView)findViewById(R.id.tv_yicanyu);
    	timerView=(RushBuyCountDownTimerView1)findViewById(R.id.timerView);
    	tv_win_num=(TextView)findViewById(R.id.tv_win_num);
    	ll_daojishi=(LinearLayout) findViewById(R.id.ll_daojishi);
    	ll_win_num=(LinearLayout) findViewById(R.id.ll_win_num);
    	tv_goods_qishu=(TextView) findViewById(R.id.tv_goods_qishu);
	}
  
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Maps a possibly large pager position onto the image count; with 3 images, position 7 selects
	 * dot 1.
	 */
	@Override
	public void onPageSelected(int position) {
		/** 获取一个imageviews的位置 */
		int newPosition = position % mImageViews.length;
		setImageBackground(newPosition);
	}
	/**
	 * Highlights only the dot at selectItems and resets every other dot, so exactly one shows as
	 * focused.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.indicator);
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// A new executor is created on every start because onStop shuts the previous one down, and
		// a shut-down executor cannot take new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// Turns the carousel immediately and then every two seconds after each run finishes.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),0, 2, TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		// Stops the auto-advance while the screen is hidden; onStart creates a new executor when
		// it returns.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	/** 轮换ViewPage */
	private void initIndicator(){
		// Sets a large starting position before the adapter is attached; the adapter below reports
		// only one page per image.
		viewPager.setCurrentItem(mImageViews.length * 100);
		tips = new ImageView[imgIdArray.length];
		// One 10 by 10 dot per image, with the first dot focused to match the first page.
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(JiexiaoMoreDetailActivity.this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(10, 10);
			imageView.setLayoutParams(layoutParams);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.indicator);
			}
			LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams_linear.leftMargin = 5;
			layoutParams_linear.rightMargin = 5;
			group.addView(imageView, layoutParams_linear);
		}
		// This listener is the one attached to the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 获取一个ImageView的位置
				for (int i = 0; i < tips.length; i++) {
					if (i == position) {
						tips[i].setBackgroundResource(R.drawable.indicator_focused);
					} else {
						tips[i].setBackgroundResource(R.drawable.indicator);
					}
				}
				// Copying the position into currentItem lets the auto-advance continue from a page
				// the user swiped to, instead of jumping back.
				oldPosition = position;
				currentItem = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setAdapter(new ViewPagerAdapter());
	}
	/** 填充ViewPager数据适配器*/
	private class ViewPagerAdapter extends PagerAdapter{
		public int getCount() {
			return mImageViews.length;
		}
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem added, chosen by the same modulo.
			container.removeView(mImageViews[position % mImageViews.length]);
		}
		public Object instantiateItem(ViewGroup container, int position) {
				// Index 0 places the page view first among the container's children.
				container.addView(mImageViews[position % mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}
	/**
	 * Advances the carousel by one page, wrapping at the image count; with 3 images currentItem
	 * cycles 0, 1, 2, 0.
	 */
	private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            currentItem = (currentItem + 1) % imgIdArray.length;
            // Each tick posts two messages to the main thread; both make the handler move the
            // pager to currentItem.
            handler.sendEmptyMessage(0);
            handler.obtainMessage().sendToTarget();
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Umeng share API so it can finish a share launched here and
		// report to umShareListener.
		UMShareAPI.get(JiexiaoMoreDetailActivity.this).onActivityResult(requestCode, resultCode, data);
	}
}
