// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListView (with the app's fork
// additions setAdapter(ExpandableListAdapter), expandGroup, collapseGroup): pull-to-refresh around an
// ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new ExpandableListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	/** Also hides the group indicator, so groups are opened only from code. */
	@Override
	public void setShowIndicator(boolean showIndicator) {
		super.setShowIndicator(showIndicator);
		if (!showIndicator) getRefreshableView().setGroupIndicator(null);
	}

	public void setAdapter(ExpandableListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public boolean expandGroup(int groupPos) {
		return getRefreshableView().expandGroup(groupPos);
	}

	public boolean collapseGroup(int groupPos) {
		return getRefreshableView().collapseGroup(groupPos);
	}
}
