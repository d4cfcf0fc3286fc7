// Stand-in for com.google.android.gms.common.api.Status (Google Play services): the status code of a result.
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
