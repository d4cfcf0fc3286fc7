/*
 * Wires a GamesView to this controller; only cleanUp does work, passing the call on to the view's
 * own cleanUp.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.GamesView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class GamesController extends ASCoreController {
    GamesView gamesView;

    public GamesController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        gamesView = new GamesView(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {
        gamesView.cleanUp();

    }

}
