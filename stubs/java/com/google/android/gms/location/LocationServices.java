// Stand-in for com.google.android.gms.location.LocationServices (Google Play services): entry points of
// the location APIs, answered by the device's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();
}
