/*
 * Subclasses supply the real pages by index through getView and getRealCount; instantiateItem maps
 * each virtual position back to a real page with modulo.
 */
package com.peltetec.facemoney.widget.viewPager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peltetec.facemoney.widget.viewPager.RollPagerView;

/**
 * Looping pager adapter: with more than one page, LOOPS rounds of the real pages follow each
 * other and the pager starts in the middle, so it can be swiped either way. (A bounded count
 * keeps the pager's pixel offsets inside an int.)
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
	private static final int LOOPS = 1000;
	private RollPagerView mViewPager;

	public LoopPagerAdapter(RollPagerView viewPager) {
		mViewPager = viewPager;
	}

	public abstract View getView(ViewGroup container, int position);

	public abstract int getRealCount();

	@Override
	public int getCount() {
		// e.g. 3 real pages give 3000 positions, while 0 or 1 page is shown without looping.
		return getRealCount() <= 1 ? getRealCount() : getRealCount() * LOOPS;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int real = getRealCount();
		// Repositions only while still in the first round, e.g. with 3 pages, item 0 moves to
		// 1500, which maps to real page 0.
		if (real > 1 && mViewPager.getCurrentItem() < real) {
			mViewPager.setCurrentItem(real * (LOOPS / 2), false);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The modulo needs getRealCount above 0; with 0 pages getCount is 0, so the pager asks for
		// no position.
		View view = getView(container, position % getRealCount());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt when the data changes.
		return POSITION_NONE;
	}
}
