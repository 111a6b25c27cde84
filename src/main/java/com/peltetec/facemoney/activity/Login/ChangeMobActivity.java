/*
 * Changes the account's phone number in two rounds on one screen. step starts at 4, where the user
 * enters the original number and its code. A successful changeMobile call then clears the fields,
 * resets the code button and moves step to 5, where the same fields take the new number and its
 * code. The code request sends step as its type, so each round asks for the matching code, and the
 * second successful call shows a toast and closes the screen.
 */
package com.peltetec.facemoney.activity.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 更改电话
 * 
 */
public class ChangeMobActivity extends BaseActivity {
	@ViewInject(R.id.mobile_num)
	private EditText				mobileNum;
	@ViewInject(R.id.get_verify)
	private TextView				getVerify;
	@ViewInject(R.id.verify_code)
	private EditText				verifyCode;
	@ViewInject(R.id.left_image)
	private ImageView				leftImage;
	@ViewInject(R.id.middl_text)
	private TextView				mideleText;
	private int						verifyTime	= 60;
	private Handler					verifyHandler	= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															super.handleMessage(msg);
															verifyTime--;
															// The label test lets overGetVerify stop a running
															// countdown. It writes the get_verify text, so the
															// next tick takes the else branch and resets the
															// timer instead of counting on.
															if (verifyTime >= 1 && !getVerify.getText().toString().equals(getString(R.string.get_verify))) {
																getVerify.setText("" + verifyTime);
																sendEmptyMessageDelayed(0, 1000);
															} else {
																verifyTime = 60;
																getVerify.setText(getString(R.string.get_verify));
																getVerify.setEnabled(true);
															}
														};
													};
	private int						step		= 4;												// 4为原手机号开始，5为新手机号开始
	String										mobile		= "";
	String										newMobile	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Prepares the second round. It does not touch step; the caller sets step to 5 right after
	 * this returns.
	 */
	void overGetVerify() {
		mobileNum.setText("");
		verifyCode.setText("");
		mobileNum.setHint("请输入新的电话号码");
		getVerify.setText(getString(R.string.get_verify));
		verifyTime = 60;
		getVerify.setEnabled(true);
	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_change_mob;
	}

	@OnClick(R.id.get_verify)
	void getVerify(View v) {
		String mobileGetVerify = mobileNum.getText().toString();
		if (ValidateUtil.isMobile(mobileGetVerify, this)) {
			AppRequest.getVerify(this, "https://api.sharing.example/user/verify", step + "", mobileGetVerify, new SimpleCallBack(ChangeMobActivity.this) {

				@Override
				public void ok(String responseInfo) {
					getVerify.setEnabled(false);
					// Shows the starting value at once, because the first tick decrements before
					// it writes the label.
					getVerify.setText(verifyTime + "");
					verifyHandler.sendEmptyMessage(0);

				}
			});
		}
	}

	@OnClick(R.id.next)
	void next(View v) {
		final String verify = verifyCode.getText().toString().trim();
		if (step == 4) {
			mobile = mobileNum.getText().toString().trim();
		} else {
			newMobile = mobileNum.getText().toString().trim();
		}
		// The step is sent shifted by three, so round 4 sends "1" and round 5 sends "2". mobile
		// keeps the original number from round one and is sent again alongside newMobile.
		AppRequest.changeMobile(ChangeMobActivity.this, step - 3 + "", mobile, newMobile, verify, new SimpleCallBack(ChangeMobActivity.this) {
			@Override
			public void ok(String result) {
				super.ok(result);
				if (step == 4) {
					overGetVerify();
					step = 5;
				} else {
					Toast.makeText(ChangeMobActivity.this, "修改成功", Toast.LENGTH_SHORT).show();;
					finish();
				}
			}
		});
	}

	void initView() {
		mobileNum.setHint("请输入原来的电话号码");
		verifyCode.setHint("验证码");
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeMobActivity.this.onBackPressed();
			}
		});
		mideleText.setText("修改电话号码");
	}

}
