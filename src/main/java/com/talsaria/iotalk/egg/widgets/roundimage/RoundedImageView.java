package com.talsaria.iotalk.egg.widgets.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be drawn as an oval, with or without its background.
 */
public class RoundedImageView extends ImageView {

	private boolean mOval;
	private boolean mMutateBackground;
	private Path mPath;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		mOval = oval;
		invalidate();
	}

	/** True: the background is clipped to the shape as well as the image. */
	public void mutateBackground(boolean mutate) {
		mMutateBackground = mutate;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mOval && mMutateBackground) {
			clip(canvas);
		}
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mOval && !mMutateBackground) {
			clip(canvas);
		}
		super.onDraw(canvas);
	}

	private void clip(Canvas canvas) {
		if (mPath == null) {
			mPath = new Path();
		}
		mPath.reset();
		mPath.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
		canvas.clipPath(mPath);
	}
}
