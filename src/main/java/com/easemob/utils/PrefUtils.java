/*
 * Writes one string into the app's private "config" preferences; apply() saves it in the
 * background without waiting.
 */
package com.easemob.utils;

import android.content.Context;

public class PrefUtils {
	private static final String NAME = "config";

	public static void setString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
