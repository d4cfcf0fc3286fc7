/*
 * Sends the sound and vibrate buttons to SoundSettingView. Both sound buttons call
 * setSoundSwitchValue and both vibrate buttons call setVibrateSwitchValue, so the resulting state
 * is decided by the view, not by which button was pressed.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.views.SoundSettingView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class SoundSettingController extends ASCoreController {
    SoundSettingView mView;

    public SoundSettingController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void onClick(View view) {
        // This needs mView from initView. Any id not listed here falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.bt_sound_on:
                mView.setSoundSwitchValue();
                break;
            case R.id.bt_sound_off:
                mView.setSoundSwitchValue();
                break;
            case R.id.bt_vibrate_on:
                mView.setVibrateSwitchValue();
                break;
            case R.id.bt_vibrate_off:
                mView.setVibrateSwitchValue();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mView = new SoundSettingView(this);
    }

    @Override
    protected void initValue() {
    }

    @Override
    public void cleanUp() {
    }
}
