/*
 * Controller that creates a MyStuffView in initView and passes cleanUp on to it. Clicks and value
 * setup do nothing.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.MyStuffView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class MyStuffController extends ASCoreController {
    MyStuffView myStuffView;

    public MyStuffController(ASCoreActivity act) {
        super(act);
    }

    public MyStuffController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        myStuffView = new MyStuffView(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {
        // This needs initView to have run first, because myStuffView is assigned only there.
        myStuffView.cleanUp();
    }
}
