/*
 * Shows the games screen through a GamesController that is made in initController and released in
 * cleanUp. The activity adds page-view logging in onStart and per-interface traffic logging in
 * onStop.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.GamesController;
import com.talsaria.iotalk.egg.network.NetworkUtility;
import com.talsaria.iotalk.egg.network.TrafficRecord;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class GamesActivity extends ASCoreFragmentActivity{
	
	GamesController gamesController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}
	
	@Override
	protected void initController() {
		gamesController = new GamesController(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
		// Assumes initController has already set gamesController; otherwise this call fails.
		gamesController.cleanUp();
	}
	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("GamesActivity");
		NetworkUtility.startTrafficStats(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		
		// Cellular (interface 1) and wifi (interface 2) usage are each logged only when the record
		// exists and has counted traffic, with received bytes passed before sent.
		if(trMobile != null && (trMobile.sentBytes > 0 || trMobile.receivedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(""+trMobile.receivedBytes,""+trMobile.sentBytes, "cellular");
		}
		
		if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.receivedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(""+trWifi.receivedBytes,""+trWifi.sentBytes, "wifi");
		}

		NetworkUtility.endTrafficStats();
	}
}
