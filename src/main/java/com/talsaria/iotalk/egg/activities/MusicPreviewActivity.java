/*
 * A thin screen over MusicPreviewController, which receives the pause, back and clean-up events
 * from the activity.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.MusicPreviewController;

import net.zalralia.library.ASCoreActivity;

/**
 * Plays a preview of the track in "musiclib"; Send returns it to the music library.
 */
public class MusicPreviewActivity extends ASCoreActivity {
	MusicPreviewController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void initController() {
		mController = new MusicPreviewController(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
		mController.cleanUp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
	}

	@Override
	public void onBackPressed() {
		// The controller is told before the base back handling runs, while the screen is still in
		// place.
		mController.onBackPressed();
		super.onBackPressed();
	}
}
