/*
 * Success screen after a balance purchase. If the last checkout came from the cart, as
 * OrderActivity recorded in the "buy" preferences, every cart row is deleted from the local
 * database. The two buttons then lead back to the main screen or to the purchase records.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额购买成功
 */
public class PaySuccessActivity extends Activity {

	private Button btn_continue_taobao, btn_look_record;
	private List<Goods> goods = new ArrayList<Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_success);
		initView();

		// 购物车结算成功之后删除购物车数据
		SharedPreferences sp = getSharedPreferences("buy", MODE_PRIVATE);
		// Reads the flag OrderActivity stored at pay time; a single-item purchase leaves the cart
		// untouched.
		if ("yes".equals(sp.getString("isCartFlag", "no"))) {
			GoodsDao goodsDao = new GoodsDao(PaySuccessActivity.this, goods);
			goods = goodsDao.selectObject();
			for (int i = 0; i < goods.size(); i++) {
				// One delete per row read, keyed by goods id.
				goodsDao.deleteObject(goods.get(i).getGoods_id());
			}
		}

		btn_continue_taobao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				// Sets the static MainActivity.jump to 1 after MainActivity has been started and
				// this screen has been told to finish.
				MainActivity.jump = 1;
			}
		});

		btn_look_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaySuccessActivity.this, TbRecordActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initView() {
		btn_continue_taobao = (Button) findViewById(R.id.btn_continue_taobao);
		btn_look_record = (Button) findViewById(R.id.btn_look_record);
	}
}
