/*
 * Countdown view that behaves exactly like RushBuyCountDownTimerView1 under its own class name.
 */
package com.nordato.cn.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 揭晓列表中的开奖倒计时控件
 */
public class RushBuyCountDownTimerView2 extends RushBuyCountDownTimerView1 {

	public RushBuyCountDownTimerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
