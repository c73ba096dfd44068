/*
 * A list with a pull-down refresh header at row 0 and a load-more footer. onTouchEvent stretches
 * the header while the list is at its top; releasing it past mRefreshHeight starts a refresh
 * through IXListViewListener.onRefresh, and the caller ends it with stopRefresh. Load-more starts
 * when the footer is clicked or when scrolling stops with the last row visible, and stopLoadMore
 * ends it; HaveNoDate and LoadAgain switch the no-more state. The flags mRefreshing, mLoading and
 * mNoMore set both labels and block overlapping requests.
 */
package com.bratanor.videomonitor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击或滑到底部加载更多的列表；下拉头是第 0 行
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * Pull distance in pixels that arms a refresh, also the height the header holds while
	 * refreshing; 60dp, e.g. 120 px at density 2.
	 */
	private int mRefreshHeight;
	/**
	 * -1 means no gesture is being tracked; it is reset on each release or cancel.
	 */
	private float mLastY = -1;
	private boolean mRefreshing;
	/**
	 * True exactly while the footer is attached; setPullLoadEnable keeps the two in step.
	 */
	private boolean mEnableLoad;
	private boolean mLoading;
	private boolean mNoMore;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		LinearLayout headerBox = new LinearLayout(context);
		// Starts at zero height; setHeaderHeight later grows only this TextView inside its
		// container row.
		headerBox.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header with no data object.
		addHeaderView(headerBox, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mRefreshHeight);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Goes to super because this class's own setOnScrollListener only stores the caller's
		// listener; this way the view keeps its own scroll callbacks and forwards them on.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Adds or removes the footer only when the setting changes, so repeated calls never attach
		// it twice.
		if (enable && !mEnableLoad)
			addFooterView(mFooter, null, false);
		else if (!enable && mEnableLoad)
			removeFooterView(mFooter);
		mEnableLoad = enable;
		updateFooter();
	}

	/**
	 * Collapses the header fully; until the caller calls this after onRefresh, the header stays at
	 * refresh height and new pulls are ignored.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	public void HaveNoDate() {
		mNoMore = true;
		updateFooter();
	}

	public void LoadAgain() {
		mNoMore = false;
		updateFooter();
	}

	private void updateFooter() {
		// No-more takes priority over loading: calling HaveNoDate during a load shows 没有更多数据.
		mFooter.setText(mNoMore ? "没有更多数据" : mLoading ? "正在加载..." : "加载更多");
	}

	private void startLoadMore() {
		// Does nothing when loading is disabled, no more data exists, a load is already running or
		// no listener is set, so duplicate triggers start only one load.
		if (!mEnableLoad || mNoMore || mLoading || mListener == null)
			return;
		mLoading = true;
		updateFooter();
		mListener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		// The label follows the state: with a 120 px threshold, a 150 px pull shows 松开刷新 and a 90
		// px pull shows 下拉刷新.
		mHeader.setText(mRefreshing ? "正在刷新..." : height > mRefreshHeight ? "松开刷新" : "下拉刷新");
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives the first event a baseline when no DOWN was seen, so dy is never measured from -1.
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Follows the finger only at the list's top and outside a refresh; upward moves shrink
			// an open header, clamped at 0.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0))
				setHeaderHeight(Math.max(0, height + (int) dy));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Nothing to settle while a refresh is running or when the header is already closed.
			if (mRefreshing || mHeader.getLayoutParams().height == 0)
				break;
			// Past the threshold with a listener set, the header snaps to mRefreshHeight and a
			// refresh starts; anything shorter collapses.
			if (mHeader.getLayoutParams().height > mRefreshHeight && mListener != null) {
				mRefreshing = true;
				// A refresh starts again at the first page, so more can be loaded again.
				mNoMore = false;
				updateFooter();
				setHeaderHeight(mRefreshHeight);
				mListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this view's own, so both receive
		// scroll events.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the attached footer, so this fires when the list comes
		// to rest with its very last row visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
