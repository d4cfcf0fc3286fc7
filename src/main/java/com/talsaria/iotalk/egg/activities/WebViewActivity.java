/*
 * Shows a page whose URL and title come from the "urls" and "title" intent extras and hands both
 * to a WebviewController for display, while this activity logs the screen view and reports
 * cellular and wifi data usage for each visit.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.WebviewController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class WebViewActivity extends ASCoreActivity {
    WebviewController webviewController;
    private String mUrls, mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Read before initActivity(); initValue() passes them to the controller unchanged, and
            // a missing extra stays null.
            mUrls = getIntent().getStringExtra("urls");
            mTitles = getIntent().getStringExtra("title");

        initActivity();
    }
    @Override
    protected void initController() {
        // initValue calls this controller, so initController must have run before it.
        webviewController = new WebviewController(WebViewActivity.this);



    }

    @Override
    protected void initValue() {

        // The URL is opened before the title is set, both through the controller.
        webviewController.openUrls(mUrls);
        webviewController.setTitles(mTitles);

    }

    @Override
    protected void cleanUp() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("More webview page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void  onStop(){
        super.onStop();

        // The record from 1 is reported as cellular and from 2 as wifi, each only when non-null
        // and with some bytes moved.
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
