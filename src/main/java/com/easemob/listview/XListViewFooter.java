/*
 * A single centred text row 50 dp high that shows either the loading text or the idle prompt.
 * Hiding sets the text row to GONE, so the footer takes no room.
 */
package com.easemob.listview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Load-more footer of SwipeMenuListView; it takes no room while hidden.
 */
public class XListViewFooter extends LinearLayout {
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		addView(mHintView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		// Starts idle and hidden; SwipeMenuListView shows it only when load-more is enabled.
		setLoading(false);
		hide();
	}

	public void setLoading(boolean loading) {
		mHintView.setText(loading ? "正在加载..." : "查看更多");
	}

	public void show() {
		mHintView.setVisibility(VISIBLE);
	}

	public void hide() {
		mHintView.setVisibility(GONE);
	}
}
