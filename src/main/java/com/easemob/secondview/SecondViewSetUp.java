/*
 * Settings hub: opens the nickname, mobile and password screens, saves the home address and logs
 * out. The address field starts from the address kept in DemoApplication and is written back there
 * only after the server accepts it. A nickname change is passed back to the caller as RESULT_OK.
 * Logging out clears the task and restarts at the login screen.
 */
package com.easemob.secondview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.activity.Login;
import com.easemob.activity.SetNickNameActivity;
import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.activity.Login.ChangeMobActivity;
import com.peltetec.facemoney.activity.Login.SetPsdActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 个人设置：昵称、手机号、密码、家庭住址、退出登录
 */
public class SecondViewSetUp extends BaseActivity {
	/**
	 * The request code that onActivityResult matches to recognise a return from the nickname
	 * screen.
	 */
	private static final int SET_NICK = 1;
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.home_address)
	EditText homeAddress;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_setup;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("设置");
		// Prefills the field with the address stored after the last successful save.
		homeAddress.setText(DemoApplication.getInstance().getHomeAddress());
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.set_nick)
	void setNick(View v) {
		// Started for a result so that a changed nickname can be passed on.
		startActivityForResult(new Intent(this, SetNickNameActivity.class), SET_NICK);
	}

	@OnClick(R.id.change_mob)
	void changeMob(View v) {
		startActivity(new Intent(this, ChangeMobActivity.class));
	}

	@OnClick(R.id.set_psd)
	void setPsd(View v) {
		startActivity(new Intent(this, SetPsdActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 昵称改过则告诉"我的"页面（它读取data，不能为null）
		if (requestCode == SET_NICK && resultCode == RESULT_OK) {
			// This only records the result; the caller receives it when this screen finishes. It
			// stays set even if a later nickname edit is cancelled.
			setResult(RESULT_OK, new Intent());
		}
	}

	@OnClick(R.id.save_address)
	void saveAddress(View v) {
		// Final because the callback stores the same text once the server replies.
		final String address = homeAddress.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			ToastUtils.show(this, "请输入家庭住址");
			return;
		}
		AppRequest.homeAdress(this, address, new SimpleCallBack(this) {
			@Override
			public void ok(String data) {
				// Stored locally only after success, so a failed request leaves the previous
				// address for the next time this screen opens.
				DemoApplication.getInstance().saveHomeAddress(address);
				ToastUtils.show(SecondViewSetUp.this, "保存成功");
			}
		});
	}

	@OnClick(R.id.logout)
	void logout(View v) {
		// The session is ended before the login screen is started.
		DemoApplication.getInstance().logout(true, null);
		Intent intent = new Intent(this, Login.class);
		// The flags clear every activity in the task, including the main screen, so back from the
		// login screen does not return into the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
