/*
 * Keeps a group header pinned over the top of an ExpandableListView. Every scroll and every layout
 * pass call configureHeaderView, which asks the QQHeaderAdapter for a state at the first visible
 * position. State 0 hides the header, 2 lets the next group push it up while it fades, and any
 * other value pins it at the top. dispatchDraw then paints the header over the list rows. The
 * adapter passed to setAdapter must implement QQHeaderAdapter, and setHeaderView must be called
 * before anything is shown.
 */
package com.bratanor.videomonitor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题浮在列表顶部的 ExpandableListView
 */
public class QQListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * The adapter side of the header: getQQHeaderState picks the header mode for a group/child
	 * pair, and configureQQHeader fills the header view and applies the given alpha from 0 to 255.
	 */
	public interface QQHeaderAdapter {
		int getQQHeaderState(int groupPosition, int childPosition);

		void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private QQHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;

	public QQListView(Context context) {
		super(context);
		init();
	}

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QQListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The list listens to its own scrolling; a later setOnScrollListener call with another
		// listener replaces this one and stops header updates on scroll.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for any adapter that does not implement
		// QQHeaderAdapter.
		mAdapter = (QQHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is not a list child, so it is measured here by hand to give
		// configureHeaderView a measured width and height.
		if (mHeaderView != null)
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rows may have moved during layout, so the header position is recomputed after each pass.
		configureHeaderView();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is drawn after the children so that it covers the top row.
		if (mHeaderVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
	}

	private void configureHeaderView() {
		// With no header, no adapter or no rows yet, the header is hidden, because getChildAt(0)
		// below needs at least one row.
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		// Converts the flat first-visible position into a packed group/child pair; child is -1
		// when the top row is a group row.
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(pos);
		int child = getPackedPositionChild(pos);
		int state = mAdapter.getQQHeaderState(group, child);
		mHeaderVisible = state != 0;
		if (!mHeaderVisible)
			return;
		int height = mHeaderView.getMeasuredHeight();
		int y = 0;
		int alpha = 255;
		int bottom = getChildAt(0).getBottom();
		// In state 2, once the first row's bottom rises above the header height, the header slides
		// up by the gap and fades. For example, height 60 and bottom 15 give y = -45 and alpha =
		// 255*15/60 = 63.
		if (state == 2 && bottom < height) {
			y = bottom - height;
			alpha = 255 * (height + y) / height;
		}
		mAdapter.configureQQHeader(mHeaderView, group, child, alpha);
		// Laid out in the list's own coordinates, so a negative y pushes it partly off the top.
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback, so the header follows the list continuously.
		configureHeaderView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
