/*
 * TextView that counts down from a set time in 10 ms steps, shows it as minutes:seconds:hundredths
 * and calls an onTimeFinishListener at zero. setTime stores the duration and shows it at once.
 * start then runs a CountDownTimer over that duration, and each tick redraws the text.
 */
package com.nordato.cn.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 开奖倒计时控件，显示 分:秒:百分秒，到0时回调onTimeFinishListener
 */
public class RushBuyCountDownTimerView1 extends TextView {

	private long mMillis;
	private CountDownTimer mTimer;
	private onTimeFinishListener mListener;

	public RushBuyCountDownTimerView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 设置倒计时的时间
	public void setTime(int minute, int second, int millis) {
		// Example: setTime(1, 5, 30) stores 65030 ms, which shows as 01:05:03.
		mMillis = (minute * 60 + second) * 1000L + millis;
		showTime(mMillis);
	}

	// 开始倒计时，同一控件上旧的倒计时先取消
	public void start() {
		// Cancelling first leaves only one timer writing to the text.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(mMillis, 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				showTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showTime(0);
				if (mListener != null) {
					mListener.onfinished();
				}
			}
		}.start();
	}

	public void setOnTimeFinishListener(onTimeFinishListener listener) {
		mListener = listener;
	}

	private void showTime(long millis) {
		// Minutes do not wrap at 60, so 3,725,000 ms shows as 62:05:00.
		setText(String.format(Locale.US, "%02d:%02d:%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100));
	}
}
