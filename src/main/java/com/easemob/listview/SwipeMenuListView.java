/*
 * Follows the finger in onTouchEvent. While the list is at the top, a downward pull grows the
 * header's visible height. On release, a header taller than its content starts a refresh;
 * otherwise it folds away. The flags mPullRefreshing and mPullLoading block a second refresh or
 * load until the owner calls stopRefresh or stopLoadMore. The list is its own scroll listener and
 * forwards scroll events to the listener set from outside.
 */
package com.easemob.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a pull-to-refresh header (always its first header view) and a load-more footer.
 * Pulling the header past its height and releasing calls onRefresh; the footer, shown while
 * pull-load is enabled, calls onLoadMore when a scroll brings it into view or when tapped.
 */
public class SwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
	/** Pull resistance: the header grows by the finger's move divided by this. */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no earlier position is known. The first event of any kind sets it, so the first
	 * move never jumps.
	 */
	private float mLastY = -1;
	/**
	 * onScroll uses this to tell a scroll made by the user from one caused by layout.
	 */
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The overridden setOnScrollListener only stores the outer listener, so the list must call
		// super to register itself.
		super.setOnScrollListener(this);
		mHeaderView = new XListViewHeader(context);
		// Added as the first, unselectable header. Pull handling relies on position 0 being this
		// header.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public XListViewHeader getmHeaderView() {
		return mHeaderView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setHintVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterView.show();
		} else {
			mFooterView.hide();
		}
	}

	public void stopRefresh() {
		// The state resets only if a refresh was running, but the height is always reset, which
		// also folds away a header left open.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		}
		resetHeaderHeight();
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setLoading(false);
		}
	}

	/** Folds the header away, or back to its own height while refreshing. */
	public void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		int content = mHeaderView.getContentHeight();
		// Example: when not refreshing, the header folds to 0. When refreshing with a visible
		// height of 150 px and content of 120 px, it folds back to 120. A visible height of 80 px
		// stays at 80.
		if (!mPullRefreshing) {
			mHeaderView.setVisiableHeight(0);
		} else if (height > content) {
			mHeaderView.setVisiableHeight(content);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when the finger moves up. setVisiableHeight clamps the sum at 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			// The state is left alone during a refresh, so the refreshing text stays while the
			// user drags.
			mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to the top so the growing header stays in view.
		setSelection(0);
	}

	private void startLoadMore() {
		// A second trigger while loading, or any trigger with load-more disabled, does nothing, so
		// a tap and a scroll cannot start two loads.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setLoading(true);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose first event seen here is not ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a finger that moves 36 px down grows the header by 36 / 1.8 = 20 px.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves are also applied, so pushing back shrinks it.
			// A header at 0 ignores upward moves and lets the list scroll.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				if (mScrollListener instanceof OnXScrollListener) {
					((OnXScrollListener) mScrollListener).onXScrolling(this);
				}
			}
			break;
		// UP, CANCEL and every other action end the pull and clear mLastY for the next gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only once per pull, and only when the header was dragged past
				// its content height.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks continue alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll the user makes loads more, so a short list does not load again and again.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * A listener of this type also gets onXScrolling on every move that changes the header height.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
