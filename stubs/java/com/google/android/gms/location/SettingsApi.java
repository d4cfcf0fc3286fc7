// Stand-in for com.google.android.gms.location.SettingsApi (Google Play services): the settings satisfy
// a request when the device's LocationManager has GPS enabled (or, below high accuracy, any location
// provider); otherwise the user must change them (RESOLUTION_REQUIRED).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

	SettingsApi() {
	}

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean any = gps || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean ok = any;
		for (LocationRequest r : request.mRequests) {
			if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) ok = gps;
		}
		int code = ok ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)));
	}
}
