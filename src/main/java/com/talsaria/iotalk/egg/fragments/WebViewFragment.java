/*
 * Builds a title line above a WebView that fills the rest of the screen. The screen sets the URL,
 * title and listener; loadUrl either loads now or, if the view is not built yet, remembers the
 * headers, and onViewCreated then loads. The listener hears when the view exists and when each
 * page starts and finishes loading. The URL is read when the load actually runs, so setUrl called
 * after an early loadUrl still takes effect.
 */
package com.talsaria.iotalk.egg.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page inside a screen, with an optional title above it. A load asked for before the page
 * view exists runs once it does; back goes back in the page's history first.
 */
public class WebViewFragment extends Fragment {

    /**
     * Lets the screen know when the view is ready, passing this fragment's tag, and when each page
     * starts and finishes loading.
     */
    public interface WebViewFragmentListener {
        void onFragmentViewCreated(String tag);

        void onLoadNewPage(String url);

        void onFinishLoadNewPage(String url);
    }

    private WebView mWebView;
    private TextView mTitle;
    /** The lifestyle tab's music page, unless the screen sets another page. */
    private String mUrl = IOTalkConstants.SERVER + "/content/page/music";
    private String mNavTitle;
    /**
     * Non-null means a load was asked for before the WebView existed; only the most recent
     * request's headers are kept.
     */
    private Map<String, String> mPendingHeaders;
    private WebViewFragmentListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(getActivity());
        // Padding is in raw pixels, not dp.
        mTitle.setPadding(24, 16, 24, 16);
        root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebView = new WebView(getActivity());
        // JavaScript is enabled so pages that need scripts work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Listener calls are skipped when none is set, so it can be attached late.
                if (mListener != null) {
                    mListener.onLoadNewPage(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.onFinishLoadNewPage(url);
                }
            }
        });
        // Height 0 with weight 1 makes the page take all the space left below the title.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Applies a title set before the view existed, which hides the line if that title is
        // empty.
        setNavTitle(mNavTitle);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the deferred load once the WebView exists; loadUrl then clears mPendingHeaders.
        if (mPendingHeaders != null) {
            loadUrl(mPendingHeaders);
        }
        if (mListener != null) {
            mListener.onFragmentViewCreated(getTag());
        }
    }

    public void setListener(WebViewFragmentListener listener) {
        mListener = listener;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setNavTitle(String title) {
        mNavTitle = title;
        if (mTitle != null) {
            mTitle.setText(title);
            // A null or empty title hides the line completely instead of leaving a blank gap.
            mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void loadUrl() {
        // Loads with no extra headers.
        loadUrl(new HashMap<String, String>());
    }

    public void loadUrl(Map<String, String> headers) {
        // Before the view exists, this stores the request instead of loading; a later call
        // replaces an earlier one.
        if (mWebView == null) {
            mPendingHeaders = headers;
        } else if (mUrl != null && mUrl.length() > 0) {
            mPendingHeaders = null;
            mWebView.loadUrl(mUrl, headers);
        }
    }

    public void refresh() {
        if (mWebView != null) {
            // Has no effect before the view exists.
            mWebView.reload();
        }
    }

    /** True when the page went back in its history, so the screen stays. */
    public boolean onBackPressed() {
        // Returns false when there is no page history, so the screen can handle back itself.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
