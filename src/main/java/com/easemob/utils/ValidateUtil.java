/*
 * Both checks return false at the first failing rule after toasting its reason, so callers only
 * need to stop on false.
 */
package com.easemob.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Input checks for the login screens; each tells the user why it refuses.
 */
public class ValidateUtil {

	/** 11位、以1开头的手机号 */
	public static boolean isMobile(String mobile, Context context) {
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.show(context, "请输入手机号");
			return false;
		}
		// matches() must fit the whole string: 12345678901 passes, while 12 digits, a leading
		// space or a leading 0 fail.
		if (!mobile.matches("1\\d{10}")) {
			ToastUtils.show(context, "请输入正确的手机号");
			return false;
		}
		return true;
	}

	/** 2到6个汉字的姓名 */
	public static boolean isChineseName(String name, Context context) {
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(context, "请输入姓名");
			return false;
		}
		if (!name.matches("[\\u4e00-\\u9fa5]{2,6}")) {
			ToastUtils.show(context, "姓名须为2到6个汉字");
			return false;
		}
		return true;
	}
}
