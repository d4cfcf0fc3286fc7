/*
 * Saves media shown by SaveMediaView to external storage. The share button handles two cases. An
 * image bitmap is compressed to a JPEG at a path from SavingMedia type 1. Otherwise a progress
 * dialog opens, and a worker thread creates a type 2 target file and starts DownloadFilesTask,
 * which streams the URL into that file and reports percent progress. Saved files are broadcast to
 * the media scanner. The play button opens the view's URL with a video intent. pathFile and
 * mProgressDialog are shared by onClick, saveVideo and the task.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.views.SaveMediaView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class SaveMediaController extends ASCoreController {
    private UUID uid;
    private SaveMediaView mView;
    /**
     * Created on each video save. The task updates and dismisses it, and so does the IOException
     * path in onClick.
     */
    private ProgressDialog mProgressDialog;
    private String pathVideo;
    /**
     * Local path of the video target. saveVideo derives it, DownloadFilesTask writes to it, and
     * onPostExecute checks or deletes it.
     */
    private String pathFile;
    private String mUrl;
    private String[] itemShare = {"Save", "Cancel"};

    public SaveMediaController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_shares:
                // True takes the image branch, which saves the bitmap directly. False downloads
                // the view's URL as a video.
                if (mView.getType()) {
                    Bitmap bm = mView.getTmpBitmap();
                    // A null bitmap does nothing and shows no message.
                    if (bm != null) {
                        // media type 1: image
                        Uri cameraPath = SavingMedia.getOutputMediaFileUri(act, 1);
                        String camString = cameraPath.getPath();
                        savePicture(camString, bm);
                    }
                } else {
                    mProgressDialog = new ProgressDialog(act);
                    mProgressDialog.setMessage("Downloading file..");
                    mProgressDialog.setTitle(act.getString(R.string.app_name));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The dialog is not cancelable, so it stays until the task or the IOException
                    // handler dismisses it.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();

                    // saveVideo's file creation runs on this worker thread. An IOException there
                    // is reported back on the UI thread by dismissing the dialog and showing a
                    // toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveVideo(mView.getUrl());
                            } catch (IOException e) {
                                e.printStackTrace();
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(act, "Download failed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.img_play:
                Intent vdoIntent = new Intent(Intent.ACTION_VIEW);
                String url = mView.getUrl();
                // A null or empty URL leaves the play button with no effect.
                if (url != null && url.length() > 0) {
                    vdoIntent.setDataAndType(Uri.parse(url), "video/*");
                    act.startActivity(vdoIntent);
                }

                break;

        }
    }

    @Override
    protected void initView() {
        mView = new SaveMediaView(this);
    }

    @Override
    protected void initValue() {
        uid = UUID.fromString("38400000-8cf0-11bd-b23e-10b96e4ef00d");
        mUrl = act.getIntent().getStringExtra("url");
    }


    @Override
    public void cleanUp() {

    }

    /**
     * Runs on the calling thread. It makes sure the project folder exists, writes bm as a JPEG at
     * quality 100 to path, then sends it to the media scanner. The loading dialog is dismissed on
     * both success and exception. If the folder still does not exist after mkdirs, only a toast is
     * shown.
     */
    public void savePicture(String path, Bitmap bm) {
        DialogUtils.loadingDialog(act, R.string.loading);
        // The folder name appears twice, so a name F gives <external storage>/F/F/, and mkdirs
        // creates both levels.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + SharedInfo.PROJECT_FOLDER_PATH + "/" + SharedInfo.PROJECT_FOLDER_PATH + "/");
        mediaStorageDir.mkdirs();
        // mkdirs returns false when the folder already exists, so exists() is checked to cover
        // both cases.
        if (mediaStorageDir.exists()) {
            File file = new File(path);

            try {
                // createNewFile returns false for an existing file, and that result is ignored.
                // FileOutputStream then truncates the file and overwrites it.
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(path);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.close();
                scanMedia(file);
                DialogUtils.dismissLoadingDialog(act);
                DialogUtils.warningDialog(act, "Saved successfully!");
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.dismissLoadingDialog(act);
                Toast.makeText(act, "Saving failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(act, "picture data", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveVideo(String url) throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + SharedInfo.PROJECT_FOLDER_PATH + "/" + SharedInfo.PROJECT_FOLDER_PATH + "/");
        mediaStorageDir.mkdirs();
        // media type 2: video
        Uri videoUri = SavingMedia.getOutputMediaFileUri(act, 2);
        pathVideo = videoUri.toString();
        System.out.println("path video" + pathVideo);
        pathVideo = pathVideo.replace("file://", "");
        pathFile = pathVideo;
        pathFile = pathFile.replace("%20", " ");
        File fileVideo = new File(pathFile);

        // The empty file is created only when the folder exists. The download task opens pathFile
        // for writing either way.
        if (mediaStorageDir.exists()) {
            fileVideo.createNewFile();
        }
        // The download runs in DownloadFilesTask, which writes to the pathFile set just above.
        new DownloadFilesTask().execute(url);
    }

    private void scanMedia(File file) {
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        act.sendBroadcast(scanFileIntent);
    }

    private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {
        private int count = 0;
        /**
         * Set by any exception in doInBackground. onPostExecute reads it after the background work
         * has finished.
         */
        private boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... filePath) {

            InputStream input = null;
            OutputStream output = null;
            URLConnection conection = null;
            try {
                URL url = new URL(filePath[0]);
                conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                output = new FileOutputStream(pathFile);
                byte data[] = new byte[1024];

                long total = 0;

                // read returns -1 at end of stream. Each chunk of up to 1024 bytes is counted
                // toward progress and then written.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // The percent is computed as a long before the cast, so 512000 of 2048000
                        // bytes gives 25. It is skipped when the length is unknown (-1) or 0,
                        // which avoids dividing by zero.
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                // The finally block closes the streams again, so an exception partway through the
                // copy still releases them.
                try {
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                // Only HTTP connections can be disconnected. Other URLConnection types are left
                // alone.
                if (conection instanceof HttpURLConnection) {
                    ((HttpURLConnection) conection).disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the percent from publishProgress. The dialog's default
            // maximum of 100 matches that range.
            super.onProgressUpdate(progress);
            // setting progress percentage
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the partial file is removed and the dialog dismissed. Otherwise the
            // dialog is dismissed and the file scanned only if pathFile exists.
            File file = new File(pathFile);
            if (failed) {
                file.delete();
                mProgressDialog.dismiss();
                Toast.makeText(act, "Download failed", Toast.LENGTH_SHORT).show();
            } else if (file.exists()) {
                mProgressDialog.dismiss();
                scanMedia(file);
            }
        }

    }
}
