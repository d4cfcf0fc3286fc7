/*
 * Controller for a fragment activity that only creates a SocialView in initView. Clicks, value
 * setup and cleanup do nothing.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.SocialView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class SocialController extends ASCoreController {
    SocialView mView;

    public SocialController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        // mView is assigned only here, and nothing else in this class reads it.
        mView = new SocialView(this);
    }

    @Override
    protected void initValue() {
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void onClick(View arg0) {

    }
}
