/*
 * Keeps the application Context in a static field that init sets.
 */
package com.nordato.cn.shaidanutil;

import android.content.Context;

/**
 * 保存应用的Context，供晒单模块取资源
 */
public class Res {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
