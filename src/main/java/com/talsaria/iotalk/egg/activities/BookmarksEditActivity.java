/*
 * All of this screen's work is in BookmarksEditController: the activity runs initActivity from its
 * ASCoreActivity base and creates the controller in initController, with no values to set up or
 * release.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.BookmarksEditController;

import net.zalralia.library.ASCoreActivity;

/**
 * The whole text of a bookmarked message ("bookmark_text").
 */
public class BookmarksEditActivity extends ASCoreActivity {
	BookmarksEditController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void initController() {
		mController = new BookmarksEditController(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
	}
}
