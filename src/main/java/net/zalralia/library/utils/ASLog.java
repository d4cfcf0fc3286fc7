package net.zalralia.library.utils;

import android.util.Log;

public class ASLog {

	/**
	 * Defaults to true until setDebugMode is called.
	 */
	static boolean DEBUG = true;

	/**
	 * Set debug mode
	 * @param debugMode boolean the debug mode
	 */
	public static void setDebugMode(boolean debugMode){
		DEBUG = debugMode;
	}

	/**
	 * Log with level debug
	 */
	public static void d(String TAG, String msg){
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

}
