/*
 * Renders a TV or video message into a chat row's bubble and wires up its taps. setTv picks a
 * green bubble for the "mobile" channel and a blue one otherwise, mirrored left or right by
 * isSend. It then inflates the thumbnail-and-play layout and splits mediaUrl at its first comma.
 * It shows the stop button when the chat activity reports that content id as playing. A tap on the
 * thumbnail or play button hands the media type and content id to the chat listener. A long press
 * opens an options dialog whose choice comes back to onClick, which can switch the shared
 * CoreChatAdapter into forward mode.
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

/**
 * TV channel or special video bubble of a chat row: the thumbnail with a play button. mediaUrl
 * is "thumbnail,content" (the content id of a channel, or the video url).
 */
public class ChatTvView implements DialogInterface.OnClickListener {
	private Context mContext;
	private Activity mAct;
	/**
	 * The adapter that onClick switches into forward mode when the first dialog item is chosen.
	 */
	private CoreChatAdapter mCoreChatAdapter;
	/**
	 * Receives play taps, and is called with no null check, so it must be set before the user taps
	 * a row that setTv built with listeners enabled.
	 */
	private OnChatListerner mOnChatListerner;
	/**
	 * Optional: while it is null, no row shows the stop button.
	 */
	private BaseChatActivity mBaseChatActivity;

	public ChatTvView(Context context, Activity act, CoreChatAdapter coreChatAdapter) {
		mContext = context;
		mAct = act;
		mCoreChatAdapter = coreChatAdapter;
	}

	public void setChatListener(OnChatListerner listener) {
		mOnChatListerner = listener;
	}

	public void setChatController(BaseChatActivity baseChatActivity) {
		mBaseChatActivity = baseChatActivity;
	}

	public void setTv(LinearLayout layout, String mediaUrl, final String mediaType, String channel, int width, boolean isSend,
					  ConversationData data, boolean enableOnLongClick) {
		// channel must be non-null because it is trimmed before the case-insensitive match, so "
		// Mobile " also gives the green bubble.
		layout.setBackgroundResource(channel.trim().equalsIgnoreCase("mobile")
				? (isSend ? R.drawable.chat_bubble_green_right : R.drawable.chat_bubble_green_left)
				: (isSend ? R.drawable.chat_bubble_blue_right : R.drawable.chat_bubble_blue_left));
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.chat_music_tv, null);
		ImageView imageViewTv = (ImageView) rootView.findViewById(R.id.imageViewBackground);
		ImageView imageViewPlay = (ImageView) rootView.findViewById(R.id.imageViewPlayPause);
		// The thumbnail is half the given width wide and a third of it high: for width 720 this is
		// 360 by 240.
		imageViewTv.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 3));
		imageViewTv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The split is at the first comma only: "t.jpg,abc,def" gives thumbnail "t.jpg" and
		// content id "abc,def". Without a comma the whole string is the content id and the
		// thumbnail is "".
		int comma = mediaUrl.indexOf(",");
		String thumbnail = comma == -1 ? "" : mediaUrl.substring(0, comma);
		final String contentId = comma == -1 ? mediaUrl : mediaUrl.substring(comma + 1);
		ImageHelper.loadImage(mContext, thumbnail, R.drawable.default_tv_black, imageViewTv);
		// The item playing in the chat's player shows the stop button.
		if (mBaseChatActivity != null && contentId.equals(mBaseChatActivity.getTvIdPlaying())) {
			imageViewPlay.setImageResource(R.drawable.bt_player_stop);
		} else {
			imageViewPlay.setImageResource(isSend ? R.drawable.bt_chat_play_right : R.drawable.bt_chat_play_left);
		}
		// Clearing first means a recycled layout holds only this row's view and not one left from
		// a previous row.
		layout.removeAllViews();
		layout.addView(rootView);

		// This flag gates the plain taps as well as the long press; when it is false, the row has
		// no handlers at all.
		if (enableOnLongClick) {
			View.OnClickListener play = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnChatListerner.onPlayTv(mediaType, contentId);
				}
			};
			View.OnLongClickListener menu = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(mAct).setTitle(mContext.getString(R.string.dialog_select_option))
							.setItems(mContext.getResources().getStringArray(R.array.forward_long_click_dialog), ChatTvView.this)
							.create().show();
					// Returning true consumes the long press, so the thumbnail's click handler
					// does not also start playback.
					return true;
				}
			};
			imageViewTv.setOnClickListener(play);
			imageViewPlay.setOnClickListener(play);
			// Only the thumbnail opens the menu; a long press on the play button does nothing
			// special.
			imageViewTv.setOnLongClickListener(menu);
		} else {
			// Listeners are cleared explicitly, so a recycled view does not keep the handlers of
			// the row it showed before.
			imageViewTv.setOnClickListener(null);
			imageViewPlay.setOnClickListener(null);
			imageViewTv.setOnLongClickListener(null);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Items of R.array.forward_long_click_dialog: forward, cancel.
		if (which == 0) {
			// Index 0 of the dialog array turns on forwarding in the shared adapter; any other
			// index just closes the dialog.
			mCoreChatAdapter.setForwardMode(true);
		} else {
			dialog.dismiss();
		}
	}
}
