/*
 * Lets the user record a video with a camera app or pick one from the gallery, checks its size
 * against a limit, and returns its file path to the caller in the "video_path" extra. A caller
 * starts it through one of the startVideoPicker helpers. onCreate reads the limit and record flag
 * and opens a chooser, and onActivityResult resolves the returned Uri, measures it with
 * fileSizeFromUri, turns it into a path and finishes. videoPath is shared state:
 * createCameraIntents sets it to the capture target, a returned data Uri replaces it, and
 * onSaveInstanceState keeps it across recreation.
 */
package com.talsaria.iotalk.egg.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Video Picker activity utilizing native apps to draw the list of apps that can handle
 * {@link MediaStore#ACTION_VIDEO_CAPTURE}. Returns the video path as a string extra.
 */
public class VideoPickerActivity extends Activity {

    /**
     * Request code for the chooser started in showAppChooser; onActivityResult does not check it
     * because this is the only request this activity starts.
     */
    private static final int RC_PICK_VIDEO = 11;

    /**
     * Maximum allowed size in bytes, read from EXTRA_SIZE_LIMIT; 0 when the caller passed none,
     * and then no limit is put on the capture intents.
     */
    private long mSizeLimit = 0;
    /**
     * True selects camera capture and false the gallery; only the Fragment overload of
     * startVideoPicker sets it, so the Activity overload always opens the gallery.
     */
    private boolean isRecord = false;
    /**
     * The capture target set by createCameraIntents, replaced by the Uri a picker app returns when
     * there is one.
     */
    private Uri videoPath;

    /**
     * Camera intent with way to limit the video size at capture.
     * @param sizeLimit maximum size for the video
     */
    @SuppressLint("InlinedApi")
    public static void startVideoPicker(long sizeLimit, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoPickerActivity.class);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Camera intent with way to limit the video size at capture.
     * @param sizeLimit maximum size for the video.
     */
    @SuppressLint("InlinedApi")
    public static void startVideoPicker(long sizeLimit, Fragment fragment, int requestCode, boolean isRecord) {
        Intent intent = new Intent(fragment.getActivity(), VideoPickerActivity.class);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
        // Read back in onCreate under the same key; a missing extra means false.
        intent.putExtra("video_record", isRecord);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSizeLimit = getIntent().getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0);
        isRecord = getIntent().getBooleanExtra("video_record",false);
        // Only the first creation opens the chooser; after recreation the picker is already
        // running and its result still arrives, so only the saved output Uri is restored.
        if (savedInstanceState == null) {
            showAppChooser();
        } else {
            videoPath = savedInstanceState.getParcelable("video_output_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity still knows the capture target when the camera result
        // arrives, since that result Intent may carry no data Uri.
        outState.putParcelable("video_output_uri", videoPath);
    }

    /**
     * Intent used to surface the app chooser. Each separate intent will be put into an "initial
     * intents" extra on the app chooser intent.
     * Passes control to activity result callback.
     */
    private void showAppChooser() {
        Intent chooserIntent;
        if (isRecord) {
            chooserIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, createCameraIntents());
            if (mSizeLimit > 0) {
                chooserIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, mSizeLimit);
            }
            chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoPath);
        } else {
            // Gallery mode leaves videoPath unset; onActivityResult fills it from the returned
            // data Uri.
            chooserIntent = Intent.createChooser(createGalleryIntent(), "Select video source");

        }
        startActivityForResult(chooserIntent, RC_PICK_VIDEO);
    }

    /**
     * Create the "pick" intent for the gallery, depending on the platform version.
     */
    private Intent createGalleryIntent() {
        Intent intent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Let any app that provides video content answer.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        } else {
            // Pick directly from the available videos.
            intent = new Intent(Intent.ACTION_PICK).setType("video/*");
        }

        return intent;
    }

    /**
     * Builds one video capture intent for each camera app that can handle it.
     */
    private Parcelable[] createCameraIntents() {
        final Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (mSizeLimit > 0){
            captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, mSizeLimit);
        }

        // Stores the capture target in the shared field, so showAppChooser and onActivityResult
        // use the same Uri.
        videoPath = SavingMedia.getOutputMediaFileUri(this, 2);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoPath);
        final PackageManager packageManager = getPackageManager();
        final List<Intent> intents = new ArrayList<>();
        // One explicit copy per resolving activity, pinned by package and class name, so each
        // camera app shows as its own chooser entry; with no camera apps the array is empty.
        for (ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setClassName(packageName, res.activityInfo.name);
            intents.add(intent);
        }
        return intents.toArray(new Parcelable[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Gallery picks and some camera apps return the video Uri in data; otherwise the
            // capture target set earlier is kept.
            if (data != null && data.getData() != null) {
                videoPath = data.getData();
            }
            try {
                // On rejection data is still the original result Intent, so the caller receives
                // RESULT_CANCELED together with whatever that Intent held.
                if (fileSizeFromUri(videoPath) > mSizeLimit) {
                    showToast("Video too big. Max size " + bytesToMB(mSizeLimit) + "MB.");
                    resultCode = RESULT_CANCELED;
                } else {
                    data = new Intent();
                    String path = videoPath.toString();
                    if (path.contains("file://")){
                        path = path.replace("file://","");
                    } else {

                        // Asks the provider for the DATA column, which holds the file path; a null
                        // cursor or an empty result is turned into FileNotFoundException and
                        // handled as an invalid video.
                        Cursor cursor = getContentResolver().query(videoPath, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            throw new FileNotFoundException("No video found for " + videoPath);
                        }
                        try {
                            if (!cursor.moveToFirst()) {
                                throw new FileNotFoundException("No video found for " + videoPath);
                            }
                            path = cursor.getString(0);
                        } finally {
                            cursor.close();
                        }
                    }

                    data.putExtra("video_path",path);

                }
            } catch (FileNotFoundException | IllegalArgumentException e) {
                // Covers a Uri that fileSizeFromUri cannot open and a missing provider row; either
                // way the caller gets RESULT_CANCELED.
                showToast("Invalid video returned from carmera or gallery");
                resultCode = RESULT_CANCELED;
            }
            setResult(resultCode, data);

        } else {
            setResult(resultCode);
        }
        // Every branch ends here, so the activity closes after a single pick or cancel.
        finish();
    }

    /**
     * Rounds to the nearest whole mebibyte for the message, e.g. 1572864 bytes is 1.5 and shows as
     * 2, while 524287 bytes shows as 0.
     */
    private long bytesToMB(long bytes){
        return
                Math.round(bytes / (1024D * 1024D));
    }

    private long fileSizeFromUri(Uri videoPath) throws FileNotFoundException {
        // Throws FileNotFoundException when the Uri cannot be opened; getLength returns
        // AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the provider does not know the size, which
        // passes the check for any limit of 0 or more.
        AssetFileDescriptor file = getContentResolver().openAssetFileDescriptor(videoPath, "r");
        try {
            return file.getLength();
        } finally {
            try {
                // Close failures are ignored so they cannot replace the length being returned.
                file.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Records the screen view, then starts the traffic counting that onStop reads back.
        SendLog.getInstance(getApplicationContext()).sendView("VideoPickerActivity");

        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void  onStop(){
        super.onStop();

        // The record fetched with 1 is reported as cellular and the one with 2 as wifi, each only
        // when non-null and with bytes moved in either direction.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        //send data usage
        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
        }
        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
        }
        // Closes the counting begun in onStart.
        NetworkUtility.endTrafficStats();
    }
}
