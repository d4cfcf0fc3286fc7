/*
 * Wires a FeedbackNewView to this controller; the click, value and cleanup hooks do nothing, so
 * all behaviour of this screen is left to the view.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.FeedbackNewView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class FeedbackControllerNew extends ASCoreController {
    private FeedbackNewView mView;

    public FeedbackControllerNew(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        mView = new FeedbackNewView(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {

    }
}
