/*
 * Shows the page run by MyStuffController and, while it is on screen, logs a page view and counts
 * network traffic. onStart sends the view and starts the count. onStop reads the record for
 * interface 1, reported as cellular, and the record for interface 2, reported as wifi, sends each
 * one that moved any bytes, then ends the count.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.MyStuffController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class MyStuffActivity extends ASCoreActivity {
    MyStuffController myStuffController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }
    @Override
    protected void initController() {
        myStuffController = new MyStuffController(this);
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
        SendLog sendLog = SendLog.getInstance(getApplicationContext());
        sendLog.sendView("Mystuff page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TrafficRecord trMob = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // A null record, or one with zero bytes both sent and received, sends no usage log; byte
        // counts go out as strings, received first.
        if (trMob != null && (trMob.sentBytes > 0 || trMob.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    trMob.recievedBytes + "",
                    trMob.sentBytes + "",
                    "cellular"
            );
        }

        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    trWifi.recievedBytes + "",
                    trWifi.sentBytes + "",
                    "wifi"
            );
        }

        // The count is ended only after both records have been read and reported.
        NetworkUtility.endTrafficStats();
    }
}
