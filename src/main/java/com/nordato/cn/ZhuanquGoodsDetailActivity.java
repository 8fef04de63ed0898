/*
 * Shows one period of a goods item and lets the user buy into it. onCreate reads the item's fields
 * from the launching intent's extras, fills the header views, builds an image carousel from the
 * comma-separated small-image list, and starts two network requests. Their callbacks fill the
 * participation record list and the user's buy-state line. The buy button opens a count dialog
 * that steps by 10 or 100, chosen by ZhuanquActivity.CateId, and its confirm button goes either to
 * LoginActivity or to OrderActivity with the chosen count. The share icon toggles a popup whose
 * two entries share through ShareAction, with results reported by umShareListener; MyAdapter pages
 * the images and loads them through AsyncImageLoader, a soft-reference cache that downloads on a
 * background thread and reports back through a Handler.
 */
package com.nordato.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nordato.cn.adapter.AlljoinRecoredAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class ZhuanquGoodsDetailActivity extends Activity{

	private ImageView iv_share;
	private TextView tv_cishu;
	private Intent intent;
	
	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_leave;
	private ProgressBar my_progress;
	private TextView tv_money;
	private TextView tv_qishu;
	private TextView tv_introduce;
	private MyAdapter adapter;
	/**
	 * Goes straight into my_progress.setProgress in onCreate with no scaling, so it must already
	 * be in the bar's range.
	 */
	private int percent;
	private String simg;
	private String goods_introduce;
	private String goods_smimg;
	private String goods_name;
	private String goods_money;
	private String goods_img;
	private String imageUrl;
	private LayoutInflater inflater;
	private List<View> list;
	private ViewPager view_pager;
	private ImageView image;
	private String bimg;
	private View item;
	/**
	 * Full image URLs, index-aligned with list: srcImgs[k] is the picture for page view
	 * list.get(k). Its length also sets how many indicator dots initIndicator creates.
	 */
	private String[] srcImgs;
	private RelativeLayout ff;
	private PopupWindow popupwindow;
	private LinearLayout lay_pic_content_detail;
	private LinearLayout lay_old_jiexiao;
	private Button btn_buy;
	private int goodsqishu;
	private int goodsid;
	private Button btn_addlist;
	private LinearLayout background;
	private Button btn_date;
	private TextView tv_win_time;
	private int join_times;
	/**
	 * Remaining person-count taken from the extras. Both confirm handlers refuse any count above
	 * it and pass it on to OrderActivity.
	 */
	private int leave;
	private IWXAPI api;
	private String ticket_times;
	private String num_a;
	private MyListView lv_alljoin_records;
	/**
	 * Rows for the participation list, one map per record, keyed by the JSON field names.
	 * alljoinRecoredAdapter is built on this same list, so appending here and calling
	 * notifyDataSetChanged refreshes the view.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageindex = 1;
	private int pagesize = 10;
	/**
	 * Page size for the one record request made in onCreate. pageindex is never advanced in this
	 * class, so only the first 20 records are loaded.
	 */
	private int AlljoinRecordPagesize = 20;
	private AlljoinRecoredAdapter alljoinRecoredAdapter;
	private TextView tv_buyState;
	private TextView tv_yicanyu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuanqu_goods_detail);
		api = WXAPIFactory.createWXAPI(ZhuanquGoodsDetailActivity.this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		my_progress = (ProgressBar) findViewById(R.id.my_progress);
		view_pager = (ViewPager)findViewById(R.id.adv_pager);
		view_pager.setFocusable(true);
		view_pager.setFocusableInTouchMode(true);
		view_pager.requestFocus();
		list = new ArrayList<View>();
		inflater = LayoutInflater.from(ZhuanquGoodsDetailActivity.this);
		initView();
		// Every item field arrives in the launching intent's extras. getInt yields 0 for an absent
		// key.
		Bundle bundle = getIntent().getExtras();
		goodsqishu = bundle.getInt("goods_qishu");
		goodsid = bundle.getInt("goods_id");
		goods_name = bundle.getString("goods_name");
		goods_money = bundle.getString("goods_money");
		goods_img = bundle.getString("goods_img");
		goods_smimg = bundle.getString("goods_smimg");
		simg = bundle.getString("simg");
		goods_introduce = bundle.getString("goods_introduce");
		join_times = bundle.getInt("join_times");
		leave = bundle.getInt("leave");
		percent = bundle.getInt("percent");
		String leave_v = String.valueOf(leave);
		// Asks for page 1 with 20 rows. The callback appends to data and notifies
		// alljoinRecoredAdapter, which is created a few lines below.
		getGoodsBuyRecordData(goodsid,goodsqishu,pageindex,AlljoinRecordPagesize);
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// With no stored user the id reads as 0, and that 0 is still sent to getUserBuyState.
		int uid = sp.getInt("user_id", 0);
		System.out.println("uid="+uid);
		getUserBuyState(uid, goodsid, goodsqishu);
		alljoinRecoredAdapter = new AlljoinRecoredAdapter(data, ZhuanquGoodsDetailActivity.this);
		lv_alljoin_records.setAdapter(alljoinRecoredAdapter);
		//填充进度条
		my_progress.setProgress(percent);
		tv_money.setText("总需 "+ goods_money+" 人次");
		tv_yicanyu.setText(join_times+"");
		tv_name.setText("  "+"(第"+goodsqishu+"期)"+"  "+goods_name);
		tv_leave.setText(leave_v);
		// An empty introduction hides the text view instead of leaving a blank block on the page.
		if(goods_introduce.equals("")){
			tv_introduce.setVisibility(View.GONE);
		}else{
			tv_introduce.setText(goods_introduce);
		}
		String[] goods_smimgs = goods_smimg.split(",");//商品轮播图片
		srcImgs=new String[goods_smimgs.length];
		for(int k=0;k<goods_smimgs.length;k++) {
			bimg = goods_smimgs[k];
			// Each page gets its own item_avds view, inflated with no parent. MyAdapter later
			// attaches these same view objects to the pager.
			item = inflater.inflate(R.layout.item_avds, null);
			list.add(item);
			String bimgs = "http://"+bimg.replace('\\', '/');
			srcImgs[k]=bimgs;
		}
		//界面轮播
		adapter = new MyAdapter(list, srcImgs);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());
		// This has to run after srcImgs is filled, because the number of dots is taken from
		// srcImgs.length.
		initIndicator();
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZhuanquGoodsDetailActivity.this.finish();
			}
		});
		iv_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap while the popup is showing only closes it. Otherwise a new popup is built
				// on each tap, since the touch handler in initmPopupWindowView can set popupwindow
				// to null.
				if(popupwindow != null && popupwindow.isShowing()){
		            popupwindow.dismiss();
		            return ; 
		        }else {
		            initmPopupWindowView();
		            // Anchored under the share icon, 5 px lower than its bottom edge.
		            popupwindow.showAsDropDown(view, 0, 5);
		        }
			}
		});
		// CateId chooses the dialog. A value of 1 uses the layout that steps by 10, and any other
		// value uses the layout that steps by 100. countBy10 starts at 10 and countBy100 at 100 to
		// match.
		if(ZhuanquActivity.CateId == 1){
			btn_buy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap inflates a new dialog view and rebinds the shared fields
					// btn_add_renci, btn_decrease_renci and et_num_renci. The handlers below
					// therefore work on the newest dialog's widgets.
					View myView = LayoutInflater.from(ZhuanquGoodsDetailActivity.this).inflate(R.layout.zhuanqubuy_hddialog,null);  
					btn_add_renci = (Button) myView.findViewById(R.id.btn_add_renci);
					btn_decrease_renci = (Button) myView.findViewById(R.id.btn_decrease_renci);
					et_num_renci = (EditText) myView.findViewById(R.id.et_num_renci);
					countBy10 = 10;// 新对话框的人次从输入框的初始值开始
					btn_add_renci.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty field counts as 0; the field takes digits only.
							countBy10 = Integer.parseInt("0" + et_num_renci.getText().toString()) + 10;
							// Example: with "30" in the field, "030" parses to 30 and becomes 40.
							// setText then triggers afterTextChanged, which reads the 40 back into
							// countBy10.
							et_num_renci.setText(countBy10+"");
						}
					});
					btn_decrease_renci.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Example: "25" gives 15, which is kept. "15" gives 5, which is raised
							// to the floor of 10. The floor keeps the count from dropping below
							// one step.
							countBy10 = Integer.parseInt("0" + et_num_renci.getText().toString());
							countBy10 = countBy10 - 10;
							if(countBy10 <= 10){
								countBy10 = 10;
							}
							et_num_renci.setText(countBy10+"");
						}
					});
					et_num_renci.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// This keeps countBy10 in step with whatever the user types and moves the
							// cursor to the end. An empty field leaves countBy10 at its previous
							// value, so the last valid entry is what gets submitted.
							if(et_num_renci.getText() != null){
								String n = et_num_renci.getText().toString();
								Editable ea = et_num_renci.getText();
								// Moving the cursor does not change the text, so this call does
								// not run the watcher again.
								et_num_renci.setSelection(ea.length());
								if(n.equals("")||n.equals(null)){
									System.out.println("不做任何处理");
								}else{
									countBy10 = Integer.parseInt(n);
									countBy10 = Integer.parseInt(et_num_renci.getText().toString());
								}
							}
						}
					});
					new AlertDialog.Builder(ZhuanquGoodsDetailActivity.this).setTitle("人次期数选择").setView(myView).setPositiveButton("立即参与", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) {
							// The login check runs only when the dialog is confirmed. An empty
							// stored session id opens LoginActivity, and no order is started.
							SharedPreferences sessionId = getSharedPreferences("sessionid", MODE_PRIVATE);
							String sessionid = sessionId.getString("sessionid", "");
							if(sessionid.equals(null)||sessionid.length()==0){
								Intent intent = new Intent(ZhuanquGoodsDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}else{
								// The order is refused when the chosen count exceeds the remaining
								// count. For example, leave 30 with countBy10 40 shows the toast,
								// while 30 goes through.
								if(countBy10 > leave){
									Toast.makeText(ZhuanquGoodsDetailActivity.this, "距离开奖还差"+leave+"人次,请重新选择", Toast.LENGTH_LONG).show();
								}else{
									Intent intent = new Intent(ZhuanquGoodsDetailActivity.this,OrderActivity.class);
									Bundle bundle = new Bundle();
									// OrderActivity gets the count, the remaining count and a flag
									// of 2. The 100-step dialog sends the same three keys.
									bundle.putInt("num", countBy10);
									bundle.putInt("leave", leave);
									bundle.putInt("flag", 2);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						} 
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						} 
					}).show(); 
				}
			});
		}else{
			btn_buy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as the 10-step dialog, but with the hundred layout and countBy100.
					View myView = LayoutInflater.from(ZhuanquGoodsDetailActivity.this).inflate(R.layout.zhuanqubuy_hddialog_hundred,null);
					btn_add_renci = (Button) myView.findViewById(R.id.btn_add_renci);
					btn_decrease_renci = (Button) myView.findViewById(R.id.btn_decrease_renci);
					et_num_renci = (EditText) myView.findViewById(R.id.et_num_renci);
					countBy100 = 100;// 新对话框的人次从输入框的初始值开始
					btn_add_renci.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Example: "100" becomes 200. An empty field gives 0 + 100 = 100.
							countBy100 = Integer.parseInt("0" + et_num_renci.getText().toString()) + 100;
							et_num_renci.setText(countBy100+"");
						}
					});
					btn_decrease_renci.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Example: "250" gives 150. "150" gives 50, which is raised to the
							// floor of 100.
							countBy100 = Integer.parseInt("0" + et_num_renci.getText().toString());
							countBy100 = countBy100 - 100;
							if(countBy100 <= 100){
								countBy100 = 100;
							}
							et_num_renci.setText(countBy100+"");
						}
					});
					et_num_renci.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							if(et_num_renci.getText() != null){
								String n = et_num_renci.getText().toString();
								Editable ea = et_num_renci.getText();
								et_num_renci.setSelection(ea.length());
								if(n.equals("")||n.equals(null)){
									System.out.println("不做任何处理");
								}else{
									// Empty input keeps the previous countBy100, just as the 10-step
									// dialog does.
									countBy100 = Integer.parseInt(n);
									countBy100 = Integer.parseInt(et_num_renci.getText().toString());
								}
							}
						}
					});
					new AlertDialog.Builder(ZhuanquGoodsDetailActivity.this).setTitle("人次期数选择").setView(myView).setPositiveButton("立即参与", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sessionId = getSharedPreferences("sessionid", MODE_PRIVATE);
							String sessionid = sessionId.getString("sessionid", "");
							if(sessionid.equals(null)||sessionid.length()==0){
								Intent intent = new Intent(ZhuanquGoodsDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}else{
								// Example: with leave 250, a count of 300 shows the toast, while
								// 200 opens OrderActivity.
								if(countBy100 > leave){
									Toast.makeText(ZhuanquGoodsDetailActivity.this, "距离开奖还差"+leave+"人次,请重新选择", Toast.LENGTH_LONG).show();
								}else{
									Intent intent = new Intent(ZhuanquGoodsDetailActivity.this,OrderActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("flag", 2);
									bundle.putInt("num", countBy100);
									bundle.putInt("leave", leave);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						} 
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						} 
					}).show(); 
				}
			});
		}
		
		lay_pic_content_detail.setOnClickListener(new OnClickListener() {//图文详情
			
			@Override
			public void onClick(View v) {
				// Only goods_img is passed, so PictureContentActivity gets the item's main image
				// field and nothing else.
				intent = new Intent(ZhuanquGoodsDetailActivity.this,PictureContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goods_img", goods_img);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		lay_old_jiexiao.setOnClickListener(new OnClickListener() {//往期揭晓
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ZhuanquGoodsDetailActivity.this,OldJiexiaoActivity.class);
				Bundle bundle = new Bundle();
				// Only the goods id is sent, not the period number, so the past-results screen can
				// only look the item up by id.
				bundle.putInt("goods_id", goodsid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	
	}
	@SuppressLint("InlinedApi")
	public void initmPopupWindowView() {
		// One logo image is built per popup and shared by both share buttons.
		final UMImage image = new UMImage(ZhuanquGoodsDetailActivity.this, R.drawable.logo_duobao);
        // 获取自定义布局文件的视图
        View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
        // 创建PopupWindow实例
        popupwindow = new PopupWindow(customView, 440, 290);
        popupwindow.setFocusable(true);
        // Being focusable and touchable outside lets a tap outside the popup close it.
        popupwindow.setOutsideTouchable(true);
        // 自定义view添加触摸事件
        customView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    // Setting the field to null makes the next share tap build a new popup instead
                    // of reusing the dismissed one.
                    popupwindow = null;
                }
                return false;
            }
        });
        
        /** 在这里可以实现自定义视图的功能 */
        app_share_wx = (TextView) customView.findViewById(R.id.app_share_wx);
        app_share_wx_circle = (TextView) customView.findViewById(R.id.app_share_wx_circle);
        app_share_wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(ZhuanquGoodsDetailActivity.this)
				.setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener)
				.withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
				.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
				.withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
				.withMedia(image)
				.share();
			}
        });
        app_share_wx_circle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ShareAction(ZhuanquGoodsDetailActivity.this)
				.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener)
				.withText("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
				.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
				.withTargetUrl(HttpUrlConstant.URL + "/res/H5/index.html?gid="+goodsid)
				.withMedia(image)
				.share();
			}
        });
    }
	/**
	 * Reports the share outcome as a short toast that starts with the platform name.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ZhuanquGoodsDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ZhuanquGoodsDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ZhuanquGoodsDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("ShowToast")
	public void getGoodsBuyRecordData(int goodsid,int goodsqishu,int pageindex,int pagesize){
        // With no network access nothing is requested, the list stays empty and no message is
        // shown.
        if(HttpUtil.getInstance().isNetWorkAccess(ZhuanquGoodsDetailActivity.this)){
        	try {
				// The values are ints, so encoding leaves them as they are. Example: goodsid 12
				// and period 3 give "goodsId=12&goodsqishu=3&pageIndex=1&pageSize=20". This is
				// appended directly to GOODSBUY_RECORD.
				String params = "goodsId=" + URLEncoder.encode(Integer.toString(goodsid), "UTF-8") + 
	                    "&goodsqishu=" + URLEncoder.encode(Integer.toString(goodsqishu), "UTF-8") +
	                    "&pageIndex=" + URLEncoder.encode(Integer.toString(pageindex), "UTF-8") +
	                    "&pageSize=" + URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.GOODSBUY_RECORD + params, null, new IHandlerBack() {
					
					@Override
					public void iHandlerBack(String result) {
						// A null result leaves data, the list and the date views unchanged.
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray list = jsonObject.getJSONArray("list");
							for(int i=0;i<list.length();i++){
								Map<String, Object> map = new HashMap<String, Object>();
								// getString throws JSONException when a record lacks a key. Rows
								// added before that stay in data, but notifyDataSetChanged is
								// skipped, so the list is not redrawn.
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
								map.put("user_nickname", user_nickname);
								map.put("city", city);
								map.put("phone", phone);
								map.put("user_ip", user_ip);
								map.put("buy_times", buy_times);
								map.put("open_time", open_time);
								map.put("buy_date", buy_date);
								map.put("winn_time", winn_time);
								data.add(map);
								
								// A winn_time shorter than 19 characters (a JSON null reads as
								// "null") leaves both as they are. The first
								// 10 characters go on the date button, and the first 19 go into
								// the "since" text. Each record overwrites them, so the last
								// record with a full time wins.
								if (winn_time.length() >= 19) {
									String date = winn_time.substring(0, 10);
									String dates = winn_time.substring(0, 19);
									btn_date.setText(date);
									tv_win_time.setText("自"+dates+"开始");
								}
							}
							// A single notify after the loop redraws the list once for the whole
							// page.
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
	
	@SuppressLint("ShowToast")
	public void getUserBuyState(int uid,int goods_id,int goods_qishu){
        if(HttpUtil.getInstance().isNetWorkAccess(ZhuanquGoodsDetailActivity.this)){
        	try {
				// Example: uid 5, goods 12, period 3 give "uid=5&goods_id=12&goods_qishu=3",
				// appended directly to GET_USER_BUY_STATE.
				String params = "uid=" + URLEncoder.encode(Integer.toString(uid), "UTF-8") + 
	                    "&goods_id=" + URLEncoder.encode(Integer.toString(goods_id), "UTF-8") +
	                    "&goods_qishu=" + URLEncoder.encode(Integer.toString(goods_qishu), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.GET_USER_BUY_STATE + params, null, new IHandlerBack() {
					
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only the text "0" counts as not joined. Any other text, including
							// "null", shows the joined message in green.
							String join_num = jsonObject.getString("join_num");
							if(!join_num.equals("0") && join_num != "0"){
								tv_buyState.setText("您已参加过本期夺宝,购买人次越多，您得宝贝几率越大");
								tv_buyState.setTextColor(Color.parseColor("#228B22"));
							}else{
								tv_buyState.setText("您还没有参加本期夺宝,快来参与吧");
								tv_buyState.setTextColor(Color.parseColor("#DA3853")) ;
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
	 * Binds every view field that onCreate writes to. It must run before the extras are applied,
	 * or those writes would hit null fields.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_qishu = (TextView) findViewById(R.id.tv_qishu);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		tv_win_time = (TextView) findViewById(R.id.tv_win_time);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_addlist = (Button) findViewById(R.id.btn_addlist);
		btn_date = (Button) findViewById(R.id.btn_date);
		tv_cishu = (TextView) findViewById(R.id.tv_cishu);
		ff = (RelativeLayout) findViewById(R.id.ff);
		background = (LinearLayout) findViewById(R.id.background);
		lay_pic_content_detail = (LinearLayout) findViewById(R.id.lay_pic_content_detail);
		lay_old_jiexiao = (LinearLayout) findViewById(R.id.lay_old_jiexiao);
		lv_alljoin_records = (MyListView) findViewById(R.id.lv_alljoin_records);
		tv_buyState = (TextView) findViewById(R.id.tv_buyState);
		tv_yicanyu = (TextView) findViewById(R.id.tv_yicanyu);
	}
	private TextView app_share_wx;
	private TextView app_share_wx_circle;
	private int countBy10 = 10;
	private EditText et_num_renci;
	private Button btn_add_renci;
	private Button btn_decrease_renci;
	private int countBy100 = 100;

	/**
	 * Returns the type followed by the current time in milliseconds, or the time alone when type
	 * is null. Example: "img" at 1000 ms gives "img1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type +
				System.currentTimeMillis();
	}
	private ImageView[] indicator_imgs = null;
	/**
	 * Adds one 20 by 20 px dot per image to the viewGroup container. Each dot has 7 px side
	 * margins and 10 px top and bottom margins, and only the first starts in the focused style.
	 */
	private void initIndicator() {
		View v = findViewById(R.id.viewGroup);
		indicator_imgs = new ImageView[srcImgs.length]; 
		for(int i=0; i<srcImgs.length; i++) {
			ImageView imgView = new ImageView(ZhuanquGoodsDetailActivity.this);
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(20, 20);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if(i == 0) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator_focused);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			((ViewGroup)v).addView(indicator_imgs[i]);
		}
	}
	private class MyListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * All dots are reset and then the chosen one is highlighted. Indexing by position works
		 * because there are as many dots as pages.
		 */
		@Override
		public void onPageSelected(int position) {
			for(int i=0; i<indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.indicator);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.indicator_focused);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share SDK so it can finish share flows it started from
		// this activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	private class MyAdapter extends PagerAdapter {
		private AsyncImageLoader asyncImageLoader; 
		private String[] urls;
		private List<View> mList;
		
		/**
		 * The list and urls must be the same length, because both are indexed by page position.
		 */
		public MyAdapter(List<View> list, String[] urls) {
			mList = list;
			this.urls = urls;
			asyncImageLoader = new AsyncImageLoader();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached. It stays in mList, so instantiateItem can attach it again
			// later.
			container.removeView(mList.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		@SuppressLint("NewApi")
		public Object instantiateItem(final ViewGroup container, final int position) {
			// loadDrawable returns the cached drawable, or null while a download runs; the
			// callback then sets the real image later. A null result clears the page's background
			// for now.
			final String url = urls[position];  
			Drawable cachedImage = asyncImageLoader.loadDrawable(url,   
					new AsyncImageLoader.ImageCallback() {  
						@SuppressLint("NewApi")
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							View view = mList.get(position);
							image = (ImageView) view.findViewById(R.id.image);
							image.setBackground(imageDrawable);
							// The view is removed before it is added again, because a view can
							// have only one parent. Without the removal, addView would throw when
							// the page is already attached.
							container.removeView(mList.get(position));
							container.addView(mList.get(position));
						}  
					});  
			View view = mList.get(position);
			image = (ImageView)view.findViewById(R.id.image);
			image.setBackground(cachedImage); 
			// The same remove-then-add keeps instantiateItem from attaching a page that is still
			// in the container.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}
	
	/**
	 * Caches drawables by URL through soft references, so the system can reclaim them under memory
	 * pressure. A reclaimed entry is downloaded again.
	 */
	static class AsyncImageLoader {
		  
	    // 软引用的使用  
	    HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();  
	  
	    public AsyncImageLoader() {
	    }
	  
	    public Drawable loadDrawable(final String imageUrl,  
	            final ImageCallback imageCallback) {  
	        // On a cache hit with a live drawable, the callback runs at once and the drawable is
	        // also returned. The caller therefore sets the same background twice.
	        if (imageCache.containsKey(imageUrl)) {  
	            SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
	            Drawable drawable = softReference.get();  
	            if (drawable != null) {  
	                imageCallback.imageLoaded(drawable, imageUrl);  
	                return drawable;  
	            }  
	        }  
	        // The Handler binds to the calling thread's Looper, so the callback runs on the thread
	        // that called loadDrawable. Here that is the UI thread, through instantiateItem.
	        final Handler handler = new Handler() {  
	            @Override
	            public void handleMessage(Message message) {  
	                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);  
	            }  
	        };  
	        new Thread() {  
	            @Override  
	            public void run() {  
	                Drawable drawable = loadImageFromUrl(imageUrl);  
	                // A failed download stores a soft reference to null. The next call then finds
	                // the key, reads null and starts another download.
	                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));  
	                Message message = handler.obtainMessage(0, drawable);  
	                handler.sendMessage(message);  
	            }  
	        }.start();  
	        return null;  
	    }  
	  
	    public Drawable loadImageFromUrl(String url) {  
	        Drawable drawable = null;  
	        try {  
	            HttpClient httpClient = new DefaultHttpClient();  
	            // Only the connection timeout is set, to 15000 ms.
	            httpClient.getParams().setParameter("http.connection.timeout", 15000);
	            HttpGet getRequest = new HttpGet(url);  
	            HttpResponse response = httpClient.execute(getRequest);  
	            int statusCode = response.getStatusLine().getStatusCode();  
	            // Any status other than 200 returns null, and so does a caught
	            // ClientProtocolException or IOException. The callback then gets a null drawable.
	            if (statusCode == HttpStatus.SC_OK) {  
	                HttpEntity entity = response.getEntity();  
	                drawable = Drawable.createFromStream(entity.getContent(),  
	                        "src");  
	            }
	        } catch (ClientProtocolException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	 
	        return drawable;  
	    }  
		  
	    /**
	     * Drops every cached entry, so the next request for each URL downloads it again.
	     */
	    public void clearCache() {
	        if (imageCache.size() > 0) {  
	        	imageCache.clear();  
	        }
	    }
	      
	    /**
	     * Receives the drawable together with the URL it was loaded from.
	     */
	    public interface ImageCallback {  
	        public void imageLoaded(Drawable imageDrawable, String imageUrl);  
	    }  
	}
}
