/*
 * Process-wide static state: a mutable number, initially 9, and an activity list.
 */
package com.nordato.cn.shaidanutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 9;

	public static List<Activity> activityList = new ArrayList<>();

}
