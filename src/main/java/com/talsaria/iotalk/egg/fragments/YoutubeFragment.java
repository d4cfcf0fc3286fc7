/*
 * Builds a WebView that plays one video through the embed URL, with a close button on top unless
 * the video is marked special. The id and the special flag are read only in onCreateView, so
 * setIdYoutube and setSpecialVdo must be called before the view is built. The close button calls
 * back to the host activity, and the lifecycle methods pass pause, resume and destroy on to the
 * WebView.
 */
package com.talsaria.iotalk.egg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plays a YouTube video in the YouTube embed player. In a chat it has a close button that hands
 * the player area back to the chat; a special video plays without one.
 */
public class YoutubeFragment extends Fragment {

    /**
     * The host activity implements this to take back the player area when close is tapped.
     */
    public interface onCallbackYoutube {
        void onCallback();
    }

    private String mIdYoutube;
    private boolean mSpecialVdo;
    private WebView mWebView;

    public void setIdYoutube(String idYoutube) {
        mIdYoutube = idYoutube;
    }

    public void setSpecialVdo(boolean specialVdo) {
        mSpecialVdo = specialVdo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        WebView webView = new WebView(getActivity());
        mWebView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no id, the player area stays blank; nothing is loaded.
        if (mIdYoutube != null && mIdYoutube.length() > 0) {
            // autoplay=1 asks the embed player to start playing at once.
            webView.loadUrl("https://www.youtube.com/embed/" + mIdYoutube + "?autoplay=1");
        }
        // A special video gets no close button, so the fragment offers no way to close it itself.
        if (!mSpecialVdo) {
            TextView close = new TextView(getActivity());
            close.setText("\u2715");
            close.setTextSize(20);
            close.setPadding(24, 12, 24, 12);
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the host activity does not implement the callback, tapping close does
                    // nothing.
                    if (getActivity() instanceof onCallbackYoutube) {
                        ((onCallbackYoutube) getActivity()).onCallback();
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Forwards resume and pause to the WebView, so the page's processing pauses and
            // resumes with the fragment.
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Destroys the WebView and clears the field, so a later onResume or onPause ignores it
            // and a rebuilt view gets a new one.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
