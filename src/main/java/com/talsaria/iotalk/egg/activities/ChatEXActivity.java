/*
 * Shows an exclusive video item above a public group chat: an uploaded stream plays in the
 * built-in player, a YouTube item in a fragment, and a strip of member avatars sits over the chat.
 * initLayout builds the player, detail panel and member strip, and initValue then fills them from
 * the intent's "exclusive_info" item, so it needs those views to exist first. Joining the public
 * group (on resume and from initMessage) triggers getMemberGroup, which shows cached members and
 * then the server's list. Members found in the phone book who joined over two hours ago are
 * removed through leaveGroupAuto. onStop reports traffic counted since onStart and leaves the
 * group, on the same service object that leaveGroupAuto uses.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.ChatBottomBarFragment;
import com.talsaria.iotalk.egg.fragments.YoutubeFragment;
import com.talsaria.iotalk.egg.helper.ConversationDB;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GroupHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASImageView;
import com.talsaria.iotalk.egg.widgets.ASRelativeLayout;
import com.devsmart.android.ui.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.zalralia.library.utils.SharedPrefs;
import net.zalralia.library.videostreaming.ZalraliaVideoView;
import net.zalralia.library.videostreaming.SmartMediaController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as mGroupId, mRevRootExclusive, mLinearRoot, mRelativeNav and the fade animations
 * belong to BaseChatActivity; this class fills or reads them.
 */
public class ChatEXActivity extends BaseChatActivity {

	private ASImageView mButtonPlay, mButtonInfo, mButtonCloseInfo;

	/**
	 * Set only when the intent carries "exclusive_info"; onClick reads its video type on every
	 * play tap.
	 */
	private IOExclusiveContentData mItemChat;
	private ASRelativeLayout mRootBarInfo, mRootDetail;
	private TextView mTitleInfo, mTextDetail;
	private ASImageView mThumb;
	private ZalraliaVideoView mVideoPlayerEx;
	private SmartMediaController mMediaControllerEx;
	/**
	 * For "upload" items this is passed to the player as a URI; for "youtube" items it is handed
	 * to YoutubeFragment as the video id.
	 */
	private String mUrlVideo;
	private RelativeLayout mRootVideo, mRelativeYoutube, mRelativeMemberList;
	private FrameLayout mframePreview;
	private ImageView mIvTran;
	/**
	 * Read from the "watch" extra; true starts the video and opens the detail panel straight away
	 * in initValue.
	 */
	private boolean mIsWatch;
	/**
	 * Created in initLayout and again in initValue; leaveGroupAuto and onStop each install their
	 * own handler on it before sending.
	 */
	private GroupHttpService service;

	private HorizontalListView mHorizontalGroupMember;
	/**
	 * Rebuilt from scratch on each parse; GroupMemberAdapter reads it directly for its count and
	 * images.
	 */
	private ArrayList<MemberGroupData> mMemberGroupDatas;
	private GroupMemberAdapter mAdapter;
	/**
	 * Used only by getMemberGroup and replaced on each call.
	 */
	private GroupHttpService mService;
	
	
	/**
	 * Asks the server to remove eggId from the current group. It installs its handler on the same
	 * service object that onStop uses. On a "leaveGroup" reply with code 200, the local group and
	 * its chat are deleted only when eggId is the current user.
	 */
	private void leaveGroupAuto(final String eggId)
	{
		// The handler is installed before leaveGroup is sent, so the reply reaches this handler.
		service.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable error, String content) {
				SendLog.getInstance(getApplicationContext())
						.sendError("postLeavegroup", "throwable : " + error + " , content : " + content);
			}

			@Override
			public void onComplete(String result) {
				
			}

			@Override
			public void onCompleteBindKey(String key, String result) {
				super.onCompleteBindKey(key, result);
				// Only replies keyed "leaveGroup" are acted on; plain onComplete results are
				// ignored.
				if (key.equalsIgnoreCase("leaveGroup")) {
					try {
						JSONObject jObj = new JSONObject(result);
						// The user-id check keeps the automatic removal of another member from
						// deleting this device's group and chat records; local data goes only when
						// the removed id is the current user.
						if (jObj.getInt("code") == 200
								&& eggId.equals(MainActivity.sEGBasicSession.getUserId())) {
							RealmHelper.deleteGroup(getApplicationContext(), mGroupId);
							RealmHelper.deleteChat(getApplicationContext(), mGroupId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		service.leaveGroup(eggId, mGroupId);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("ChatEXActivity");
		// Starts a traffic-counting window that onStop reads per interface and closes with
		// endTrafficStats.
		NetworkUtility.startTrafficStats(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		leavePublicGroup();

		// interface 1 is cellular, 2 is wifi
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

		// Nothing is sent when both counts are zero; received bytes are passed before sent bytes.
		if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes,
					"" + trMobile.sentBytes, "cellular");
		}
		if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes,
					"" + trWifi.sentBytes, "wifi");
		}
		NetworkUtility.endTrafficStats();

		// Unlike leaveGroupAuto there is no user check, because the id sent below is always the
		// current session's user.
		service.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable error, String content) {
				SendLog.getInstance(getApplicationContext())
						.sendError("postLeavegroup", "throwable : " + error + " , content : " + content);
			}

			@Override
			public void onComplete(String result) {
			}

			@Override
			public void onCompleteBindKey(String key, String result) {
				super.onCompleteBindKey(key, result);
				if (key.equalsIgnoreCase("leaveGroup")) {
					try {
						JSONObject jObj = new JSONObject(result);
						if (jObj.getInt("code") == 200) {
							RealmHelper.deleteGroup(getApplicationContext(), mGroupId);
							RealmHelper.deleteChat(getApplicationContext(), mGroupId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The group is left on every stop; onResume calls joinPublicGroup, so coming back rejoins
		// and reloads the members.
		service.leaveGroup(Globals.getClient().getSession().getUserId(), mGroupId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the built-in player is stopped here; a YouTube fragment is not touched.
		mVideoPlayerEx.stop();
		mMediaControllerEx.hide();
	}

	@Override
	protected void onResume() {
		super.onResume();
		joinPublicGroup();
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		service = new GroupHttpService();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and then added to mRevRootExclusive, so the layout params are
		// set in code below.
		View viewEx = inflater.inflate(R.layout.tv_player, null);
		mVideoPlayerEx = (ZalraliaVideoView) viewEx.findViewById(R.id.player_videoview_video);
		mButtonPlay = (ASImageView) viewEx.findViewById(R.id.iv_button_player_tv);
		mThumb = (ASImageView) viewEx.findViewById(R.id.iv_tv_info_display);
		mRootBarInfo = (ASRelativeLayout) viewEx.findViewById(R.id.ll_bar_info);
		mTextDetail = (TextView) viewEx.findViewById(R.id.tv_exclusive_info_detail);
		mButtonInfo = (ASImageView) viewEx.findViewById(R.id.iv_info);
		mButtonCloseInfo = (ASImageView) viewEx.findViewById(R.id.iv_close);
		mTitleInfo = (TextView) viewEx.findViewById(R.id.tv_title_info);
		mframePreview = (FrameLayout) viewEx.findViewById(R.id.fl_preview_video);

		mRelativeYoutube = (RelativeLayout) viewEx.findViewById(R.id.rl_root_youtube);
		mRootVideo = (RelativeLayout) viewEx.findViewById(R.id.rl_root_video);
		mRootDetail = (ASRelativeLayout) viewEx.findViewById(R.id.root_detail);

		// The video area takes one third of the screen height and the detail panel half, placed
		// below the info bar; on a 1080x1920 screen that is 1080x640 and 1080x960.
		RelativeLayout.LayoutParams paramRootVideo = new RelativeLayout.LayoutParams(getScreenWidth(),
				getScreenHeight() / 3);
		RelativeLayout.LayoutParams paramRootDetail = new RelativeLayout.LayoutParams(getScreenWidth(),
				getScreenHeight() / 2);
		paramRootDetail.addRule(RelativeLayout.BELOW, R.id.ll_bar_info);
		mRootVideo.setLayoutParams(paramRootVideo);
		mRootDetail.setLayoutParams(paramRootDetail);

		// These views route to onClick; the controller's pause and fullscreen button ids also have
		// cases there.
		mButtonPlay.setOnClickListener(this);
		mRootBarInfo.setOnClickListener(this);
		mButtonCloseInfo.setOnClickListener(this);

		mMediaControllerEx = new SmartMediaController(this);
		mMediaControllerEx.setUpVisible(false, false, false, true);
		mMediaControllerEx.setOnFullscreenListener(this);
		mMediaControllerEx.setOnPauseListtener(this);
		mVideoPlayerEx.setMediaController(mMediaControllerEx);
		mVideoPlayerEx.setOnClickListener(this);
		mRevRootExclusive.setVisibility(View.VISIBLE);
		mRevRootExclusive.addView(viewEx);

		// Pull-to-refresh is turned off, so no older messages are fetched by pulling the list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mBtsetting.setVisibility(View.GONE);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mFragmentChat = new ChatBottomBarFragment(false, true);
		ft.replace(R.id.root_chat_bottom_frag, mFragmentChat).commit();

		// Only the rl_member_list view found inside the inflated layout is added to the exclusive
		// root.
		View viewMem = inflater.inflate(R.layout.member_list, null);
		mRelativeMemberList = (RelativeLayout) viewMem.findViewById(R.id.rl_member_list);
		mHorizontalGroupMember = (HorizontalListView) viewMem.findViewById(R.id.grouplist_horizontal_listview);
		mIvTran = (ImageView) viewMem.findViewById(R.id.iv_tran);
		mRevRootExclusive.addView(mRelativeMemberList);

		// After 2000 ms onFinish slides the member strip up and hides it; the 1000 ms tick does
		// nothing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyCountDownTimer countDownTimer = new MyCountDownTimer(2000, 1000);
				countDownTimer.start();
			}
		});
	}

	@Override
	protected void initValue() {
		// Without the extra, none of the fields below are set, and only the conversation delete
		// and super.initValue run.
		if (getIntent().hasExtra("exclusive_info")) {
			service = new GroupHttpService();
			mItemChat = (IOExclusiveContentData) getIntent().getSerializableExtra("exclusive_info");
			mIsWatch = getIntent().getExtras().getBoolean("watch");
			mUserId = MainActivity.sEGBasicSession.getUserId();
			mFriendId = "";
			// The same room value serves as both the group id for HTTP calls and the reference
			// used to clear the stored conversation.
			mGroupId = mItemChat.getChatRoom1_5();
			mIsGroup = true;
			mRoomName = mItemChat.getTitle();
			mIsOfficial = getIntent().getBooleanExtra("official", false);
			mRefRoom = mItemChat.getChatRoom1_5();
			mTitleInfo.setText(mItemChat.getTitle());
			mTextDetail.setText(mItemChat.getDescription());
			String thumbnail = mItemChat.getThumbnail();
			 ImageHelper.loadImage(getApplicationContext(),
			 thumbnail, mThumb);
			mUrlVideo = mItemChat.getVideoUrl();
			// Video types other than "upload" and "youtube" leave the preview and players as
			// initLayout set them.
			if (mItemChat.getVideoType().equals("upload")) {
				// Watch mode loads the stream at once, hides the preview, opens the detail panel
				// and hides its close button; otherwise only the info button is hidden.
				if (mIsWatch) {
					mVideoPlayerEx.setVideoURI(mUrlVideo);
					mframePreview.setVisibility(View.GONE);
					setShowDetail();
					mButtonCloseInfo.setVisibility(View.GONE);
				} else {
					mButtonInfo.setVisibility(View.GONE);
				}
			} else if (mItemChat.getVideoType().equals("youtube")) {
				if (mIsWatch) {
					mVideoPlayerEx.setVisibility(View.GONE);
					mframePreview.setVisibility(View.GONE);
					mRelativeYoutube.setVisibility(View.VISIBLE);
					setShowDetail();
					mButtonCloseInfo.setVisibility(View.GONE);
					FragmentTransaction transactionYoutube = getSupportFragmentManager().beginTransaction();
					YoutubeFragment youtubeFragment = new YoutubeFragment();
					// The fragment is committed before setIdYoutube is called; setSpecialVdo(true)
					// is set only on this watch path, not on the play-button path in onClick.
					transactionYoutube.replace(R.id.rl_root_youtube, youtubeFragment).commit();
					youtubeFragment.setIdYoutube(mUrlVideo);
					youtubeFragment.setSpecialVdo(true);
				} else {
					mButtonInfo.setVisibility(View.GONE);
				}
			}
		}
		// Stored conversation rows for mRefRoom are deleted before super.initValue runs, so this
		// room keeps no message history on the device.
		ConversationDB db = new ConversationDB(this);
		db.deleteByRef(mRefRoom);
		super.initValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 8 comes from GroupMembersActivity. RESULT_TO_CHAT is passed on to this
		// activity's caller with the same data, and then the activity closes. Any other request
		// code reports RESULT_OK (-1).
		if (requestCode == 8) {
			if (resultCode == ConstantsUtil.RESULT_TO_CHAT) {
				setResult(ConstantsUtil.RESULT_TO_CHAT, data);
				finish();
			}
		} else {
			setResult(-1);
		}
	}

	/**
	 * Get member group
	 */
	private void getMemberGroup() {
		// The cached reply is stored under "members_group_chat" plus the group id, e.g.
		// "members_group_chatg7" for group g7; it is shown first, and a fresh reply replaces it.
		mService = new GroupHttpService();
		String lastStr = SharedPrefs.getPreferenceString(this, "members_group_chat" + mGroupId, "");
		if (lastStr.length() > 0) {
			parserMemberGroup(lastStr, true);
		}

		mService.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onComplete(String result) {
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("code");
					// The code is compared as a string, so a numeric 200 in the JSON also matches.
					if (code.equalsIgnoreCase("200")) {
						parserMemberGroup(result, false);
					} else {
						SendLog.getInstance(getApplicationContext()).sendError("getMemberGroup",
								"statusCode : " + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(Throwable error, String content) {
				SendLog.getInstance(getApplicationContext()).sendError("getMemberGroup",
						"throwable : " + error + " , content : " + content);
			}
		});
		mService.groupMembers("", mGroupId, "0");
	}

	private void parserMemberGroup(String result, boolean isShow) {
		// The raw reply is cached before parsing, so a reply that later fails to parse is still
		// what the next call shows first.
		SharedPrefs.setPreference(this, "members_group_chat" + mGroupId, result);
		try {
			JSONObject jObj = new JSONObject(result);
			String strMembers = jObj.getString("members");
			// "members" may be a nested object or a JSON string; getString gives its text either
			// way and it is reparsed to reach the "item" array.
			JSONObject jObjItem = new JSONObject(strMembers);
			String item = jObjItem.getString("item");
			JSONArray jArray = new JSONArray(item);
			mMemberGroupDatas = new ArrayList<MemberGroupData>(jArray.length());
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jItem = jArray.getJSONObject(i);
				MemberGroupData member = new MemberGroupData();
				member.setUserId(jItem.getString("user_id"));
				
				Date joinDate = null;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Members are kept only if they are in the phone book and joined within two hours,
				// or if they are the current user; everyone else is left out of the strip.
				PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(this,
						member.getUserId().trim());
				if (phonebookData != null) {
					Date now = new Date();
					try {
						joinDate = format.parse(jItem.getString("join_date"));
						// Now is formatted and parsed back so both times have whole-second
						// precision in the same default time zone. Example: joined 10:00:00, now
						// 12:00:59 gives 120 minutes and the member stays; at 12:01:00 it is 121
						// and they are removed.
						String nowText = format.format(now);
						now = format.parse(nowText);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long diff = now.getTime() - joinDate.getTime();
					long diffMinutes = diff / (60 * 1000);
					
					// members who joined more than two hours ago are removed from the group
					if (diffMinutes>120)
					{
						// Each expired member triggers its own leave request, and each call
						// reinstalls the handler on the shared service.
						leaveGroupAuto(jItem.getString("user_id"));
					}
					else
					{
						member.setDisplayName(phonebookData.getName() + " " + phonebookData.getSurname());
						member.setImageUrl(phonebookData.getImageUrl());
						member.setUserType(jItem.getString("user_type"));
						member.setStatus(jItem.getString("status"));
						member.setJoinDate(jItem.getString("join_date"));
						mMemberGroupDatas.add(member);
					}
				} else {
					// The current user is rarely in their own phone book, so their name and photo
					// come from the stored profile.
					if (member.getUserId().equals(MainActivity.sEGBasicSession.getUserId())) {
						UserProfile userProfile = RealmHelper.getUserProfile(this);
						member.setDisplayName(userProfile.getFirstName() + " " + userProfile.getLastName());
						member.setImageUrl(userProfile.getPhotoUrl());
						member.setUserType(jItem.getString("user_type"));
						member.setStatus(jItem.getString("status"));
						member.setJoinDate(jItem.getString("join_date"));
						mMemberGroupDatas.add(member);
					}
				}
			}
			// A new adapter is set after each parse, so the strip redraws from the rebuilt list.
			mAdapter = new GroupMemberAdapter(this);
			mHorizontalGroupMember.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initMessage() {
		// Instead of loading messages here, the group is joined; onResume also joins, so both
		// paths fetch the members.
		joinPublicGroup();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav:
			// The member strip and mIvTran are shown and hidden together, sliding down to show and
			// up to hide.
			if (mRelativeMemberList.getVisibility() == View.INVISIBLE) {
				mRelativeMemberList.startAnimation(mFadeSlideDown);
				mRelativeMemberList.setVisibility(View.VISIBLE);
				mIvTran.setVisibility(View.VISIBLE);
			} else {
				mRelativeMemberList.startAnimation(mFadeSlideUp);
				mRelativeMemberList.setVisibility(View.INVISIBLE);
				mIvTran.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.iv_tran:
			// Tapping mIvTran opens the full member list with request code 8.
			Intent intent = new Intent(this, GroupMembersActivity.class);
			intent.putExtra("groupId", mGroupId);
			// Request code 8 is the one onActivityResult checks for RESULT_TO_CHAT.
			startActivityForResult(intent, 8);
			break;
		case R.id.pause_imagebutton_smart_media_controller:
			// The pause button first drops back to normal screen; when not playing, the stream is
			// loaded again from mUrlVideo rather than resumed.
			playTVNormalScreen();
			if (mVideoPlayerEx.isPlaying()) {
				mVideoPlayerEx.pause();
			} else {
				mVideoPlayerEx.setVideoURI(mUrlVideo);
			}

			break;
		case R.id.fullscreen_imagebutton_smart_media_controller:
			// In either orientation a fullscreen player returns to normal, and otherwise goes to
			// landscape fullscreen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (mVideoPlayerEx.isFullscreen())
					playTVNormalScreen();
				else
					playTVLandscapeFullScreen();
			} else {
				if (mVideoPlayerEx.isFullscreen())
					playTVNormalScreen();
				else
					playTVLandscapeFullScreen();
			}
			break;
		case R.id.iv_button_player_tv:
			// The play button loads the stream and leaves the preview INVISIBLE for uploads; for
			// YouTube it swaps the player for a new fragment.
			if (mItemChat.getVideoType().equals("upload")) {
				mVideoPlayerEx.setVideoURI(mUrlVideo);
				mframePreview.setVisibility(View.INVISIBLE);
			} else if (mItemChat.getVideoType().equals("youtube")) {

				mVideoPlayerEx.setVisibility(View.GONE);
				mframePreview.setVisibility(View.GONE);
				mRelativeYoutube.setVisibility(View.VISIBLE);
				FragmentTransaction transactionYoutube = getSupportFragmentManager().beginTransaction();
				YoutubeFragment youtubeFragment = new YoutubeFragment();
				transactionYoutube.replace(R.id.rl_root_youtube, youtubeFragment).commit();
				youtubeFragment.setIdYoutube(mUrlVideo);
			}
			break;
		// The info bar, the info button and the close button all toggle the same detail panel.
		case R.id.ll_bar_info:
			setShowDetail();
			break;
		case R.id.iv_info:
			setShowDetail();
			break;
		case R.id.iv_close:
			setShowDetail();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation keeps the fullscreen state: a fullscreen player takes the fullscreen layout for
		// the new orientation, any other returns to normal.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			if (mVideoPlayerEx.isFullscreen()) {
				playTVLandscapeFullScreen();
			} else {
				playTVNormalScreen();
			}
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			if (mVideoPlayerEx.isFullscreen()) {
				playTVPortraitFullScreen();
			} else {
				playTVNormalScreen();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void joinPublicGroup() {
		GroupHttpService svChat = new GroupHttpService();
		svChat.setServiceResponseHandler(new OnHttpResponse() {

			@Override
			public void onFail(Throwable error, String content) {
			}

			@Override
			public void onComplete(String result) {
				getMemberGroup();
			}
		});
		svChat.joinPublicGroup(MainActivity.sEGBasicSession.getUserId(), mGroupId);
	}

	private void leavePublicGroup() {
	}

	private void setShowDetail() {
		// The close and info buttons swap with the panel, so only one of them is visible.
		if (mRootDetail.getVisibility() == View.VISIBLE) {
			mButtonCloseInfo.setVisibility(View.GONE);
			mButtonInfo.setVisibility(View.VISIBLE);
			mRootDetail.setVisibility(View.GONE);
		} else {
			mButtonCloseInfo.setVisibility(View.VISIBLE);
			mButtonInfo.setVisibility(View.GONE);
			mRootDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Landscape fullscreen hides the status bar, the chat root and the nav bar, lets the sensor
	 * choose orientation and makes the video fill its parent.
	 */
	private void playTVLandscapeFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		mVideoPlayerEx.setFullscreenFlag(true);
		mMediaControllerEx.updateFullScreen();

		mLinearRoot.setVisibility(View.GONE);
		mRelativeNav.setVisibility(View.GONE);

		RelativeLayout.LayoutParams paramRootVideo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mRootVideo.setLayoutParams(paramRootVideo);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mVideoPlayerEx.setLayoutParams(layoutParams);
		mframePreview.setVisibility(View.GONE);
	}

	/**
	 * Same layout as landscape fullscreen, but FLAG_FORCE_NOT_FULLSCREEN keeps the status bar
	 * visible.
	 */
	private void playTVPortraitFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		mVideoPlayerEx.setFullscreenFlag(true);
		mMediaControllerEx.updateFullScreen();

		mLinearRoot.setVisibility(View.GONE);
		mRelativeNav.setVisibility(View.GONE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

		RelativeLayout.LayoutParams paramRootVideo = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mRootVideo.setLayoutParams(paramRootVideo);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mVideoPlayerEx.setLayoutParams(layoutParams);
		mframePreview.setVisibility(View.GONE);
	}

	/**
	 * Normal mode locks portrait, restores the one-third-height video area and shows the chat and
	 * nav again.
	 */
	private void playTVNormalScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mVideoPlayerEx.setFullscreenFlag(false);
		mMediaControllerEx.updateFullScreen();
		mLinearRoot.setVisibility(View.VISIBLE);
		mRelativeNav.setVisibility(View.VISIBLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

		RelativeLayout.LayoutParams paramRootVideo = new RelativeLayout.LayoutParams(getScreenWidth(), getScreenHeight() / 3);
		mRootVideo.setLayoutParams(paramRootVideo);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mVideoPlayerEx.setLayoutParams(params);
		// INVISIBLE keeps the preview's space in the layout, unlike GONE in the fullscreen modes.
		mframePreview.setVisibility(View.INVISIBLE);
	}

	/**
	 * Caches the avatar view in each row's tag so recycled rows skip findViewById.
	 */
	class GroupMemberHolder {
		public ImageView ivDisplayImg;
	}

	/**
	 * getItem and getItemId both return the position, not the member; getView reads the member
	 * from mMemberGroupDatas by position.
	 */
	class GroupMemberAdapter extends BaseAdapter {
		GroupMemberHolder holder;

		LayoutInflater inflater;
		Context context;

		public GroupMemberAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMemberGroupDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new GroupMemberHolder();
				convertView = inflater.inflate(R.layout.member_list_item, null);
				holder.ivDisplayImg = (ImageView) convertView.findViewById(R.id.display_img);
				convertView.setTag(holder);
			} else {
				holder = (GroupMemberHolder) convertView.getTag();
			}
			ImageHelper.loadImage(getApplicationContext(), mMemberGroupDatas.get(position).getImageUrl(),
					R.drawable.default_person, holder.ivDisplayImg);
			// The 2 px padding is applied on every bind, recycled rows included.
			holder.ivDisplayImg.setPadding(2, 2, 2, 2);
			// Every avatar opens the same group member screen whatever position was tapped. It
			// starts without a request code, so the RESULT_TO_CHAT path does not apply.
			holder.ivDisplayImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRelativeMemberList.startAnimation(mFadeSlideUp);
					mRelativeMemberList.setVisibility(View.INVISIBLE);
					mIvTran.setVisibility(View.INVISIBLE);
					Intent groupMembers = new Intent(context, GroupMembersActivity.class);
					groupMembers.putExtra("groupId", mGroupId);
					startActivity(groupMembers);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Used once from initLayout to hide the member strip two seconds after the screen opens.
	 */
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			mRelativeMemberList.startAnimation(mFadeSlideUp);
			mRelativeMemberList.setVisibility(View.INVISIBLE);
			mIvTran.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
