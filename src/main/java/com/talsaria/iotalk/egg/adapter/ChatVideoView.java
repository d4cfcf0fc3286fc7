/*
 * Shows a chat video message as a play-icon thumbnail and handles taps on it. A tap passes the URL
 * to the chat listener, and a long press opens an options dialog whose choice arrives in onClick.
 * For the download option, onClick shows a progress dialog that cannot be cancelled, and saveVideo
 * creates the target file and starts DownloadFilesTask. That task streams the URL into the file on
 * a background thread, reports percentages to the dialog, and at the end either asks the system to
 * scan the file or deletes it. mUrl, seletedConversation, mProgressDialog and pathFile carry state
 * from one stage to the next.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.SaveMediaActivity;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SharedInfo;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The instance is its own dialog listener, so the menu built in showLongClickTextDialog reports
 * the chosen row to onClick below.
 */
public class ChatVideoView implements DialogInterface.OnClickListener{
    private Context mContext;

    private Activity mAct;
    private OnChatListerner mOnChatListerner;
    private CoreChatAdapter mCoreChatAdapter;
    private ConversationData seletedConversation;
    private ProgressDialog mProgressDialog;
    /**
     * Overwritten by every setVideo call and read by the download option in onClick.
     */
    private String mUrl;

    public ChatVideoView(Context context, Activity act, CoreChatAdapter coreAdapter){
        mContext = context;
        mAct = act;
        mCoreChatAdapter = coreAdapter;
    }

    /**
     * Clears layout and adds one newly inflated play icon, square and a third of width on each
     * side, so a width of 900 gives a 300 by 300 image. isSend picks the right- or left-facing
     * play drawable, and enableOnLong decides whether the icon responds to taps at all.
     */
    public void setVideo(LinearLayout layout,final String mediaUrl, int width, boolean isSend
                         , final ConversationData conversationData, boolean enableOnLong){
        mUrl = mediaUrl;
        layout.removeAllViews();// to clear all views before add a new view to avoid the same view
        layout.setBackgroundColor(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/3, width/3);
        ImageView videoImg = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.chat_imageview, null);
        if (isSend) {
            videoImg.setImageResource(R.drawable.bt_chat_play_right);
        }else {
            videoImg.setImageResource(R.drawable.bt_chat_play_left);
        }
        videoImg.setLayoutParams(params);
        layout.addView(videoImg);

        if (enableOnLong){
            videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setChatListener must be called before the first tap, because the listener is
                    // used here without a null check.
                    mOnChatListerner.onPlayVideo("video", mediaUrl);
                }
            });
            videoImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Stored so that the menu handler, which receives only the dialog and a row
                    // index, knows which message the choice applies to.
                    seletedConversation = conversationData;
                    showLongClickTextDialog();
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return  true;
                }
            });
        }else {
            videoImg.setOnClickListener(null);
            videoImg.setOnLongClickListener(null);
        }
    }

    public void setChatListener(OnChatListerner listener){
        mOnChatListerner = listener;
    }

    /**
     * show menu when user long clicks on the video
     */
    private void showLongClickTextDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(mContext.getString(R.string.dialog_select_option))
                .setItems(mContext.getResources().getStringArray(R.array.text_long_click_dialog_pdf_view),
                        this)
                .create().show();
    }

    /**
     * which is the row index in the string array shown by showLongClickTextDialog, so these cases
     * must stay in the same order as that array's entries.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case 0:
                Intent saveMedia = new Intent(mContext, SaveMediaActivity.class);
                // The new-task flag lets startActivity work even when mContext is not an Activity.
                saveMedia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                saveMedia.putExtra("video", "video");
                saveMedia.putExtra("url", seletedConversation.getMediaUrl());
                mContext.startActivity(saveMedia);
                break;
            case 1:
                try {
                    // The dialog is shown before saveVideo so the task's progress and completion
                    // callbacks have a dialog to update. If preparing the file throws, the task
                    // never starts, so the catch block dismisses the dialog itself.
                    mProgressDialog = new ProgressDialog(mAct);
                    mProgressDialog.setMessage("Downloading file..");
                    mProgressDialog.setTitle(mAct.getString(R.string.app_name));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    saveVideo(mUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }
                break;
            case 2:
                // Forwarding and bookmarking are carried out by the adapter given to the
                // constructor.
                mCoreChatAdapter.setForwardMode(true);
                break;
            case 3:
                mCoreChatAdapter.saveBookmark(seletedConversation, true);
                break;
            case 4:
                dialog.dismiss();
                break;
        }
    }

    private String pathFile;
    /**
     * Makes sure the project folder exists and asks SavingMedia for an output URI. It turns that
     * URI back into a filesystem path, creates the empty file, and only then starts the download
     * into pathFile, which onPostExecute later checks.
     */
    public void saveVideo(String url) throws IOException{
        String storagePath = (Environment.getExternalStorageDirectory() + File.separator +
                SharedInfo.PROJECT_FOLDER_PATH + "/"+SharedInfo.PROJECT_FOLDER_PATH+"/").replace(" ", "\\ ");
        File filePath = new File(storagePath);
        if(!filePath.exists()) {
            filePath.mkdirs();
        }
        Uri imageFileUri = SavingMedia.getOutputMediaFileUri(mAct, 2);
        pathFile = imageFileUri.toString()
                .replace("file://", "");
        pathFile = pathFile.replace("%20", " ");
        final File newFile = new File(pathFile);
        if (!newFile.exists()){
            newFile.createNewFile();
        }

        new DownloadFilesTask().execute(url);
    }

    /**
     * failed is set by any exception on the background thread and read on the UI thread in
     * onPostExecute after the task finishes.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Void> {
        int count;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected Void doInBackground(String... filePath) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(filePath[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // getContentLength returns -1 when the server sends no length, and the guard below
                // then skips progress updates, leaving the dialog at 0 until it closes.
                int lenghtOfFile = conection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(pathFile);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lenghtOfFile > 0) {
                        // total is a long, so the multiplication does not overflow on large files.
                        // After 2,048 of 8,192 bytes the dialog receives 25.
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                // On success the streams are already closed, so these calls matter on the
                // exception path.
                closeQuietly(output);
                closeQuietly(input);
            }
            return null;
        } //end doInBackground()

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, which is why updating the dialog here is allowed.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // saveVideo creates the file before the task starts, so a failed or partial download
            // deletes it here instead of scanning it. The progress dialog cannot be cancelled and is
            // dismissed only here.
            File check = new File(pathFile);
            mProgressDialog.dismiss();
            if (!failed && check.exists()) {
                scanMedia(check);
            } else {
                check.delete();
                Toast.makeText(mAct, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // let android system knows about a new file. Then, when user open our app directory
    // in file manger, our new image/video will display
    private void scanMedia(File file){
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        mAct.sendBroadcast(scanFileIntent);
    }

    /**
     * Accepts null because an exception thrown before a stream was opened leaves that variable
     * null.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
