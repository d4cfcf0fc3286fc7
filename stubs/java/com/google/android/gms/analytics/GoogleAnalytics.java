// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics). There is no
// analytics service here: its trackers drop their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private int mLogLevel;
	private final Logger mLogger = new Logger() {
		@Override
		public void setLogLevel(int level) {
			mLogLevel = level;
		}
	};

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public Logger getLogger() {
		return mLogger;
	}
}
