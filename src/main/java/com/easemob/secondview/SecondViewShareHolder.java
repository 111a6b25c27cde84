/*
 * Shows the share-holder authorization layout with its title set and the back arrow made visible;
 * tapping the arrow finishes the screen. It loads nothing, sends nothing and returns no result, so
 * any other content comes only from the layout itself.
 */
package com.easemob.secondview;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetec.facemoney.R;
import com.peltetec.facemoney.activity.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 股东授权（只有标题和返回）
 */
public class SecondViewShareHolder extends BaseActivity {
	@ViewInject(R.id.left_image)
	ImageView leftImage;
	@ViewInject(R.id.middl_text)
	TextView middlText;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_share_holder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftImage.setVisibility(View.VISIBLE);
		middlText.setText("股东授权");
	}

	@OnClick(R.id.left_image)
	void back(View v) {
		finish();
	}
}
