/*
 * Builds the account page, whose entries open account screens, and shows whether the user is
 * logged in. onResume reloads user_code, phone and user_id from the "test" preferences and the
 * session id from the "sessionid" preferences. It then asks the server for the balance and avatar,
 * and switches the header between the login button and the user's name and balance. Most entry
 * handlers read the sessionid field that onResume stored and send a user with an empty session to
 * LoginActivity; the login button and "more" open their screens directly.
 */
package com.nordato.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordato.cn.AddressDetailsActivity;
import com.nordato.cn.ChongzhiActivity;
import com.nordato.cn.Cz_RecordActivity;
import com.nordato.cn.LoginActivity;
import com.nordato.cn.MyHongbaoActivity;
import com.nordato.cn.MyRecommendActivity;
import com.nordato.cn.MyShaidanActivity;
import com.nordato.cn.R;
import com.nordato.cn.SettingActivity;
import com.nordato.cn.TbRecordActivity;
import com.nordato.cn.UploadHeadsActivity;
import com.nordato.cn.ZjRecordActivity;
import com.nordato.cn.util.GetImage;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.ImageLoader;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.RoundImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * “我的”页面的Fragment
 */
public class MineFragment extends Fragment {
	private LinearLayout ly_tb_address;
	private LinearLayout ly_tb_myhongbao;
	private LinearLayout ly_tb_record;
	private LinearLayout ly_tb_chongzhi;
	private LinearLayout ly_tb_zjrecord;
	private LinearLayout ly_tb_myshaidan;
	private LinearLayout ly_tb_czrecord;
	private LinearLayout ly_tb_more;
	private LinearLayout ly_myRecommend;
	private ImageButton iv_set;
	private Button btn_login,btn_chongzhi;
	/**
	 * A single Intent field is reused; each click handler assigns a new Intent before starting it.
	 */
	private Intent intent;
	private TextView tv_username, tv_yue, tv_taojinbi, tv_money;
	private RoundImageView go_login;
	/**
	 * Filled only in onResume, which runs before any click can reach the handlers that read
	 * sessionid.
	 */
	private String usercode, sessionid,phonename;
	private ImageLoader mImageLoader;
	private int userid;

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine,null);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		initView(view);

		//点击登录
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});

		ly_tb_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty session id sends the user to log in; otherwise the record screen
				// receives userid, the only extra passed by any handler here.
				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), TbRecordActivity.class);
				Bundle bundle = new Bundle();
					bundle.putInt("userid",userid);
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
		//收货地址
		ly_tb_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), AddressDetailsActivity.class);
				startActivity(intent);
				}
			}
		});

		ly_tb_zjrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), ZjRecordActivity.class);
				startActivity(intent);
				}
			}
		});

		//我的推荐
		ly_myRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(),
							MyRecommendActivity.class);
					startActivity(intent);
				}
			}
		});

		//我的晒单
		ly_tb_myshaidan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (sessionid.equals(null)
								|| sessionid.length() == 0) {
							intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
						intent = new Intent(getActivity(), MyShaidanActivity.class);
						startActivity(intent);
						}
					}
				});

		//在线充值
		ly_tb_chongzhi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (sessionid.equals(null)
								|| sessionid.length() == 0) {
							intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						} else {
						intent = new Intent(getActivity(), ChongzhiActivity.class);
						startActivity(intent);
						}
					}
				});

		//我的红包
		ly_tb_myhongbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), MyHongbaoActivity.class);
				startActivity(intent);
				}
			}
		});

		//充值记录
		ly_tb_czrecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), Cz_RecordActivity.class);
				startActivity(intent);
				}
			}
		});

		//更多
		ly_tb_more.setOnClickListener(new View.OnClickListener() {
			// Settings open without a session check.
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});

		//登录头像上传头像
		go_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sessionid.equals(null)
						|| sessionid.length() == 0) {
					intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
				intent = new Intent(getActivity(), UploadHeadsActivity.class);
				startActivity(intent);
				}
			}
		});
		return view;
	}

	/**
	 * Only looks up views; the click listeners are attached afterwards in onCreateView.
	 */
	private void initView(View view) {
		btn_login = (Button)view.findViewById(R.id.btn_login);
		tv_username = (TextView)view.findViewById(R.id.tv_username);
		tv_yue = (TextView)view.findViewById(R.id.tv_yue);
		tv_money = (TextView)view.findViewById(R.id.tv_money);
		tv_taojinbi = (TextView)view.findViewById(R.id.tv_taojinbi);
		go_login = (RoundImageView)view.findViewById(R.id.go_login);
		ly_tb_record = (LinearLayout)view.findViewById(R.id.ly_tb_record);
		ly_tb_address = (LinearLayout)view.findViewById(R.id.ly_tb_address);
		ly_tb_zjrecord = (LinearLayout)view.findViewById(R.id.ly_tb_zjrecord);
		ly_tb_myshaidan = (LinearLayout)view.findViewById(R.id.ly_tb_myshaidan);
		ly_tb_myhongbao = (LinearLayout)view.findViewById(R.id.ly_tb_myhongbao);
		ly_tb_chongzhi = (LinearLayout)view.findViewById(R.id.ly_tb_chongzhi);
		ly_tb_czrecord = (LinearLayout)view.findViewById(R.id.ly_tb_czrecord);
		ly_tb_more = (LinearLayout)view.findViewById(R.id.ly_tb_more);
		ly_myRecommend = (LinearLayout)view.findViewById(R.id.ly_myRecommend);

	}
	/**
	 * 获取余额 /user/refershUser
	 */
	public void getBalance(int uid) {
		// Without network access, no request is sent and the header keeps the text set in
		// onResume.
		if (HttpUtil.getInstance().isNetWorkAccess(getActivity())) {
			try {
				// No "?" is added here, so the GET_BALANCE constant must already end where the
				// query string begins.
				String params = "uid="+ URLEncoder.encode(Integer.toString(uid),"UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.GET_BALANCE+params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							int balance = jsonObject.getInt("balance");
							String user_pho = jsonObject.getString("user_pho");
							// Shows the phone name and balance in the else branch; tv_money is set
							// only there.
							if(phonename.equals(null)){
								tv_username.setText(usercode);
							}else{
								tv_username.setText(phonename);
								tv_money.setText(balance+"");
							}
							// The avatar is skipped when the field's text is "null".
							if(!user_pho.equals("null")){
								String imageUrl = "http://"+user_pho.replace('\\','/');
								GetImage getImage = new GetImage();
								// The same URL is handed to both GetImage and mImageLoader for the
								// avatar view.
								getImage.getData(go_login,imageUrl);
								mImageLoader.loadImage(imageUrl,go_login,true);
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

	//生命周期的方法
	@Override
	public void onResume() {
		//拿到保存的sessionId 进行判断
		SharedPreferences sp = getActivity().getSharedPreferences("test",
				Context.MODE_PRIVATE);
		// Missing values default to empty strings and a user id of 0.
		usercode = sp.getString("user_code", "");
		phonename = sp.getString("phone", "");
		userid = sp.getInt("user_id", 0);
		SharedPreferences sp1 = getActivity().getSharedPreferences("sessionid", Context.MODE_PRIVATE);
		sessionid = sp1.getString("sessionid", "");
		System.out.println("MineFragment-----------session" + (sessionid.length() != 0));
		// The balance request goes out on every resume, before the session check below, using
		// whatever user id was stored.
		getBalance(userid);

		// Logged out: the name and balance labels are hidden and the login button is shown.
		// go_login is made visible only in the logged-in branch.
		if (sessionid.equals(null) || sessionid.length() == 0) {
			tv_username.setVisibility(View.GONE);
			tv_yue.setVisibility(View.GONE);
			tv_money.setVisibility(View.GONE);
			tv_taojinbi.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
		} else {
			go_login.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.VISIBLE);
			tv_yue.setVisibility(View.VISIBLE);
			tv_money.setVisibility(View.VISIBLE);
			tv_taojinbi.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.GONE);
			// The name is set here straight away, before the balance response can overwrite it.
			if(phonename.equals(null)){
				tv_username.setText(usercode);
			}else{
				tv_username.setText(phonename);
			}
		}

		super.onResume();
	}
}
