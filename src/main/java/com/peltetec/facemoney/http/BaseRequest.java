/*
 * startRequest hands the method, url and params to a fresh xUtils HttpUtils on every call, so no
 * client settings carry over between requests. The callback receives the reply text.
 */
package com.peltetec.facemoney.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**发送请求的基类**/
public class BaseRequest {

	protected static void startRequest(Context context, HttpMethod method, String url,
			RequestParams params, RequestCallBack<String> callBack) {
		new HttpUtils().send(method, url, params, callBack);
	}
}
