/*
 * Shows the bundled RegAg.htm page from the app assets in a WebView, with a back icon that closes
 * the screen.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

public class RegisterKnownActivity extends Activity {

	private ImageView iv_back;
	private WebView wv_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_known);
		initView();
		//返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Applies UTF-8 when the page does not declare its own charset, so the asset text decodes
		// correctly.
		wv_register.getSettings().setDefaultTextEncodingName("UTF-8") ;  
		wv_register.loadUrl("file:///android_asset/RegAg.htm");
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		wv_register = (WebView) findViewById(R.id.wv_register);
	}

}
