/*
 * Returns the current display width in pixels from the context's resources.
 */
package com.peltetec.facemoney.utils;

import android.content.Context;

public class CommonUtils {

	/** 屏幕宽度(px) */
	public static int getDisplayWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
