/*
 * Takes a mobile number and password, checks them on the device and passes both to SplashActivity
 * in the extras loginName and loginCall; SplashActivity does the actual sign-in. The register and
 * forgotten-password buttons only open their screens. Two static helpers serve other callers: one
 * sends the current longitude and latitude for a user, and the other puts four fixed entries into
 * the chat contact list.
 */
package com.easemob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.easemob.utils.ValidateUtil;
import com.peltetec.facemoney.Constant;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.DemoHXSDKHelper;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.activity.Login.RegistActivity;
import com.peltetec.facemoney.activity.Login.SetPsdActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 手动登录：手机号+密码交给SplashActivity完成登录
 */
public class Login extends BaseActivity {
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.mobile)
	EditText mobileView;
	@ViewInject(R.id.password)
	EditText passwordView;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		middlText.setText("登录");
	}

	@OnClick(R.id.login)
	void login(View v) {
		String mobile = mobileView.getText().toString().trim();
		String password = passwordView.getText().toString().trim();
		// isMobile is given this screen as its context. A false result ends the click here with no
		// message of its own.
		if (!ValidateUtil.isMobile(mobile, this)) {
			return;
		}
		// Both fields are trimmed first, so a password of only spaces counts as empty and is
		// refused.
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show(this, "请输入密码");
			return;
		}
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("loginName", mobile);
		intent.putExtra("loginCall", password);
		startActivity(intent);
		// The login screen finishes right after starting SplashActivity, so it is not left
		// underneath in the back stack.
		finish();
	}

	@OnClick(R.id.regist)
	void regist(View v) {
		startActivity(new Intent(this, RegistActivity.class));
	}

	@OnClick(R.id.forget_psd)
	void forgetPsd(View v) {
		startActivity(new Intent(this, SetPsdActivity.class));
	}

	/** 上传当前经纬度 */
	public static void sendLoaction(Context context, String userId) {
		// Both coordinates become strings by concatenation. The reply goes to a SimpleCallBack
		// built without a context.
		AppRequest.sendLoaction(context, "" + DemoApplication.getLongitude(), "" + DemoApplication.getLatitude(), userId, new SimpleCallBack());
	}

	/** 联系人列表中的固定条目 */
	public static void initializeContacts(Context context) {
		// The entries are written straight into the map that getContactList returns, so they show
		// up wherever that map is read. put replaces an entry under the same key, so calling this
		// again adds no duplicates.
		Map<String, String> contacts = DemoHXSDKHelper.getInstance().getContactList();
		contacts.put(Constant.NEW_FRIENDS_USERNAME, "申请与通知");
		contacts.put(Constant.GROUP_USERNAME, "群聊");
		contacts.put(Constant.CHAT_ROOM, "聊天室");
		contacts.put(Constant.CHAT_ROBOT, "机器人");
	}
}
