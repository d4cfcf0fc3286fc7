/*
 * Shows a group's member list through a GroupMembersController and passes chat results from the
 * add-members step back to its own caller. Unlike the other activities here, onCreate calls
 * initActivity before super.onCreate, so whatever initActivity does runs before the superclass's
 * own creation steps. onStart and onStop log the page view and network use.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.GroupMembersController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class GroupMembersActivity extends ASCoreActivity {

    GroupMembersController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initController() {
        mController = new GroupMembersController(this);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void cleanUp() {
    }

    /**
     * Forwarding reuses the same Intent, so its extras reach this screen's caller unchanged.
     * Results with any other code, or with null data, are left to the superclass alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the add-members result on to the caller
        if(requestCode == 8 && resultCode == ConstantsUtil.RESULT_TO_CHAT &&
                data != null){
            // Only request 8 returning RESULT_TO_CHAT with non-null data takes this path.
            // super.onActivityResult still runs after finish().
            setResult(ConstantsUtil.RESULT_TO_CHAT, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Member List page");

        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interface 1 is reported as cellular and interface 2 as wifi; zero counts in both
        // directions skip the log.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this,
                1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this,
                2);
        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    "" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
        }

        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    "" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
        }

        NetworkUtility.endTrafficStats();
    }
}
