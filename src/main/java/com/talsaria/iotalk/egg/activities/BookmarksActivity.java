/*
 * Creates a BookmarksController through the base class's initController hook, started by
 * initActivity in onCreate, and logs a page view each time the screen starts.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.BookmarksController;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

/**
 * The user's bookmarked chat messages.
 */
public class BookmarksActivity extends ASCoreActivity {
	BookmarksController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void initController() {
		mController = new BookmarksController(this);
	}

	/**
	 * This screen needs no extra values or clean-up, so both overrides are empty.
	 */
	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("Bookmarks page");
	}
}
