/*
 * Hosts the PDF file browsing screen and leaves its work to PDFBrowseFileController, which
 * initController builds with this activity. Confirm-dialog results are forwarded to that
 * controller. onStart logs the view and starts traffic counting, and onStop reports per-interface
 * byte counts before ending it.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.PDFBrowseFileController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class PDFBrowseFileActivity extends ASCoreActivity {

    PDFBrowseFileController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initController() {
        mController = new PDFBrowseFileController(this);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void cleanUp() {
    }

    @Override
    protected void onConfirmDialogResult(int requestCode, int resultCode) {
        // The controller sees the result before the base class handles it, so mController must
        // already have been set by initController.
        mController.onConfirmDialogResult(requestCode, resultCode);
        super.onConfirmDialogResult(requestCode, resultCode);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SendLog.getInstance(getApplicationContext()).sendView("File page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 1 = mobile interface, 2 = wifi interface
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // An interface is logged only when its record exists and has non-zero sent or received
        // bytes. Received bytes are passed first, as decimal strings, with the cellular or wifi
        // label.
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
        // Runs after both records are read, closing the count begun in onStart.
        NetworkUtility.endTrafficStats();
    }

}
