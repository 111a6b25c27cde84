/*
 * Confirms payment for one listing. initView takes the Information passed as the data extra, fills
 * the thumbnail, description and price, and copies the payer, payee, amount and title into fields.
 * charge sends those fields in the trade request, and on success it shows a toast and closes the
 * screen.
 */
package com.peltetec.facemoney.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.domain.Information;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderActivity extends BaseActivity {

	@ViewInject(R.id.middl_text)
	private TextView middleText;
	@ViewInject(R.id.left_image)
	private ImageView leftImage;
	@ViewInject(R.id.count)
	private TextView countView;
	@ViewInject(R.id.logo)
	private ImageView logo;
	@ViewInject(R.id.des)
	private TextView goodDes;
	private BitmapUtils bitmapUtils;
	private Information mInformation;
	DemoApplication mApplication ;
	String userId;
	String to;
	/**
	 * Fixed trade type for purchases; TradActivity sends "2" for a plain transfer.
	 */
	String type="1";
	 String count;
	 String comment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication=(DemoApplication) getApplication();
		initView();
	}

	void initView() {
		leftImage.setVisibility(View.VISIBLE);
		middleText.setText("订单");
		userId=mApplication.getUserInfo().userId;
		Intent intent = getIntent();
		if (intent != null) {
			mInformation = (Information) intent.getSerializableExtra("data");
		}
		if (mInformation != null) {
			// Expects the listing to carry an owner, whose userId becomes the payee.
			to=mInformation.owner.userId;
			count=mInformation.price;
			comment=mInformation.title;

			bitmapUtils = new BitmapUtils(this);
			// RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory.
			// Failed loads show img_default.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_default);
			// The first photo becomes the thumbnail; with no photos the logo is not made visible
			// here.
			if (mInformation.imgUrls != null && mInformation.imgUrls.size() > 0) {
				bitmapUtils.display(logo, mInformation.imgUrls.get(0));
				logo.setVisibility(View.VISIBLE);
			}
			goodDes.setText(getString(R.string.charge_des, mInformation.title));
			countView.setText(getString(R.string.charge_count_, mInformation.price));
		}
	}

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_order;
	}

	@OnClick(R.id.left_image)
	void mback(View view) {
		onBackPressed();
	}
	
	@OnClick(R.id.order_pay)
	void charge(View view)
	{
		AppRequest.createTrade(this, userId, to, count, type, comment, new SimpleCallBack(this){
			public void ok(String respons) {
				super.ok(respons);
				ToastUtils.show(getApplicationContext(), "转账成功");
					finish();
			};
		});
		
	}

}
