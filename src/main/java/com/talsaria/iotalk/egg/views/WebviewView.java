/*
 * Shows a web page in an in-app WebView with a title and a loading indicator. openUrls appends the
 * session token from Globals as the m_access_token query parameter and enables JavaScript. The
 * progress bar is visible from page start until page finish.
 */
package com.talsaria.iotalk.egg.views;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class WebviewView extends ASCoreView {
    WebView mWebview;
    TextView mTitle;
    ProgressBar mProgressBar;

    public WebviewView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.fragment_more_webview);
        mWebview = (WebView) act.findViewById(R.id.wv_more_webview);
        mTitle = (TextView) act.findViewById(R.id.tv_nav_title);
        mProgressBar = (ProgressBar) act.findViewById(R.id.progress_bar);
    }


    public void openUrls(String urls) {
        // For example, "page" becomes "page?m_access_token=" followed by the token.
        String fullUrl = urls + "?m_access_token=" + Globals.getClient().getSession().getToken();
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Each call installs new clients, replacing earlier ones. The progress bar reappears on
        // every page start, including links followed inside the view.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(mWebview, url);

                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                mProgressBar.setVisibility(View.VISIBLE);
            }

        });

        mWebview.setWebChromeClient(new WebChromeClient());
        mWebview.loadUrl(fullUrl);
    }

    /**
     * Works only after initLayout has bound mTitle.
     */
    public void setTitle(String title){
        mTitle.setText(title);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {

    }
}
