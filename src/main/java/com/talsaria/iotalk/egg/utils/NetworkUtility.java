/*
 * Classifies the active network and splits the device's traffic counts by the network they were
 * measured on. startTrafficStats takes a baseline TrafficRecord built from a Context and notes the
 * current interface. Each changeConnection call measures traffic since the last snapshot through
 * diffTrafficStats, credits it to the mobile or wi-fi total of the interface that was active, then
 * switches to the new interface. getTrafficStatsByInterface flushes pending traffic before
 * returning a total, and finishTrafficStats clears all the shared static state; the diff-based
 * methods need startTrafficStats to have set the baseline and previous snapshots first.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talsaria.iotalk.egg.datamodels.TrafficRecord;

public class NetworkUtility {
    /**
     * Network interface type: no network
     */
    public static final int CONNECTION_NONE = 0;

    /**
     * Network interface type: mobile network
     */
    public static final int CONNECTION_MOBILE = 1;

    /**
     * Network interface type: wi-fi
     */
    public static final int CONNECTION_WIFI = 2;

    /**
     * Interface active since the last changeConnection; it decides which total receives the next
     * measured difference.
     */
    private static int currentInterface;

    /**
     * trafficStart is the baseline snapshot, trafficPrevious the snapshot the next difference is
     * measured from, and trafficLatest the newest snapshot.
     */
    static TrafficRecord trafficStart;
    static TrafficRecord trafficPrevious;
    static TrafficRecord trafficLatest;

    /**
     * Running per-interface totals, built from byte counts rather than read from the device.
     */
    static TrafficRecord trafficMobile;
    static TrafficRecord trafficWifi;
    static TrafficRecord trafficUnknown;

    private static final String TAG = "myLife:NetworkUtility";

    /**
     * Check the active network: CONNECTION_MOBILE when a mobile network is connected
     * or connecting, CONNECTION_WIFI when any other network is, otherwise CONNECTION_NONE
     */
    public static int getConnectedNetwork(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo can return null when no network is active, which the null check
        // below turns into CONNECTION_NONE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected =
                activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return CONNECTION_MOBILE;
            }
            return CONNECTION_WIFI;
        } else {
            return CONNECTION_NONE;
        }
    }

    /**
     * start measure traffic
     */
    public static void startTrafficStats(Context context) {
        // An existing baseline is kept, so a second start does not reset it; only
        // finishTrafficStats clears it.
        if (trafficStart == null) {
            trafficStart = new TrafficRecord(context);
        }

        trafficPrevious = trafficStart;
        currentInterface = NetworkUtility.getConnectedNetwork(context);

        // Totals are created only when absent, so repeated starts keep counts already accumulated.
        if (trafficMobile == null) {
            trafficMobile = new TrafficRecord(0, 0);
        }

        if (trafficWifi == null) {

            trafficWifi = new TrafficRecord(0, 0);
        }

        if (trafficUnknown == null) {
            trafficUnknown = new TrafficRecord(0, 0);
        }
    }

    /**
     * end measure traffic
     */
    public static void endTrafficStats() {
    }

    /**
     * finish measure traffic
     */
    public static void finishTrafficStats() {
        // With trafficStart null, changeConnection does nothing and the next startTrafficStats
        // takes a fresh baseline.
        trafficStart = null;
        trafficPrevious = null;
        trafficLatest = null;
        trafficMobile = null;
        trafficWifi = null;
        trafficUnknown = null;
    }

    /**
     * calculate the difference between previous measured and latest measured traffic
     *
     * @return array of recieved bytes and sent bytes
     */
    public static long[] diffTrafficStats(Context context) {
        // Example: previous 1000 received, latest 1500 gives a difference of 500; the latest
        // snapshot then becomes previous, so those 500 bytes are never counted twice.
        trafficLatest = new TrafficRecord(context);
        long diffRecieved;
        long diffSent;
        long[] returnArray;

        if (trafficLatest != null) {
            diffRecieved = trafficLatest.recievedBytes - trafficPrevious.recievedBytes;
            diffSent = trafficLatest.sentBytes - trafficPrevious.sentBytes;
            returnArray = new long[]{diffRecieved, diffSent};
            trafficPrevious = trafficLatest;
        } else {
            returnArray = new long[]{0, 0};
        }

        return returnArray;
    }

    /**
     * add the difference between previous measured and latest measured traffic to
     * the corresponding traffic record object
     */
    public static void changeConnection(Context context, int networkInterface) {
        if (trafficStart != null) {
            long[] diffTrafficStats = diffTrafficStats(context);

            // Traffic is credited to the interface active during the interval, not the new one;
            // with CONNECTION_NONE it goes to no total, though trafficPrevious has still advanced.
            switch (currentInterface) {
                case CONNECTION_MOBILE:
                    if (trafficMobile == null) {
                        trafficMobile = new TrafficRecord(diffTrafficStats[0], diffTrafficStats[1]);
                    } else {
                        trafficMobile.recievedBytes += diffTrafficStats[0];
                        trafficMobile.sentBytes += diffTrafficStats[1];
                    }
                    break;
                case CONNECTION_WIFI:
                    if (trafficWifi == null) {
                        trafficWifi = new TrafficRecord(diffTrafficStats[0], diffTrafficStats[1]);
                    } else {
                        trafficWifi.recievedBytes += diffTrafficStats[0];
                        trafficWifi.sentBytes += diffTrafficStats[1];
                    }
                    break;
                default:
                    break;
            }

            currentInterface = networkInterface;
        }
    }

    /**
     * get the traffic record object for the specific network interface
     *
     * @return TrafficRecord
     */
    public static TrafficRecord getTrafficStatsByInterface(Context context, int networkInterface) {
        // Passing currentInterface flushes pending traffic into the current total without changing
        // the interface.
        changeConnection(context, currentInterface);
        long diffRecieved;
        long diffSent;
        switch (networkInterface) {
            case CONNECTION_MOBILE:
                return trafficMobile;
            case CONNECTION_WIFI:
                return trafficWifi;
            default:
                // Any other value, CONNECTION_NONE included, returns everything since the baseline
                // across all interfaces, rebuilt each call: baseline 1000 received and latest 4000
                // give 3000.
                trafficLatest = new TrafficRecord(context);
                diffRecieved = trafficLatest.recievedBytes - trafficStart.recievedBytes;
                diffSent = trafficLatest.sentBytes - trafficStart.sentBytes;
                trafficUnknown = new TrafficRecord(diffRecieved,diffSent);
                return trafficUnknown;
        }
    }

    /**
     * Get device model
     * @return Model string of device
     */
    public static String getDeviceModel()
    {
        String model = Build.MODEL;
        return model;
    }

    /**
     * Reads the registered operator name from the TelephonyManager system service.
     */
    public static String getNetworkOperatorName(Context context)
    {
        TelephonyManager telephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        return operatorName;
    }
}
