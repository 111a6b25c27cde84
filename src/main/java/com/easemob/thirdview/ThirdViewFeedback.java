/*
 * Sends a contact phone number and feedback text in one request, then closes after a success
 * toast. Neither field is checked on the device, so empty text is sent as it is.
 */
package com.easemob.thirdview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈：联系电话+内容
 */
public class ThirdViewFeedback extends BaseActivity {
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.ed_phone)
	EditText phoneView;
	@ViewInject(R.id.ed_content)
	EditText contentView;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("意见反馈");
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	void submit(View v) {
		String phone = phoneView.getText().toString().trim();
		String content = contentView.getText().toString().trim();
		// Only ok finishes the screen. After any other reply, the typed text stays for another
		// try.
		AppRequest.feedback(this, phone, content, new SimpleCallBack(this) {
			@Override
			public void ok(String data) {
				ToastUtils.show(ThirdViewFeedback.this, "提交成功");
				finish();
			}
		});
	}
}
