/*
 * Lets the user type a nickname and, on a tap of the right-hand header button, sends it to the
 * server for the current user; on success the screen closes with RESULT_OK.
 */
package com.easemob.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SetNickNameActivity extends BaseActivity {
	@ViewInject(R.id.left_image)
	ImageView back;
	@ViewInject(R.id.edit_name)
	EditText nameView;
	@ViewInject(R.id.middl_text)
	TextView title;
	@Override
	protected int getContnetLayout() {
		return R.layout.activity_set_nick;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title and back are used right after super.onCreate, so the views from the layout
		// returned above must already be injected by then.
		super.onCreate(savedInstanceState);
		title.setText("设置昵称");
		back.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.right)
	public void click(View view) {
		final String name = nameView.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(this,"请输入昵称");
		} else {
			AppRequest.setNickName(this, ((DemoApplication)getApplication()).getUserInfo().userId, name, new SimpleCallBack(this) {
				@Override
				public void ok(String result) {
					// The result intent carries no data, so the caller learns only that the change
					// succeeded, not the new name.
					Intent intent = new Intent();
					 setResult(RESULT_OK,intent);
					 onBackPressed();
				}
			});
		}
	}
}
