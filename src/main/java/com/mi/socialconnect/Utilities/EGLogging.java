package com.mi.socialconnect.Utilities;

import android.util.Log;

/**
 * The SDK's log output, written to the Android log under the caller's tag.
 */
public class EGLogging {

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
