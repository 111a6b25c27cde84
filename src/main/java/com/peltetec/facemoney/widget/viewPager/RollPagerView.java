/*
 * Adds no behaviour to ViewPager; LoopPagerAdapter takes it as its type so it can reset the
 * current item.
 */
package com.peltetec.facemoney.widget.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The carousel pager; a LoopPagerAdapter on it loops.
 */
public class RollPagerView extends ViewPager {

	public RollPagerView(Context context) {
		super(context);
	}

	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
