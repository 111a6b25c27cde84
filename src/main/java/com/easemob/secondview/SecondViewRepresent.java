/*
 * One form serves two applications, chosen by the "type" extra: SHANGWU posts a cooperation
 * request, and any other value applies as a spokesperson. The title and the hint of the free-text
 * field follow the type. Both paths end in done. The spokesperson path first reloads the user's
 * profile and replaces the cached user, so screens that read it see the new status.
 */
package com.easemob.secondview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 申请代言(DAIYAN)或商务合作(SHANGWU)，由"type"决定
 */
public class SecondViewRepresent extends BaseActivity {
	public static final int DAIYAN = 1;
	public static final int SHANGWU = 2;
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.ed_name)
	EditText nameView;
	@ViewInject(R.id.ed_phone)
	EditText phoneView;
	@ViewInject(R.id.ed_text)
	EditText textView;
	int type;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_represent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent extra, or any value other than SHANGWU, takes the spokesperson path.
		type = getIntent().getIntExtra("type", DAIYAN);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText(type == SHANGWU ? "商务合作" : "申请代言");
		textView.setHint(type == SHANGWU ? "合作想法" : "代言宣言");
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}

	@OnClick(R.id.submit)
	void submit(View v) {
		String name = nameView.getText().toString().trim();
		String phone = phoneView.getText().toString().trim();
		String text = textView.getText().toString().trim();
		// No field is checked on the device; empty text is sent as it is.
		if (type == SHANGWU) {
			AppRequest.postCooperation(this, name, phone, text, new SimpleCallBack(this) {
				@Override
				public void ok(String data) {
					done();
				}
			});
		} else {
			// The profile reload runs only after the application succeeds, and done runs only
			// after the reload also succeeds. If the reload fails, the screen stays open even
			// though the application was accepted.
			AppRequest.releaseDaiYan(this, name, phone, text, new SimpleCallBack(this) {
				@Override
				public void ok(String data) {
					// 成为代言人后刷新缓存的资料，供求页据此允许发布供应
					AppRequest.getUserInfo(SecondViewRepresent.this, ((DemoApplication) getApplication()).getUserInfo().userId, new SimpleCallBack(SecondViewRepresent.this) {
						@Override
						public void ok(String t) {
							((DemoApplication) getApplication()).setUser(JSON.parseObject(t, MUser.class));
							// Runs after the whole cached user has been replaced by the parsed
							// reply.
							done();
						}
					});
				}
			});
		}
	}

	/**
	 * The shared ending of both paths: one toast, then the screen closes.
	 */
	void done() {
		ToastUtils.show(this, "提交成功");
		finish();
	}
}
