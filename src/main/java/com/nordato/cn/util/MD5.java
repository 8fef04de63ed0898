/*
 * Turns the MD5 digest of a byte array into 32 uppercase hex characters, and returns null if
 * hashing throws.
 */
package com.nordato.cn.util;

import java.security.MessageDigest;

/**
 * MD5摘要，大写十六进制（微信支付签名、随机串）
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = "0123456789ABCDEF".toCharArray();
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// Byte 0xA5 is -91 and widens to 0xFFFFFFA5; >>> 4 and then & 0xf keep 0xA, which
				// gives 'A', and the next line gives '5'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
