/*
 * Wires a GameDetailView to this controller; apart from creating it, the only work is reloading
 * the view's web content when an activity result comes back.
 */
package com.talsaria.iotalk.egg.controllers;

import android.content.Intent;
import android.view.View;

import com.talsaria.iotalk.egg.views.GameDetailView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class GameDetailController extends ASCoreController {
    GameDetailView gameDetailView;

    public GameDetailController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        gameDetailView = new GameDetailView(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {

    }
    /**
     * requestCode, resultCode and data are ignored; every returned result refreshes the web view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        gameDetailView.getWebview().refresh();

    }
}
