/*
 * Forwards every toast to com.easemob.utils.ToastUtils.show, so both classes show text the same
 * way.
 */
package com.easemob.eyekeysdk.utils;

import android.content.Context;

/**
 * Same job as com.easemob.utils.ToastUtils, which it hands on to.
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		com.easemob.utils.ToastUtils.show(context, text);
	}
}
