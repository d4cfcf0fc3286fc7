package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain drawing surface kept for the test screen.
 */
public class MultiView extends View {

	public MultiView(Context context) {
		super(context);
	}

	public MultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
