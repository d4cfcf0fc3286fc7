/*
 * Keeps one Matrix that maps the image onto the view, together with mScale, the zoom relative to
 * the fitted size. fit resets both whenever the drawable or the view size changes; a pinch
 * multiplies them around the fingers' focus point, and a one-finger drag while zoomed translates
 * the matrix. Every touch is consumed, so a tap counts as a click only when the image is not
 * zoomed.
 */
package com.talsaria.iotalk.egg.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom it with two fingers (up to
 * four times) and move it around while zoomed.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix;
	private float mScale = 1f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new zoom to 1..4 and turns it into a relative factor for postScale;
				// e.g. at mScale 3.5 a pinch factor of 1.5 gives 5.25, clamped to 4, so the matrix
				// scales by 4/3.5, about 1.14.
				float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float factor = scale / mScale;
				mScale = scale;
				// Reaching 1 refits instead of scaling, which also undoes any pan, so the image is
				// centred again.
				if (mScale == 1f) {
					fit();
				} else {
					mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
		// Usually does nothing yet, since the width is 0 before layout; onSizeChanged does the
		// real fit.
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Back to the whole image, centred in the view. */
	private void fit() {
		Drawable d = getDrawable();
		// mMatrix is still null when the superclass constructor sets a drawable before this
		// constructor assigns it; a view not yet laid out and a drawable without an intrinsic
		// size, such as a colour, are skipped too.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mScale = 1f;
		// CENTER keeps the aspect ratio: a 200x100 image in a 400x400 view scales by 2 to 400x200
		// and sits 100 px down.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below is current for this event.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Pans only while zoomed and not mid-pinch; the last point is updated either way
				// so the next move does not jump.
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					setImageMatrix(mMatrix);
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When one of two fingers lifts, the drag continues from the other finger, so the
				// image does not jump towards the lifted one.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			case MotionEvent.ACTION_UP:
				// Any finger lift at zoom 1 counts as a click, even after a drag.
				if (mScale == 1f) {
					performClick();
				}
				break;
		}
		// Returning true claims the whole gesture, so the moves and the up that follow reach this
		// view.
		return true;
	}

	/** A zoomed image takes horizontal drags itself, so a pager around it does not page. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return mScale > 1f;
	}
}
