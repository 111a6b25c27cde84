/*
 * First registration screen. The entered number is checked locally and then sent to isOld. Only
 * when that call succeeds does AddInformationActivity open, with the number under the "moble"
 * extra, which that screen reads as the inviter number.
 */
package com.peltetec.facemoney.activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 注册
 * 
 */
public class RegistActivity extends BaseActivity {
	@ViewInject(R.id.ed_regist_num)
	private EditText	registNum;
	@ViewInject(R.id.next)
	private Button		next;
	@ViewInject(R.id.middl_text)
	private TextView	middleText;
	@ViewInject(R.id.left_image)
	private ImageView	leftImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

	}

	void initView() {
		// The title comes from a string resource, while the back arrow is hidden by default and
		// shown here.
		middleText.setText(getString(R.string.regist_recommond));
		leftImage.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.next)
	public void setNext(View v) {
		// Declared final because the callback below reads it after this method has returned.
		final String registerNum = registNum.getText().toString().trim();
		if (ValidateUtil.isMobile(registerNum, RegistActivity.this)) {
			AppRequest.isOld(RegistActivity.this, registerNum, new SimpleCallBack(RegistActivity.this) {
				@Override
				public void ok(String result) {
					Intent intent = new Intent(RegistActivity.this, AddInformationActivity.class);
					intent.putExtra("moble", registerNum);
					startActivity(intent);
					// Finishing here removes this screen, so going back from the next screen does
					// not return to it.
					finish();
				}
			});
		}

	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_regist;
	}

	@OnClick(R.id.left_image)
	void backPress(View v) {
		// Back simply closes the screen without any request.
		finish();
	}
}
