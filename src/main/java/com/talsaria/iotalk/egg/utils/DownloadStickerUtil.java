/*
 * Starts sticker package downloads through Decompress and turns its handler messages into
 * OnDownloadStickerListener callbacks. One shared instance from getInstance keeps the list of
 * stickers still downloading, the current listener and activity, and the sticker id whose progress
 * is shown. startDownloadById adds a sticker and starts the unzip. When bhan receives the finish
 * message for that id, it saves the sticker and its prices to the local databases, drops the
 * sticker from the list and reports completion. checkIsLoading both answers whether an id is
 * pending and selects which id's progress is forwarded.
 */
package com.talsaria.iotalk.egg.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.StickerData;
import com.talsaria.iotalk.egg.datamodels.StickerPriceData;
import com.talsaria.iotalk.egg.helper.StickerDB;
import com.talsaria.iotalk.egg.helper.StickerPricesDB;
import com.talsaria.iotalk.egg.listener.OnDownloadStickerListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.zalralia.library.utils.ASLog;

public class DownloadStickerUtil {
    private static DownloadStickerUtil mDownloadStickerUtil;
    /**
     * Replaced by every startDownloadById and setListerner call; bhan sends every callback to
     * whichever listener is set here.
     */
    OnDownloadStickerListener mListerner;
    /**
     * Set only by checkIsLoading, and progress messages for any other id are dropped.
     */
    private String mCurrentId;
    private StickerDB db;
    private Activity act;
    /**
     * Holds stickers whose download has started; an entry is removed only when its
     * MSG_FIN_EXTRACT_ZIP_STICKER message is handled.
     */
    private ArrayList<StickerData> stickerDataListTemp;

    /**
     * Handler() binds to the looper of the thread that first creates the instance. Decompress
     * posts here: MSG_INPROGRESS with progress, MSG_FIN_EXTRACT_ZIP_STICKER when finished, and the
     * three exception codes for failure.
     */
    Handler bhan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Decompress.MSG_INPROGRESS:
                    String id = msg.getData().getString("sticker_id");
                    float i = msg.getData().getInt("progress");
                    // i is a float, so the division is not truncated: progress equal to half of
                    // Decompress.CONTENT_LENGTH gives 50. Anything above CONTENT_LENGTH is clamped
                    // to 100 below.
                    float percent = (i / Decompress.CONTENT_LENGTH) * 100;
                    int p = Math.round(percent);
                    if (p > 100) {
                        p = 100;
                    }
                    // With several downloads running, only the sticker last passed to
                    // checkIsLoading gets progress updates.
                    if (mCurrentId.trim().equalsIgnoreCase(id)) {

                        mListerner.onDownloadProgress(String.valueOf(p) + "%");


                    }
                    break;
                case Decompress.MSG_FIN_EXTRACT_ZIP_STICKER:
                    ASLog.d("koko", "download finish");

                    String stickerIdDownloaded = msg.getData().getString("sticker_id");
                    // Saves and removes only the first pending entry whose trimmed product id
                    // matches, ignoring case. The listener is told of the finish even when no
                    // entry matched.
                    for (int j = 0; j < stickerDataListTemp.size(); j++) {
                        StickerData stickerFin = stickerDataListTemp.get(j);
                        if (stickerFin.getProductId().trim().equalsIgnoreCase(stickerIdDownloaded)) {

                            DownloadStickerUtil.this.insertSticker(stickerFin);
                            stickerDataListTemp.remove(j);
                            break;

                        }

                    }


                    mListerner.onDownloadFinish(stickerIdDownloaded);

                    break;
                // All three error codes produce the same generic message from the stored activity,
                // and no sticker id is passed.
                case Decompress.MSG_IOException_TIMEOUT:
                case Decompress.MSG_FileNotFoundException:
                case Decompress.MSG_ClientProtocolException:
                    mListerner.onDownloadFail(act.getString(R.string.sticker_download_fail));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Lazily creates one instance shared by every caller, so all screens see the same pending list
     * and listener.
     */
    public static DownloadStickerUtil getInstance() {
        if (mDownloadStickerUtil == null) {
            mDownloadStickerUtil = new DownloadStickerUtil();
        }
        return mDownloadStickerUtil;
    }

    /**
     * Every call starts its own unzip, and it replaces the listener and activity, so callbacks for
     * earlier downloads go to the latest listener. If starting the unzip throws, the exception is
     * logged, the sticker leaves the pending list and a failure is reported.
     */
    public void startDownloadById(OnDownloadStickerListener onDownloadStickerListener, StickerData stickerData, Activity act) {
        this.act = act;

        if (stickerDataListTemp == null) {
            stickerDataListTemp = new ArrayList<>();
        }
        stickerDataListTemp.add(stickerData);

        setListerner(onDownloadStickerListener);
        Decompress decompress = new Decompress(SharedInfo.PATH_STICKER);

        try {
            decompress.setNameFolder(stickerData.getProductId());
            decompress.unzipUrl(stickerData.getDownloadUrl(), bhan);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failStart(stickerData);
        } catch (IOException e) {
            e.printStackTrace();
            failStart(stickerData);
        } catch (NullPointerException e) {
            e.printStackTrace();
            failStart(stickerData);
        }
    }

    /**
     * List.remove(Object) drops the entry just added, matched by equals, and the failure is then
     * posted to bhan as message 303 instead of being passed to the listener directly.
     */
    private void failStart(StickerData stickerData) {
        stickerDataListTemp.remove(stickerData);
        bhan.sendEmptyMessage(303);
    }

    public void setListerner(OnDownloadStickerListener onDownloadStickerListener) {
        this.mListerner = onDownloadStickerListener;
    }

    /**
     * As a side effect, this remembers checkingStickerId so bhan forwards progress for it. Returns
     * true while an entry with that product id (trimmed, case-insensitive) is pending, and false
     * if no download has started yet.
     */
    public boolean checkIsLoading(String checkingStickerId) {
        mCurrentId = checkingStickerId;
        if (stickerDataListTemp != null) {
            for (int i = 0; i < stickerDataListTemp.size(); i++) {
                StickerData stickerData = stickerDataListTemp.get(i);
                if (stickerData.getProductId().trim().equalsIgnoreCase(checkingStickerId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the activity from the latest startDownloadById. It writes the sticker row, then one
     * price row for each entry of getPriceList, which must be non-null.
     */
    public void insertSticker(StickerData sticker) {
        db = new StickerDB(act);
        db.insert(sticker);

        StickerPricesDB dbPrice = new StickerPricesDB(act);
        ArrayList<StickerPriceData> prices = sticker.getPriceList();
        for (int i = 0; i < prices.size(); i++) {
            dbPrice.insert(prices.get(i));
        }


    }
}
