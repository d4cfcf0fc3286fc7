/*
 * Shows a web page in a WebView using its own layout: with no "url" extra it loads the current
 * user's feedback page, otherwise it wraps the given document URL in an online document viewer.
 * onCreate chooses the URL and calls openUrls, which sets up the WebView, hooks page start and
 * finish to the progress bar, and loads it. The back key steps through page history before the
 * activity handles it.
 */
package com.talsaria.iotalk.egg.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;

public class WebView3Activity extends FragmentActivity {


    ProgressBar mProgressBar;
    TextView mTitle;
    WebView mWebview;
    String mUrl;
    /**
     * Empty by default, so both a missing bundle and a missing "url" key lead to the feedback
     * page.
     */
    String bundleUrl ="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_more_webview2);
        mWebview = (WebView) findViewById(R.id.wv_more_webview);
        mTitle = (TextView) findViewById(R.id.tv_nav_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {

            bundleUrl = bundle.getString("url", "");
            // A missing "title" gives null, shown as an empty title.
            mTitle.setText(bundle.getString("title"));
        }

        if(bundleUrl.equalsIgnoreCase("")){
            // Depends on Globals already having a client with a session, whose user id ends the
            // feedback URL.
            mUrl = IOTalkConstants.URL_IOTALK
                    + EndpointInfo.URL_FEEDBACK
                    + Globals.getClient().getSession().getUserId();
        } else {
            // The document URL is percent-encoded and appended as the viewer's url
            // parameter.
            mUrl = "https://docs.google.com/viewer?url=" + Uri.encode(bundleUrl);
        }

        openUrls(mUrl);
    }

    public void openUrls(String urls) {

        // Configured before the client is attached and the load starts, so the first page gets
        // JavaScript, DOM storage and the wide, fitted viewport.
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);


        mWebview.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the spinner for every page that starts loading; onPageFinished hides it
                // again.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                // True means the WebView does not follow the link itself and nothing else here
                // handles it, so link taps keep the current page; only called on API 24 and later.
                return true;

            }

        });

        mWebview.loadUrl(urls);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While history exists the key only steps back a page; otherwise the default activity
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
