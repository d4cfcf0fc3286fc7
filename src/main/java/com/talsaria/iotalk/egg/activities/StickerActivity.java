/*
 * Hosts the sticker shop on the core fragment-activity base, with its logic in a StickerController
 * that also gets activity results and resume events. On back, if the controller reports an origin
 * through getmFrom, the shop returns RESULT_OK with the controller's status under "status". Like
 * the other hosts, it logs its page view in onStart and reports non-zero per-interface traffic in
 * onStop.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.StickerController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class StickerActivity extends ASCoreFragmentActivity {

	private StickerController mController;

	@Override
	protected void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		initActivity();

	};

	@Override
	protected void initController() {
		mController = new StickerController(this);
	}

	@Override
	protected void initValue() {

	};

	@Override
	protected void cleanUp() {

	};

	/**
	 * mController is used here, in onResume and in onBackPressed without null checks, so
	 * initController must have set it before any of these run.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("Sticker Shop page");

		NetworkUtility.startTrafficStats(this);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so it is already in place when the activity
		// closes. With no origin, no result is set.
		if (mController.getmFrom() != null) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putBoolean("status", mController.getStatus());
			intent.putExtras(b);

			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
		}
		if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)){
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
		}
		NetworkUtility.endTrafficStats();
	}

	@Override
	protected void onResume() {
		// The controller's onResume runs before the base class's onResume.
		mController.onResume();
		super.onResume();
	}
}
