/*
 * Hosts the sound settings screen on the core activity base, with its logic in a
 * SoundSettingController built from this activity. onStart logs the "Sound Setting page" view and
 * opens a traffic-count window. onStop reports the non-zero cellular and Wi-Fi byte counts for
 * that window and then ends it. initValue and cleanUp are left empty.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.SoundSettingController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class SoundSettingActivity extends ASCoreActivity {

	SoundSettingController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here initActivity is called before super.onCreate, the reverse of the order
		// SocialActivity and StickerActivity use. Any setup it triggers therefore runs before the
		// base class's onCreate.
		initActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initController() {
		mController = new SoundSettingController(this);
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
		SendLog.getInstance(getApplicationContext()).sendView("Sound Setting page");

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
