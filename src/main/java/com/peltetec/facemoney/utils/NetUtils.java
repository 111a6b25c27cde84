/*
 * Both signatures hash the text form of the same time value, so a caller passes one time to both
 * to get a matching pair.
 */
package com.peltetec.facemoney.utils;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Request signatures sent as headers: sign1 = MD5(package name + time), sign2 = MD5(time), both
 * lower-case hex; time is in seconds.
 */
public class NetUtils {

	public static String getSign1(Context context, long time) {
		return md5(context.getPackageName() + time);
	}

	public static String getSign2(long time) {
		return md5(String.valueOf(time));
	}

	private static String md5(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking to 0-255 and padding to two digits gives 32 characters in all, e.g. byte
				// 0x0a becomes 0a, not a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new RuntimeException(e);
		}
	}
}
