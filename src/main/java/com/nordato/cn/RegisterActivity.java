/*
 * Registers a new account by phone number in two steps that share the phone field and the "testx"
 * preferences. The code button checks the number, asks the server to send a verification code,
 * starts a button countdown and stores the returned rndNum. The register button compares the typed
 * code with that stored value, checks the password length, then sends the phone, the MD5 of the
 * password and the invite code. On code 200 it saves the phone to the "test" preferences and opens
 * LoginActivity.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MD5Utils;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.TimeCountUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class RegisterActivity extends Activity {
	/**
	 * Sent as appName with every code request, URL-encoded as UTF-8 so the non-ASCII text survives
	 * the query string.
	 */
	private static String appname="娱乐云购";
	private EditText et_reg_phone;
	private EditText et_reg_yanzhengma;
	private EditText et_reg_pass;
	private Button btn_access_yzm;
	private Button btn_register;
	private ImageView iv_back;
	private Bundle bundle;
	private TextView tv_register_konwn;
	/**
	 * Set only when the code button is pressed and never re-read at register time, so the number
	 * registered is the one the code was requested for, even if the field is edited afterwards.
	 */
	private String phone;
	private String pass;
	private EditText et_yaoqing_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_register_konwn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,RegisterKnownActivity.class);
				startActivity(intent);
			}
		});
//		获取验证码
		btn_access_yzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = et_reg_phone.getText().toString();
				int len = phone.length();
				Pattern p_phone;
				Matcher m_phone;
				// First digit 1, second from the bracket class, then nine digits, so 11 characters
				// in all; for example "13812345678" matches.
				String regex = "^1[3|4|5|7|8][0-9]\\d{8}$";
				p_phone = Pattern.compile(regex);
				m_phone = p_phone.matcher(phone);
				// The length check runs first, so the format message appears only for 11-character
				// input that fails the regex.
				if (len!=11) {
					Toast.makeText(RegisterActivity.this,"号码长度必须为11位", Toast.LENGTH_SHORT).show();
				}else if (len==11 && !m_phone.matches()) {
					Toast.makeText(RegisterActivity.this,"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else{
					// With no network the click does nothing and shows no message.
					if (HttpUtil.getInstance().isNetWorkAccess(RegisterActivity.this)) {
						try {
							String params = "mobile="+URLEncoder.encode(phone,"UTF-8") +
									"&appName="+URLEncoder.encode(appname,"UTF-8");
							RequestTask.getInstance().requestBase(HttpUrlConstant.SEND_NUM+params, null, new IHandlerBack() {
								private SharedPreferences.Editor edit;
		
								@Override
								public void iHandlerBack(String result) {
									// A null result is treated as a failed request and dropped
									// silently.
									if (result == null) {
										return;
									}
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										String rndNum = null;
										String code = jsonObject.getString("code");
										// Code 0 means the code was sent; only this branch sets
										// rndNum and starts the 60000 ms countdown with 1000 ms
										// ticks on the button.
										if (Integer.valueOf(code)==0) {
											 rndNum = jsonObject.getString("rndNum");
//											 验证码已发送，按钮开始倒计时
											 TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60000, 1000, btn_access_yzm);
											 timeCountUtil.start();
										}
										System.out.println(code+"----------------code");
										// Code 100 leaves rndNum null, so nothing is stored and no
										// countdown starts.
										if (Integer.valueOf(code)==100) {//已经注册过
											Toast.makeText(RegisterActivity.this,"该手机号已经注册过了", Toast.LENGTH_SHORT).show();
										}
										// Written only on success; otherwise any rndNum from an
										// earlier request stays in "testx".
										if (rndNum!=null) {
											SharedPreferences sp = getSharedPreferences("testx", MODE_PRIVATE);
											edit = sp.edit();
											edit.putString("rndNum", rndNum);
											edit.commit();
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
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pass = et_reg_pass.getText().toString();
				int passlength = pass.length();
				String yaoqing_code = et_yaoqing_code.getText().toString();
				System.out.println("yaoqing_code-------"+yaoqing_code);
				String yzm = et_reg_yanzhengma.getText().toString();
				SharedPreferences sp = getSharedPreferences("testx", MODE_PRIVATE);
				String rndNum = sp.getString("rndNum", "");
				// Fails if no code was requested in this activity instance (phone is still null),
				// nothing is stored, or the typed code differs from the stored one.
				if (phone == null || rndNum.length() == 0 || !yzm.equals(rndNum)) {
					Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				}else if (passlength<6){
					Toast.makeText(RegisterActivity.this,"密码长度必须为6位以上", Toast.LENGTH_SHORT).show();
				}else{
					if (HttpUtil.getInstance().isNetWorkAccess(RegisterActivity.this)) {
						try {
							// Only the MD5 of the password is sent; an empty invite code is still
							// sent as an empty user_commond value.
							String params = "mobile="+URLEncoder.encode(phone,"UTF-8") +
									"&pwd="+URLEncoder.encode(MD5Utils.MD5(pass),"UTF-8") +
									"&user_commond="+URLEncoder.encode(yaoqing_code,"UTF-8");
							RequestTask.getInstance().requestBase(HttpUrlConstant.REGISTER_ACCESS+params, null, new IHandlerBack() {
								
								@Override
								public void iHandlerBack(String result) {
									if (result == null) {
										return;
									}
									System.out.println(result+"----------------result");
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(result);
										String code = jsonObject.getString("code");
										// Only 200 and 500 are handled; any other code leaves the
										// screen unchanged with no message.
										if (Integer.parseInt(code)==200) {
											Toast.makeText(RegisterActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
											// Same "test" file that SettingActivity reads user_id
											// from; here only the phone key is written.
											SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
											System.out.println(phone+"----账号-------");
											SharedPreferences.Editor edit = sp.edit();
											edit.putString("phone", phone);
											edit.commit();
											Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
											startActivity(intent);
											// Finishing removes the registration screen from the
											// back stack, so Back from login does not return here.
											finish();
										}else if (Integer.parseInt(code)==500) {
											Toast.makeText(RegisterActivity.this,"未知异常！注册失败!请稍后再试！", Toast.LENGTH_SHORT).show();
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
			}
		});
	}
//	初始化控件
	private void initView() {
		et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_reg_yanzhengma = (EditText) findViewById(R.id.et_reg_yanzhengma);
		et_reg_pass = (EditText) findViewById(R.id.et_reg_pass);
		btn_access_yzm = (Button) findViewById(R.id.btn_access_yzm);
		btn_register = (Button) findViewById(R.id.btn_register);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_register_konwn = (TextView) findViewById(R.id.tv_register_konwn);
		et_yaoqing_code = (EditText) findViewById(R.id.et_yaoqing_code);
	}
}
