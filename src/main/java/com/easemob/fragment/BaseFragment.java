/*
 * Fixes the order in which a fragment builds its screen. The context is taken from the activity,
 * the subclass inflates its layout, then finds its views, then wires its events. Because of this
 * order, initViews and initEvents can rely on view and mContext already being set.
 */
package com.easemob.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every fragment: onCreateView inflates through initLayout, keeps the result in view,
 * then calls initViews and initEvents.
 */
public abstract class BaseFragment extends Fragment {
	protected View view;
	protected Context mContext;

	public abstract View initLayout(LayoutInflater inflater);

	public abstract void initViews();

	public abstract void initEvents();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		view = initLayout(inflater);
		initViews();
		initEvents();
		return view;
	}
}
