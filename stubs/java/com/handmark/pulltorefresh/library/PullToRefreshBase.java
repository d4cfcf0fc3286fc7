// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes' Android-PullToRefresh,
// as forked by the app): a vertical layout around a refreshable view; a pull past the start or end
// of the content calls the refresh listener until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	final FrameLayout mWrapper;
	/**
	 * The header and footer are bare spinners, whereas the library's loading layouts also show
	 * pull labels and an arrow or rotating image.
	 */
	private final ProgressBar mHeader, mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing, mScrollingWhileRefreshing, mPulling;
	boolean mShowIndicator = true;
	private float mDownY;
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new ProgressBar(context);
		mFooter = new ProgressBar(context);
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(-1, -1));
		addView(mHeader, new LayoutParams(-2, -2, 0f));
		addView(mWrapper, new LayoutParams(-1, 0, 1f));
		addView(mFooter, new LayoutParams(-2, -2, 0f));
		((LayoutParams) mHeader.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
		((LayoutParams) mFooter.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
		// the layout's ptrMode (disabled 0, pullFromStart 1, pullFromEnd 2, both 3), as the library reads it
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
			if ("ptrMode".equals(attrs.getAttributeName(i))) setMode(Mode.values()[attrs.getAttributeIntValue(i, 1)]);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allow) {
		mScrollingWhileRefreshing = allow;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void startRefresh(Mode from) {
		mCurrentMode = from;
		mRefreshing = true;
		if (mShowIndicator) (from == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (from == Mode.PULL_FROM_START) mListener2.onPullDownToRefresh(this);
			else mListener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing && !mScrollingWhileRefreshing) return true;
		if (mRefreshing || mMode == Mode.DISABLED) return false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()
						|| dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mPulling = true;
				}
				break;
			default:
				break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) return !mScrollingWhileRefreshing;
		if (mMode == Mode.DISABLED) return false;
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				return mMode.permitsPullFromStart() && isReadyForPullStart()
						|| mMode.permitsPullFromEnd() && isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				mPulling = true;
				boolean start = dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart();
				boolean end = dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd();
				mWrapper.setTranslationY(start || end ? dy / 2 : 0);
				return true;
			case MotionEvent.ACTION_UP:
				// The content snaps back at once on release, whereas the library scrolls it back
				// smoothly.
				mWrapper.setTranslationY(0);
				if (mPulling) {
					mPulling = false;
					// A refresh starts only when the release lands more than twice the touch slop
					// from the down point, whereas the library compares the pull with its header's
					// height.
					if (dy > mTouchSlop * 2 && mMode.permitsPullFromStart()) startRefresh(Mode.PULL_FROM_START);
					else if (dy < -mTouchSlop * 2 && mMode.permitsPullFromEnd()) startRefresh(Mode.PULL_FROM_END);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mWrapper.setTranslationY(0);
				mPulling = false;
				return true;
			default:
				return false;
		}
	}
}
