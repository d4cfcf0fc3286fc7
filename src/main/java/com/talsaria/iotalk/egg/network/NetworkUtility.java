/*
 * Measures this app's network traffic and splits the byte counts by whether wifi or mobile was
 * connected while they accrued. startTrafficStats takes a baseline snapshot of the app's per-uid
 * counters, records the current connection and zeroes the buckets. changeConnection adds the bytes
 * since the previous snapshot to the bucket of the connection that was current, then switches
 * connection. getTrafficStatsByInterface flushes pending bytes the same way before it returns a
 * bucket, and endTrafficStats clears every field. All state is static and shared, and
 * startTrafficStats must run before the diff and query methods, because they read trafficPrevious
 * and trafficStart.
 */
package com.talsaria.iotalk.egg.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * for check and monitor status of wifi, mobile network
 *
 */
public class NetworkUtility {
    /**
     * getConnectedNetwork returns these values, and currentInterface holds them too.
     */
    public static final int CONNECTION_NONE = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_WIFI = 2;

    /**
     * Baseline snapshot taken by startTrafficStats; the default branch of
     * getTrafficStatsByInterface measures total traffic from it.
     */
    static TrafficRecord trafficStart;
    /**
     * Each new delta is measured from this snapshot, and diffTrafficStats moves it forward on
     * every call.
     */
    static TrafficRecord trafficPrevious;
    static TrafficRecord trafficLatest;
    /**
     * Running totals for each connection type, created zeroed by startTrafficStats and increased
     * by changeConnection.
     */
    static TrafficRecord trafficMobile;
    static TrafficRecord trafficWifi;
    static TrafficRecord trafficUnknown;
    /**
     * The bytes counted since trafficPrevious are charged to this connection, and changeConnection
     * updates it only while stats are running.
     */
    static private int currentInterface = CONNECTION_NONE;


    /**
     * Wifi wins when both are connected; returns CONNECTION_NONE when neither is.
     */
    public static int getConnectedNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int result = CONNECTION_NONE;
        if (networkInfoWifi.isConnected()) {
            result = CONNECTION_WIFI;
        } else if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
            result = CONNECTION_MOBILE;
        }

        return result;
    }

    public static void changeConnection(Context context, int newConnection) {
        if (trafficStart != null) {
            // Example: if the previous snapshot shows 1000 received bytes and the latest shows
            // 1500, 500 bytes go to the current connection's bucket. Under CONNECTION_NONE the
            // delta is dropped, because trafficPrevious has already moved forward.
            long[] diff = diffTrafficStats(context);
            // Record diff to appropriate variable
            switch (currentInterface) {
                case CONNECTION_MOBILE: // track data on mobile
                    if (trafficMobile == null) {
                        trafficMobile = new TrafficRecord(diff[0], diff[1]);
                    } else {
                        trafficMobile.receivedBytes += diff[0];
                        trafficMobile.sentBytes += diff[1];
                    }
                    break;
                case CONNECTION_WIFI: // track data on wifi
                    if (trafficWifi == null) {
                        trafficWifi = new TrafficRecord(diff[0], diff[1]);
                    } else {
                        trafficWifi.receivedBytes += diff[0];
                        trafficWifi.sentBytes += diff[1];
                    }
                    break;
                default:
                    break;
            }
            // Change interface
            currentInterface = newConnection;
        }
    }

    /**
     * start recording traffic stats of the current connection
     *
     * @param context context
     */
    public static void startTrafficStats(Context context) {
        trafficStart = new TrafficRecord(context);
        trafficPrevious = trafficStart;
        currentInterface = getConnectedNetwork(context);
        trafficMobile = new TrafficRecord(0, 0);
        trafficWifi = new TrafficRecord(0, 0);
        trafficUnknown = new TrafficRecord(0, 0);


    }

    public static void endTrafficStats() {
        trafficStart = null;
        trafficPrevious = null;
        trafficLatest = null;
        trafficMobile = null;
        trafficWifi = null;
        trafficUnknown = null;
    }

    public static long[] diffTrafficStats(Context context) {
        trafficLatest = new TrafficRecord(context);
        long deltaRecieved = trafficLatest.receivedBytes - trafficPrevious.receivedBytes;
        long deltaSent = trafficLatest.sentBytes - trafficPrevious.sentBytes;

        long[] trafficDelta = {deltaRecieved, deltaSent};

        // Moving the previous snapshot forward keeps each byte in only one delta.
        trafficPrevious = trafficLatest;

        return trafficDelta;
    }

    public static TrafficRecord getTrafficStatsByInterface(Context context, int networkType) {
        // Passing the current connection flushes the bytes since the last snapshot into its bucket
        // without switching.
        changeConnection(context, currentInterface);
        switch (networkType) {
            case CONNECTION_MOBILE:
                return trafficMobile;
            case CONNECTION_WIFI:
                return trafficWifi;
            // Any other type, including CONNECTION_NONE, returns a fresh record of all traffic
            // since startTrafficStats, across every connection.
            default:
                trafficLatest = new TrafficRecord(context);
                long deltaRecieved = trafficLatest.receivedBytes - trafficStart.receivedBytes;
                long deltaSent = trafficLatest.sentBytes - trafficStart.sentBytes;
                trafficUnknown = new TrafficRecord(deltaRecieved, deltaSent);
                return trafficUnknown;
        }
    }
}
