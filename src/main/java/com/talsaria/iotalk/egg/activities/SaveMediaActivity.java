/*
 * Hosts the media viewer screen and hands its work to SaveMediaController, which initController
 * builds with this activity; initValue and cleanUp add nothing. onStart logs the view and begins
 * traffic counting. onStop reports mobile and wifi byte counts, each only when non-zero, and then
 * ends the count.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.SaveMediaController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class SaveMediaActivity extends ASCoreActivity {

    SaveMediaController saveMediaController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initController() {
        saveMediaController = new SaveMediaController(this);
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

        SendLog.getInstance(getApplicationContext()).sendView("Media Viwer page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 1 = mobile interface, 2 = wifi interface
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // Received bytes are passed before sent bytes, as decimal strings. A null record, or one
        // with zero traffic in both directions, is not reported.
        if (trMobile != null) {

            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(""+trMobile.recievedBytes, ""+trMobile.sentBytes , "cellular");
            }
        }

        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(""+trWifi.recievedBytes, ""+trWifi.sentBytes , "wifi");
            }
        }
        // Ends the count only after both interfaces have been read, closing the measurement opened
        // in onStart.
        NetworkUtility.endTrafficStats();
    }
}
