/*
 * Uploads a video file to a CDN and then registers the returned short URL as a photowall post,
 * showing each stage in a list row's progress bar, status text and check icon. uploadVdoTasks
 * sends the file and drives the bar from upload progress. When the CDN reply has status code 200,
 * photoWallUpload posts the URL with the caption, user id and optional location. A second 200
 * marks the PhotowallData for removal and asks the FileUploadCallback to remove the item; other
 * codes and errors hide the bar and show a message in the status text.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class FileUploadTasks {
    /**
     * The row views passed in are changed directly from the HTTP callbacks, so each instance is
     * tied to one row.
     */
    FragmentActivity mAct;
    ProgressBar pgBar;
    TextView tvStatus;
    ImageView iCheck;
    PhotowallData photowallData;
    FileUploadCallback fileUploadCallback;

    /**
     * Called only after the photowall post returns code 200, so the owner can drop the row.
     */
    public interface FileUploadCallback {
         void removeItem();
    }

    public FileUploadTasks(FragmentActivity act, ProgressBar progressBar, PhotowallData pData, TextView tv, ImageView icCheck, FileUploadCallback fb) {

        this.photowallData=pData;
        this.pgBar = progressBar;
        this.fileUploadCallback=fb;
        this.tvStatus = tv;
        this.mAct = act;
        this.iCheck = icCheck;
    }

    /**
     * Asks the media scanner to index the file so it appears in the device's media; the upload
     * does not depend on it.
     */
    public final void notifyMediaStoreScanner(final File file) {
        mAct.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Resets the row to show only the progress bar, then starts an asynchronous CDN post, so the
     * method returns before any response. The caption and location arguments are used only if the
     * CDN replies with code 200.
     */
    public void uploadVdoTasks(final String cdnKey, final String path, final String caption, final String locationId, final String mLat, final String mLng) {

        pgBar.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.GONE);
        iCheck.setVisibility(View.GONE);
        notifyMediaStoreScanner(new File(path));
        try {

            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("User-Agent", "Android iOTalk");
            RequestParams params = new RequestParams();
            params.add("apikey", cdnKey);
            params.add("apiKey", cdnKey);
            params.add("service_id", IOTalkConstants.CDN_ID);
            // put with a File throws FileNotFoundException for a missing path. The outer catch
            // hides the progress bar and shows it in the status text.
            params.put("file", new File(path));
            client.post(EndpointInfo.URL_CDN_UPLOAD, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONObject j = jsonObject.getJSONObject("status");
                        int code = j.getInt("code");
                        Intent intentAdd = new Intent();
                        // An HTTP success can still carry an error in status.code. Only 200
                        // continues; otherwise status.text is shown, and JSON errors are shown
                        // as the status text.
                        if (code == 200) {
                            // data.short_url is the CDN link passed to the photowall post; a
                            // missing field throws and is handled by the catch below.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String shortUrlStr = data.getString("short_url");
                            photoWallUpload(shortUrlStr, caption, locationId, mLat, mLng);
                        } else {
                            pgBar.setVisibility(View.GONE);
                            tvStatus.setText(j.getString("text"));

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        iCheck.setVisibility(View.GONE);
                        pgBar.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(ex.getMessage());
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                    pgBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(throwable.getMessage());

                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Integer percent from long math: 512,000 of 2,048,000 bytes gives 25.
                    // Reaching 100 means every byte was sent, not that the server accepted the
                    // upload, yet the row already shows the check icon and the complete text.
                    long progressPercentage = (long) (100 * bytesWritten / totalSize);

                    // Round-trips the percentage through a string into a Double, so x.intValue()
                    // equals progressPercentage.
                    Double x = Double.parseDouble(progressPercentage + "");

                    pgBar.setVisibility(View.VISIBLE);
                    pgBar.setProgress(x.intValue());
                    if (x >= 100) {
                        iCheck.setVisibility(View.VISIBLE);

                        pgBar.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(mAct.getText(R.string.upload_status_complete));
                    }
                    pgBar.setProgress(x.intValue());
                    // Also stores the progress on the data item, so it is kept with the item and
                    // not only in the view.
                    photowallData.setProgress(x.intValue());
                }


            });


        } catch (Exception ex) {
            ex.printStackTrace();
            pgBar.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(ex.getMessage());
        }


    }

    /**
     * locationId must be non-null; an empty string leaves out location_id, lat and long. The user
     * id comes from the current Globals session.
     */
    public void photoWallUpload(String shortUrl, final String caption, String locationId, String mLat, String mLng) {
        AsyncHttpClient client = new AsyncHttpClient();
        String endPoint = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_UPLOAD;


        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("url", shortUrl);
        requestParams.add("photo_type", "iotalk");
        if (!locationId.equalsIgnoreCase("")) {
            requestParams.add("location_id", locationId);
            requestParams.add("lat", mLat);
            requestParams.add("long", mLng);
        }

        requestParams.add("type", "video");
        requestParams.add("egg_id", Globals.getClient().getSession().getUserId());
        requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        requestParams.add("caption", caption);
        client.post(endPoint, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);

                try {


                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONObject j = jsonObject.getJSONObject("status");
                    int code = j.getInt("code");
                    Intent intentAdd = new Intent();
                    // With a null fileUploadCallback, a 200 reply changes nothing. Otherwise the
                    // removal flag is set on the data before removeItem runs.
                    if (code == 200) {
                        if (fileUploadCallback != null) {

                            tvStatus.setText(mAct.getText(R.string.upload_status_complete));

                            photowallData.setRemoveStatus(true);
                           fileUploadCallback.removeItem();

                        }
                    } else {
                        pgBar.setVisibility(View.GONE);
                        tvStatus.setText(j.getString("text"));
                    }
                } catch (Exception ex) {
                    tvStatus.setText(ex.getMessage());
                    pgBar.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                // a network failure delivers no body
                tvStatus.setText(responseBody != null ? new String(responseBody) : throwable.getMessage());
                pgBar.setVisibility(View.GONE);
            }
        });
    }
}
