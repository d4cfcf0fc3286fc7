/*
 * Hosts the social screen on the core fragment-activity base, with the screen's logic in a
 * SocialController built from this activity. initActivity runs after super.onCreate, and initValue
 * and cleanUp are left empty. Each start logs a "SocialActivity" view and opens a traffic-count
 * window. Each stop reports the cellular and Wi-Fi bytes moved since then, skipping any interface
 * with no traffic, and closes the window.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.SocialController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class SocialActivity extends ASCoreFragmentActivity {

	SocialController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}

	@Override
	protected void initController() {
		// The controller gets this activity as its host.
		mController = new SocialController(this);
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
		SendLog.getInstance(getApplicationContext()).sendView("SocialActivity");

		NetworkUtility.startTrafficStats(this);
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

}
