// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from its callers.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void e(String msg) {
		// The tag here is fixed; xUtils 2 derives it from the calling class and method.
		Log.e("xUtils", msg);
	}
}
