/*
 * Reads and writes single values in the default preference file of the given context, one call per
 * value. Each call looks the preferences up again instead of keeping them in a field. Writes use
 * apply, so they reach memory at once and disk later, with no result reported.
 */
package net.zalralia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the context's default SharedPreferences.
 */
public class SharedPrefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * defValue comes back when the key is absent; a key stored with another type throws
	 * ClassCastException.
	 */
	public static String getPreferenceString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getPreferenceInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setPreference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void setPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void setPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
