/*
 * Hosts video playback: a VideoPlayerController built in initController does the work, while this
 * activity forwards screen orientation changes to the controller's view and, on each visit, logs
 * the screen view and reports cellular and wifi data usage.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.VideoPlayerController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class VideoPlayerActivity extends ASCoreActivity {

    /**
     * Created in initController; onConfigurationChanged dereferences it, so it must exist before a
     * configuration change is delivered.
     */
    VideoPlayerController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity is inherited from ASCoreActivity and runs only after the base onCreate.
        initActivity();
    }

    @Override
    protected void initController() {
        mController = new VideoPlayerController(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void cleanUp() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new screen orientation on to the view
        super.onConfigurationChanged(newConfig);
        mController.getView().setLayoutOrientation(newConfig.orientation);

    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("VideoPlayerActivity");

        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The record from 1 is reported as cellular and from 2 as wifi, each only when non-null
        // and with traffic in either direction.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        //send data usage
        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
        }
        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
        }
        // Closes the counting started in onStart.
        NetworkUtility.endTrafficStats();
    }

}
