/*
 * Application subclass that starts the app's SDKs once per process and acts as a shared store for
 * user state. onCreate initialises the preference helper, publishes the static context and
 * instance, starts hxSDKHelper and the map SDK, and then begins periodic location updates. A
 * listener writes each fix into static fields that any class can read. Profile getters and setters
 * pass straight through to hxSDKHelper. MUser and UserInfo are stored as JSON strings in
 * SharedPreferenceUtil, which onCreate must have initialised before they are used.
 */
package com.peltetec.facemoney;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.eyekeysdk.utils.SharedPreferenceUtil;
import com.easemob.utils.PrefUtils;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.UserInfo;
import com.lidroid.xutils.util.LogUtils;

public class DemoApplication extends Application {

	public final String PREF_USERNAME = "username";
	public static String FLAG_TRADE = "peltetec.trade.money.count-flag";// 交易
	/**
	 * 当前用户昵称
	 */
	public static String currentUserNick = "";
	/**
	 * Created when the class loads, before onCreate runs, but it only becomes usable once onCreate
	 * calls onInit.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public static Context applicationContext;
	/**
	 * Null until onCreate runs, so getInstance returns null if called earlier.
	 */
	private static DemoApplication instance;

	@Override
	public void onCreate() {
		// The preference helper is initialised first because later calls such as setUserInfo read
		// and write through it.
		super.onCreate();
		SharedPreferenceUtil.getInstance().init(getApplicationContext());
		// The context must be published before hxSDKHelper.onInit, because that call receives it.
		applicationContext = this;
		instance = this;
		hxSDKHelper.onInit(applicationContext);
		SDKInitializer.initialize(this);

		mLocClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("all"); // 设置坐标类型
		// Requests a new location fix every 30000 ms, so the stored coordinates refresh about
		// every 30 seconds.
		option.setScanSpan(30000);
		option.setAddrType("all");
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		mLocClient.setLocOption(option);
		mLocClient.start();
		MyLocationListenner myListener = new MyLocationListenner();
		// The listener is registered after start(). Until the first callback arrives, the getters
		// return the float default of 0.
		mLocClient.registerLocationListener(myListener); // 注册监听函数

	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前登录用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 保存真实姓名
	 * 
	 * @param name
	 */
	public void saveRealName(String name) {
		hxSDKHelper.setRealName(name);
	}

	/**
	 * 获取真实姓名
	 */
	public String getRealName() {
		return hxSDKHelper.getRealName();

	}

	/**
	 * 保存手机号
	 * 
	 * @param mobile
	 */
	public void saveMobile(String mobile) {
		hxSDKHelper.saveMobile(mobile);
	}

	/**
	 * 获取手机号
	 */
	public String getMobile() {
		return hxSDKHelper.getMobile();
	}

	/**
	 * 保存住址
	 */
	public void saveHomeAddress(String homeAddress) {
		hxSDKHelper.saveHomeAddress(homeAddress);
	}

	/**
	 * 获取住址
	 */
	public String getHomeAddress() {
		return hxSDKHelper.getHomeAddress();
	}

	/**
	 * 保存昵称
	 * 
	 * @param nickName
	 */
	public void saveHXNickName(String nickName) {
		hxSDKHelper.saveHXNickName(nickName);
	}

	/**
	 * 获取昵称
	 */
	public String getHXNickName() {
		return hxSDKHelper.getHXNickName();
	}

	public void saveTotalFM(int total) {
		hxSDKHelper.saveTotalFM(total);
	}

	public int getTotalFM() {
		return hxSDKHelper.getTotalFM();
	}

	/**
	 * Clears the stored "u" and "p" preference values and replaces user info with an empty
	 * UserInfo, which setUserInfo also persists. Only then does it pass the isGCM flag and
	 * callback on to hxSDKHelper.logout.
	 */
	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		PrefUtils.setString(this, "u", "");
		PrefUtils.setString(this, "p", "");
		setUserInfo(new UserInfo());
		hxSDKHelper.logout(isGCM, emCallBack);
	}

	private static float mLongitude;
	private static float mLatitude;

	/**
	 * Both branches return the stored value, so the result is the last longitude seen, or 0 before
	 * any fix or after a null location.
	 */
	public static float getLongitude() {
		return mLongitude != 0 ? mLongitude : 0;
	}

	public static float getLatitude() {
		return mLatitude != 0 ? mLatitude : 0;
	}

	private LocationClient mLocClient;

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			LogUtils.e("");
			// A null callback resets both coordinates to 0, so readers cannot tell "no fix" apart
			// from a real position at 0,0.
			if (location == null) {
				mLatitude = 0;
				mLongitude = 0;
				return;
			}
			Log.e("la", "latitude--->" + location.getLatitude() + "longitude-->" + location.getLongitude());

			if ("4.9E-324".equals(location.getLatitude()) || "location.getLatitude()".equals(location.getLongitude())) {
				mLatitude = 0;
				mLongitude = 0;
			} else {
				// Narrowing from double to float keeps about 7 significant digits; for example
				// 116.404 is held only to about 0.00001 degrees, roughly one metre.
				mLatitude = (float) location.getLatitude();
				mLongitude = (float) location.getLongitude();
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	public void setUser(MUser user) {
		SharedPreferenceUtil.getInstance().saveString("user", JSON.toJSONString(user));
	}

	/**
	 * Every call parses the stored JSON into a new MUser, so changes to the returned object are
	 * not saved until setUser is called with it.
	 */
	public MUser getMUser() {
		return JSON.parseObject(SharedPreferenceUtil.getInstance().getString("user"), MUser.class);
	}

	private UserInfo mUserInfo;

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
		SharedPreferenceUtil.getInstance().saveString("userInfo", JSON.toJSONString(userInfo));
	}

	public UserInfo getUserInfo() {
		// Returns the in-memory copy when one exists; otherwise it parses the saved JSON. The
		// parsed result is not cached, so after a process restart each call parses again until
		// setUserInfo runs.
		return mUserInfo == null ? JSON.parseObject(SharedPreferenceUtil.getInstance().getString("userInfo"), UserInfo.class) : mUserInfo;
	}

	public static long lastMessageUpdateTime;
	public static long lastProviderUpdateTime;
	public static long lastCommandUpdateTime;
}
