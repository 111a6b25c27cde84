/*
 * One eagerly created instance wraps the private preferences file "facemoney". init must supply a
 * context before any save or get, because until then the preferences field is null. Writes use
 * apply, so they return before the value reaches disk.
 */
package com.easemob.eyekeysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store. init must run once (DemoApplication.onCreate) before any other call.
 */
public class SharedPreferenceUtil {
	private static final String NAME = "facemoney";
	private static SharedPreferenceUtil instance = new SharedPreferenceUtil();
	private SharedPreferences sp;

	public static SharedPreferenceUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	/** 没有存过时返回null */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public void save(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
