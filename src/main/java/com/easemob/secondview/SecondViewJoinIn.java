/*
 * Collects five join-in fields and submits them in one request. Only the mobile number is checked
 * on the device; brand, ID card, legal person and tax number are sent as trimmed text even when
 * empty. After a success it shows a confirmation and finishes.
 */
package com.easemob.secondview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.easemob.utils.ValidateUtil;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 加盟：手机号、品牌、身份证号、法人、税号
 */
public class SecondViewJoinIn extends BaseActivity {
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.ed_mobile)
	EditText mobileView;
	@ViewInject(R.id.ed_brand)
	EditText brandView;
	@ViewInject(R.id.ed_card)
	EditText cardView;
	@ViewInject(R.id.ed_legal)
	EditText legalView;
	@ViewInject(R.id.ed_tax)
	EditText taxView;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_join_in;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("加盟");
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	void submit(View v) {
		String mobile = mobileView.getText().toString().trim();
		String brand = brandView.getText().toString().trim();
		String card = cardView.getText().toString().trim();
		String legal = legalView.getText().toString().trim();
		String tax = taxView.getText().toString().trim();
		// isMobile is given this screen as context. A false result ends the submit without sending
		// a request.
		if (!ValidateUtil.isMobile(mobile, this)) {
			return;
		}
		// The form closes only from ok, so after any other reply it stays open with everything
		// typed still there.
		AppRequest.joinIn(this, mobile, brand, card, legal, tax, new SimpleCallBack(this) {
			@Override
			public void ok(String data) {
				ToastUtils.show(SecondViewJoinIn.this, "提交成功");
				finish();
			}
		});
	}
}
