/*
 * Shows the about screen by handing its setup to AboutController through the ASCoreActivity hooks,
 * and leaves initValue and cleanUp empty. While the screen is visible it logs a page view and
 * measures network traffic. On stop it reports mobile and wifi byte counts, then ends the
 * measurement.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.AboutController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

/**
 * class: AboutActivity
 * desc: display application information
 */
public class AboutActivity extends ASCoreActivity {
	AboutController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity();
	}

	@Override
	protected void initController() {
		mController = new AboutController(this);
	}

	@Override
	protected void initValue() {

	}

	@Override
	protected void cleanUp() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("About page");
		// Counting starts here so that onStop can report the traffic used while the page was
		// visible.
		NetworkUtility.startTrafficStats(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interface 1 is reported below as "cellular" and interface 2 as "wifi".
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

		// A reading is logged only when it is non-null and at least one of its counts is positive,
		// so an idle visit sends nothing.
		if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			// The received count is passed before the sent count.
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
		}
		if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
		}
		// Ends the measurement only after both readings are taken, and the next onStart starts it
		// again.
		NetworkUtility.endTrafficStats();
	}
}
