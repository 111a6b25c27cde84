/*
 * Collects the mobile number, a verification code and a real name to finish registration. The code
 * button asks the server for a code. Only when that request succeeds does it start a one-second
 * countdown on verifyHandler, which keeps the button disabled. The next button sends the three
 * fields together with the inviter number received from the previous screen, and the screen closes
 * only when the server accepts them.
 */
package com.peltetec.facemoney.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ValidateUtil;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册下一步
 * 
 */
public class AddInformationActivity extends BaseActivity {
	@ViewInject(R.id.moble)
	private EditText								moble;
	@ViewInject(R.id.verify)
	private EditText								verify;
	@ViewInject(R.id.verify_code)
	private TextView								getVerify;
	@ViewInject(R.id.realname)
	private EditText								realName;
	@ViewInject(R.id.middl_text)
	TextView middText;
	
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	/**
	 * Seconds left on the countdown. It is reset to 60 whenever the countdown ends, so the next
	 * request starts from the full value.
	 */
	private int										verifyTime	= 60;
	private Handler								verifyHandler	= new Handler() {
																		@Override
																		public void handleMessage(Message msg) {
																			super.handleMessage(msg);
																			// The first tick already decrements, so the label
																			// shows 59, 58 ... 1, one value per second. On the
																			// tick that reaches 0, the original label and the
																			// enabled state are restored.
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
	/**
	 * Read from the "moble" extra. It stays null if the extra is absent and is passed to addInfor
	 * as it is.
	 */
	String inviterMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			inviterMobile = intent.getStringExtra("moble");
		}
		leftImage.setVisibility(View.VISIBLE);
		middText.setText("注册");

	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_add_information;
	}

	@OnClick(R.id.verify_code)
	void getVerify(View v) {
		Log.i("tag", "获取验证码");
		String mobNum = moble.getText().toString();
		if (ValidateUtil.isMobile(mobNum, AddInformationActivity.this)) {
			AppRequest.getVerify(AddInformationActivity.this, "https://api.sharing.example/user/verify", "1", mobNum, new SimpleCallBack(AddInformationActivity.this) {

				@Override
				public void ok(String responseInfo) {
					// The button is disabled only after the server accepted the request, so a
					// failed request leaves it usable for another try.
					getVerify.setEnabled(false);
					verifyHandler.sendEmptyMessage(0);

				}
			});
		}

	}

	@OnClick(R.id.next)
	void next(View v) {
		String mobleNum = moble.getText().toString().trim();
		String realNameable = realName.getText().toString().trim();
		String verifyAble = verify.getText().toString().trim();
		// All three checks must pass, and they run left to right, stopping at the first failure.
		// An empty code is rejected without any request being sent.
		if (ValidateUtil.isMobile(mobleNum, AddInformationActivity.this) && ValidateUtil.isChineseName(realNameable, AddInformationActivity.this) && !TextUtils.isEmpty(verifyAble)) {					
			AppRequest.addInfor(this, mobleNum, verifyAble, realNameable, inviterMobile, new SimpleCallBack(AddInformationActivity.this) {
				@Override
				public void ok(String result) {
					finish();
				}
			});
		}

	}

	@OnClick(R.id.left_image)
	void backs(View v){
		this.onBackPressed();
	}
}
