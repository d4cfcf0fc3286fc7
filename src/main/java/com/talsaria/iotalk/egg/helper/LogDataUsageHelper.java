/*
 * Measures data used over mobile and Wi-Fi between a start and a stop call. start begins traffic
 * tracking and stores a record per interface in static fields. stop logs the records and then ends
 * tracking, so start must run first. A later start replaces the stored context and records.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.Context;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;

public class LogDataUsageHelper {


    /**
     * Static state shared by every caller; only one measurement window can be tracked at a time.
     */
    private static TrafficRecord trMobile;
    private static TrafficRecord trWifi;
    private static Context mContext;


    public static void start(Context context){
        NetworkUtility.startTrafficStats(context);
        mContext = context;
        // 1 = mobile interface, 2 = wifi interface
        trMobile = NetworkUtility.getTrafficStatsByInterface(mContext, 1);
        trWifi = NetworkUtility.getTrafficStatsByInterface(mContext, 2);
    }

    public static void stop(){
        logDataUsage();
        NetworkUtility.endTrafficStats();
    }


    private static void logDataUsage() {
        // An interface is logged only if its record exists and shows sent or received bytes above
        // zero.
        if(trMobile != null && (trMobile.sentBytes > 0L || trMobile.recievedBytes > 0L))
            logData(mContext.getResources().getString(R.string.app_name), trMobile, true);
        if(trWifi != null && (trWifi.sentBytes > 0L || trWifi.recievedBytes > 0L))
            logData(mContext.getResources().getString(R.string.app_name), trWifi, false);
    }

    private static void logData(String activityName, TrafficRecord trRecord, boolean isMobile) {
    }
}
