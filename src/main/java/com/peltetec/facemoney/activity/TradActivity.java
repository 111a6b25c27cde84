/*
 * Sends a coin transfer from the logged-in user to the user given by the toUserId extra, with the
 * typed amount and note. On success it returns the amount to the caller under result code 2222 and
 * closes.
 */
package com.peltetec.facemoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TradActivity extends BaseActivity {
	@ViewInject(R.id.middl_text)
	TextView middlText;
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.count)
	EditText count;
	@ViewInject(R.id.shuoming)
	EditText shuoming;
	String counts;
	String type;
	String comment;
	String fromUserId;
	String toUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_trad;
	}

	void initView() {
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("转账");
		Intent intent = getIntent();
		if (intent!=null) {
			toUserId = intent.getStringExtra("toUserId");		}
		DemoApplication mDemoApplication = (DemoApplication) getApplication();
		fromUserId = mDemoApplication.getUserInfo().userId;
	}

	@OnClick(R.id.left_image)
	void onClick(View v) {
		finish();
	}

	@OnClick(R.id.trad)
	void trad(View v) {
		counts = count.getText().toString();
		type = "2"; //转账
		comment = shuoming.getText().toString();
		// Only empty text and zero are stopped here. Text that is not an integer makes parseInt
		// throw before any request is sent.
		if (TextUtils.isEmpty(counts)) {
			Toast.makeText(this, "请输入数量", Toast.LENGTH_SHORT).show();
		} else {
			int count = Integer.parseInt(counts);
			if (count == 0) {
				Toast.makeText(this, "数量不可以为0", Toast.LENGTH_SHORT).show();
			} else {
				// The amount is sent as the typed string. It is parsed again only for the result
				// extra, so "50" comes back as 50 under "count".
				AppRequest.createTrade(this, fromUserId, toUserId, counts, type,
						comment, new SimpleCallBack(this) {
							@Override
							public void ok(String response) {
								super.ok(response);
								Intent intent = new Intent();
								intent.putExtra("count",
										Integer.parseInt(counts));
								setResult(2222, intent);
								finish();
							}
						});
			}
		}
	}
}
