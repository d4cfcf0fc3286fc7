/*
 * Renders a music message as a thumbnail with a play button inside a chat bubble, and routes taps
 * to the chat listener. mediaUrl carries two parts joined at its first comma, an image address and
 * a media id, which the two getters split apart. setChatListener and setChatController must both
 * be called before any tap, because the click handlers call into both. A long press opens a
 * two-item dialog whose first item switches the adapter into forward mode.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BaseChatActivity;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.listener.OnChatListerner;

public class ChatMusicView implements DialogInterface.OnClickListener {
    private Activity mAct;
    private Context mContext;
    private CoreChatAdapter mCoreChatAdapter;
    private OnChatListerner mOnChatListerner;
    private BaseChatActivity mBaseChatActivity;
    private ConversationData seletedConversation;

    // Construct Class
    public ChatMusicView(Context context, Activity act, CoreChatAdapter mCoreChat) {
        mContext = context;
        mAct = act;
        mCoreChatAdapter = mCoreChat;

    }

    // Set on Listerner
    public void setChatListener(OnChatListerner onChatListerner) {
        mOnChatListerner = onChatListerner;
    }

    // Set on BaseChatController
    public void setChatController(BaseChatActivity baseChatActivity) {
        mBaseChatActivity = baseChatActivity;
    }

    // Add file music to linearlayout
    public void setMusic(LinearLayout containerLL, final String mediaUrl, final String mediaType, String origin, final int itemWidth, boolean isSend, final ConversationData conversationData, boolean isForward) {
        // Bubble colour and side come from origin and isSend: green for "mobile" and blue
        // otherwise, the same scheme used for text messages.
        initBackground(containerLL, origin, isSend);
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.chat_music_tv, null);
        final ImageView imageViewMusic =(ImageView)rootview.findViewById(R.id.imageViewBackground);
        ImageView imageViewPlayMusic = (ImageView)rootview.findViewById(R.id.imageViewPlayPause);
        // The thumbnail is a square a third of the item width, so an itemWidth of 300 gives 100 by
        // 100.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 3);
        imageViewMusic.setLayoutParams(relativeParams);
        // An empty mediaUrl skips image loading and leaves the thumbnail as inflated; the play
        // button listener is still attached below, with an empty id.
        if (mediaUrl.length() > 0) {
            String mediaUrlImage =getBackgroundMusic(mediaUrl);
            String mediaIdPlay = getIdMusic(mediaUrl);
            ImageHelper.loadImage(mContext,mediaUrlImage, imageViewMusic);
            setBackgroundButtonPlay(imageViewPlayMusic,mediaIdPlay);
        }

        containerLL.removeAllViews();
        containerLL.addView(rootview);

        // Thumbnail tap and long press are wired only for forwardable messages; otherwise both
        // listeners are cleared.
        if (isForward) {
            imageViewMusic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play requests are sent only while the chat activity reports that music
                    // clicks are enabled.
                    if (mBaseChatActivity.isEnbleClickMusic()) {
                        mOnChatListerner.onPlayMusic(mediaType,getIdMusic(mediaUrl));
                    }
                }
            });
            imageViewMusic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    seletedConversation = conversationData;
                    showLongClickTextDialog();
                    return true;
                }
            });
        } else {
            imageViewMusic.setOnClickListener(null);
            imageViewMusic.setOnLongClickListener(null);
        }

        // The play button gets its tap and long-press handlers whether or not isForward is set.
        setOnClickPlayMusic(imageViewPlayMusic,mediaType,getIdMusic(mediaUrl));

    }

    private void initBackground(LinearLayout containerLL, String origin, boolean isMe){
        if (origin.toString().trim().equalsIgnoreCase("mobile")) {
            if (isMe) {
                containerLL.setBackgroundResource(R.drawable.chat_bubble_green_right);
            } else {
                containerLL.setBackgroundResource(R.drawable.chat_bubble_green_left);
            }
        } else {
            if (isMe) {
                containerLL.setBackgroundResource(R.drawable.chat_bubble_blue_right);
            } else {
                containerLL.setBackgroundResource(R.drawable.chat_bubble_blue_left);
            }
        }
    }

    // Currently does nothing
    private void setBackgroundButtonPlay(ImageView mImageViewPlayPause, String idMusic){
    }

    private String getBackgroundMusic(String data){
        String mediaUrl = "";
        // Takes the part before the first comma, so "a.jpg,xyz" gives "a.jpg"; without a comma the
        // result is empty.
        if (data.indexOf(",") != -1) {
            mediaUrl = data.substring(0, data.indexOf(","));
        }
        return mediaUrl;
    }

    private String getIdMusic(String data){
        String mediaId = "";
        if (data.indexOf(",") != -1) {
            // Takes everything after the first comma, so "a.jpg,xyz" gives "xyz" and "a,b,c" gives
            // "b,c"; without a comma the result is empty.
            mediaId = data.substring(data.indexOf(",") + 1, data.length());
        }
        return mediaId;
    }

    private void setOnClickPlayMusic(ImageView im, final String mediaType, final String mediaId) {
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaseChatActivity.isEnbleClickMusic()) {
                    mOnChatListerner.onPlayMusic(mediaType,mediaId);
                }
            }
        });

        setOnLongClickTextMessage(im);
    }

    private void setOnLongClickTextMessage(final ImageView textMessage) {
        textMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClickTextDialog();
                return true;
            }
        });
    }

    /**
     * Show long click dialog
     */
    private void showLongClickTextDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(mContext.getString(R.string.dialog_select_option))
                .setItems(mContext.getResources().getStringArray(R.array.forward_long_click_dialog), this)
                .create().show();
    }

    /**
     * Forward to other chat
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes R.array.forward_long_click_dialog: 0 enables forward mode on the adapter,
        // 1 closes the dialog, and any other index does nothing.
        switch (which) {
            case 0:
                mCoreChatAdapter.setForwardMode(true);
                break;
            case 1:
                dialog.dismiss();
                break;
        }
    }
}
