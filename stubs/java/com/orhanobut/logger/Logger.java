// Stand-in for com.orhanobut.logger.Logger (orhanobut/logger): logs JSON pretty-printed.
package com.orhanobut.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
	private static final String TAG = "PRETTYLOGGER";

	public static void json(String json) {
		if (json == null || json.trim().length() == 0) {
			Log.d(TAG, "Empty/Null json content");
			return;
		}
		// Output goes to plain Log lines, without the bordered box and caller lines that the
		// library adds.
		try {
			String s = json.trim();
			if (s.startsWith("{")) {
				Log.d(TAG, new JSONObject(s).toString(2));
			} else if (s.startsWith("[")) {
				Log.d(TAG, new JSONArray(s).toString(2));
			} else {
				Log.e(TAG, "Invalid Json");
			}
		} catch (JSONException e) {
			Log.e(TAG, "Invalid Json");
		}
	}
}
