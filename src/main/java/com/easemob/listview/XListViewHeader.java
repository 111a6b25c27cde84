/*
 * Holds a 60 dp hint row inside a container whose layout height is the visible height. The
 * container starts at 0, and bottom gravity keeps the hint row's lower edge in view as it grows.
 * SwipeMenuListView reads and sets that height during a pull and compares it with getContentHeight
 * to choose the state. The state picks one of three hint texts, and the text setters reapply the
 * current state so a new text appears at once.
 */
package com.easemob.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull header of SwipeMenuListView: a fixed-height hint row of which only the pulled part
 * (the visible height) is shown, bottom first. ListView measures a header of height 0 as
 * wrap-content, so the header wraps an inner container that takes the visible height.
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintView;
	private int mState = STATE_NORMAL;
	private String norText = "下拉刷新";
	private String readText = "松开刷新数据";
	private String afpterText = "正在加载...";

	public XListViewHeader(Context context) {
		this(context, null);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(VERTICAL);
		mContainer.setGravity(Gravity.BOTTOM);
		// Height 0 keeps the header closed until a pull opens it.
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		mHintView.setText(norText);
		mContainer.addView(mHintView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContentHeight()));
	}

	/** Height of the hint row: pulling past it makes the header ready to refresh. */
	public int getContentHeight() {
		// Worked out again from display density on every call. Example: at density 2 this is 120
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
	}

	public void setState(int state) {
		mState = state;
		// Any value other than READY or REFRESHING shows the normal text.
		mHintView.setText(state == STATE_READY ? readText : state == STATE_REFRESHING ? afpterText : norText);
	}

	public void setVisiableHeight(int height) {
		ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
		// Example: a visible height of 10 px with a move of -25 gives -15, which is stored as 0.
		lp.height = height < 0 ? 0 : height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// This is the stored layout height. It is always a pixel count of 0 or more, because only
		// setVisiableHeight and the constructor set it.
		return mContainer.getLayoutParams().height;
	}

	public void setHintVisible(boolean visible) {
		// INVISIBLE keeps the row's space, so a pull still opens the header, just with no text.
		mHintView.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setNorText(String text) {
		norText = text;
		setState(mState);
	}

	public void setReadText(String text) {
		readText = text;
		setState(mState);
	}

	public void setAfpterText(String text) {
		afpterText = text;
		setState(mState);
	}
}
