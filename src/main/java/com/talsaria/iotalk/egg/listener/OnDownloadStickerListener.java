/*
 * Sticker download callbacks for progress, finish and failure, keyed by item id.
 */
package com.talsaria.iotalk.egg.listener;

public interface OnDownloadStickerListener {
    void onDownloadProgress(String itemId);

    void onDownloadFinish(String itemId);

    void onDownloadFail(String itemId);
}
