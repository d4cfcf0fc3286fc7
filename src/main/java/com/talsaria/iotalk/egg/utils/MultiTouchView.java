package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A layer of stickers over a photo. Each sticker is moved with one finger and scaled and turned
 * with two; the close widget at the top right corner of the sticker last touched removes it.
 */
public class MultiTouchView extends View {

	private final ArrayList<Sticker> mStickers = new ArrayList<Sticker>();
	private Bitmap mCloseWidget;
	private Sticker mActive;
	private float mLastX, mLastY, mLastDistance, mLastAngle;

	public MultiTouchView(Context context) {
		super(context);
	}

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a sticker in the middle of the view and makes it the one being edited. */
	public void setPinchWidget(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		mActive = new Sticker(bitmap, getWidth() / 2f, getHeight() / 2f);
		mStickers.add(mActive);
		invalidate();
	}

	public void setCloseWidget(Bitmap bitmap) {
		mCloseWidget = bitmap;
		invalidate();
	}

	public void setPinchArray(ArrayList<Bitmap> bitmaps) {
		for (Bitmap bitmap : bitmaps) {
			setPinchWidget(bitmap);
		}
	}

	/**
	 * The stickers alone, at the view's size and without the close widget, to be drawn over the
	 * photo at imagePath.
	 */
	public Bitmap getImageShare(String imagePath) {
		Bitmap layer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(layer);
		for (Sticker sticker : mStickers) {
			canvas.drawBitmap(sticker.bitmap, sticker.matrix(), null);
		}
		return layer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Sticker sticker : mStickers) {
			canvas.drawBitmap(sticker.bitmap, sticker.matrix(), null);
		}
		if (mActive != null && mCloseWidget != null) {
			float[] corner = mActive.closeCorner();
			canvas.drawBitmap(mCloseWidget, corner[0] - mCloseWidget.getWidth() / 2f, corner[1] - mCloseWidget.getHeight() / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mActive != null && mCloseWidget != null) {
					float[] corner = mActive.closeCorner();
					if (Math.abs(x - corner[0]) <= mCloseWidget.getWidth() / 2f && Math.abs(y - corner[1]) <= mCloseWidget.getHeight() / 2f) {
						mStickers.remove(mActive);
						mActive = null;
						invalidate();
						return true;
					}
				}
				mActive = null;
				for (int i = mStickers.size() - 1; i >= 0; i--) {
					if (mStickers.get(i).contains(x, y)) {
						mActive = mStickers.get(i);
						break;
					}
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					mLastDistance = distance(event);
					mLastAngle = angle(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mActive == null) {
					break;
				}
				if (event.getPointerCount() >= 2) {
					float d = distance(event);
					float a = angle(event);
					if (mLastDistance > 0) {
						mActive.scale = Math.max(0.2f, mActive.scale * d / mLastDistance);
					}
					mActive.angle += a - mLastAngle;
					mLastDistance = d;
					mLastAngle = a;
				} else {
					mActive.x += x - mLastX;
					mActive.y += y - mLastY;
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the screen goes on moving the sticker from where it is.
				int left = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(left);
				mLastY = event.getY(left);
				break;
		}
		return true;
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	private static class Sticker {
		final Bitmap bitmap;
		float x, y, scale = 1f, angle;

		Sticker(Bitmap bitmap, float x, float y) {
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
		}

		/** Centre of the bitmap at (x, y), scaled and turned about it. */
		Matrix matrix() {
			Matrix m = new Matrix();
			m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
			m.postScale(scale, scale);
			m.postRotate(angle);
			m.postTranslate(x, y);
			return m;
		}

		boolean contains(float px, float py) {
			Matrix inverse = new Matrix();
			matrix().invert(inverse);
			float[] p = {px, py};
			inverse.mapPoints(p);
			return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
		}

		float[] closeCorner() {
			float[] p = {bitmap.getWidth(), 0};
			matrix().mapPoints(p);
			return p;
		}
	}
}
