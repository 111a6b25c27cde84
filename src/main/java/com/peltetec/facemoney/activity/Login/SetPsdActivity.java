/*
 * Resets a password using a code sent to the mobile number. The code button validates the number,
 * requests a code and, on success, starts a 60-second countdown that keeps the button disabled.
 * The next button sends the number, code and new password to setNewPsd and closes the screen only
 * on success.
 */
package com.peltetec.facemoney.activity.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.utils.ValidateUtil;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置新密码
 * 
 */
public class SetPsdActivity extends BaseActivity {
	@ViewInject(R.id.get_verify)
	private TextView		getVerify;
	@ViewInject(R.id.verify_code)
	private EditText		verifyCode;
	@ViewInject(R.id.comfirm_new_psd)
	private EditText		comfirmNewPsd;
	@ViewInject(R.id.new_psd)
	private EditText		newPsd;
	@ViewInject(R.id.username)
	private EditText		userName;
	/**
	 * Countdown state shared by getVerify and the handler. The handler restores it to 60 and
	 * re-enables the button when it runs out.
	 */
	private int				verifyTime	= 60;
	private Handler			verifyHandler	= new Handler() {
												@Override
												public void handleMessage(Message msg) {
													super.handleMessage(msg);
													verifyTime--;
													if (verifyTime >= 1) {
														getVerify.setText("" + verifyTime);
														sendEmptyMessageDelayed(0, 1000);
													} else {
														verifyTime = 60;
														getVerify.setText(getString(R.string.get_verify));
														getVerify.setEnabled(true);
													}
												};
											};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@OnClick(R.id.next)
	private void next(View v) {
		final String mobileNum = userName.getText().toString().trim();
		final String verify = verifyCode.getText().toString().trim();
		final String newPsdString = newPsd.getText().toString().trim();
		final String reNewPsd = comfirmNewPsd.getText().toString().trim();
		// Both passwords are compared after trimming, so "abc " and "abc" count as equal. On a
		// mismatch nothing is sent and a toast is shown instead.
		if (newPsdString.equals(reNewPsd)) {
			AppRequest.setNewPsd(SetPsdActivity.this, mobileNum, verify, newPsdString, new SimpleCallBack(SetPsdActivity.this) {
				@Override
				public void ok(String result) {
					SetPsdActivity.this.finish();
				}
			});
		}else{
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}

	}

	void initView() {

	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_set_psd;
	}

	@OnClick(R.id.get_verify)
	void getVerify(View v) {
		// The number is trimmed before validation, so spaces around it do not cause a rejection.
		String mobile = userName.getText().toString().trim();
		if (ValidateUtil.isMobile(mobile, SetPsdActivity.this)) {
			AppRequest.getVerify(SetPsdActivity.this, "https://api.sharing.example/user/verify", "3", mobile, new SimpleCallBack(SetPsdActivity.this) {

				@Override
				public void ok(String result) {
					super.ok(result);
					// The countdown starts only after a successful request, so a failed one leaves
					// the button enabled.
					verifyHandler.sendEmptyMessage(0);
					getVerify.setEnabled(false);
				}
			});
		}

	}
}
