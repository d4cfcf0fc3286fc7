// Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
	final List<LocationRequest> mRequests;

	private LocationSettingsRequest(List<LocationRequest> requests) {
		mRequests = requests;
	}

	public static final class Builder {
		private final List<LocationRequest> mRequests = new ArrayList<LocationRequest>();

		public Builder addLocationRequest(LocationRequest request) {
			mRequests.add(request);
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(mRequests);
		}
	}
}
