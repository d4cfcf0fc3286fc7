/*
 * Screen for TV details, with its behaviour held in TvInfoController. onCreate calls initActivity
 * from ASCoreActivity, and initController creates the controller with this activity. Back presses
 * and configuration changes are forwarded to the controller. onStart and onStop log a view and
 * report traffic per interface, as the tutorial screen does.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.TvInfoController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

/**
 * Activity to show tv information.
 */
public class TvInfoActivity extends ASCoreActivity {

    private TvInfoController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public void onBackPressed() {
        // The controller receives the back press before the base class handles it.
        mController.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void initController() {
        mController = new TvInfoController(this);
    }

    /**
     * Nothing to set up or release here, because the screen's state is held by the controller.
     */
    @Override
    protected void initValue() {
        //do nothing
    }

    @Override
    protected void cleanUp() {
        //do nothing
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded after the base class has applied the new configuration.
        mController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("TV Detail page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interface 1 is reported as cellular and interface 2 as wifi, each only when bytes moved.
        // The measurement started in onStart is then ended.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        if (trMobile != null) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)
                SendLog.getInstance(getApplicationContext())
                        .dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "",
                                "cellular");
        }
        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)
                SendLog.getInstance(getApplicationContext())
                        .dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "",
                                "wifi");
        }
        NetworkUtility.endTrafficStats();
    }
}
