/*
 * Sends analytics hits to one or more Google Analytics trackers held in a process-wide list.
 * getInstance creates the single instance on first use, which builds the tracker list and adds a
 * second tracker when SharedInfo.MUTI_TRACKING_GG_ANALYTIC is set. The event methods loop over
 * every tracker and send the same screen view or event to each. Several labels are built with
 * HashMap.toString, and operator and setSsoid store carrier and ssoid values that later labels
 * reuse. A NullPointerException while sending is printed and swallowed, so callers never see it.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zalralia.library.utils.ASLog;

public class SendLog {

    /**
     * Static so the static downloadSticker can reach it; it stays null until getInstance first
     * runs, and the resulting NullPointerException is caught and printed.
     */
    private static ArrayList<Tracker> mTrackerList;
    private GoogleAnalytics mGa;
    private Context context;
    /**
     * Created on the first getInstance call; later calls return the same instance and ignore their
     * Context.
     */
    private static SendLog mInstance;
    /**
     * Empty until operator stores a carrier; dataUsage puts this value in its label.
     */
    private String mCarier = "";
    private String mSso = "";

    private SendLog(Context context) {
        initGoogleAnalytic(context);
    }

    public static SendLog getInstance(Context context) {
        if (mInstance == null)
            mInstance = new SendLog(context);
        return mInstance;
    }

    /**
     * If setup throws, the list may be unset or hold fewer trackers; the send methods'
     * NullPointerException handler covers an unset list.
     */
    private void initGoogleAnalytic(Context c){
        try {
            mGa = GoogleAnalytics.getInstance(c);
            mTrackerList = new ArrayList<Tracker>();
            mTrackerList.add(mGa.newTracker("UA-XXXXXXXX-1"));
            if (SharedInfo.MUTI_TRACKING_GG_ANALYTIC)
                mTrackerList.add(mGa.newTracker("UA-XXXXXXXX-2"));

            mGa.getLogger().setLogLevel(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendView(String view) {
        ASLog.d("sendView", "view : " + view);
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                // The screen name is set on the tracker itself, and the ScreenViewBuilder hit is
                // sent with it.
                mTracker.setScreenName(view);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void otherLog(String cat, String action) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(action)
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void dataUsage(String download, String upload
            , String type) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                // The label is the map's toString, such as {download_usage=120, type=wifi,
                // carrier=..., upload_usage=30}; key order follows HashMap hashing, not insertion.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("carrier", mCarier);
                params.put("download_usage", String.valueOf(download));
                params.put("type", type);
                params.put("upload_usage", String.valueOf(upload));

                Log.d("data", "dataUsage : " + params.toString());

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Data usage")
                        .setAction("Call")
                        .setLabel(params.toString())
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the carrier in mCarier for later dataUsage labels; the label's ssoid entry is the
     * value stored by setSsoid.
     */
    public void operator(String _carrier, String ssoid) {
        // One map is reused across trackers; each pass overwrites the same keys, so every tracker
        // gets an identical label.
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                params.put("carrier", _carrier);
                params.put("ssoid", mSso);
                mCarier = _carrier;
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("User's operator")
                        .setAction("Call")
                        .setLabel(params.toString())
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it can be called without an instance, but it still depends on the list built by
     * getInstance.
     */
    public static void downloadSticker(String sticker_name) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ActivityLog")
                        .setAction("download_sticker")
                        .setLabel(sticker_name)
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void sendEvent(String event, String action, String label) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(event)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ssoid entry comes from setSsoid, and a fresh map is built for each tracker.
     */
    public void model(String model, String ssoid) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("model", model);
                params.put("ssoid", mSso);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Model")
                        .setAction("Call")
                        .setLabel(params.toString())
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same label shape as model, with firmware in place of model and the stored ssoid.
     */
    public void firmware(String firmware, String ssoid) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("firmware", firmware);
                params.put("ssoid", mSso);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Firmware")
                        .setAction("Call")
                        .setLabel(params.toString())
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void sendError(String apiName, String responseMsg) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction(apiName)
                        .setLabel(responseMsg)
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The label is params.toString; genApiLogParams builds a map in the expected shape.
     */
    public void sendCallApi(String apiName, HashMap<String, String> params) {
        try {
            for (int i = 0; i < mTrackerList.size(); i++) {
                Tracker mTracker = mTrackerList.get(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("API")
                        .setAction(apiName)
                        .setLabel(params.toString())
                        .build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assembles action, platform, response time, status and app version into one
     * semicolon-separated string with a timestamp from System.currentTimeMillis.
     */
    public void sendDebugSocket(Context context, String action, String platform, String responseTime
            , String statusCode, String statusMsg) {
        try {
            String value = "{ Action = " + action + "; Platform = " + platform + "; ResponseTime = " + responseTime +
                    "; Timestamp = " + String.valueOf(System.currentTimeMillis()) + "; Version = " + getVersion(context) +
                    "; StatusCode = " + statusCode + "; StatusMessage = " + statusMsg + "; }";

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the URL and the string form of the request map; a null _params throws a
     * NullPointerException here, which is not caught.
     */
    public HashMap<String, String> genApiLogParams(String url, Map<String, String> _params) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("URL", url);
        params.put("param", _params.toString());
        return params;
    }

    /**
     * The stored ssoid is read by the operator, model and firmware labels.
     */
    public void setSsoid(String ssoid) {
        this.mSso = ssoid;
    }

    /**
     * Returns the package's versionName, or an empty string when the package is not found.
     */
    public String getVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
