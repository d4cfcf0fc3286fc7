/*
 * Creates a VideoPlayerView bound to this controller and exposes it through getView. It sets up no
 * values, handles no clicks and releases nothing on cleanup.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.VideoPlayerView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class VideoPlayerController extends ASCoreController {

	VideoPlayerView mView;

	public VideoPlayerController(ASCoreActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mView = new VideoPlayerView(this);

	}

	@Override
	protected void initValue() {

	}

	@Override
	public void cleanUp() {

	}

	@Override
	public void onClick(View v) {

	}

	public VideoPlayerView getView() {
		return mView;
	}

}
