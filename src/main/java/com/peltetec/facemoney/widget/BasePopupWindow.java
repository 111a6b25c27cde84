/*
 * The constructor inflates the subclass layout, then calls findViews, setListener and
 * initViewDrawableSelectCache in that order. These run before the subclass constructor body, so
 * they must not rely on subclass fields set there. Subclasses register this window as the click
 * listener, so every click reaches onItemClick with the popup itself.
 */
package com.peltetec.facemoney.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.peltetec.facemoney.activity.BaseActivity;

/**
 * Popup window built from a layout: subclasses name the layout, find their views, set their
 * listeners and handle clicks in onItemClick; onShowPre runs before each show.
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {
	protected BaseActivity mAct;

	public BasePopupWindow(BaseActivity act, int w, int h) {
		super(w, h);
		mAct = act;
		setContentView(LayoutInflater.from(act).inflate(getContentViewLayoutId(), null));
		setFocusable(true);
		// A background lets a touch outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		findViews();
		setListener();
		initViewDrawableSelectCache();
	}

	protected abstract int getContentViewLayoutId();

	protected abstract void findViews();

	protected abstract void setListener();

	protected abstract void initViewDrawableSelectCache();

	protected abstract void onItemClick(View view, PopupWindow pop);

	protected void onShowPre() {
	}

	/**
	 * Searches the inflated content, so it can be used from findViews onward.
	 */
	protected View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Only this overload runs onShowPre; showAsDropDown does not.
		onShowPre();
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		onItemClick(v, this);
	}
}
