/*
 * Shows the general feedback web page in a WebView with JavaScript enabled. Unlike
 * FeedbackNewView, the address carries no user id and no WebViewClient is set, so links follow the
 * WebView's default handling.
 */
package com.talsaria.iotalk.egg.views;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class FeedbackViewNew extends ASCoreFragmentView {

	private WebView mWebView;
	private String mUrl;

	public FeedbackViewNew(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		fragAct.setContentView(R.layout.activity_feedback);
		mWebView = (WebView) fragAct.findViewById(R.id.webview_feedback);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initValue() {
		// The address is rebuilt from the two constants alone on each initValue call.
		mUrl = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_FEEDBACK;
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void cleanUp() {
	}
}
