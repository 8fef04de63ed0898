/*
 * Shows the signed-in user's referral profile and the users they referred, and lets them withdraw
 * referral reward. onCreate reads the user id from the "test" preferences and sends two requests
 * through RequestTask. Their callbacks fill the header views and the shared data list behind
 * RecommendAdapter. The profile callback sets commend_money, which decides whether the withdrawal
 * dialog opens. It also saves commend_code to the "commend_code" preferences, where
 * initmPopupWindowView reads it when building the share popup. A successful withdrawal finishes
 * the activity and starts a new instance, so both requests run again.
 */
package com.nordato.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.nordato.cn.adapter.RecommendAdapter;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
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

public class MyRecommendActivity extends Activity{
	/** 返回按钮*/
	private ImageView iv_back;
	/**推荐人昵称、用户昵称和ID*/
	private TextView text1,text2,tv_someone,tv_nikename,tv_id;
	/**邀请码*/
	private TextView tv_yaoqingCode;
	/**邀请人数*/
	private TextView tv_people_num;
	/**总消费*/
	private TextView tv_zongxiaofei;
	/**奖励*/
	private TextView tv_jiangli;
	private ListView lv_tuijian;
	private RecommendAdapter myRecommendAdapter;
	/**
	 * Rows for the referred-user list, one map per user. It is cleared and refilled in place by
	 * queryMyCommondUser, and each refill is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	/**
	 * Id read from the "test" preferences and sent with every request; it is 0 when nothing is
	 * stored.
	 */
	private int userid;
	private String commend_nickname;
	private String user_nickname;
	private String user_pho;
	/**
	 * Id as returned by the profile response, used only for the "ID：" label.
	 */
	private int user_id;
	private String commend_code;
	private String summoney;
	private int sum_chargemoney;
	/**
	 * Reward balance from the profile response. It stays 0 until that response arrives, so until
	 * then the withdrawal click does nothing.
	 */
	private double commend_money;
	private ImageLoader mImageLoader;
	private ImageView iv_head;
	private EditText et_num;
	/**
	 * Whole-number amount typed in the withdrawal dialog, kept up to date on every text change.
	 */
	private int jiangli;
	private LinearLayout ll_jiangli;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_recommend);
		mImageLoader=ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initView();
		//我的ID
		SharedPreferences spf = getSharedPreferences("test", MODE_PRIVATE);
		userid = spf.getInt("user_id", 0);
		System.out.println("userid-----"+userid);
		queryUserData(userid);
		// Created before queryMyCommondUser is issued because that request's callback calls
		// notifyDataSetChanged on this adapter.
		myRecommendAdapter=new RecommendAdapter(data,MyRecommendActivity.this);
		queryMyCommondUser(userid);
		lv_tuijian.setAdapter(myRecommendAdapter);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_jiangli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only with a positive balance; otherwise the click is ignored.
				if(commend_money>0){
				jiangli=0;//新的对话框从空的金额开始
				LayoutInflater factory=LayoutInflater.from(MyRecommendActivity.this);
				//加载"奖励提现"布局到对话框中
				View myView=factory.inflate(R.layout.jianglitixian_hddialog,null);    
				et_num=(EditText)myView.findViewById(R.id.et_num);
				et_num.addTextChangedListener(new TextWatcher() {
	                  @Override
	                  public void onTextChanged(CharSequence s, int start, int before, int count) {
	                  }
	                  @Override
	                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	                  }
	                  @Override
	                  public void afterTextChanged(Editable s) {
	                          // Runs on every edit, so jiangli always matches the current text.
	                          // For example, typing "2" then "5" leaves 25, and deleting
	                          // everything leaves 0.
	                          if(et_num.getText()!=null){
	                                  String n=et_num.getText().toString();//必须放在这里，目的是为了获取最新的et_num的值
	                                  Editable ea=et_num.getText();//必须放在这个位置，不能放在 et_num.setSelection下面
	                                  et_num.setSelection(ea.length());//因为et_num等于0，再给它赋值，光标位置还是在开始，所以需要给它设定好指定位置
	                                  if(n.equals("")||n.equals(null)){
	                                          jiangli=0;//清空的金额不再沿用之前输入的
	                                  }else {
	                                    jiangli=Integer.parseInt(n);
	                                  }
	                          }
	                  }
	              });
				//弹出"奖励提现"对话框
				new AlertDialog.Builder(MyRecommendActivity.this)
				.setTitle("奖励提现")
				.setView(myView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An int amount is compared against the double balance. With commend_money
						// 12.5, entering 13 is rejected and the toast shows 12.0 (the floor),
						// while 12 is accepted.
						if(jiangli>commend_money){
							Toast.makeText(MyRecommendActivity.this, "您的最多提现金额为："+Math.floor(commend_money), Toast.LENGTH_LONG).show();
						}else if(jiangli<=0){
							Toast.makeText(MyRecommendActivity.this, "提现金额应大于0：", Toast.LENGTH_LONG).show();
						}else{
							// Sends the preference-based userid, not the user_id from the
							// response.
							jiangliTixian(userid,jiangli);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				}
			}
		});
	}
	//分享app弹出的分享给好友
	private TextView app_share_wx,app_share_wx_circle;
	private PopupWindow popupwindow;
	/**
	 * Builds a fixed 440x290 focusable popup whose two entries share the logo image with fixed
	 * text, one to WEIXIN and one to WEIXIN_CIRCLE. The share outcome is reported through
	 * umShareListener.
	 */
	public void initmPopupWindowView() {
		final UMImage image = new UMImage(this, R.drawable.logo_duobao);
		// Reads the code that queryUserData saved; it is empty until a profile response has been
		// stored.
		SharedPreferences spcommend_code = getSharedPreferences("commend_code", MODE_PRIVATE);
		String commend_code = spcommend_code.getString("commend_code", "");
		System.out.println("commend_code---------->"+commend_code);
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		popupwindow = new PopupWindow(customView, 440,290);
		popupwindow.setFocusable(true);	
		popupwindow.setOutsideTouchable(true);
		customView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content dismisses it and clears the field, so the popup
				// must be rebuilt by calling this method again. Returning false leaves the event
				// unconsumed.
				if(popupwindow!= null && popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		app_share_wx = (TextView) customView.findViewById(R.id.app_share_wx);
		app_share_wx_circle = (TextView) customView
				.findViewById(R.id.app_share_wx_circle);
		app_share_wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(MyRecommendActivity.this).setPlatform(SHARE_MEDIA.WEIXIN) .setCallback(umShareListener).withText("我的推荐码").withMedia(image)
				.share();
			}
		});
		app_share_wx_circle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareAction(MyRecommendActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withText("我的推荐码")
				.withTitle("好东西只跟你分享，一块钱抢到手软，真的只要一元哦!")
				.withMedia(image)
				.share();
			}
		});
	}

	/**
	 * Reports the share outcome for the given platform as a short toast: success, failure or
	 * cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MyRecommendActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MyRecommendActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MyRecommendActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**查询用户数据*/
	private void queryUserData(int userid) {
		// Without network access no request is sent and the views keep their layout defaults.
		if(HttpUtil.getInstance().isNetWorkAccess(MyRecommendActivity.this)){
			try {
				String params="uid="+URLEncoder.encode(Integer.toString(userid), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.GET_BALANCE+params,
						null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						// A null result leaves every field and view unchanged.
						if (result == null) {
							return;
						}
						// Each key is required. If any is missing, a JSONException skips all the
						// view updates below, as well as saving the code.
						try {
							JSONObject jsonObject = new JSONObject(result);
							commend_nickname=jsonObject.getString("commend_nickname");
							user_nickname=jsonObject.getString("user_nickname");
							user_pho=jsonObject.getString("user_pho");
							user_id=jsonObject.getInt("user_id");
							commend_code=jsonObject.getString("commend_code");
							summoney=jsonObject.getString("summoney");
							sum_chargemoney=jsonObject.getInt("sum_chargemoney");
							commend_money=jsonObject.getDouble("commend_money");
							// Compared with the text "null" because getString turns a JSON null
							// into that string.
							if(!user_pho.equals("null")){
								String imageUrl="http://"+user_pho.replace('\\', '/');
								mImageLoader.loadImage(imageUrl, iv_head, true);
							}
							// With no referrer, the two leading labels are hidden and a fixed
							// "system recommended" text is shown instead.
							if(!commend_nickname.equals("null")){
								tv_someone.setText(commend_nickname);
							}else{
								text1.setVisibility(View.GONE);
								text2.setVisibility(View.GONE);
								tv_someone.setText("系统推荐");
							}
							tv_nikename.setText("昵称："+user_nickname);
							tv_id.setText("ID："+user_id);
							tv_yaoqingCode.setText("邀请码："+commend_code);
							tv_zongxiaofei.setText("我的总消费：￥"+sum_chargemoney);
							tv_jiangli.setText("我的奖励：￥"+String.valueOf(commend_money));
							
							// Persisted so the share popup can read the code later without a
							// network call.
							SharedPreferences sp = getSharedPreferences("commend_code", MODE_PRIVATE);
							Editor edit = sp.edit();
							edit.putString("commend_code", commend_code);
							edit.commit();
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
	//我的推荐用户
	private void queryMyCommondUser(int userid) {
		// Fills the referred-user list; nothing is requested without network access.
		if(HttpUtil.getInstance().isNetWorkAccess(MyRecommendActivity.this)){
			try {
				String params="uid="+URLEncoder.encode(Integer.toString(userid), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.QUERY_MY_COMMOND_USER+params,
						null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						System.out.println("-------result----QUERY_MY_COMMOND_USER----"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The displayed count comes from the server field, not from the length
							// of the array.
							int count=jsonObject.getInt("count");
							tv_people_num.setText("邀请人数："+count+"人");
							// Clearing before refilling keeps a repeated response from duplicating
							// rows.
							data.clear();
							JSONArray list = jsonObject.getJSONArray("data");
							for(int i=0;i<list.length();i++){
								Map<String,Object> map = new HashMap<String, Object>();
								String user_nickname = list.getJSONObject(i).getString("user_nickname");
								int user_id = list.getJSONObject(i).getInt("user_id");
								int sum_chargemoney = list.getJSONObject(i).getInt("sum_chargemoney");
								String regTime = list.getJSONObject(i).getString("regTime");
								String user_pho = list.getJSONObject(i).getString("user_pho");//用户头像
								map.put("user_id", user_id);
								map.put("user_nickname", user_nickname);
								map.put("sum_chargemoney", sum_chargemoney);
								map.put("regTime", regTime);
								map.put("user_pho", user_pho);
								data.add(map);
							}
							// Called only after the whole array is copied, so the list redraws
							// once per response.
							myRecommendAdapter.notifyDataSetChanged();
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

	/**奖励提现*/
	private void jiangliTixian(int userid,int com_money) {
		// Sends the user id and the whole-number amount. Only a "result" of "success" has a
		// visible effect; any other value, or a null result, leaves the screen unchanged.
		if(HttpUtil.getInstance().isNetWorkAccess(MyRecommendActivity.this)){
			try {
				String params="uid="+URLEncoder.encode(Integer.toString(userid), "UTF-8")+"&com_money="+URLEncoder.encode(Integer.toString(com_money), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.JIANGL_TIXIAN+params,
						null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						System.out.println("-------result---提现结果----"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String resultStr=jsonObject.getString("result");
							if("success".equals(resultStr)){
								// Finishing and then starting a new instance reruns onCreate,
								// which fetches the reduced balance and the list again.
								finish();
								Intent in=new Intent(MyRecommendActivity.this, MyRecommendActivity.class);
								startActivity(in);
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
	 * Must run right after setContentView and before any listener or request callback uses these
	 * fields.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_tuijian = (ListView) findViewById(R.id.lv_tuijian);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		tv_someone = (TextView) findViewById(R.id.tv_someone);
		tv_nikename = (TextView) findViewById(R.id.tv_nikename);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_yaoqingCode = (TextView) findViewById(R.id.tv_yaoqingCode);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		tv_zongxiaofei = (TextView) findViewById(R.id.tv_zongxiaofei);
		tv_jiangli = (TextView) findViewById(R.id.tv_jiangli);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		ll_jiangli = (LinearLayout) findViewById(R.id.ll_jiangli);
	}

}
