/*
 * A plain View subclass with only the inflation constructor, and it draws nothing of its own.
 */
package com.nordato.cn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件（监听接口中的参数类型）
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
