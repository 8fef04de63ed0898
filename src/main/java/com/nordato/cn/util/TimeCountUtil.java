/*
 * CountDownTimer bound to a button: each tick disables the button and shows the whole seconds
 * left, and onFinish puts back the label the button had when the timer was built and enables it
 * again.
 */
package com.nordato.cn.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class TimeCountUtil extends CountDownTimer {

	private Activity mActivity;
	private Button btn;
	private CharSequence text;// 按钮原来的文字

	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
		// The label is read at construction, so build the timer before anything changes the
		// button's text.
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division rounds down, so 59999 ms left shows as 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setText(text);
		btn.setEnabled(true);
	}
}
