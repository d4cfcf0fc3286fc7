/*
 * Returns the cached "userinapp" preference while its saved timestamp is recent, and an empty
 * string otherwise.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Context;

public class CacheQueue {
	public String checkCache(Context ctx,long currentTimeStamp) {
		String timeStamp = SharedPrefs.getPreferenceString(ctx, "userinapp_timestamp", "");
		String data = SharedPrefs.getPreferenceString(ctx, "userinapp", "");
		if (timeStamp.equals(""))
			data = "";
		else {
			
			// Both times are in milliseconds and integer division floors, so data 10 min 59 s old
			// counts as 10 and is kept.
			if ((currentTimeStamp - Long.parseLong(timeStamp)) / (1000 * 60) > 10)
				data = "";
		}
		return data;
	}
}
