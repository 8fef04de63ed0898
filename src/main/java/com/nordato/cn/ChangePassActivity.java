/*
 * Resets a password in two steps, linked by a verification code kept in shared preferences. The
 * get-code button checks the phone number format and asks the server to send a code. On success it
 * starts a 60-second countdown on the button and saves the returned rndNum in the testxx
 * preferences file. The save button compares the typed code with that stored value and requires at
 * least six password characters. It then sends the phone number with the MD5Utils.MD5 form of the
 * password and closes the screen when the server answers code 200.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MD5Utils;
import com.nordato.cn.util.RequestTask;
import com.nordato.cn.util.TimeCountChangeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

public class ChangePassActivity extends Activity {

	private ImageView iv_back;
	private String phone;	//手机号
	private String pass;	//新密码
	private EditText et_change_phone;	//手机号
	private EditText et_change_pass;	//密码
	private Button btn_save;
	/**
	 * Sent URL-encoded as appName with each code request.
	 */
	private static String appname = "娱乐云购"; //appname	系统名称
	private Button btn_access_yzm;
	/**
	 * Sent as isupdatepwd with each code request and never changed in this class.
	 */
	private int isupdatepwd = 1;
	private EditText et_change_yanzhengma;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pass);
		initView();
		iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//获取验证码
		btn_access_yzm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The number is read fresh on each tap; the save handler reads the box again
				// rather than reusing this value.
				phone = et_change_phone.getText().toString();
				int len = phone.length();
				// Accepts 11 characters: a leading 1, a second character from the bracket set,
				// then nine digits. The separate length check runs first, so a wrong length gets
				// its own message.
				Pattern p_phone = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
				Matcher m_phone = p_phone.matcher(phone);
				if (len != 11) {
					Toast.makeText(ChangePassActivity.this, "号码长度必须为11位", Toast.LENGTH_SHORT).show();
				} else if (len == 11 && !m_phone.matches()) {
					Toast.makeText(ChangePassActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					//判断网络是否连接
					if (HttpUtil.getInstance().isNetWorkAccess(ChangePassActivity.this)) {
						String params;
						try {
							params =  "mobile=" + URLEncoder.encode(phone, "UTF-8") 
									+ "&appName=" + URLEncoder.encode(appname, "UTF-8")
									+ "&isupdatepwd=" + isupdatepwd;
							RequestTask.getInstance().requestBase(HttpUrlConstant.CHANGE_SEND_NUM + params, null, new IHandlerBack() {
								private Editor edit;
								@Override
								public void iHandlerBack(String result) {
									// On a null result the handler returns with no message, no
									// countdown and nothing stored.
									if (result == null) {
										return;
									}
									try {
										JSONObject jsonObject = new JSONObject(result);
										String code = jsonObject.getString("code");
										String rndNum = null;
										// Code 0 is the only success case. It reads rndNum and
										// starts a countdown on the get-code button, given 60000
										// ms in total and 1000 ms steps. Any other code shows the
										// not-registered message.
										if (Integer.valueOf(code) == 0) { //信号发送成功
											rndNum = jsonObject.getString("rndNum");
											//获取验证码成功时，按钮进入倒计时
											TimeCountChangeUtil timeCountChangeUtil = new TimeCountChangeUtil(ChangePassActivity.this, 60000, 1000, btn_access_yzm);
											timeCountChangeUtil.start();
										} else {
											Toast.makeText(ChangePassActivity.this, "该手机号未被注册，无法修改~", Toast.LENGTH_SHORT).show();
										}
										// rndNum stays null on a non-zero code, so an earlier
										// stored value is kept unless a new one arrives.
										if (rndNum != null) {
											//存储随机验证码
											SharedPreferences sp = ChangePassActivity.this.getSharedPreferences("testxx", Context.MODE_PRIVATE);
											edit = sp.edit();
											edit.putString("rndNum", rndNum);
											edit.commit();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		//保存新密码
		btn_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//新密码
				pass = et_change_pass.getText().toString();
				phone = et_change_phone.getText().toString();
				int passlength = pass.length();
				//确认验证码
				String yzm = et_change_yanzhengma.getText().toString();
				//存储随机码验证
				String rndNum = ChangePassActivity.this.getSharedPreferences("testxx", Context.MODE_PRIVATE).getString("rndNum", "");
				// The code is checked before the length, so a short password with a wrong code
				// reports only the code error; a five-character password with the right code gets
				// the length message.
				if (rndNum.length() == 0 || !yzm.equals(rndNum)) {
					Toast.makeText(ChangePassActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				} else if (passlength < 6) {
					Toast.makeText(ChangePassActivity.this, "密码长度必须为6位以上", Toast.LENGTH_SHORT).show();
				} else {
					//判断网络是否连接
					if (HttpUtil.getInstance().isNetWorkAccess(ChangePassActivity.this)) {
						try {
							String params = "mobile=" + URLEncoder.encode(phone, "UTF-8")
									+ "&pwd="+ URLEncoder.encode(MD5Utils.MD5(pass),"UTF-8");
							RequestTask.getInstance().requestBase(HttpUrlConstant.SAVE_ACCESS + params, null, new IHandlerBack() {
								@Override
								public void iHandlerBack(String result) {
									if (result == null) {
										return;
									}
									String code = null;
									try {
										code = new JSONObject(result).getString("code");
										// Only code 200 shows the success toast and finishes; any
										// other code leaves the screen open with no message.
										if (Integer.parseInt(code) == 200) {
											Toast.makeText(ChangePassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}); 
	}
	/**
	 * Binds the views used by both listeners; onCreate calls it before attaching them.
	 */
	private void initView() {
		et_change_phone = (EditText) findViewById(R.id.et_change_phone);
		et_change_pass = (EditText) findViewById(R.id.et_change_pass);
		et_change_yanzhengma = (EditText) findViewById(R.id.et_change_yanzhengma);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_access_yzm = (Button) findViewById(R.id.btn_access_yzm);
		btn_save = (Button) findViewById(R.id.btn_save);
	}
}
