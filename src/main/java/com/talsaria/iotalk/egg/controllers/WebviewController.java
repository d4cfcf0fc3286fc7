/*
 * Thin controller that creates a WebviewView and forwards URL loading, title setting and cleanup
 * to it. It can be built from either an ASCoreActivity or an ASCoreFragmentActivity, and it
 * handles no clicks.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.WebviewView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class WebviewController extends ASCoreController {

	WebviewView webviewView;

	public WebviewController(ASCoreActivity act) {
		super(act);
	}

	public WebviewController(ASCoreFragmentActivity act) {
		super(act);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		webviewView = new WebviewView(this);
	}

	@Override
	protected void initValue() {

	}

	/**
	 * openUrls and setTitles need webviewView, which exists only after initView has run.
	 */
	public void openUrls(String url) {
		webviewView.openUrls(url);
	}

	public void setTitles(String titles) {
		webviewView.setTitle(titles);
	}

	@Override
	public void cleanUp() {
		webviewView.cleanUp();
	}

}
