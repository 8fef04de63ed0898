// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (UMeng share SDK, served by no registry):
// WeChat's share callback screen; with no share service there is no callback to handle, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
