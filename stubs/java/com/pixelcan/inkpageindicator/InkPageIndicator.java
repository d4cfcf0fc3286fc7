// Stand-in for com.pixelcan.inkpageindicator.InkPageIndicator: one dot per ViewPager page, the current one filled.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class InkPageIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDot;
	private ViewPager mPager;

	public InkPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dots are fixed at 8dp, and the library's size, gap and colour attributes from the
		// layout are ignored.
		mDot = 8 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int n = pageCount();
		setMeasuredDimension(resolveSize((int) (mDot * (2 * n + 1)), widthSpec), resolveSize((int) (mDot * 2), heightSpec));
	}

	private int pageCount() {
		return mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = pageCount();
		float left = (getWidth() - mDot * (2 * n - 1)) / 2, cy = getHeight() / 2f;
		// No ink animation joins the dots while swiping, unlike the library.
		for (int i = 0; i < n; i++) {
			mPaint.setColor(i == mPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(left + mDot / 2 + i * 2 * mDot, cy, mDot / 2, mPaint);
		}
	}
}
