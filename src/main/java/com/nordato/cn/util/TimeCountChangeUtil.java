/*
 * TimeCountUtil under another name; it adds nothing, so the button countdown behaves the same way.
 */
package com.nordato.cn.util;

import android.app.Activity;
import android.widget.Button;

/**
 * 修改密码页获取验证码按钮的倒计时
 */
public class TimeCountChangeUtil extends TimeCountUtil {

	public TimeCountChangeUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		super(mActivity, millisInFuture, countDownInterval, btn);
	}
}
