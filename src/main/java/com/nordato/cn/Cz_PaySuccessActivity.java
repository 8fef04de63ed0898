/*
 * Confirms a successful recharge and offers two exits. Back opens MainActivity with the extra
 * czpaysuccesstocz set to 1 and leaves this screen on the stack. The record button finishes this
 * screen and opens the recharge record list.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Cz_PaySuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cz__pay_success);
		initView();
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Cz_PaySuccessActivity.this,MainActivity.class);
				intent.putExtra("czpaysuccesstocz", 1);
				startActivity(intent);
			}
		});
		btn_look_chongzhi_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish only schedules closing, so the startActivity after it still runs.
				finish();
				Intent intent = new Intent(Cz_PaySuccessActivity.this,Cz_RecordActivity.class);
				startActivity(intent);
			}
		});
	}

	private Button btn_back,btn_look_chongzhi_record;
	private void initView() {
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_look_chongzhi_record=(Button) findViewById(R.id.btn_look_chongzhi_record);
	}

}
