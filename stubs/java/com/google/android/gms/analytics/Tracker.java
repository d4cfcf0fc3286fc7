// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics). There is no analytics
// service here: hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String mScreenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
	}
}
