/*
 * Plays a TV channel described by the "tv_info" extra and lets the user send that channel back to
 * the caller. Playback asks a StreamingGenerator for a live URL. onStreamingSuccess hands URLs
 * that contain "http" to the view on the UI thread, and onStreamingError shows a toast. The
 * fullscreen button and onConfigurationChanged share isForcePortrait, so a forced switch to
 * portrait is not toggled a second time when the configuration change arrives.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.views.TvInfoView;
import com.alrovio.mobile.android.media.StreamingGenerator;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class TvInfoController extends ASCoreController implements StreamingGenerator.StreamingListener {

	private TvInfoView mView;
	private boolean mWatch;
	private TVContentData mTVContentsData;
	private StreamingGenerator streamingService;
	/**
	 * Set only when fullscreen is left from landscape; the next onConfigurationChanged clears it
	 * instead of toggling the layout.
	 */
	private boolean isForcePortrait = false;

	public TvInfoController(ASCoreActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mView = new TvInfoView(this);
	}

	@Override
	protected void initValue() {
		mTVContentsData = (TVContentData) act.getIntent().getSerializableExtra("tv_info");
		Bundle b = act.getIntent().getExtras();
		if (b != null) {
			boolean isShowButtonSend = b.getBoolean("isshowbuttonsend");
			mView.setShowButtonSend(isShowButtonSend);
		}
		// With "watch" true the video starts at once and the preview is hidden; otherwise the
		// video view is only resumed.
		mWatch = act.getIntent().getExtras().getBoolean("watch");
		if (mWatch) {
			playVideo();
			mView.hidePreview();
		} else {
			mView.getVideoView().resume();
		}
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_button_player:
			playVideo();
			mView.hidePreview();
			break;
		case R.id.bt_send_tv:
			SendLog.getInstance(act).sendEvent("TV","Send", mTVContentsData.getChannelName());


			Intent intent = new Intent();
			// Returns the view's current content under "tvlib" with RESULT_OK and closes the
			// screen.
			intent.putExtra("tvlib", mView.getTvContent());
			act.setResult(Activity.RESULT_OK, intent);
			act.finish();
			break;
		case R.id.pause_imagebutton_smart_media_controller:
			mView.getVideoView().stop();
			mView.showPreview();
			break;
		case R.id.fullscreen_imagebutton_smart_media_controller:
			int orientation = act.getResources().getConfiguration().orientation;
			// In portrait the button switches between the landscape and portrait layouts and
			// leaves orientation free. In landscape it forces the portrait layout and locks the
			// screen in portrait.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!mView.isFullscreen()) {
					mView.toggleLandscape();
				} else {
					mView.togglePortrait();
				}
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				isForcePortrait = true;
				mView.togglePortrait();
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		default:
			break;
		}
	}

	public void playVideo() {
		// Orientation is unlocked first, which lifts any portrait lock set by the fullscreen
		// button.
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getLinkStreaming("" + mTVContentsData.getContentId(), "1836787", "18", "platform", "live", "tv");
	}

	public void getLinkStreaming(String contentId, String productId, String projectId, String scope, String contentType,
			String lifeStyle) {

		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.enableDefaults();
		}

		String device ;
		// The device label depends on the SDK level: "http_android" from 11 up, "android" below
		// that.
		if (Build.VERSION.SDK_INT >= 11) {
			device =  "http_android";
		}else{
			device =  "android";
		}
		Log.d("TAG ALL", "contentId" + contentId);
		Log.d("TAG ALL", "productId" + productId);
		Log.d("TAG ALL", "projectId" + projectId);
		Log.d("TAG ALL", "scope" + scope);
		Log.d("TAG ALL", "contentType" + contentType);
		Log.d("TAG ALL", "lifestyle" + lifeStyle);

		
		// Each call creates a new generator and replaces the previous reference.
		streamingService = new StreamingGenerator(act, this,"mjucloud");
		streamingService.setDevice(device);
		streamingService.setSSOID("582");
		streamingService.start(contentId, productId, projectId, scope, contentType, lifeStyle);
	}

	@Override
	public void onStreamingError(String arg0) {
		// The toast and the view update both go through runOnUiThread, on whatever thread the
		// callback arrives.
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, "Play TV Fail", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onStreamingSuccess(final String liveUrl) {
		// Results without "http" are dropped and nothing is shown.
		if (liveUrl.contains("http")) {
			System.out.println("live url" + liveUrl);
			act.runOnUiThread(new Runnable() {
				public void run() {
					mView.setURLStreming(liveUrl);
				}
			});
		}

	}


	public void onConfigurationChanged(Configuration newConfig) {
		if (!isForcePortrait) {
			if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
				mView.toggleLandscape();
			} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				mView.togglePortrait();
			}
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			isForcePortrait = false;
		}

	}

	public void onBackPressed() {
		mView.getVideoView().stop();
		mView.setNullMediaController();
	}

}
