// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API). No map is drawn here;
// the map keeps its camera position, which is where it was last moved to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
	private boolean mMyLocationEnabled;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.mPosition;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}
}
