/*
 * Stores the chat login and profile values in one private preferences file, and keeps the contacts
 * in a map. onInit must run before any preference getter, setter or logout, or prefs is null. The
 * constructor publishes itself as the static instance, so getInstance returns the latest one
 * built, or null before any. logout wipes every stored key at once, not only the chat ones.
 */
package com.peltetec.facemoney;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chat account (HX id, password) and the user's profile values in SharedPreferences,
 * and the chat contacts in memory. DemoApplication creates the one instance.
 */
public class DemoHXSDKHelper {
	private static final String HX_ID = "hx_id";
	private static final String PASSWORD = "hx_password";
	private static final String REAL_NAME = "real_name";
	private static final String MOBILE = "mobile";
	private static final String HOME_ADDRESS = "home_address";
	private static final String NICK_NAME = "hx_nick_name";
	private static final String TOTAL_FM = "total_fm";

	/**
	 * Set by the constructor rather than created lazily, so getInstance never builds an instance
	 * on demand.
	 */
	private static DemoHXSDKHelper instance;
	private SharedPreferences prefs;
	// username -> display name
	private final Map<String, String> contactList = new HashMap<String, String>();

	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * Each setter uses apply(), which updates the in-memory values at once, so a getter called
	 * right after a setter already sees the new value.
	 */
	public void onInit(Context context) {
		prefs = context.getSharedPreferences("hx_sdk_helper", Context.MODE_PRIVATE);
	}

	public String getHXId() {
		return prefs.getString(HX_ID, null);
	}

	public void setHXId(String hxId) {
		prefs.edit().putString(HX_ID, hxId).apply();
	}

	public String getPassword() {
		return prefs.getString(PASSWORD, null);
	}

	public void setPassword(String password) {
		prefs.edit().putString(PASSWORD, password).apply();
	}

	public String getRealName() {
		return prefs.getString(REAL_NAME, null);
	}

	public void setRealName(String name) {
		prefs.edit().putString(REAL_NAME, name).apply();
	}

	public String getMobile() {
		return prefs.getString(MOBILE, null);
	}

	public void saveMobile(String mobile) {
		prefs.edit().putString(MOBILE, mobile).apply();
	}

	public String getHomeAddress() {
		return prefs.getString(HOME_ADDRESS, null);
	}

	public void saveHomeAddress(String homeAddress) {
		prefs.edit().putString(HOME_ADDRESS, homeAddress).apply();
	}

	public String getHXNickName() {
		return prefs.getString(NICK_NAME, null);
	}

	public void saveHXNickName(String nickName) {
		prefs.edit().putString(NICK_NAME, nickName).apply();
	}

	/**
	 * Gives 0 when no total was ever saved, or after logout.
	 */
	public int getTotalFM() {
		return prefs.getInt(TOTAL_FM, 0);
	}

	public void saveTotalFM(int total) {
		prefs.edit().putInt(TOTAL_FM, total).apply();
	}

	/** The chat contacts, filled by Login.initializeContacts. */
	public Map<String, String> getContactList() {
		return contactList;
	}

	/** Clears the stored values and contacts, logs out of chat, then calls back when given. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		prefs.edit().clear().apply();
		contactList.clear();
		EMChatManager.getInstance().logout();
		if (callback != null) {
			// The callback runs on the calling thread, after the chat logout call returns.
			callback.onSuccess();
		}
	}
}
