/*
 * Reads device and network facts through Android system services: carrier name, manufacturer and
 * model, SIM serial, device id and current connection type. Each method is static and holds no
 * state, looking up its service from the given Context on every call.
 */
package net.zalralia.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtility {
	/**
	 * Result codes of getNetworkConnected.
	 */
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 0;
	public static final int NOT_CONNECTED = -1;

	public static String getCarrierName(Context context){
		TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	public static String getDeviceModel(){
		// Joins manufacturer and model with an underscore, so "Acme" and "X1" give "Acme_X1".
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	public static String getSimSerialNumber(Context context){
		TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimSerialNumber();
	}

	public static String getDeviceId(Context context){
		TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

    public static int getNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Wi-Fi is checked first, so a device connected on both Wi-Fi and mobile reports
        // TYPE_WIFI.
        if (wifiNetwork.isConnected()) {
            return TYPE_WIFI;
        } else if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return TYPE_MOBILE;
        }
        return NOT_CONNECTED;
    }

}
