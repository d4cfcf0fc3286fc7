/*
 * Lists themes in a horizontal RecyclerView and lets the user reset, switch or download them.
 * loadData rebuilds mModelList with a local Default entry at index 0, followed by every product in
 * the theme service response. It marks the active entry by comparing space-stripped names with
 * mThemeName, and marks downloaded ones by looking for a hidden directory. The adapter callback
 * either stores the chosen theme in preferences and restarts SplashAlroVioActivity in a cleared
 * task, or calls downloadData. downloadData saves the zip and hands it to unpackZip through
 * mFilename, and unpackZip extracts it and reloads the list.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talsaria.iotalk.egg.IOTalkApplication;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.adapter.ThemeAdapter;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.ThemeObjects;
import com.talsaria.iotalk.egg.httpservices.ThemeHttpService;
import com.talsaria.iotalk.egg.models.ThemeModel;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ThemeNewActivity extends FragmentActivity {

    private RecyclerView mRecyclerView;

    private Activity mActivity;
    private RecyclerView.LayoutManager mLayoutManager;
    private ThemeAdapter mThemeAdapter;

    /**
     * Backing list shared with mThemeAdapter. Index 0 is always the Default entry, because
     * loadData clears the list and calls addCustomData before any network result is added.
     */
    private ArrayList<ThemeModel> mModelList = new ArrayList<>();

    private Gson mGson;

    /**
     * Space-stripped name of the theme being downloaded. downloadData sets it, and unpackZip reads
     * it and then empties it to name the hidden target directory.
     */
    private String mFilename;
    /**
     * Current theme name with spaces and slashes removed, so it can be compared with the
     * space-stripped product names. An empty value means the Default theme is active.
     */
    private String mThemeName;
    private ThemeHttpService mThemeHttpService;

    private ThemeObjects mThemeObjects;
    private int mHeight;
    private int mWidth;
    private int mHCal;
    private int mWCal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        mActivity = this;
        mThemeName = SharedPrefs.getPreferenceString(this, "theam_name", "");
        mWidth = IOTalkApplication.screenWidth;
        mHeight = IOTalkApplication.screeenHeight;

        // Keeps the screen aspect ratio at 85% of the width. For a 1080x1920 screen, w = 918 and h
        // = 1920 / 1080 * 918 = 1632, and these become the item size passed to ThemeAdapter.
        Double h = (double) mHeight / mWidth * Double.parseDouble("" + (mWidth * 0.85));
        Double w = mWidth * 0.85;
        int height = h.intValue();
        int width = w.intValue();
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_recycler);

        mRecyclerView.setLayoutManager(mLayoutManager);

        SharedInfo.theme_name = SharedPrefs.getPreferenceString(this, "theam_name", "");
        mThemeName = SharedInfo.theme_name;

        // The stored name ends with a slash (see the download branch below). Removing it lets
        // "BlueSky/" match the product name "Blue Sky" once that loses its space.
        mThemeName = mThemeName.replace(" ", "");
        mThemeName = mThemeName.replace("/", "");


        mGson = new Gson();


        mThemeAdapter = new ThemeAdapter(mActivity, mModelList, width, height, new ThemeAdapter.ThemeCallback() {
            @Override
            public void downLoad(int position) {
                // Position 0 is the Default entry. Choosing it while it is not active clears the
                // stored theme, starts SplashAlroVioActivity and finishes this activity.
                if (position == 0) {
                    if (!mModelList.get(position).isThemeStatus()) {
                        SharedInfo.load_theme = false;
                        SharedPrefs.setPreference(mActivity, "theam_name", "");
                        SharedPrefs.setPreference(mActivity, "loadtheam", false);
                        Intent i = new Intent(mActivity, SplashAlroVioActivity.class);
                        // NEW_TASK combined with CLEAR_TASK drops the current task, so the splash
                        // screen starts on its own with the updated preferences.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }


                } else {
                    // Tapping the entry that is already active does nothing. A downloaded theme is
                    // applied; otherwise it is fetched first.
                    if (!mModelList.get(position).isThemeStatus()) {

                        if (mModelList.get(position).isThemeDownload()) {

                            SharedInfo.load_theme = true;
                            SharedInfo.theme_name = mModelList.get(position).getThemeName();

                            mThemeName = mModelList.get(position).getThemeName().replace(" ", "");
                            mThemeName = mThemeName.replace("\\/", "");


                            // Stored with spaces removed and a trailing slash, so "Blue Sky"
                            // becomes "BlueSky/". onCreate strips the slash again when it reads
                            // the value back.
                            SharedPrefs.setPreference(mActivity, "theam_name", mModelList.get(position).getThemeName().replace(" ", "") + "/");
                            SharedPrefs.setPreference(mActivity, "loadtheam", true);
                            Intent i = new Intent(mActivity, SplashAlroVioActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();


                        } else {
                            // The theme is not on disk yet; unpackZip reloads the list after the
                            // archive has been extracted.
                            downloadData(mModelList.get(position).getThemeUrl(), mModelList.get(position).getThemeName(), position);
                        }
                    }
                }

            }

        });

        mRecyclerView.setAdapter(mThemeAdapter);

        loadData();

    }


    private void loadData() {
        // Clearing first and re-adding the Default entry keeps index 0 reserved for it on every
        // reload, including the one unpackZip triggers.
        mModelList.clear();

        addCustomData();

        mThemeHttpService = new ThemeHttpService();

        // The request carries the session token from Globals. On failure nothing else is added, so
        // mModelList holds only the Default entry.
        mThemeHttpService.getThemeList(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset before Gson parses it.
                String response = new String(responseBody);


                mThemeObjects = mGson.fromJson(response, ThemeObjects.class);

                // Only a status code of 200 inside the JSON body fills the list. Any other code
                // leaves just the Default entry and skips the adapter refresh.
                if (mThemeObjects.getStatus().getCode() == 200) {

                    List<ThemeObjects.DataEntity> mDatas = mThemeObjects.getData();
                    for (int i = 0; i < mDatas.size(); i++) {

                        ThemeObjects.DataEntity md = mDatas.get(i);
                        // Each data group can hold several products. Every product becomes one
                        // ThemeModel, appended after Default in response order.
                        for (int y = 0; y < md.getProducts().size(); y++) {
                            ThemeObjects.DataEntity.ProductsEntity pd = md.getProducts().get(y);

                            ThemeModel themeModel = new ThemeModel();
                            themeModel.setThemeName(pd.getName());
                            String themeCheck = pd.getName().replace(" ", "");
                            // Takes the download URL of the fourth os entry. A product with fewer
                            // than four entries throws IndexOutOfBoundsException and stops the
                            // rest of the list from being built.
                            themeModel.setThemeUrl(pd.getOs().get(3).getDownload_url());

                            themeModel.setThemeImageUrl(pd.getPreview_image());

                            // A case-insensitive match against the normalized current name marks
                            // the active theme.
                            if (mThemeName.equalsIgnoreCase(themeCheck)) {
                                themeModel.setThemeStatus(true);
                            } else {
                                themeModel.setThemeStatus(false);
                            }
                            themeCheck = pd.getName().replace(" ", "");
                            // For "Blue Sky" this tests whether the hidden directory
                            // PATH_THEME/.BlueSky exists.
                            if (checkFilePath(themeCheck)) {
                                themeModel.setThemeDownload(true);
                            } else {
                                themeModel.setThemeDownload(false);
                            }
                            mModelList.add(themeModel);
                        }
                    }

                    mThemeAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        }, Globals.getClient().getSession().getToken());


    }

    /**
     * Tests only that the dot-prefixed entry under SharedInfo.PATH_THEME exists, not what it
     * contains.
     */
    private boolean checkFilePath(String filePath) {
        File file = new File(SharedInfo.PATH_THEME + "/." + filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the archive with loopj's async client. The loading dialog is dismissed on the
     * failure callback, on an exception, when unpackZip returns false, and by unpackZip itself on
     * success. mFilename is set before the request, so it holds the most recent choice when
     * unpackZip runs.
     */
    private void downloadData(String url, String filename, final int position) {

        String fName = filename.replace(" ", "");
        mFilename = fName;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("User-Agent", "Android iOTalk");
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                super.onPreProcessResponse(instance, response);

                DialogUtils.loadingDialog(mActivity, R.string.loading);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Creates the app-named folder on external storage so the FileOutputStream below
                // can open its file.
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/" + mThemeName + ".zip");
                try {

                    // The whole body is already in memory and is written in one call. The stream
                    // is closed even if the write fails.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(responseBody);
                    } finally {
                        fos.close();
                    }

                    // false means an IOException during extraction. On true, unpackZip has already
                    // dismissed the dialog.
                    if (!unpackZip(file.getAbsolutePath())) {
                        DialogUtils.dismissLoadingDialog(mActivity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.dismissLoadingDialog(mActivity);
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtils.dismissLoadingDialog(mActivity);
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * Spawns an rm -r process and returns without waiting for it, so the path may still exist when
     * this returns. A missing path or a failed exec is silently ignored.
     */
    public static void deleteFiles(String mPath) {

        File file = new File(mPath);
        if (file.exists()) {

            Runtime runtime = Runtime.getRuntime();
            try {
                // pass the path as a single argument so spaces cannot split it
                runtime.exec(new String[]{"rm", "-r", mPath});
            } catch (IOException e) {
            }
        }
    }

    /**
     * Extracts every entry of the archive at path, then renames the last directory entry created
     * to a hidden folder named after mFilename, such as <app_name>/.BlueSky/. Returns false only
     * when an IOException is caught.
     */
    private boolean unpackZip(String path) {

        String pathName = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/." + mFilename + "/";
        // mFilename is consumed here and stays empty until the next downloadData call.
        mFilename = "";
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            String filename;
            File fmd = null;
            is = new FileInputStream(path);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            // Each file is copied through a 1 KB buffer, so an entry never has to fit in memory at
            // once.
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // skip entries that would escape the target location
                if (filename.contains("..")) {
                    zis.closeEntry();
                    continue;
                }

                // fmd keeps the last directory entry seen; the rename after the loop uses it.
                if (ze.isDirectory()) {
                    fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(path + filename);

                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();

            fmd.renameTo(new File(pathName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the ZipInputStream also closes the wrapped FileInputStream, so is is closed
            // directly only when zis was never created. Closing zis again after the earlier close
            // has no further effect.
            try {
                if (zis != null) {
                    zis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        // Reloads the list from the service so the active and downloaded flags are recomputed
        // after extraction.
        DialogUtils.dismissLoadingDialog(mActivity);

        loadData();
        return true;
    }

    /**
     * Builds the local Default entry, which is active only when no theme name is stored. Its URL
     * is empty because position 0 never calls downloadData, and "preview" is passed to the adapter
     * as its image URL.
     */
    private void addCustomData() {

        ThemeModel themeModel = new ThemeModel();
        themeModel.setThemeName("Default");
        themeModel.setThemeUrl("");

        themeModel.setThemeImageUrl("preview");
        if (mThemeName.equalsIgnoreCase("")) {
            themeModel.setThemeStatus(true);
        } else {
            themeModel.setThemeStatus(false);
        }
        mModelList.add(themeModel);

    }
}
