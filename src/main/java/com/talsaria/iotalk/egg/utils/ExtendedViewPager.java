/*
 * Before paging, the pager asks a TouchImageView page whether it can still pan.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.talsaria.iotalk.egg.widgets.TouchImageView;

/**
 * ViewPager that leaves horizontal drags to a zoomed TouchImageView page instead of paging.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// canScrollHorizontally takes the opposite sign of dx. A drag with positive dx asks
			// whether the image can pan toward its left side, and true keeps the drag inside the
			// image.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
