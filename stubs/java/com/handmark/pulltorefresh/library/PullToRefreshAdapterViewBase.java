// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase: the pull-to-refresh
// wrapper of a list-type view; list calls are passed to the wrapped view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows or hides the progress shown at the pulled edge while refreshing. */
	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	/** An empty view without a parent is placed over the list. */
	public final void setEmptyView(View emptyView) {
		if (emptyView != null && emptyView.getParent() == null) {
			mWrapper.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
		}
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public int getLastVisiblePosition() {
		return getRefreshableView().getLastVisiblePosition();
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		if (list.getCount() == 0) return true;
		if (list.getFirstVisiblePosition() > 0) return false;
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) return true;
		if (list.getLastVisiblePosition() < count - 1) return false;
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
