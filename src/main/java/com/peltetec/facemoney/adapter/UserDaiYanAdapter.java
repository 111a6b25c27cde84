/*
 * Extends MyCommandAdapter with removal by position: remove edits the list shared with the parent
 * adapter, then redraws.
 */
package com.peltetec.facemoney.adapter;

import android.content.Context;

import com.easemob.adapter.MyCommandAdapter;
import com.peltetec.facemoney.domain.Information;

import java.util.List;

/**
 * A user's published supply/demand items: the rows of MyCommandAdapter, plus removing one.
 */
public class UserDaiYanAdapter extends MyCommandAdapter {
	// The same list the parent adapter shows.
	private List<Information> mDatas;

	public UserDaiYanAdapter(Context context, List<Information> datas) {
		super(context, datas);
		mDatas = datas;
	}

	/**
	 * position must lie within the list, or List.remove throws IndexOutOfBoundsException.
	 */
	public void remove(int position) {
		mDatas.remove(position);
		notifyDataSetChanged();
	}
}
