/*
 * Shows a login form prefilled with the last saved phone number and sends the entered usercode and
 * a hashed password to the login endpoint. On a 200 reply it stores the user's identifiers and
 * session id in shared preferences, then closes itself. The click listener checks the input and
 * the network, builds a query string and hands it to RequestTask, whose callback parses the JSON
 * reply. Two preference files are written: "test" for user fields and "sessionid" for the session.
 * Separate links open registration, which replaces this screen, or password recovery, which opens
 * on top of it.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.MD5Utils;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import com.nordato.cn.util.HttpUrlConstant;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity {

	private EditText et_usercode;
	private EditText et_pwd;
	private Button btn_login;
	private Button btn_register;
	private Bundle bundle;
	/**
	 * Set from the login callback: the anonymous callback declares no field of this name, so the
	 * assignment there lands on the activity.
	 */
	private int user_id;
	private TextView tv_forget_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// 初始化
		initView();
		// 从sharedPreferences获取手机号码，并显示
		SharedPreferences sp = getSharedPreferences("test",
				Activity.MODE_PRIVATE);
		// The empty default leaves the field blank on first run; the "phone" key is written after
		// each successful login below.
		String phone = sp.getString("phone", "");
		et_usercode.setText(phone);

		// 登录
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户输入的账号密码是否为空
				final String usercode = et_usercode.getText().toString();
				final String pwd = et_pwd.getText().toString();

				// Only the usercode is trimmed, so a usercode of only spaces is rejected while a
				// password of spaces passes; the usercode actually sent is the untrimmed text.
				if (usercode.trim().equals("") || pwd.equals("")) {
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					// 检查网络环境
					if (HttpUtil.getInstance().isNetWorkAccess(
							LoginActivity.this)) {
						// Runs only when HttpUtil reports network access; otherwise the click
						// shows nothing.
						try {
							// Both values are URL-encoded as UTF-8, so a usercode such as "a b&c"
							// goes out as "a+b%26c" and cannot split the query; the password value
							// sent is the MD5Utils.MD5 result, not the typed text.
							String params = "usercode="
									+ URLEncoder.encode(usercode, "UTF-8")
									+ "&pwd="
									+ URLEncoder.encode(MD5Utils.MD5(pwd),
											"UTF-8");
							// The query string is appended directly to LOGIN_ACCESS, with no
							// separator added here.
							String url = HttpUrlConstant.LOGIN_ACCESS
									+ params;
							// The reply arrives in iHandlerBack as a string.
							RequestTask.getInstance().requestBase(url, null,
									new IHandlerBack() {

										// These hold the parsed reply for one login attempt and
										// live on the callback object, not on the activity.
										private String sessionid;
										private String phone;
										private String user_code;
										private String user_pho;
										private String user_nickname;
										private String address1;
										private String address2;
										private String address3;
										private String default_address;
										private int balance;
										private String user_pwd;
										private int role_id;
										private String role_name;
										private String code;
										private Bundle bundle;
										private SharedPreferences.Editor edit;
										private SharedPreferences sp;

										@Override
										public void iHandlerBack(String result) {
											// A null result stores nothing and leaves the screen
											// as it is.
											if (result == null) {
												return;
											}
											// 获取返回的数据result
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												// The code is read as a string and parsed as an
												// integer: 200 means success, 500 means bad
												// credentials, and any other value ends with no
												// message.
												code = jsonObject
														.getString("code");
												if (Integer.parseInt(code) == 200) {
													// Each getString or getInt below throws
													// JSONException when its key is missing, which jumps
													// to the catch and skips all storing. A 200 reply
													// must therefore carry sessionid and the full
													// userinfo object, including the nested "r" role
													// object.
													sessionid = jsonObject
															.getString("sessionid");
													phone = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString("phone");
													user_code = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"user_code");
													user_pho = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"user_pho");
													user_nickname = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"user_nickname");
													address1 = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"address1");
													address2 = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"address2");
													address3 = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"address3");
													default_address = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"default_address");
													balance = jsonObject
															.getJSONObject(
																	"userinfo")
															.getInt("balance");
													user_pwd = jsonObject
															.getJSONObject(
																	"userinfo")
															.getString(
																	"user_pwd");
													// This assigns the activity's user_id field, not a
													// callback field.
													user_id = jsonObject
															.getJSONObject(
																	"userinfo")
															.getInt("user_id");
													role_id = jsonObject
															.getJSONObject(
																	"userinfo")
															.getJSONObject("r")
															.getInt("role_id");
													role_name = jsonObject
															.getJSONObject(
																	"userinfo")
															.getJSONObject("r")
															.getString(
																	"role_name");

													// 将要传递的数据放入bundle中
													bundle = new Bundle();
													bundle.putString(
															"sessionid",
															sessionid);
													bundle.putString("code",
															code);
													bundle.putString("phone",
															phone);
													bundle.putString(
															"user_code",
															user_code);
													bundle.putString("user_pho",
															user_pho);
													bundle.putString(
															"user_nickname",
															user_nickname);
													bundle.putString("address1",
															address1);
													bundle.putString("address2",
															address2);
													bundle.putString("address3",
															address3);
													bundle.putString(
															"default_address",
															default_address);
													bundle.putInt("balance",
															balance);
													bundle.putString("user_pwd",
															user_pwd);
													bundle.putInt("user_id",
															user_id);
													bundle.putString(
															"role_name",
															role_name);
													bundle.putInt("role_id",
															role_id);

													Toast.makeText(
															LoginActivity.this,
															"登录成功",
															Toast.LENGTH_SHORT)
															.show();
													// sharedPreferences数据存储
													sp = getSharedPreferences(
															"test",
															Context.MODE_PRIVATE);
													System.out
															.println(user_id
																	+ "-----------");
													// Writes user_code, user_id, phone and user_pho to
													// "test"; the phone saved here is what onCreate
													// prefills next time. Removing "pwd" drops any entry
													// kept under that key, and commit writes
													// synchronously.
													edit = sp.edit();
													edit.putString("user_code",
															user_code);
													edit.putInt("user_id",
															user_id);
													edit.putString("phone",
															phone);
													edit.putString("user_pho",
															user_pho);
													edit.remove("pwd");
													edit.commit();
													// This local sp shadows the field and opens a
													// separate "sessionid" preferences file that holds
													// only the session id.
													SharedPreferences sp = getSharedPreferences(
															"sessionid",
															Context.MODE_PRIVATE);
													SharedPreferences.Editor se = sp
															.edit();
													se.putString("sessionid",
															sessionid);
													// After both commits, finish closes the login screen
													// so the screen beneath it shows again.
													se.commit();

													// 结束该页面
													finish();
												}

												// Also reached after a 200 reply, but it cannot
												// match then, so success never shows the error
												// toast.
												if (Integer.parseInt(code) == 500) {
													Toast.makeText(
															LoginActivity.this,
															"用户名或者密码错误",
															Toast.LENGTH_LONG)
															.show();
												}
											} catch (JSONException e) {
												// A malformed or incomplete reply is only logged;
												// the user sees no message.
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

		// 注册
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至注册界面
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Registration opens and login finishes, so pressing back from registration does
				// not return here.
				startActivity(intent);
				// 结束该页面
				finish();
			}
		});

		// 忘记密码
		tv_forget_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至忘记密码界面
				Intent intent = new Intent(LoginActivity.this,
						ChangePassActivity.class);
				// Login stays on the stack here, so back from the password screen returns to it.
				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Called from onCreate before the prefill and the listeners, which use these references.
		et_usercode = (EditText) findViewById(R.id.et_usercode);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_forget_pass = (TextView) findViewById(R.id.tv_forget_pass);
	}

}
