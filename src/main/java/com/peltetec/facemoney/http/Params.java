/*
 * Builds the header set every request starts with: two sign values from NetUtils for the current
 * time, plus Token, Device-Type and App-Version, which are added only while DemoApplication holds
 * user info.
 */
package com.peltetec.facemoney.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.utils.NetUtils;
import com.lidroid.xutils.http.RequestParams;

//封装RequestParams，提供除业务参数之外的通用请求头(如：token，sign等信息)
public class Params extends RequestParams {
	Context mContext;
	DemoApplication mApplication;


	public Params(Context context) {
		// context must be an Activity whose application is a DemoApplication, or this cast throws.
		mApplication=(DemoApplication)((Activity)context).getApplication();//app 全局
		Long time = System.currentTimeMillis() / 1000;
		Log.i("tag","time-->"+time);
		
		super.addHeader("sign1",NetUtils.getSign1(context,time));
		super.addHeader("sign2",NetUtils.getSign2(time));
		if (mApplication.getUserInfo()!=null) {
			super.addHeader("Token", mApplication.getUserInfo().token);
			super.addHeader("Device-Type","Android");
			super.addHeader("App-Version", "2.0.0");
		}

		this.mContext=context;
	}
	
}
