package com.talsaria.iotalk.egg.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

/**
 * keep history of network traffic (amount of received and sent bytes)
 *
 */
public class TrafficRecord {
    public long receivedBytes = 0;
    public long sentBytes = 0;

    /**
     * Rx is received bytes and Tx is sent bytes.
     */
    public TrafficRecord(long Rx, long Tx) {
        receivedBytes = Rx;
        sentBytes = Tx;
    }

    // constructor for monitoring traffic over time
    public TrafficRecord(Context context) {
        // Uid
        int uid = 0;
        // If the lookup fails, uid stays 0 and the counters below read uid 0 instead.
        try {
            PackageInfo pInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            uid = pInfo.applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Network activity
        receivedBytes = TrafficStats.getUidRxBytes(uid);
        sentBytes = TrafficStats.getUidTxBytes(uid);
    }
}
