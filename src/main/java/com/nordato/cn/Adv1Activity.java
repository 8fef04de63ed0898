/*
 * Shows an HTML snippet from the "show_detail" extra in a WebView, with a back icon that closes
 * the screen; the numbered subclasses reuse this behaviour unchanged.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * 首页广告详情：显示传来的 show_detail
 */
public class Adv1Activity extends Activity {

	private ImageView iv_back;
	private WebView wv_adv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adv);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		wv_adv = (WebView) findViewById(R.id.wv_adv);
		//返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Callers need to put "show_detail" in the extras, because getExtras() returns null on an
		// intent with no extras.
		String show_detail = getIntent().getExtras().getString("show_detail");
		wv_adv.getSettings().setDefaultTextEncodingName("UTF-8");
		// A null base URL makes the WebView use about:blank as the page origin for the snippet.
		wv_adv.loadDataWithBaseURL(null, show_detail, "text/html", "UTF-8", null);
	}

}
