package com.talsaria.iotalk.egg.eggsdk;

import android.app.Application;

import com.mi.socialconnect.service.EGServiceManager;

/**
 * Application class holding the shared service manager client in static memory.
 */
public class Globals extends Application {

	/**
	 * Static, so one client is shared process-wide. It is null until setClient runs.
	 */
	private static EGServiceManager mClient;

	public static EGServiceManager getClient() {
		return mClient;
	}

	public static void setClient(EGServiceManager mClient) {
		Globals.mClient = mClient;
	}
}
