/*
 * Shows one image from a URL in a full-screen popup that closes when the user taps the back button
 * or the popup's root layout. The base class drives the lifecycle: it inflates the layout named by
 * getContentViewLayoutId, then findViews and setListener wire the views, and onShowPre reloads the
 * image and pads the root for the status bar before each show. Clicks reach onItemClick, which
 * dismisses the popup for both wired views.
 */
package com.peltetec.facemoney.widget;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.peltetec.facemoney.R;
import com.squareup.picasso.Picasso;
import com.peltetec.facemoney.activity.BaseActivity;

public class BigImagePopWindow extends BasePopupWindow implements View.OnClickListener
{

	private ImageView big_imageview;
	private String url;
	private int type;
	private RelativeLayout big_img_pop;
	private ImageButton back_btn;
	private WindflowerDelegate windflowerDelegate;

	/**
	 * Leaves type at its default 0; the image is loaded from url at show time, not here.
	 */
	public BigImagePopWindow(BaseActivity act, String url) {
		super(act, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.url = url;
	}

	public BigImagePopWindow(BaseActivity act, String url,int type) {
		super(act, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.type=type;
		this.url =url;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onShowPre() {
			// Clears the previous bitmap first so an old picture is not seen while Picasso fetches
			// the new one; an empty or null url leaves the view blank.
			big_imageview.setImageBitmap(null);
		if (!TextUtils.isEmpty(url))
		{
			Picasso.with(mAct).load(url).into(big_imageview);
		}

		Rect frame = new Rect();
		DisplayMetrics dm = new DisplayMetrics();
		mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取状态栏高度
		mAct.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame equals the status bar height when the window is
		// drawn below the bar, so the padding makes the root content start under the bar rather
		// than behind it.
		int statusBarHeight = frame.top;
		// setPaddingRelative needs API 17, which is why the method is annotated for
		// JELLY_BEAN_MR1.
		big_img_pop.setPaddingRelative(0,statusBarHeight,0,0);
		super.onShowPre();
	}

	@Override
	protected void setListener() {
		big_img_pop.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		     big_imageview = (ImageView) findViewById(R.id.big_imageview);
		big_img_pop=(RelativeLayout)findViewById(R.id.big_img_pop);
		back_btn =(ImageButton)findViewById(R.id.back_btn);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.pop_view_big_img;
	}

	@Override
	protected void initViewDrawableSelectCache() {

	}

	@Override
	protected void onItemClick(View view, PopupWindow pop) {
		switch (view.getId())
		{
			case R.id.back_btn:
				pop.dismiss();
				break;
			case R.id.big_img_pop:
				pop.dismiss();
				break;
			default:
				break;
		}
	}
	
	public void setWindflowerDelegate(WindflowerDelegate windflowerDelegate) {
		this.windflowerDelegate = windflowerDelegate;
	}
}
