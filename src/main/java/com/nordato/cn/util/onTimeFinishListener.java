/*
 * Callback with one method, called when RushBuyCountDownTimerView1 reaches zero.
 */
package com.nordato.cn.util;

/**
 * 倒计时结束的回调
 */
public interface onTimeFinishListener {

	void onfinished();

}
