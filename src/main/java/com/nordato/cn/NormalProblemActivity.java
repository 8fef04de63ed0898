/*
 * Static FAQ page from the activity_normal_problem layout with a back icon; NormalProblem2Activity
 * reuses it unchanged as a second entry point.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

/**
 * 常见问题
 */
public class NormalProblemActivity extends Activity {

	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_normal_problem);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		//返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
