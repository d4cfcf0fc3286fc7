/*
 * Draws a falling, spinning image effect. The constructor decodes the images, onSizeChanged
 * creates a fixed number of flakes the first time the view gets a size, and each onDraw moves them
 * by the time since the previous frame. onDraw then schedules the next frame until
 * clearMultipleDroid stops the loop.
 */
package com.talsaria.iotalk.egg.fakedroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Chat effect: the given images fall down the view, turning, until clearMultipleDroid stops them.
 */
public class FlakeView extends View {

	private static final int NUM_FLAKES = 24;

	private final Bitmap[] mBitmaps;
	private final ArrayList<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final Matrix mMatrix = new Matrix();
	private long mPrevTime;
	private boolean mRunning = true;

	public FlakeView(Context context, int[] imageIds) {
		super(context);
		mBitmaps = new Bitmap[imageIds.length];
		for (int i = 0; i < imageIds.length; i++) {
			mBitmaps[i] = BitmapFactory.decodeResource(getResources(), imageIds[i]);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Flakes are made only once, while running and with at least one image, so a later resize
		// does not double them and a stopped view is not refilled.
		if (mFlakes.isEmpty() && mRunning && mBitmaps.length > 0) {
			for (int i = 0; i < NUM_FLAKES; i++) {
				// Images are shared out in turn: with 3 images, the 24 flakes use each one 8
				// times.
				Flake flake = new Flake(mBitmaps[i % mBitmaps.length]);
				flake.reset(w, h, true);
				mFlakes.add(flake);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		// On the first frame mPrevTime is 0, so flakes do not move, which avoids one huge jump
		// from the clock's start.
		float secs = mPrevTime == 0 ? 0 : (now - mPrevTime) / 1000f;
		mPrevTime = now;
		for (Flake flake : mFlakes) {
			flake.y += flake.speed * secs;
			flake.rotation += flake.rotationSpeed * secs;
			// A flake that passes the bottom is moved back above the top rather than removed, so
			// the count stays constant.
			if (flake.y > getHeight()) {
				flake.reset(getWidth(), getHeight(), false);
			}
			// decodeResource can return null for an unreadable resource; such a flake still moves
			// but is never drawn.
			if (flake.bitmap == null) {
				continue;
			}
			// Centres the image on the origin first, so the scale and the rotation act about its
			// middle before it is moved to (x, y).
			mMatrix.setTranslate(-flake.bitmap.getWidth() / 2f, -flake.bitmap.getHeight() / 2f);
			mMatrix.postScale(flake.scale, flake.scale);
			mMatrix.postRotate(flake.rotation);
			mMatrix.postTranslate(flake.x, flake.y);
			canvas.drawBitmap(flake.bitmap, mMatrix, null);
		}
		if (mRunning) {
			// Asks for the next frame only while running; once stopped, the frame loop ends after
			// the current frame.
			postInvalidateOnAnimation();
		}
	}

	/** Stops the effect and lets go of its flakes. */
	public void clearMultipleDroid() {
		mRunning = false;
		mFlakes.clear();
		invalidate();
	}

	private class Flake {
		final Bitmap bitmap;
		float x, y, scale, speed, rotation, rotationSpeed;

		Flake(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/** A new place above the view (anywhere in it at the start), size, speed and spin. */
		void reset(int width, int height, boolean anywhere) {
			// Scale falls between 0.5 and 1.0 of the image size.
			scale = 0.5f + mRandom.nextFloat() * 0.5f;
			int size = bitmap == null ? 0 : (int) (Math.max(bitmap.getWidth(), bitmap.getHeight()) * scale);
			x = mRandom.nextFloat() * width;
			// A respawned flake starts one scaled image size above the top, so it slides in
			// instead of popping into view.
			y = anywhere ? mRandom.nextFloat() * height : -size;
			// Speed is in pixels per second, from a quarter to three quarters of the height; with
			// a height of 800, that is 200 to 600.
			speed = height / 4f + mRandom.nextFloat() * height / 2f;
			rotation = mRandom.nextFloat() * 360;
			// Spin runs from -45 to +45 degrees per second, so flakes turn either way.
			rotationSpeed = mRandom.nextFloat() * 90 - 45;
		}
	}
}
