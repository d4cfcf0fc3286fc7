/*
 * Backs the chat message list: each row is a message, drawn one of two ways depending on who sent
 * it, and each media type is handed to its own view helper. getView binds a recycled or new row
 * and stores its ChatItemHolder in the shared holder field. The private helpers (setViewSender,
 * setViewReceive, showTimeSystem and those they call) all write through that field, so they only
 * work for the row getView is binding at that moment. Forward mode keeps a selection of messages,
 * reports its size to the upload listener and hands it to ForwardMsgActivity. Upload callbacks
 * from the photo and PDF helpers come back here and are relayed to the same listener.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BaseChatActivity;
import com.talsaria.iotalk.egg.activities.ForwardMsgActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.datamodels.BookmarksData;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.listener.OnMultiUploadListener;
import com.talsaria.iotalk.egg.listener.StatusMessage;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CoreChatAdapter extends BaseAdapter implements StatusMessage{
	private Context mContext;
	private BaseChatActivity mBaseChatActivity;
	private LayoutInflater mInflater;
	/**
	 * The row currently being bound by getView; it is overwritten on every getView call, so
	 * between calls it holds only the last bound row.
	 */
	private ChatItemHolder holder = null;
	private ChatEmoticonTextView mChatmoticonTextView;
	private ChatStickerView mChatStickerView;
	private ChatPhotoView mChatPhotoView;
	private ChatPDFView mChatPDFView;
	private ChatVideoView mChatVideoView;
	private ChatTvView mChatTvView;
	private ChatMusicView mChatMusicView;
	private OnChatListerner mChatListerner;
	private ArrayList<ConversationData> mChatMessageDatas;
	/**
	 * Ids of messages whose upload has already been started from getView, so redrawing a row does
	 * not start the same upload twice; onReUpload removes an id to allow a new start.
	 */
	private ArrayList<String> mappingProgressList;
	private int mScreenWidth;
	private HashMap<String,Bitmap> mHashMapThumbnail; //thumbnail cache shared by photo and pdf views
	private BookmarksHelper mBookmarksHelper;
	private OnMultiUploadListener mOnMultiUploadListener;
	private PullToRefreshListView mPullListView;
	/**
	 * Messages selected in forward mode, matched by message id rather than by object identity.
	 */
	private ArrayList<ConversationData> mListCheckeds;
	private boolean isForwardMode;
	private Activity mAct;

	@Override
	public int getViewTypeCount() {
		// Two layouts are recycled separately: 0 for messages the signed-in user sent, 1 for all
		// others (see getItemViewType).
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The sender id is compared ignoring case with the current session's user id, so a row's
		// type depends on a live client session being available.
		return mChatMessageDatas.get(position).getSenderId()
				.equalsIgnoreCase(Globals.getClient().getSession().getUserId()) ? 0
				: 1;
	}

	/**
	 * Trims both ids and compares them ignoring case, returning on the first match; an empty list
	 * gives false.
	 */
	public boolean checkEqualIdByConversations(ArrayList<ConversationData> cons1, ConversationData con2){
		boolean result;
		for(int i=0;i<cons1.size();i++){
			if(cons1.get(i).getMsgId().trim().equalsIgnoreCase(con2.getMsgId().trim())){
				result = true; return result;
			}
		}
		result = false; return result;
	}

	/**
	 * Removes entries whose id equals msgId ignoring case, but unlike checkEqualIdByConversations
	 * it does not trim either id.
	 */
	public void removeConversationListByMsgId(ArrayList<ConversationData> conver,String msgId){
		for(int i = 0 ; i < conver.size();i++){
			if(conver.get(i).getMsgId().equalsIgnoreCase(msgId)){
				conver.remove(i);
			}
		}
	}

	//  MODE FORWARD
	public void setForwardMode(boolean isForward,ConversationData seletedConversation){
		isForwardMode = isForward;
		if(isForwardMode){
			mListCheckeds.clear();
			mListCheckeds.add(seletedConversation);
			mOnMultiUploadListener.setForwardAmount(mListCheckeds.size());
			notifyDataSetChanged();
		}
	}

	public void setForwardMode(boolean isForward){
		// Changes only the flag and redraws; the current selection in mListCheckeds is left as it
		// is.
		isForwardMode = isForward;
		notifyDataSetChanged();
	}

	public CoreChatAdapter(BaseChatActivity act) {
		// The application context is used for inflation and the view helpers, while the activity
		// itself is kept for dialogs, fragments and starting activities.
		this.mContext = act.getApplicationContext();
		this.mAct = act;
		this.mInflater = LayoutInflater.from(mContext);
		this.mHashMapThumbnail = new HashMap<String, Bitmap>();
		this.mBookmarksHelper  = new BookmarksHelper(act);
		this.mChatmoticonTextView = new ChatEmoticonTextView(mContext,mAct,this);
		this.mChatStickerView = new ChatStickerView(mContext);
		// Photo and PDF helpers get the same thumbnail map, so a thumbnail cached by one is
		// visible to the other.
		this.mChatPhotoView = new ChatPhotoView(mContext,mHashMapThumbnail,mAct,this);
		this.mChatPDFView = new ChatPDFView(mContext,mHashMapThumbnail,mAct,this);
		this.mChatVideoView = new ChatVideoView(mContext,mAct,this);
		this.mChatTvView = new ChatTvView(mContext,mAct, this);
		this.mChatMusicView = new ChatMusicView(mContext, mAct, this);
		this.mChatMessageDatas = new ArrayList<ConversationData>();
		this.mappingProgressList = new ArrayList<String>();

		// The chat activity is the multi-upload listener from the start; mBaseChatActivity and
		// mChatListerner stay null until setChatController and setOnChatListener are called.
		setOnMultiUploadListener(act);

		mListCheckeds = new ArrayList<ConversationData>();
	}

	public void setListMessage(ArrayList<ConversationData> mChatMessageDatas){
		// A null list is ignored and the previous list kept; otherwise the adapter holds the
		// caller's list itself, so later changes the caller makes show up on the next redraw.
		if(mChatMessageDatas != null){
			this.mChatMessageDatas = mChatMessageDatas;
		}
	}

	public boolean addChatMessages(ConversationData chatMessages,boolean isHistory) {
		// History messages are older ones, so they go to the front; new messages are appended.
		// Neither path calls notifyDataSetChanged, and the result is true in both cases.
		if(isHistory){
			this.mChatMessageDatas.add(0, chatMessages);
		}else{
			this.mChatMessageDatas.add(chatMessages);
		}

		return true;
	}

	public void addChatMessages(ConversationData chatMessages) {
		this.mChatMessageDatas.add(chatMessages);
	}

	public void setOnMultiUploadListener(OnMultiUploadListener listener ){
		this.mOnMultiUploadListener = listener;
	}

	public void setScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public void setChatController(BaseChatActivity baseChatActivity){
		this.mBaseChatActivity = baseChatActivity;
	}

	public void setOnChatListener(OnChatListerner listener) {
		this.mChatListerner = listener;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view then asks for no rows.
		return mChatMessageDatas != null ? mChatMessageDatas.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {

		return (getCount() == 0) ? null
				: mChatMessageDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The msgId argument is not used; the result is whichever row getView bound last.
	 */
	public ChatItemHolder getHolder(String msgId){
		return holder;
	}

	/**
	 * Cached child views of one row, kept as the row's tag; msgId records which message the row
	 * currently shows.
	 */
	public static class ChatItemHolder {
		public View view;
		public RelativeLayout rlRoot;
		public RelativeLayout rootFr;
		public RelativeLayout rootMe;
		public TextView tvTimeFr;
		public TextView tvTimeMe;
		public TextView tvSystem;
		public TextView disPlayFr;
		public LinearLayout rootTextMe;
		public LinearLayout rootTimeMe;
		public LinearLayout rootTextFr;
		public ImageView imgFriend;
		public TextView tvStatusMe;
		public TextView tvStatusFr;
		public ImageView ivMsgFail;
		public ImageView imgPreviewPicture;
		public ImageView closeButton;
		public ProgressBar pgPercent;
		public LinearLayout chatLayoutMe;
		public ImageView ivFirstUnread;
		public ImageView ivDisplaySize;
		public LinearLayout chatLayoutFr;
		public ImageView ivForwardSelect;
		public String msgId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// New rows are inflated without a parent, and the holder looks up every child once so
			// later reuse only reads the tag.
			convertView = mInflater.inflate(R.layout.chat_pm_list_item, null);

			holder = new ChatItemHolder();
			holder.view = convertView;
			holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.ll_root);
			holder.rootFr = (RelativeLayout) convertView
					.findViewById(R.id.root_friend);
			holder.rootMe = (RelativeLayout) convertView
					.findViewById(R.id.root_me);
			holder.tvTimeFr = (TextView) convertView
					.findViewById(R.id.tv_time_friend);
			holder.tvTimeMe = (TextView) convertView
					.findViewById(R.id.tv_time_me);
			holder.tvSystem = (TextView) convertView
					.findViewById(R.id.tv_system);
			holder.disPlayFr = (TextView) convertView
					.findViewById(R.id.tv_display_name);
			holder.rootTextMe = (LinearLayout) convertView
					.findViewById(R.id.root_text_me);
			holder.rootTimeMe = (LinearLayout) convertView
					.findViewById(R.id.root_time_me);
			holder.rootTextFr = (LinearLayout) convertView
					.findViewById(R.id.root_text_friend);
			holder.imgFriend = (ImageView) convertView
					.findViewById(R.id.iv_display_friend);
			holder.tvStatusMe = (TextView) convertView
					.findViewById(R.id.tv_status_me);
			holder.tvStatusFr = (TextView) convertView
					.findViewById(R.id.tv_status_fr);
			holder.ivMsgFail = (ImageView) convertView
					.findViewById(R.id.iv_msg_fail);
			holder.closeButton = (ImageView) convertView
					.findViewById(R.id.iv_close_img);
			holder.pgPercent = (ProgressBar) convertView
					.findViewById(R.id.pg_loading);
			holder.chatLayoutMe = (LinearLayout) convertView.findViewById(R.id.chat_layout_me);
			holder.ivFirstUnread = (ImageView) convertView.findViewById(R.id.tv_unread);
			holder.ivDisplaySize = (ImageView) convertView.findViewById(R.id.iv_display_size);
			holder.chatLayoutFr = (LinearLayout) convertView.findViewById(R.id.chat_layout_fr);
			holder.ivForwardSelect = (ImageView ) convertView.findViewById(R.id.iv_forward_select);

			convertView.setTag(holder);

		} else {
			holder = (ChatItemHolder) convertView.getTag();
		}

		// A recycled row may still show the previous message's date label, progress bar or close
		// button, so these are hidden before the new message is bound.
		holder.tvSystem.setVisibility(View.GONE);
		holder.pgPercent.setVisibility(View.GONE);
		holder.closeButton.setVisibility(View.GONE);
		holder.pgPercent.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);


		ConversationData conversationData;
		// getCount returns 0 for an empty list, so the fallback empty ConversationData only
		// matters if getView is called anyway.
		if (!mChatMessageDatas.isEmpty()) {
			conversationData = mChatMessageDatas.get(position);
		} else {
			conversationData = new ConversationData();
		}

		holder.msgId = conversationData.getMsgId();

		//Init view
		if (conversationData.getType().equalsIgnoreCase("S")) {
			this.setViewSender(conversationData,position);
		} else if (conversationData.getType().equalsIgnoreCase("R")) {
			this.setViewReceive(conversationData);
		}

		//At first load.
		if(mChatMessageDatas.size() == 1 || position == 0){
			this.showTimeSystem(conversationData, "" + System.currentTimeMillis());
		}else{
			this.showTimeSystem(mChatMessageDatas.get(position-1), mChatMessageDatas.get(position).getTimestamp());
		}

		//Show label unread.
		if(conversationData.isFirstUnread()){
			holder.ivFirstUnread.setVisibility(View.VISIBLE);
		}else{
			holder.ivFirstUnread.setVisibility(View.GONE);
		}

		//Show profile dialog.
		final ConversationData data = conversationData;
		// Only messages whose action type contains "gm" open a profile on avatar tap; other rows
		// clear the listener so a recycled row does not keep a previous one.
		if(conversationData.getActionType().trim().contains("gm")){

			holder.imgFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The profile is looked up by the sender's trimmed id, and nothing is shown
					// when no phonebook entry exists for it.
					PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(mAct,data.getSenderId().trim());
					if(phonebookData != null){
						FragmentManager fragmentManager = mAct.getFragmentManager();
						Bundle bundle = new Bundle();

						bundle.putSerializable("profile_friend", phonebookData.getId());
						bundle.putString("user_id", MainActivity.sEGBasicSession.getUserId());

						ProfileDialog profileDialog = new ProfileDialog();
						profileDialog.setArguments(bundle);
						profileDialog.show(fragmentManager, "ProfileDialog");
					}

				}
			});
		}else{
			holder.imgFriend.setOnClickListener(null);
		}

		//Forward mode selection.
		if(isForwardMode){
			// Stickers cannot be selected for forwarding: they get no checkbox and no click
			// handler.
			if(!conversationData.getMediaType().equals("sticker")){
				holder.ivForwardSelect.setVisibility(View.VISIBLE);
				holder.rlRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a row toggles it: an already selected id is removed, otherwise
						// the message is added, then the new count goes to the listener and the
						// list redraws so the checkbox images update.
						if(checkEqualIdByConversations(mListCheckeds,data)){
							removeConversationListByMsgId(mListCheckeds,data.getMsgId());
						}else{
							mListCheckeds.add(data);
						}

						mOnMultiUploadListener.setForwardAmount(mListCheckeds.size());
						notifyDataSetChanged();
					}
				});
			}else{
				holder.ivForwardSelect.setVisibility(View.GONE);
				holder.rlRoot.setOnClickListener(null);
			}
			// The listener is told the mode on every bound row, so it follows isForwardMode each
			// time the list redraws.
			mOnMultiUploadListener.setModeForward(true);
		}else{
			holder.ivForwardSelect.setVisibility(View.GONE);
			mOnMultiUploadListener.setModeForward(false);
			holder.rlRoot.setOnClickListener(null);
		}

		// The checkbox image is set even when hidden, from whether this message's id is in the
		// selection.
		if(checkEqualIdByConversations(mListCheckeds,conversationData)){
			holder.ivForwardSelect.setImageResource(R.drawable.selector_msg_selected);
		}else{
			holder.ivForwardSelect.setImageResource(R.drawable.selector_msg_unselect);
		}

		return convertView;
	}

	/**
	 * Both timestamps are millisecond strings, and the literal string "null" marks a missing one;
	 * a missing old timestamp leaves oldTime empty, so any valid new time shows the label. A value
	 * that is neither "null" nor a number makes Long.parseLong throw.
	 */
	private void showTimeSystem(ConversationData oldConversationData, String timestamp){

		String oldTime = "";
		if(!oldConversationData.getTimestamp().equalsIgnoreCase("null"))
			oldTime = convertTimestampToDateFormat(Long.parseLong(oldConversationData.getTimestamp()));

		if(timestamp.equalsIgnoreCase("null"))
			return;

		String newTime =  convertTimestampToDateFormat(Long.parseLong(timestamp));

		// Dates are compared as formatted text with no year, so two messages on the same month and
		// day of different years count as the same day.
		if(oldTime.equalsIgnoreCase(newTime)){
			holder.tvSystem.setVisibility(View.GONE);
		}else{
			holder.tvSystem.setVisibility(View.VISIBLE);
			// On the first row the old message is the row's own message, so the label shows that
			// message's own date; for example, a first message from a past day shows its own date
			// because it differs from today's, while other rows show the new message's date.
			if(mChatMessageDatas.size() == 1 || oldConversationData.getMsgId().equals(holder.msgId)){
				holder.tvSystem.setText(oldTime);
			}else{
				holder.tvSystem.setText(newTime);
			}
		}
	}

	private String convertTimestampToDateFormat(Long time){
		// Formats epoch milliseconds as weekday, month and day, for example "Mon, Jan 05"; this
		// string is both the day key and the label text.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time);
		String date = DateFormat.format("EEE, MMM dd", cal).toString();

		return date;
	}

	/**
	 * Reduces a full date-time to hours and minutes, for example a value ending in "14:05:33"
	 * becomes "14:05".
	 */
	private String convertDateTimeToTimeMessages(String time){
		try {
			String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
			String NEW_FORMAT = "HH:mm";

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(OLD_FORMAT, Locale.ENGLISH);
			Date date = simpleDateFormat.parse(time);
			simpleDateFormat.applyPattern(NEW_FORMAT);
			time = simpleDateFormat.format(date);

		} catch (ParseException e){
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * The friend container is made visible but its avatar, name and bubble are hidden, and the old
	 * content views are removed before a media helper adds new ones.
	 */
	private void initViewSender() {
		holder.rootFr.setVisibility(View.VISIBLE);
		this.hideReceiveAll();
		holder.rootMe.setVisibility(View.VISIBLE);
		holder.tvTimeMe.setVisibility(View.VISIBLE);
		holder.rootTextMe.removeAllViews();
	}

	private void hideReceiveAll() {
		holder.disPlayFr.setVisibility(View.GONE);
		holder.imgFriend.setVisibility(View.GONE);
		holder.chatLayoutFr.setVisibility(View.GONE);
	}

	private void showReceiveAll() {
		holder.disPlayFr.setVisibility(View.VISIBLE);
		holder.imgFriend.setVisibility(View.VISIBLE);
		holder.chatLayoutFr.setVisibility(View.VISIBLE);
	}

	private void setStatusRead(ConversationData conversationData){
		// Only status "R" shows a read label; group chats ("gm") show the count of readers, or an
		// empty label when it is 0, and one-to-one chats show "Read". Other statuses use
		// INVISIBLE, so the label keeps its space.
		if(conversationData.getStatus().trim().equalsIgnoreCase("R")){
			holder.tvStatusMe.setVisibility(View.VISIBLE);
			if(conversationData.getActionType().trim().contains("gm")){
				if(conversationData.getReadAmount() != 0){
					holder.tvStatusMe.setText("Read by " + conversationData.getReadAmount());
				}else{
					holder.tvStatusMe.setText("");
				}
			}else{
				holder.tvStatusMe.setText("Read");
			}
		}else{
			holder.tvStatusMe.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks the helper by media type; "text", "" and "message" are all drawn as text. Each helper
	 * gets a final flag that is false while forward mode is on.
	 */
	private void setViewSender(final ConversationData conversationData,int position) {
		this.initViewSender();
		if (conversationData.getMediaType().equals("text") || conversationData.getMediaType().equals("") || conversationData.getMediaType().equals("message")) {
			mChatmoticonTextView.setEmoTextMessages(holder.rootTextMe,conversationData.getMsg(),conversationData.getChannel(),true,conversationData,!isForwardMode);

		} else if (conversationData.getMediaType().equals("sticker")) {
			mChatStickerView.setSticker(holder.rootTextMe,conversationData.getMediaUrl(),mScreenWidth);

		} else if (conversationData.getMediaType().equals("photo")) {

			mChatPhotoView.setChatListener(mChatListerner);
			mChatPhotoView.setPhoto(holder.rootTextMe,conversationData.getMediaUrl(),conversationData.getMsgId(),conversationData.getChannel(),mScreenWidth,true,conversationData,!isForwardMode);

			// status 0: not started yet, 1: uploading
			if(conversationData.getMsgStatus() == 0){
				if(!mappingProgressList.contains(conversationData.getMsgId())) {
					mappingProgressList.add(conversationData.getMsgId());
					conversationData.setMsgStatus(1);

					mChatPhotoView.setLoadingProgress(this,conversationData,holder.pgPercent, holder.closeButton,position,mPullListView);

				}

			}else if(conversationData.getMsgStatus() == 1){
				mChatPhotoView.resumeLoading(holder.pgPercent, holder.closeButton);
			}

		} else if (conversationData.getMediaType().equals("pdf")) {

			mChatPDFView.setChatListener(mChatListerner);
			mChatPDFView.setPDF(holder.rootTextMe,conversationData.getMediaUrl(),conversationData.getMsgId(),conversationData.getChannel(),mScreenWidth,true,conversationData,!isForwardMode,conversationData.getMsg());

			if(conversationData.getMsgStatus() == 0){
				if(!mappingProgressList.contains(conversationData.getMsgId())) {
					mappingProgressList.add(conversationData.getMsgId());
					conversationData.setMsgStatus(1);

					mChatPDFView.setLoadingProgress(this,conversationData,holder.pgPercent, holder.closeButton,position,mPullListView);
				}
			}else if(conversationData.getMsgStatus() == 1){
				mChatPhotoView.resumeLoading(holder.pgPercent, holder.closeButton);
			}

		} else if (conversationData.getMediaType().equals("video")) {

			mChatVideoView.setVideo(holder.rootTextMe,conversationData.getMediaUrl(),mScreenWidth,true,conversationData,!isForwardMode);
			mChatVideoView.setChatListener(mChatListerner);

		} else if (conversationData.getMediaType().equals("tv")) {

			mChatTvView.setChatListener(mChatListerner);
			mChatTvView.setChatController(mBaseChatActivity);
			// TV and special video items share the TV helper; "|||" separators in the media URL
			// become commas before it is passed on.
			mChatTvView.setTv(holder.rootTextMe,conversationData.getMediaUrl().replace("|||",","), conversationData.getMediaType(), conversationData.getChannel(), mScreenWidth, true, conversationData,!isForwardMode);

		} else if (conversationData.getMediaType().equals("special_vdo")){

			mChatTvView.setChatListener(mChatListerner);
			mChatTvView.setChatController(mBaseChatActivity);
			mChatTvView.setTv(holder.rootTextMe,conversationData.getMediaUrl().replace("|||",","), conversationData.getMediaType(), conversationData.getChannel(), mScreenWidth, true, conversationData,!isForwardMode);

		}else if(conversationData.getMediaType().equalsIgnoreCase("music")){


			mChatMusicView.setChatListener(mChatListerner);
			mChatMusicView.setChatController(mBaseChatActivity);
			mChatMusicView.setMusic(holder.rootTextMe,conversationData.getMediaUrl().replace("|||",","),conversationData.getMediaType(), conversationData.getChannel(),mScreenWidth,true,conversationData,!isForwardMode);

		}

		// Time, read status and failure icon are set after the content, for every sender media
		// type.
		this.setTimeSender(conversationData);
		this.setStatusRead(conversationData);
		this.setResendMessages(conversationData);
	}

	private void setTimeSender(ConversationData conversationData){
		holder.rootTimeMe.setVisibility(View.VISIBLE);
		// A blank datetime hides the time text; the click listener is cleared so a recycled row
		// does not keep one.
		if(conversationData.getDatetime().trim().length() != 0){
			holder.tvTimeMe.setText(convertDateTimeToTimeMessages(conversationData.getDatetime()));
			holder.tvTimeMe.setOnClickListener(null);
			holder.tvTimeMe.setVisibility(View.VISIBLE);
		}else{
			holder.tvTimeMe.setVisibility(View.GONE);
		}
	}

	private void setResendMessages(ConversationData conversationData){
		// status 2: sending failed
		if (conversationData.getMsgStatus() == 2) {
			holder.ivMsgFail.setVisibility(View.VISIBLE);
			setOnClickResendMessage(conversationData);
		} else {
			holder.ivMsgFail.setVisibility(View.GONE);
		}
	}

	private void setOnClickResendMessage(final ConversationData conversationData){
		holder.ivMsgFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog item index decides the action: 0 resends, 1 deletes through the chat
				// listener.
				String[] items = new String[]{"Resend", "Delete"};

				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
				builder.setTitle(null).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							ConnectivityManager cm = (ConnectivityManager) mBaseChatActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo ni = cm.getActiveNetworkInfo();

							//Resend msg
							if(ni == null){//No internet
								mBaseChatActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mBaseChatActivity, "No internet", Toast.LENGTH_LONG).show();
									}
								});

							}else if(conversationData.getMediaType().equals("photo") || conversationData.getMediaType().equals("pdf")){
								if(conversationData.getMediaUrl() != null && conversationData.getMediaUrl().contains("http")){
									mChatListerner.onResendMessage(conversationData);
								}else{
									onReUpload(conversationData);
								}
							}else{
								mChatListerner.onResendMessage(conversationData);
							}


						}else if(which == 1){
							//Delete Conversation
							mChatListerner.onDeleteMessage(conversationData);
						}

					}
				});

				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * Hides the sender parts, clears old content views from the friend bubble and shows the
	 * avatar, name and time.
	 */
	private void initViewReceive() {
		holder.rootFr.setVisibility(View.VISIBLE);
		holder.rootTimeMe.setVisibility(View.GONE);
		holder.rootMe.setVisibility(View.GONE);
		holder.rootTextFr.removeAllViews();
		holder.imgFriend.setVisibility(View.VISIBLE);
		holder.tvTimeFr.setVisibility(View.VISIBLE);
		holder.disPlayFr.setVisibility(View.VISIBLE);

		this.showReceiveAll();
	}

	private void setViewReceive(ConversationData conversationData) {
		this.initViewReceive();
		// A text message whose body contains ".pdf" is drawn by the PDF helper, using the message
		// body as the URL and as the caption.
		boolean checkPdf = conversationData.getMsg().contains(".pdf");
		// The receive time is set without checking for a blank datetime;
		// convertDateTimeToTimeMessages returns a value it cannot parse as it was.
		holder.tvTimeFr.setText(convertDateTimeToTimeMessages(conversationData.getDatetime()));

		if (conversationData.getMediaType().equals("text") || conversationData.getMediaType().equals("") || conversationData.getMediaType().equals("message")) {

			if(checkPdf){
				mChatPDFView.setChatListener(mChatListerner);
				mChatPDFView.setPDF(holder.rootTextFr,conversationData.getMsg(),conversationData.getMsgId(),conversationData.getChannel(),mScreenWidth,false,conversationData,isForwardMode ? false : true,conversationData.getMsg());
			}else{
				mChatmoticonTextView.setEmoTextMessages(holder.rootTextFr,conversationData.getMsg(),conversationData.getChannel(),false,conversationData,isForwardMode ? false : true);
			}

		} else if (conversationData.getMediaType().equals("sticker")) {

			mChatStickerView.setSticker(holder.rootTextFr,conversationData.getMediaUrl(),mScreenWidth);

		} else if (conversationData.getMediaType().equals("photo")) {

			mChatPhotoView.setChatListener(mChatListerner);
			// Received photos have no upload tracking, so no progress bar is started here.
			mChatPhotoView.setPhoto(holder.rootTextFr,conversationData.getMediaUrl(),conversationData.getMsgId(),conversationData.getChannel(),mScreenWidth,false,conversationData,isForwardMode ? false : true);

		} else if (conversationData.getMediaType().equals("video")) {

			mChatVideoView.setVideo(holder.rootTextFr,conversationData.getMediaUrl(),mScreenWidth,false,conversationData,isForwardMode ? false : true);
			mChatVideoView.setChatListener(mChatListerner);

		}else if(conversationData.getMediaType().equals("pdf")){

			mChatPDFView.setChatListener(mChatListerner);
			mChatPDFView.setPDF(holder.rootTextFr,conversationData.getMediaUrl(),conversationData.getMsgId(),conversationData.getChannel(),mScreenWidth,false,conversationData,isForwardMode ? false : true,conversationData.getMsg());

		} else if (conversationData.getMediaType().equals("tv")) {

			mChatTvView.setChatListener(mChatListerner);
			mChatTvView.setChatController(mBaseChatActivity);
			mChatTvView.setTv(holder.rootTextFr,conversationData.getMediaUrl().replace("|||", ","),conversationData.getMediaType(), conversationData.getChannel(), mScreenWidth, false, conversationData,isForwardMode ? false : true);

		} else if (conversationData.getMediaType().equals("special_vdo")) {

			mChatTvView.setChatListener(mChatListerner);
			mChatTvView.setChatController(mBaseChatActivity);
			mChatTvView.setTv(holder.rootTextFr,conversationData.getMediaUrl().replace("|||",","), conversationData.getMediaType(), conversationData.getChannel(), mScreenWidth, false, conversationData,isForwardMode ? false : true);

		}else if(conversationData.getMediaType().equalsIgnoreCase("music")){

			mChatMusicView.setChatListener(mChatListerner);
			mChatMusicView.setChatController(mBaseChatActivity);
			mChatMusicView.setMusic(holder.rootTextFr,conversationData.getMediaUrl().replace("|||",","),conversationData.getMediaType(), conversationData.getChannel(), mScreenWidth, false, conversationData,isForwardMode ? false : true);

		}
		// Avatar and display name are set after the content for every received message.
		this.loadImageFriend(conversationData.getFriendAvatar());
		holder.disPlayFr.setText(conversationData.getSenderDisplayname());
	}

	private void loadImageFriend(String friendAvatar) {
		// setMaxWidth takes pixels and applies only when the ImageView adjusts its view bounds;
		// default_person is passed to the image loader along with the avatar URL.
		holder.imgFriend.setMaxWidth(40);
		ImageHelper.loadImage(mContext,friendAvatar,R.drawable.default_person,holder.imgFriend);
	}

	/**
	 * Marks every message with this id (trimmed, ignoring case) as uploading, then redraws, so the
	 * matching row takes the resume branch in setViewSender.
	 */
	public void updateProgressById(String msgId){
		for(int i = 0; i < mChatMessageDatas.size(); i++){
			if(msgId.trim().equalsIgnoreCase(mChatMessageDatas.get(i).getMsgId().trim())){
				mChatMessageDatas.get(i).setMsgStatus(1);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * The upload callbacks below do nothing when no listener is set; onReUpload has no such check.
	 */
	public void onUploadFinish(int position){
		if(mOnMultiUploadListener != null){
			mOnMultiUploadListener.onUploadFinish(position);
		}
	}

	public void onUploadFail(ConversationData conversationUploadFail){
		if(mOnMultiUploadListener != null){
			mOnMultiUploadListener.onUploadFail(conversationUploadFail);
		}
	}

	public void onUploadFailByOne(ConversationData conversationUploadFail,int mPosition){
		if(mOnMultiUploadListener != null){
			mOnMultiUploadListener.onUploadFailByOne(conversationUploadFail,mPosition);
		}
	}

	public void onReUpload(ConversationData con){
		// Forgetting the id lets getView start the upload again once the message is back to status
		// 0.
		mappingProgressList.remove(con.getMsgId());
		mOnMultiUploadListener.onReUpload(con);
	}

	/**
	 * The whole current selection goes to the forward screen, and nothing here clears it.
	 */
	public void startActForward(){
		Intent forwardIntent = new Intent(mAct,ForwardMsgActivity.class);
		forwardIntent.putExtra("list_checked",mListCheckeds);
		// The selection goes as a Serializable extra with REQUEST_FORWARD_DONE, so each
		// ConversationData must be serializable.
		mAct.startActivityForResult(forwardIntent,ConstantsUtil.REQUEST_FORWARD_DONE);
	}

	/**
	 * Builds a bookmark from a message and stores it through BookmarksHelper: the message id is
	 * the bookmark id, the ref is the room, and the creation time is the current epoch
	 * milliseconds as a string.
	 */
	public void saveBookmark(ConversationData conversationData, boolean isFile) {
		BookmarksData bookmarksData = new BookmarksData();
		bookmarksData.setBookmarkId(conversationData.getMsgId());
		bookmarksData.setUserId(MainActivity.sEGBasicSession.getUserId());
		bookmarksData.setRoomId(conversationData.getRef());
		bookmarksData.setChatTime(conversationData.getDatetime());
		bookmarksData.setCreatedAt(Long.toString(System.currentTimeMillis()));
		bookmarksData.setUpdatedAt("");
		bookmarksData.setTag("");

		if (!isFile) {
			bookmarksData.setDownloaded(0);
			bookmarksData.setFileName("");
			bookmarksData.setFilePath("");
			bookmarksData.setFileSize("");
		} else {
			bookmarksData.setDownloaded(0);
			// For files, the message body holds a file name and a size separated by "|"; for
			// example "a.pdf|120KB" gives name "a.pdf" and size "120KB". A non-empty body needs at
			// least one "|" for index 1 to exist.
			bookmarksData.setFilePath("Path");

			if(!conversationData.getMsg().equals("")){
				String[] splitMsg = conversationData.getMsg().split("\\|");
				bookmarksData.setFileName(splitMsg[0]);
				bookmarksData.setFileSize(splitMsg[1]);
			}else{
				bookmarksData.setFileName("Unknown File Name");
				bookmarksData.setFileSize("0");
			}
		}

		bookmarksData.setSenderId(conversationData.getSenderId());
		bookmarksData.setSenderDisplayName(conversationData.getSenderDisplayname());
		// A text message's type is "text", or "" or "message" (its own row until the server's copy
		// comes); the bookmark keeps "text", which the bookmarks list shows as text.
		String type = conversationData.getMediaType();
		bookmarksData.setType(type.equals("") || type.equals("message") ? "text" : type);

		// Text bookmarks keep the message body; photo, video and PDF keep the media URL, and other
		// types leave the message unset.
		if (bookmarksData.getType().equals("text")) {
			bookmarksData.setMessage(conversationData.getMsg());
		} else if (conversationData.getMediaType().equals("photo")) {
			bookmarksData.setMessage(conversationData.getMediaUrl());
		} else if (conversationData.getMediaType().equals("video")) {
			bookmarksData.setMessage(conversationData.getMediaUrl());
		} else if (conversationData.getMediaType().equals("pdf")) {
			bookmarksData.setMessage(conversationData.getMediaUrl());
		}
		mBookmarksHelper.insert(bookmarksData);
	}
}
