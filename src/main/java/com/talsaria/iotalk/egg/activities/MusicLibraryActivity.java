/*
 * A thin screen over MusicLibraryController: the activity creates the controller and passes every
 * activity result on to it.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.MusicLibraryController;

import net.zalralia.library.ASCoreActivity;

/**
 * The music shelf; a track chosen after its preview is returned to the caller as "musiclib".
 */
public class MusicLibraryActivity extends ASCoreActivity {
	MusicLibraryController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void initController() {
		mController = new MusicLibraryController(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to the controller after the base class has seen it, so mController must
		// already be created.
		mController.onActivityResult(requestCode, resultCode, data);
	}
}
