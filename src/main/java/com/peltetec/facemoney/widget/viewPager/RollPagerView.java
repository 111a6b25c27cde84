package com.peltetec.facemoney.widget.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.peltetec.facemoney.widget.viewPager.adapter.LoopPagerAdapter;

/**
 * The carousel pager; with a LoopPagerAdapter it loops.
 */
public class RollPagerView extends ViewPager {

	public RollPagerView(Context context) {
		super(context);
	}

	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof LoopPagerAdapter) {
			// Moves a looping adapter to its middle round.
			adapter.notifyDataSetChanged();
		}
	}
}
