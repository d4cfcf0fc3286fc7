/*
 * Hosts the group screen on ASCoreActivity and hands its work to a CreateGroupController. onCreate
 * calls the base initActivity, and initController creates the controller. Activity results and
 * confirmation-dialog answers are forwarded to that controller, and cleanUp passes teardown to it.
 * onStart and onStop log the page view and report this screen's cellular and wifi byte counts, as
 * the chat screen does.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talsaria.iotalk.egg.controllers.CreateGroupController;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;

import net.zalralia.library.ASCoreActivity;

public class CreateGroupActivity extends ASCoreActivity {
    /**
     * Created in initController. Every other method here calls it, so it must exist before
     * results, dialogs or cleanup arrive.
     */
    CreateGroupController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initController() {
        mController = new CreateGroupController(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void cleanUp() {
        mController.cleanUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without filtering, after the base class has seen it.
        mController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onConfirmDialogResult(int requestCode, int resultCode) {
        switch (requestCode) {
            // REQUEST_LEAVE_GROUP confirms leaving the group, REQUEST_CLEARHISTORY deleting its
            // messages and REQUEST_DELETE_FRIENDLIST deleting a friend. Each branch also calls the
            // base handler, whatever the result code.
            case ConstantsUtil.REQUEST_LEAVE_GROUP:
                if (resultCode == DIALOG_POSITIVE_CODE) {
                    mController.postLeaveGroup();
                }
                super.onConfirmDialogResult(requestCode, resultCode);
                break;
            case ConstantsUtil.REQUEST_CLEARHISTORY:
                if (resultCode == DIALOG_POSITIVE_CODE) {
                    mController.postDeleteMsgGroup();
                }
                super.onConfirmDialogResult(requestCode, resultCode);
                break;

            case ConstantsUtil.REQUEST_DELETE_FRIENDLIST:
                // Only a positive answer deletes the friend. Both cases then fall through to the
                // base handler.
                switch (resultCode) {
                    case DIALOG_POSITIVE_CODE:
                        mController.deleteFriend();
                        super.onConfirmDialogResult(requestCode, resultCode);
                        break;
                    default:
                        super.onConfirmDialogResult(requestCode, resultCode);
                        break;
                }
                break;
            default:
                // Any other request code is left entirely to the base class.
                super.onConfirmDialogResult(requestCode, resultCode);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Create Group page");
        // Traffic counting begins here and is read and ended in onStop.
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interface 1 is logged as "cellular" and 2 as "wifi", and only when a count is non-zero.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        if (null != trMobile && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage (trMobile.recievedBytes+"", trMobile.sentBytes+"","cellular");
        }
        if (null != trWifi && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage (trWifi.recievedBytes+"", trWifi.sentBytes+"","wifi");
        }
        NetworkUtility.endTrafficStats();
    }
}
