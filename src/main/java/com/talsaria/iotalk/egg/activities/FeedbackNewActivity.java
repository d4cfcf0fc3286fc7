/*
 * Hosts the newer feedback screen through a FeedbackControllerNew created in initController, after
 * onCreate calls the base initActivity. It closes after any confirm dialog result. Its start and
 * stop hooks log and count traffic as FeedbackActivity does, using the same "Feedback page" view
 * name.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.FeedbackControllerNew;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class FeedbackNewActivity extends ASCoreFragmentActivity {

    FeedbackControllerNew mController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initController() {
        mController = new FeedbackControllerNew(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void cleanUp() {

    }
    @Override
    protected void onConfirmDialogResult(int requestCode, int resultCode) {
        super.onConfirmDialogResult(requestCode, resultCode);
        // Finishes for every request and result code, after the base handling.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        SendLog.getInstance(getApplicationContext()).sendView("Feedback page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends cellular (interface 1) and wifi (interface 2) usage only when bytes were counted,
        // then ends the measurement.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        if (trMobile != null) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
            }
        }
        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
            }
        }
        NetworkUtility.endTrafficStats();
    }

}
