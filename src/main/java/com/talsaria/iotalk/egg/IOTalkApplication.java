package com.talsaria.iotalk.egg;

import android.util.DisplayMetrics;

import com.talsaria.iotalk.egg.eggsdk.Globals;

import io.realm.Realm;

/**
 * The application: opens the local store, keeps the screen size for the screens that lay out by it
 * and sets up the shared SDK client, so a screen restored without the splash still has one.
 */
public class IOTalkApplication extends Globals {

	public static int screenWidth;
	public static int screeenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screeenHeight = dm.heightPixels;
		Realm.init(this);
		SplashAlroVioActivity.setUpClient(this);
	}
}
