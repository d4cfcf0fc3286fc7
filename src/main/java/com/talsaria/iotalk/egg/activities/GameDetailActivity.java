/*
 * Shows a game's detail screen, whose work is held by a GameDetailController made in
 * initController. The activity itself only adds page-view logging and traffic measurement from
 * onStart to onStop. It uses the NetworkUtility and TrafficRecord from the network package, whose
 * record field is named receivedBytes.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Context;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.GameDetailController;
import com.talsaria.iotalk.egg.network.NetworkUtility;
import com.talsaria.iotalk.egg.network.TrafficRecord;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class GameDetailActivity extends ASCoreFragmentActivity{
	
	GameDetailController gameDetail;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		// mContext is set after initActivity and used by onStop for logging, so it holds the
		// application context rather than the activity.
		mContext = getApplicationContext();
	}
	

	@Override
	protected void initController() {
		gameDetail = new GameDetailController(this);
		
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
		SendLog.getInstance(getApplicationContext()).sendView("GameDetailActivity");
		NetworkUtility.startTrafficStats(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		
		if(trMobile != null && (trMobile.sentBytes > 0 || trMobile.receivedBytes > 0)) {
			SendLog.getInstance(mContext).dataUsage(""+trMobile.receivedBytes,""+trMobile.sentBytes, "cellular");
		}
		
		if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.receivedBytes > 0)) {
			SendLog.getInstance(mContext).dataUsage(""+trWifi.receivedBytes,""+trWifi.sentBytes, "wifi");
		}

		NetworkUtility.endTrafficStats();
	}
}
