/*
 * Lowercase form of MD5.getMessageDigest over the string's bytes in the platform default charset.
 */
package com.nordato.cn.util;

/**
 * 密码的MD5，小写十六进制
 */
public class MD5Utils {

	public static String MD5(String str) {
		return MD5.getMessageDigest(str.getBytes()).toLowerCase();
	}
}
