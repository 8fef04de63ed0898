/*
 * Top-up screen: the user types a whole amount, and the server is asked to create an unpaid top-up
 * record. On success the payment parameters are stored in preferences and WXPayActivity is opened.
 * The "buy" and "zhifucanshu" preferences are the state the payment flow reads afterwards, and
 * buyFlag false marks a top-up rather than a purchase. When launched with the "czpaysuccesstocz"
 * flag, the same screen forwards to Cz_PaySuccessActivity instead.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线充值（微信支付）
 */
public class ChongzhiActivity extends Activity {

	private ImageView iv_back;
	private EditText et_money;
	private Button btn_pay;
	private int user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chongzhi);
		initView();
		user_id = getSharedPreferences("test", MODE_PRIVATE).getInt("user_id", 0);

		// 微信支付成功回调跳转过来
		if (getIntent().getIntExtra("czpaysuccesstocz", 0) == 1) {
			Intent intent = new Intent(ChongzhiActivity.this, Cz_PaySuccessActivity.class);
			startActivity(intent);
			finish();
		}

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = et_money.getText().toString();
				// Empty text is tested first so parseInt never sees an empty string; zero and
				// negative amounts get the same prompt.
				if (s.length() == 0 || Integer.parseInt(s) <= 0) {
					Toast.makeText(ChongzhiActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				chongzhi(user_id, Integer.parseInt(s));
			}
		});
	}

	/**
	 * 生成充值记录（未支付），再去微信支付
	 */
	public void chongzhi(int userId, final int money) {
		if (HttpUtil.getInstance().isNetWorkAccess(ChongzhiActivity.this)) {
			try {
				String params = "userId=" + URLEncoder.encode(Integer.toString(userId), "UTF-8")
						+ "&money=" + URLEncoder.encode(Integer.toString(money), "UTF-8");
				RequestTask.getInstance().requestBase(HttpUrlConstant.CHONGZHI + params, null, new IHandlerBack() {
					@Override
					public void iHandlerBack(String result) {
						if (result == null) {
							return;
						}
						try {
							JSONObject object = new JSONObject(result);
							// Any result other than "success" is dropped without a message.
							if (object.getString("result").equals("success")) {
								// buyFlag为false时微信回调走充值分支
								SharedPreferences.Editor edit = getSharedPreferences("buy", MODE_PRIVATE).edit();
								edit.putInt("num", money);
								// Amount stored in hundredths: a top-up of 50 saves num 50 and
								// total_money 5000.
								edit.putInt("total_money", money * 100);
								edit.putBoolean("buyFlag", false);
								edit.commit();
								// zhifuType 1 uses the same coding as OrderActivity, where 1 is
								// WeChat and 2 is balance.
								getSharedPreferences("zhifucanshu", MODE_PRIVATE).edit().putInt("zhifuType", 1).commit();

								Intent intent = new Intent(ChongzhiActivity.this, WXPayActivity.class);
								Bundle bundle = new Bundle();
								// Uses the user_id field, which is the value the pay button passes
								// in as userId.
								bundle.putInt("userid", user_id);
								bundle.putInt("num", money);
								intent.putExtras(bundle);
								startActivity(intent);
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

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_pay = (Button) findViewById(R.id.btn_pay);
	}
}
