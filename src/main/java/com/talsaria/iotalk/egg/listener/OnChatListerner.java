/*
 * Callbacks for chat actions on media, messages and stickers. Delete and resend take the
 * ConversationData item concerned, playback methods take a title or type with a URL, and send
 * methods take user and content ids.
 */
package com.talsaria.iotalk.egg.listener;

import com.talsaria.iotalk.egg.datamodels.ConversationData;

public interface OnChatListerner {
    void onResetMedia();

    void onDeleteMessage(ConversationData model);

    void onResendMessage(ConversationData model);

    void onOpenPDF(String type, String url);

    void onPlayPhoto(String title, String url);

    void onPlayVideo(String title, String url);

    void onPlayTv(String channel_title, String url);

    void onPlayMusic(String title, String url);

    void onSendMessage(String user_id, String message);

    void onSendSticker(String sticker_id, String user_id);

    void onSendMedia(String user_id, String user_upload_id, String media_type);

    void selectOptionForward(boolean isForward);

    void onSwitchChatBar();
}
