/*
 * Shows a sticker's detail screen and hands the sticker's actions to a StickerDetailController
 * built in initController. A positive answer to the confirm-delete dialog deletes the sticker
 * through that controller. Each visible period is measured for network use: onStart logs a page
 * view and starts traffic counting, and onStop reads per-interface byte counts, reports any that
 * are non-zero and ends the counting.
 */
package com.talsaria.iotalk.egg.activities;

import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.StickerDetailController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.listener.OnDownloadStickerListener;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreFragmentActivity;

public class StickerDetailActivity extends ASCoreFragmentActivity {

    private StickerDetailController mController;

    OnDownloadStickerListener onDownloadStickerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initController() {
        mController = new StickerDetailController(this);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void cleanUp() {
    }

    @Override
    protected void onConfirmDialogResult(int requestCode, int resultCode) {

        switch (requestCode) {
            // confirm-delete dialog
            case 5002:
                // Only DIALOG_POSITIVE_CODE from the confirm-delete dialog deletes the sticker; any
                // other result leaves it.
                if (resultCode == DIALOG_POSITIVE_CODE) {
                    mController.deleteSticker();
                }
                break;
        }
        // The base class is called for every request code, after any delete, so it still gets
        // results this switch ignores.
        super.onConfirmDialogResult(requestCode, resultCode);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SendLog.getInstance(getApplicationContext()).sendView("Sticker Detail page");

        NetworkUtility.startTrafficStats(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
        TrafficRecord trMobile;
        TrafficRecord trWifi;

        // 1 = mobile interface, 2 = wifi interface
        trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // A null record gives no figures for that interface, and a record with both counts at zero
        // is skipped, so an idle period sends nothing; dataUsage takes received bytes before sent
        // bytes, as strings.
        if (null != trMobile) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
            }
        }

        if (null != trWifi) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
            }
        }

        // Runs after both reads, which cover the period started in onStart.
        NetworkUtility.endTrafficStats();
    }

    @Override
    protected void onResume() {
        // The controller's onResume runs before the base class's.
        mController.onResume();

        super.onResume();
    }

}
