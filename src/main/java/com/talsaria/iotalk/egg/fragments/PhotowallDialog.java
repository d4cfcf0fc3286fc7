/*
 * Lets the user compose a photowall post from an image or video path passed as extras; an empty
 * "imagePath" switches every branch to video mode. Photos are copied into the project folder on
 * external storage and announced to the media scanner, then previewed. Share first fetches a CDN
 * key into encode. For a photo, ImageUploader then sends the file to the CDN in the background and
 * passes the returned short_url to photoWallUpload, which creates the post and finishes with
 * RESULT_OK. For a video, nothing is uploaded here: the key, path, caption and location go back to
 * the caller in the result intent. A place is picked through a location-settings check and
 * LocationDialog, whose getLocation callback stores the choice; the Google API client is connected
 * in onStart and disconnected in onStop.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.LocationDialog;
import com.talsaria.iotalk.egg.helper.EncodeUtils;
import com.talsaria.iotalk.egg.helper.MultipartUpload;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhotowallDialog extends FragmentActivity implements LocationDialog.LocationDialogCallback {
    private Activity mActivity;
    private Button btShare;
    /**
     * mLat and mLng start from the extras (or "") and may be replaced. mLocationId stays "" until
     * a place is picked, and "" is read as no location chosen.
     */
    private String mLat, mLng, mName, mLocationId = "";

    private TextView tvLocation;
    private ImageView ivBig;
    /**
     * An empty imagePath selects the video branch in onCreate, in the share click, in getCdnKey
     * and in photoWallUpload.
     */
    private String imagePath, vidoPath;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private EditText edtCaption;
    private AsyncHttpClient asyncHttpClient;
    /**
     * Set from the CDN key response in getCdnKey before either upload path runs; ImageUploader and
     * uploadVideoGoback both read it.
     */
    private String encode;
    private ImageView ivVdo;


    ProgressBar pgBar;
    private int LOCATION_FRAGMENT = 33;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled when the client connects and again after a successful settings check. It can be null
     * when the device has no last known fix.
     */
    private Location mLastLocation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photowall_dialog2);

        mActivity = this;
        if (mGoogleApiClient == null) {
            // Builds a client for the LocationServices API. When it connects, it reads the last
            // known location.
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            mLastLocation = LocationServices.FusedLocationApi
                                    .getLastLocation(mGoogleApiClient);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        }
                    }).addApi(LocationServices.API).build();
        }


        // getExtras() must be non-null. Missing keys fall back to "", so an intent with neither
        // path lands in the video branch with an empty path.
        imagePath = getIntent().getExtras().getString("imagePath", "");
        vidoPath = getIntent().getExtras().getString("videoPath", "");
        mLat = getIntent().getExtras().getString("lat", "");
        mLng = getIntent().getExtras().getString("lng", "");

        ivBig = (ImageView) findViewById(R.id.ivMain);
        ivVdo = (ImageView) findViewById(R.id.ivVdo);

        pgBar=(ProgressBar)findViewById(R.id.pg_bar);
        tvLocation = (TextView) findViewById(R.id.tv_select_location);
        edtCaption = (EditText) findViewById(R.id.edt_caption);
        btShare = (Button) findViewById(R.id.bt_shares);

        /* *** Get Size ***/
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        ivBig.setImageDrawable(null);

        /* *** Set Size ***/
        Bitmap thumb = null;
        ivBig.getLayoutParams().width = width;
        ivBig.getLayoutParams().height = width;
        if (imagePath.equalsIgnoreCase("")) {
            ivBig.setVisibility(View.VISIBLE);
            // Shows a small frame from the video as its preview. Tapping the preview opens the
            // video in an external player.
            thumb = ThumbnailUtils.createVideoThumbnail(vidoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            ivBig.setImageBitmap(thumb);
            ivBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(vidoPath);
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(vidoPath));
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);
                }
            });
        } else {
            // Copies the photo into the project folder on external storage under its own file
            // name. A failed copy is only printed, and the scanner is notified either way.
            File src = new File(imagePath);
            File dest = new File(Environment.getExternalStorageDirectory() + File.separator + SharedInfo.PROJECT_FOLDER_PATH
                    + "/" + SharedInfo.PROJECT_FOLDER_PATH + "/" + src.getName());
            try {
                copyFile(src, dest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyMediaStoreScanner(dest);
            ivVdo.setVisibility(View.GONE);
            ivBig.setVisibility(View.VISIBLE);
            // A random signature gives each load a new Glide cache key, so the file is always read
            // again instead of being served from cache.
            Glide.with(this).load(imagePath).signature(new StringSignature(UUID.randomUUID().toString())).into(ivBig);
        }

        ivBig.getLayoutParams().width = width;
        ivBig.getLayoutParams().height = width;

        btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                pgBar.setVisibility(View.VISIBLE);
                // Shares whichever path is in use: the video path when there is no image path,
                // otherwise the image path.
                if (imagePath.equalsIgnoreCase("")) {
                    getCdnKey(vidoPath);
                } else {
                    getCdnKey(imagePath);
                }
            }
        });

        tvLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
    }


    /**
     * Broadcasts a media-scan request so the copied file shows up in gallery and media queries.
     */
    public final void notifyMediaStoreScanner(File file) {

        mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * Copies the whole file with one transferTo call, from position 0 for source.size() bytes.
     * FileOutputStream truncates any existing destination. Both channels are closed in finally, so
     * the source is closed even if opening the destination throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Asks Play services whether the device settings meet a high-accuracy request (10 s interval,
     * 5 s fastest). On SUCCESS it reads the last location and opens LocationDialog only when a fix
     * exists. On RESOLUTION_REQUIRED it sends the user to the system location settings. Any other
     * status does nothing.
     */
    private void openDialog() {
        final LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull final LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (mLastLocation != null) {
                            // Coordinates that came in through the extras are kept; the device fix
                            // fills both only when mLat is empty.
                            if (mLat.equalsIgnoreCase("")) {
                                mLat = String.valueOf(mLastLocation.getLatitude());
                                mLng = String.valueOf(mLastLocation.getLongitude());
                            }
                            LocationDialog pd = new LocationDialog();
                            pd = LocationDialog.newInstance(mActivity, mLat, mLng);
                            pd.setCallback(PhotowallDialog.this);
                            pd.show(getFragmentManager(), "locationdialog");
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Toast.makeText(PhotowallDialog.this, getString(R.string.goto_setting_location), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    @Override
    public void getLocation(String id, String name, String lat, String lng) {
        mLat = lat;
        mLng = lng;
        mLocationId = id;
        mName = name;
        tvLocation.setText(mName);

    }

    /**
     * Fetches a key from the CDN endpoint and encodes data.key into encode. It then either hands
     * the video back or starts ImageUploader with the photo path. Missing fields or a failed
     * request hide the progress bar through onCdnKeyFailed.
     */
    public void getCdnKey(final String data) {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(EndpointInfo.URL_CDN, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                try {
                    if (json != null) {
                        try {

                            JSONObject jsonObject = json.getJSONObject("data");
                            encode = EncodeUtils.getCode(jsonObject.getString("key"));
                            if (imagePath.equalsIgnoreCase("")) {
                                uploadVideoGoback(data);
                            } else {
                                new ImageUploader().execute(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onCdnKeyFailed(e.getLocalizedMessage());
                        }
                    } else {
                        // A null body hides the progress bar without showing any toast.
                        onCdnKeyFailed(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onCdnKeyFailed(throwable != null ? throwable.getLocalizedMessage() : null);
            }
        });
    }

    /**
     * Hides the progress bar and shows the message only when there is one.
     */
    private void onCdnKeyFailed(String message) {
        pgBar.setVisibility(View.GONE);
        if (message != null) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No video upload happens here; the caller gets the key, path, caption and type in the result.
     * The location extras are filled only when a place was picked, so coordinates that came from
     * the extras alone are sent back as "".
     */
    private void uploadVideoGoback(String data) {
        pgBar.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("apikey", encode);
        intent.putExtra("path", data);
        intent.putExtra("type", "video");
        if (!mLocationId.equalsIgnoreCase("")) {
            intent.putExtra("location_id", mLocationId);
            intent.putExtra("mLat", mLat);
            intent.putExtra("mLng", mLng);
        } else {
            intent.putExtra("location_id", "");
            intent.putExtra("mLat", "");
            intent.putExtra("mLng", "");
        }
        intent.putExtra("caption", edtCaption.getText().toString());
        intent.putExtra("data", "complete");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates the post from the CDN url. lat and long are always sent, even when empty;
     * location_id is sent only when a place was picked. A status.code of 200 in the reply finishes
     * with RESULT_OK. Any other code just hides the progress bar and leaves the screen open.
     */
    public void photoWallUpload(String data) {
        asyncHttpClient = new AsyncHttpClient();
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_UPLOAD;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("url", data);
        requestParams.add("photo_type", "iotalk");
        if (imagePath.equalsIgnoreCase("")) {
            requestParams.add("type", "video");
        } else {
            requestParams.add("type", "photo");
        }

        if (!mLocationId.equalsIgnoreCase("")) {
            requestParams.add("lat", mLat);
            requestParams.add("long", mLng);
            requestParams.add("location_id", mLocationId);
        } else {
            requestParams.add("lat", mLat);
            requestParams.add("long", mLng);
        }
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        requestParams.add("app_id", appId);
        requestParams.add("caption", edtCaption.getText().toString());
        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pgBar.setVisibility(View.GONE);
                String jsonData = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    int rstcode = jsonObject.getJSONObject("status").getInt("code");
                    Intent intent = new Intent();
                    if (rstcode == 200) {
                        intent.putExtra("data", "complete");
                        intent.putExtra("type", "photo");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception e) {
                    // Covers unparsable JSON or a missing status.code; the exception's message is
                    // shown.
                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pgBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }

        });
    }


    /**
     * Uploads the image to the CDN off the main thread and yields its short_url. Any failure
     * yields "", and then no photowall post is made.
     */
    private class ImageUploader extends AsyncTask<String, Integer, String> {
        /**
         * Passed to addFilePart as the file part's position argument; it stays 0.
         */
        int position = 0;
        /**
         * Set in doInBackground on failure and read in onPostExecute, which runs on the main
         * thread after the background work ends.
         */
        String uploadError;

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // An empty result is the failure signal. The progress bar is hidden and the error, if
            // there is one, is shown instead of posting.
            if (data.equalsIgnoreCase("")) {
                pgBar.setVisibility(View.GONE);
                if (uploadError != null) {
                    Toast.makeText(getApplicationContext(), uploadError, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            photoWallUpload(data);
        }

        @Override
        protected String doInBackground(String... path) {
            // Stays "" unless the upload, the JSON parse and the data.short_url lookup all
            // succeed.
            String Short_url = "";
            try {
                String charset = "UTF-8";
                String filepath = path[0];
                File file = new File(filepath);
                String requestURL = EndpointInfo.URL_CDN_UPLOAD;
                MultipartUpload multipart = new MultipartUpload(requestURL, charset);
                multipart.addHeaderField("User-Agent", "Android iOTalk");
                multipart.addFormField("apikey", encode);
                multipart.addFormField("service_id", IOTalkConstants.CDN_ID + "");
                multipart.addFilePart("file", file, position);
                List<String> response = multipart.finish();
                String json = "";
                // The response lines are joined with no separator into one JSON string before
                // parsing.
                for (String line : response) {
                    json += line;
                }
                JSONObject JO = new JSONObject(json);
                JSONObject jsonObject2 = JO.getJSONObject("data");
                Short_url = jsonObject2.getString("short_url");
            } catch (Exception e) {
                e.printStackTrace();
                uploadError = e.getLocalizedMessage();
            }
            return Short_url;
        }

    }


    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStart() {
        // openDialog's settings check and last-location lookup use this client, so they work while
        // the activity is between onStart and onStop.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
