/*
 * Loads the feedback web page for the signed-in user in an embedded WebView with JavaScript,
 * popups and DOM storage enabled. initLayout must run before initValue, which builds the address
 * and keeps every followed link inside this WebView.
 */
package com.talsaria.iotalk.egg.views;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class FeedbackNewView  extends ASCoreFragmentView {
	private WebView mWebview;
	String urlFeedback ;
	public FeedbackNewView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		fragAct.setContentView(R.layout.feedback_new);
		mWebview = (WebView) fragAct.findViewById(R.id.webview_feedback_2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initValue() {
		// The address is plain concatenation, so the user id follows the feedback path directly; a
		// session must exist when this runs.
		urlFeedback = IOTalkConstants.URL_IOTALK
			+ EndpointInfo.URL_FEEDBACK + Globals.getClient().getSession().getUserId();
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDisplayZoomControls(false);

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				urlFeedback = url;
				view.loadUrl(urlFeedback);
				return true;
			}
		});
		mWebview.loadUrl(urlFeedback);
	}

	@Override
	public void cleanUp() {
	}
}
