/*
 * Shows the message-forwarding screen and hands its work to a ForwardMsgController created in
 * initController. onCreate calls initActivity right after the superclass setup. Confirm-dialog
 * results go to the superclass first and then to the controller. onStart logs the page view and
 * starts traffic counting, and onStop logs any cellular or wifi usage before ending the count.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.ForwardMsgController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class ForwardMsgActivity extends ASCoreActivity {

	ForwardMsgController mController; 
	
	@Override
	protected void initController() {
		mController = new ForwardMsgController(this); 
		
	}

	@Override
	protected void initValue() {
		
	}

	@Override
	protected void cleanUp() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
	}
	
	@Override
    protected void onConfirmDialogResult(int requestCode, int resultCode) {
    	super.onConfirmDialogResult(requestCode, resultCode);
    	mController.onConfirmDialogResult(requestCode, resultCode);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("Forward Message page");
		NetworkUtility.startTrafficStats(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		
		// Interface 1 is logged as cellular and interface 2 as wifi, each only when its record is
		// non-null and shows traffic; received bytes are passed before sent.
		if(trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(""+trMobile.recievedBytes,""+trMobile.sentBytes, "cellular");
		}
		
		if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(""+trWifi.recievedBytes,""+trWifi.sentBytes, "wifi");
		}

		NetworkUtility.endTrafficStats();
	}

}
