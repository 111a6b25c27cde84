/*
 * Turns xUtils request callbacks into the ok and error hooks that subclasses override. onStart
 * shows a progress dialog when an Activity was given, and onSuccess or onFailure closes it.
 * onSuccess then unpacks a JSON envelope of status, message and data: status 0 sends data to ok,
 * and other codes go to error or to the login screen.
 */
package com.peltetec.facemoney.http;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.activity.Login;
import com.easemob.utils.ProgressDialogUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.domain.BaseDate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCallBack extends RequestCallBack {

	private Class<? extends BaseDate> resultClass;
	private Activity mActivity;

	public SimpleCallBack(Activity activity) {
		this.mActivity = activity;
		resultClass = BaseDate.class;
	}

	public SimpleCallBack() {
		resultClass = BaseDate.class;
	}

	//供子类按需重写的回调
	public void ok(String data) {
	};

	public void error(String error) {
	};
	
	public void error(String error, int errNum) {
	};

	@Override
	public void onFailure(HttpException e, final String msg) {
		// Toasts are skipped when there is no Activity, but error(msg) still runs; error(msg,
		// errNum) is never called for transport failures.
		if(mActivity != null){
			ProgressDialogUtils.closeDialog(mActivity);
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				// Messages that contain "Not" are not shown to the user.
				if(!msg.contains("Not")){
					Toast.makeText(mActivity,msg, Toast.LENGTH_SHORT).show();
				}
					
				}
			});
		}

		error(msg);
	}

	@Override
	public void onStart() {
		if(mActivity!=null){
		ProgressDialogUtils.showDialog(mActivity, "加载中...");
		}
		super.onStart();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
	}
	
	public void finidhLoading(){
		ProgressDialogUtils.closeDialog(mActivity);
	};

	@Override
	public void onSuccess(ResponseInfo responseInfo) {
		String result = (String) responseInfo.result;
		finidhLoading();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// A body that is not a JSON object, such as an HTML page, reaches error as raw text.
		if (jsonObject == null) {
			error(result);
			return;
		}
		Log.i("tag","result----->"+jsonObject.toString());
		// optInt returns 0 when status is missing, so such a reply counts as success. data is
		// passed on as text: {"status":0,"data":{"a":1}} gives ok("{\"a\":1}").
		int errorCode = jsonObject.optInt("status");
		String msg = jsonObject.optString("message");
		String date = jsonObject.optString("data");
			if (errorCode == 0) {
				ok(date);
			}else if(errorCode != 0){
				// A non-zero status with an empty message triggers no callback and no toast.
				if (!TextUtils.isEmpty(msg)) {	
						if (mActivity != null && (errorCode == 912 || errorCode == 913)) {
							// 登录失效，跳转到登录页
							Intent i = new Intent(mActivity, Login.class);
							mActivity.startActivity(i);
							mActivity.finish();
							Toast.makeText(mActivity,"请重新登录", Toast.LENGTH_SHORT).show();
						}else{
							error(msg);
							error(msg, errorCode);
							Toast.makeText(mActivity != null ? mActivity : DemoApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
						}
					}

			}
	}
}
