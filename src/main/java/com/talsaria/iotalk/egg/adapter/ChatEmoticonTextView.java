/*
 * Fills a chat bubble with an emoticon text message and handles its touch and long-press actions.
 * setEmoTextMessages builds the text view, sizes it from the stored font preference, colours the
 * bubble by origin and sender, and wires the listeners. A long press records the message text, its
 * conversation and its view in fields, then opens a dialog; onClick later reads those fields, so
 * they refer to the most recently long-pressed message. Link handling is removed while the dialog
 * is open and restored by every choice and by cancel.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.widgets.EmoticonTextView;

import net.zalralia.library.utils.SharedPrefs;

public class ChatEmoticonTextView implements DialogInterface.OnClickListener {
    private Activity mAct;
    private Context mContext;
    private EmoticonTextView mEmoTextView;
    private CoreChatAdapter mCoreChatAdapter;
    /**
     * Font preference read once at construction, defaulting to 1 when none is stored.
     */
    private int mAdjustSize;
    private float mChatTextSize;
    private ConversationData seletedConversation;
    private String mText;

    // Init Class
    public ChatEmoticonTextView(Context context, Activity act, CoreChatAdapter mCoreChat) {
        mContext = context;
        mAct = act;
        mCoreChatAdapter = mCoreChat;
        mAdjustSize = SharedPrefs.getPreferenceInt(mContext, "font_size", 1);
        // Base size in sp, scaled by the preference: 0 gives round(27*0.75)=20, 2 gives
        // round(27*1.5)=41, and 3 gives 54. A value of 1, or any other value, keeps 27.
        mChatTextSize = 27.0F;
        if(mAdjustSize == 0) {
            mChatTextSize = (int)Math.round(mChatTextSize*0.75);
        }
        else if(mAdjustSize == 2) {
            mChatTextSize = (int)Math.round(mChatTextSize*1.5);
        }
        else if(mAdjustSize == 3) {
            mChatTextSize = Math.round(mChatTextSize*2);
        }
    }

    // Add text message to linearlayout
    public void setEmoTextMessages(LinearLayout containerLL, String msgText, String origin, boolean isMe, ConversationData conversationData, boolean isForward) {
        // Remove all view
        containerLL.removeAllViews();

        // Init view
        EmoticonTextView textView = (EmoticonTextView)LayoutInflater.from(mAct).inflate(R.layout.chat_emo_text_message, null);
        // The raw message string is kept as the tag, and the long-press handler reads it back from
        // there as the text to copy.
        textView.setTag(msgText);

        // Text message size (sp)
        textView.setTextSize(mChatTextSize);
        // Text message
        textView.setEmoText(msgText);

        // Autolink if movement method not set
        MovementMethod movementMethod = textView.getMovementMethod();
        // LinkMovementMethod is installed only when it is not already in place and links are
        // clickable, so autolinked text responds to taps.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setOnTouchTextMessage(textView);

        // Long-press options are offered only when isForward is true; otherwise any long-click
        // listener on the view is cleared.
        if (isForward) {
            setOnLongClickTextMessage(textView, conversationData);
        } else {
            textView.setOnLongClickListener(null);
        }

        // Bubbles are green for the "mobile" origin (trimmed, case-insensitive) and blue for any
        // other origin; the side follows isMe.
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

        containerLL.addView(textView);
    }

    /**
     * Touch on textView message
     */
    private void setOnTouchTextMessage(final EmoticonTextView textMessage) {
        textMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cast to LinearLayout holds because setEmoTextMessages adds this view to
                // containerLL.
                LinearLayout llParent = (LinearLayout) v.getParent();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        llParent.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        llParent.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        llParent.setPressed(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        llParent.setPressed(false);
                        break;
                    default:
                        break;
                }
                // Returning false lets the text view still handle taps, links and long presses;
                // this listener only mirrors the pressed state onto the bubble.
                return false;
            }
        });
    }

    /**
     * Long click text message
     */
    private void setOnLongClickTextMessage(final EmoticonTextView textMessage, final ConversationData conversationData) {
        textMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Text message layout
                if (v instanceof TextView) {
                    String value = v.getTag().toString();
                    // Clearing the movement method stops link handling while the dialog is open;
                    // each way out of the dialog puts LinkMovementMethod back.
                    textMessage.setMovementMethod(null);
                    showLongClickTextDialog(value);
                    // show() does not wait for a choice, so these fields are set before onClick or
                    // the cancel listener can read them.
                    seletedConversation = conversationData;
                    mEmoTextView = textMessage;
                }
                return true;
            }
        });
    }

        /**
         * Show dialog option Copy, Forward, Save and Cancel
         */
        private void showLongClickTextDialog (String text){
            // Text placed on the clipboard if the copy option is picked.
            mText = text;
            AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
            builder.setTitle(mContext.getString(R.string.dialog_select_option))
                    .setItems(mContext.getResources().getStringArray(R.array.text_long_click_dialog_bookmark), this)
                    .setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
            builder.create().show();
        }

        /**
         * Copy - Forward - Bookmark message
         */
        @Override
        public void onClick (DialogInterface dialog,int which){
            // which is the index into R.array.text_long_click_dialog_bookmark, so this order must
            // match that array: 0 copies mText, 1 starts forward mode for the stored conversation,
            // 2 bookmarks it, and 3 closes the dialog.
            switch (which) {
                case 0:
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("chat_text", mText);
                    clipboard.setPrimaryClip(clip);
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 1:
                    mCoreChatAdapter.setForwardMode(true, seletedConversation);
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 2:
                    mCoreChatAdapter.saveBookmark(seletedConversation, false);
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case 3:
                    dialog.dismiss();
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                default:
                    mEmoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
            }
        }
    }
