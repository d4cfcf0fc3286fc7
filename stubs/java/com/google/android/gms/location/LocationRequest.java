// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services): how often and how
// precisely locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long mInterval, mFastestInterval;
	private int mPriority = 102;

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	int getPriority() {
		return mPriority;
	}
}
