/*
 * Callbacks for uploading several conversation items: finish by position, failure, per-item
 * failure, re-upload, and forward amount and mode.
 */
package com.talsaria.iotalk.egg.listener;

import com.talsaria.iotalk.egg.datamodels.ConversationData;

public interface OnMultiUploadListener {
    void onUploadFinish(int finishPosition);

    void onUploadFail(ConversationData model);

    void onUploadFailByOne(ConversationData model, int finishPosition);

    void onReUpload(ConversationData model);

    void setForwardAmount(int amount);

    void setModeForward(boolean isForward);
}
