/*
 * Runs a screen for choosing where to forward a message, switching the view between friend, group
 * and chat lists. initValue loads groups from local Realm storage into the view and starts in
 * friend mode. Close finishes with no result, while choose finishes with RESULT_OK.
 * onConfirmDialogResult closes the screen for request code 15 only.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.views.ForwardMsgView;

import java.util.ArrayList;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class ForwardMsgController extends ASCoreController {
    private ForwardMsgView mView;
    private ArrayList<ItemGroupData> groupList;

    public ForwardMsgController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_close:
                act.finish();
                break;
            case R.id.bt_choose:
                // The intent is new and empty, so the caller learns only that choose was pressed.
                Intent in = new Intent();
                act.setResult(Activity.RESULT_OK, in);
                act.finish();
                break;
            case R.id.bt_forward_friends:
                mView.setFriendMode();
                break;
            case R.id.bt_forward_groups:
                mView.setGroupMode();
                break;
            case R.id.bt_forward_chats:
                mView.setChatMode();
                break;
            default:
                break;


        }
    }



    @Override
    protected void initView() {
        mView = new ForwardMsgView(this);
    }

    @Override
    protected void initValue() {
        groupList = RealmHelper.getGroup(act);
        mView.setListGroup(groupList);
        // Friend mode is the starting list, set after the groups are loaded.
        mView.setFriendMode();

    }

    @Override
    public void cleanUp() {

    }

    /**
     * resultCode is ignored; request codes other than 15 do nothing.
     */
    public void onConfirmDialogResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 15:
                act.finish();
                break;
            default:
                break;
        }

    }
}
