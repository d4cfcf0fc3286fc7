// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services): the
// last location comes from the device's LocationManager (the newest fix of its enabled providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException e) {
				// no location permission: no location
			}
		}
		return best;
	}
}
