/*
 * Checkout screen for either one goods item or the whole cart, paid by WeChat or from the balance.
 * It takes the quantity from the intent and the goods id and period from the "buy" preferences; a
 * cart checkout also loads its items from GoodsDao. Pressing pay writes the purchase parameters
 * and payment type to preferences. It then either opens WXPayActivity or calls the cart or
 * single-item buy helper with the static IP and city held in WXPayActivity.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.util.HttpCartClientUtil;
import com.nordato.cn.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算：余额支付或微信支付
 */
public class OrderActivity extends Activity {

	private ImageView iv_back;
	private TextView tv_order_goods, tv_order_num, tv_order_money;
	private RadioButton rb_weixin;
	private Button btn_pay;
	private List<Goods> goods = new ArrayList<Goods>();

	/**
	 * Person-times bought; the same number is shown as the amount, one unit per person-time.
	 */
	private int num;
	private String isCartFlag;
	private int user_id;
	private int goods_id;
	private int good_qishu;
	/**
	 * Stays 1 in this class and is passed to both buy helpers.
	 */
	private int join_qishu = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		initView();
		// 获取ip和城市
		new WXPayActivity().getLocateCityNameAndIp();

		Bundle bundle = getIntent().getExtras();
		num = bundle.getInt("num");
		// 购物车结算时为"yes"
		isCartFlag = bundle.getString("isCartFlag", "no");
		user_id = getSharedPreferences("test", MODE_PRIVATE).getInt("user_id", 0);
		SharedPreferences sp = getSharedPreferences("buy", MODE_PRIVATE);
		goods_id = sp.getInt("good_id", 0);
		good_qishu = sp.getInt("good_qishu", 0);

		String text = "";
		if ("yes".equals(isCartFlag)) {
			// Cart items come from the local database and replace goods, so the cart buy helper
			// receives the same items listed on screen.
			goods = new GoodsDao(OrderActivity.this, goods).selectObject();
			for (int i = 0; i < goods.size(); i++) {
				text += "(第" + goods.get(i).getGoods_qishu() + "期)" + goods.get(i).getGoods_name()
						+ "  " + goods.get(i).getJoin_person() + "人次\n";
			}
		} else {
			// For example, goods_id 7, period 3 and num 2 give "商品7  (第3期)  2人次".
			text = "商品" + goods_id + "  (第" + good_qishu + "期)  " + num + "人次";
		}
		tv_order_goods.setText(text);
		tv_order_num.setText(num + "");
		// Money and person-times show the same number.
		tv_order_money.setText(num + "");

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 支付方式：1 微信，2 余额
				int zhifu_type = rb_weixin.isChecked() ? 1 : 2;
				// 微信回调读取的购买参数
				SharedPreferences.Editor edit = getSharedPreferences("buy", MODE_PRIVATE).edit();
				edit.putInt("num", num);
				// Stored in hundredths: num 5 saves total_money 500.
				edit.putInt("total_money", num * 100);
				// Kept so PaySuccessActivity can tell whether to clear the cart; buyFlag true
				// marks a purchase, not a top-up.
				edit.putString("isCartFlag", isCartFlag);
				edit.putBoolean("buyFlag", true);
				edit.commit();
				getSharedPreferences("zhifucanshu", MODE_PRIVATE).edit().putInt("zhifuType", zhifu_type).commit();

				if (rb_weixin.isChecked()) {
					Intent intent = new Intent(OrderActivity.this, WXPayActivity.class);
					Bundle b1 = new Bundle();
					b1.putInt("userid", user_id);
					b1.putInt("num", num);
					intent.putExtras(b1);
					startActivity(intent);
				} else if ("yes".equals(isCartFlag)) {
					new HttpCartClientUtil(OrderActivity.this).buyGoods(goods, join_qishu, user_id, zhifu_type,
							WXPayActivity.user_ip, WXPayActivity.city);
				} else {
					new HttpClientUtil(OrderActivity.this).buyGoods(num, join_qishu, goods_id, good_qishu, user_id,
							zhifu_type, WXPayActivity.user_ip, WXPayActivity.city);
				}
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_order_goods = (TextView) findViewById(R.id.tv_order_goods);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		btn_pay = (Button) findViewById(R.id.btn_pay);
	}
}
