/*
 * Runs the chat screen for one room. It shows the room's stored messages in a pull-to-refresh
 * list, and sends text, stickers, photos, PDFs, music and TV picks through the shared ChatSocket
 * instance. It also plays linked music and video inline. Setup goes through ShowViewTask in a
 * fixed order: initLayout finds views and adds the bottom bar fragment, initValue builds the
 * adapter, database and players, and initMessage loads messages and asks the socket for newer or
 * older ones. Outgoing items are first written to ConversationDB as local rows and shown, then
 * sent. Socket callbacks re-read the room from the database and pass the list to
 * prepareConversation with a notify type that decides scrolling and played and read marking, while
 * photos and PDFs move through the upload queue mTempconversationPhotos, advanced by the upload
 * callbacks.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.CoreChatAdapter;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.MusicContentData;
import com.talsaria.iotalk.egg.datamodels.MusicLibraryData;
import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.fakedroid.FlakeView;
import com.talsaria.iotalk.egg.fragments.ChatBottomBarFragment;
import com.talsaria.iotalk.egg.fragments.YoutubeFragment;
import com.talsaria.iotalk.egg.helper.ConversationComparator;
import com.talsaria.iotalk.egg.helper.ConversationDB;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.MediaHttpService;
import com.talsaria.iotalk.egg.listener.OnChatListerner;
import com.talsaria.iotalk.egg.listener.OnDownloadStickerListener;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.listener.OnMultiUploadListener;
import com.talsaria.iotalk.egg.listener.OnPagerItemClickedListener;
import com.talsaria.iotalk.egg.listener.OnSocketInputListener;
import com.talsaria.iotalk.egg.listener.StatusMessage;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.DownloadStickerUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASRelativeLayout;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.alrovio.mobile.android.media.StreamingGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;
import net.zalralia.library.videostreaming.ZalraliaVideoView;
import net.zalralia.library.videostreaming.SmartMediaController;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list, chat bar, socket, upload, sticker, media player, streaming and animation
 * listener interfaces itself. One instance therefore receives all of those events, and they share
 * its fields. Many callbacks end by calling updateDisplayConversation or prepareConversation to
 * redraw the list.
 */
public class BaseChatActivity
        extends AppCompatActivity
        implements PullToRefreshBase.OnRefreshListener<ListView>,
        OnChatListerner,
        OnPagerItemClickedListener,
        OnSocketInputListener,
        StatusMessage,
        View.OnClickListener,
        MediaPlayer.OnErrorListener,
        StreamingGenerator.StreamingListener,
        Animation.AnimationListener,
        OnMultiUploadListener,
        OnDownloadStickerListener,
        YoutubeFragment.onCallbackYoutube,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Sent to SendLog as the screen name in onStart and used as the log tag.
     */
    public static final String TAG = BaseChatActivity.class.getSimpleName();

    private Activity mActivity;

    protected FrameLayout mFrameAddFriend;
    private ImageButton mImageBtAddFreiend;
    protected PullToRefreshListView mPullToRefreshListView;
    protected RelativeLayout mRootList;

    /**
     * Bottom chat bar created in initLayout. It reports sends and sticker and media picks back to
     * this activity, and it gets the first chance to handle Back.
     */
    protected ChatBottomBarFragment mFragmentChat;
    protected LinearLayout mLinearRoot;
    protected RelativeLayout mRevRootExclusive;

    protected ASRelativeLayout mRelativeNav;

    // Contact Info
    protected String mUserId;
    /**
     * Passed together with mGroupId and mIsGroup to each socket send and request. Photo and PDF
     * rows store mGroupId when mIsGroup is true and mFriendId otherwise.
     */
    protected String mFriendId;
    protected String mGroupId;
    /**
     * Key of this room in ConversationDB. Every room query and room delete here uses it, and so
     * does every local row built here.
     */
    protected String mRefRoom;
    protected String mRoomName;

    /**
     * Picks the action type of local rows, send_gm when true and send_pm when false, and is passed
     * to each socket call.
     */
    protected boolean mIsGroup;
    protected boolean mIsOfficial;
    private ASTextView mTVTitleNav;
    protected ImageButton mBtsetting;

    // Data
    private int mSizeConversation;
    /**
     * Position in mTempconversationPhotos of the upload in progress. Rows before it are finished;
     * rows from it onward are marked failed by onUploadFail and onDestroy.
     */
    private int mTempPhotoIndex;
    /**
     * mConversationDataList is the last list read from the database for this room, and type 1
     * loads rebuild it in place. mTempconversationPhotos is the queue of local photo or PDF rows
     * uploaded one at a time.
     */
    private ArrayList<ConversationData> mConversationDataList,
            mTempconversationPhotos;
    /**
     * Set only in initMessage, from the first message after the sort. notifyUpdateMsgLoss asks for
     * messages from one below it, and the field stays null when the room had no stored messages.
     */
    private String mTimestampLatest;
    private ConversationDB mConversationDB;
    private ConversationData mConversationData;
    private CoreChatAdapter mCoreChatAdapter;
    private String mMsgId;
    private String mMessage;
    private int mGroupSendType;
    /**
     * One-shot flag set by setIsNoti. The next notify type 0 in prepareConversation skips marking
     * rows played and clears the flag.
     */
    protected boolean isNoti;
    /**
     * Read once from the setting_sound preference in initValue, default true. The send sound plays
     * only when this is true.
     */
    private boolean mIsSound;
    // SetUp Effect Gravity
    private FlakeView mFlakeView;
    /**
     * Holds at most one FlakeView, because displayParticle empties it before adding a new one.
     */
    private RelativeLayout mRlParticleView;
    /**
     * Created in initValue with an 11000 ms run and 1000 ms ticks, so a particle effect stays on
     * screen for about 11 seconds.
     */
    private EffectTimer mEffectTimer;
    // Music
    private boolean mEnableClickMusic;
    private String mUrl;
    // Sound
    private AudioManager mAudio;
    private int mCurrentVolume;
    /**
     * Player for the short sent or received sound. It is released before each new sound and in
     * onDestroy, so only one exists at a time.
     */
    private MediaPlayer mSentSound;

    /**
     * The sender name of each local row is this profile's first and last name joined by a space.
     */
    private UserProfile mUserProfile;
    // Music
    private RelativeLayout mRelativeMusicPlayer;
    private ImageView mCoverMusicPlayer;
    private TextView mSongNameMusicPlayer;
    private TextView mTimeMusicPlayer;
    private ProgressBar mProgMusicPlayer;
    private ImageView mBtPlayMusicPlayer;
    /**
     * Player for the current track, or null when no track is loaded. stopMusic releases it and
     * sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set false when a new track starts preparing and true in onPrepared. onBufferingUpdate starts
     * playback only once it is true.
     */
    private boolean mMusicPrepared;
    /**
     * Background loop that refreshes the music bar about once a second. It is created and started
     * in onBufferingUpdate and interrupted by stopMusic.
     */
    private Thread mUpdateThread;
    /**
     * Id of the track last asked for. onPlayMusic compares a tapped id with it to decide between
     * stopping and loading another track.
     */
    private String mMusicId;
    private String mSongName;
    private String mThemeCover;
    /**
     * Parsed details of the current track. The progress refresh reads it each second for the song
     * name and cover.
     */
    private MusicContentData mMusicContentData;

    // Video
    private RelativeLayout mRelativeTVPlayer;
    /**
     * Host for the fragment that plays ids that are neither numbers nor contain http:.
     */
    private RelativeLayout mRelativeYoutube;
    /**
     * Id or URL of the TV item now open, or null when none is open. onPlayTv compares a tapped id
     * with it to close instead of reopening, and getTvIdPlaying returns it.
     */
    private String mTVContentId;
    private SmartMediaController mMediaController;
    /**
     * Video view for streams and direct links. onPlayTv and onStreamingSuccess put it into rl_tv
     * with addView.
     */
    private ZalraliaVideoView mVideoPlayer;
    /**
     * Loading overlay. It is shown while a stream link, video or track is fetched, and hidden when
     * playback is ready or a stream request fails.
     */
    private RelativeLayout mLoadding;

    /**
     * Shared slide animations used by slideUp and slideDown. This activity is their listener.
     */
    protected Animation mFadeSlideUp;
    protected Animation mFadeSlideDown;
    /**
     * A new instance replaces the old one each time onPlayTv opens a non-numeric id that does not
     * contain http:.
     */
    private YoutubeFragment youtubeFragment;
    private int mNumberGroup = 0;

    /**
     * Sets the layout and window background, then starts ShowViewTask. AsyncTask.execute runs
     * onPreExecute on this thread before it returns, so initLayout and initValue have run when
     * onCreate ends. initMessage waits for onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_chat);
        getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.chat_bg));
        new ShowViewTask().execute("");
    }

    /**
     * Returning false makes the music player treat an error as completion, so onCompletion runs
     * and stopMusic clears the bar.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Called back from the youtube fragment. It clears the open TV id so the same item opens again
     * on its next tap, and it empties and hides the fragment's container.
     */
    @Override
    public void onCallback() {
        mTVContentId = null;
        mRelativeYoutube.removeAllViews();
        mRelativeYoutube.setVisibility(View.GONE);
        updateDisplayConversation();
    }

    /**
     * False while a track is fetched and buffering. True again once it plays or once stopMusic
     * runs.
     */
    public boolean isEnbleClickMusic() {
        return mEnableClickMusic;
    }

    /**
     * Manage UI for ChatActivity
     */
    protected void initLayout() {

        // Kept for code that needs the activity from inner classes or callbacks, such as the PDF
        // download handler, the socket reconnect and the forward result.
        mActivity = this;
        mRelativeNav = (ASRelativeLayout) findViewById(R.id.rl_nav);
        mTVTitleNav = (ASTextView) findViewById(R.id.tv_nav_title);
        mBtsetting = (ImageButton) findViewById(R.id.bt_setting);
        mRootList = (RelativeLayout) findViewById(R.id.root_list);
        // Message list. Pulling it down runs onRefresh, which loads older history.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_chat_message);
        mFrameAddFriend = (FrameLayout) findViewById(R.id.frame_friend);
        mImageBtAddFreiend = (ImageButton) findViewById(R.id.btn_add_friend);
        // init music
        mRelativeMusicPlayer = (RelativeLayout) findViewById(R.id.rl_player);
        mCoverMusicPlayer = (ImageView) findViewById(R.id.iv_cover_player);
        // The bar's play button is handled in onClick, where it stops the track and slides the bar
        // away.
        mBtPlayMusicPlayer = (ImageView) findViewById(R.id.iv_button_player);
        mSongNameMusicPlayer = (TextView) findViewById(R.id.tv_songname_player);
        mTimeMusicPlayer = (TextView) findViewById(R.id.tv_time_player);
        mProgMusicPlayer = (ProgressBar) findViewById(R.id.progress_player);
        // init music
        mRelativeMusicPlayer = (RelativeLayout) findViewById(R.id.rl_player);
        mCoverMusicPlayer = (ImageView) findViewById(R.id.iv_cover_player);
        mSongNameMusicPlayer = (TextView) findViewById(R.id.tv_songname_player);
        mTimeMusicPlayer = (TextView) findViewById(R.id.tv_time_player);
        mProgMusicPlayer = (ProgressBar) findViewById(R.id.progress_player);
        // init music
        mRelativeMusicPlayer = (RelativeLayout) findViewById(R.id.rl_player);

        // init TV
        mRelativeTVPlayer = (RelativeLayout) findViewById(R.id.rl_tv);
        // rl_tv holds the video view for streams and direct links, and rl_youtube holds the
        // fragment for other ids. onPlayTv hides both before it shows one.
        mRelativeYoutube = (RelativeLayout) findViewById(R.id.rl_youtube);
        mVideoPlayer = (ZalraliaVideoView) findViewById(R.id.player_videoview_video);

        // SetUp Effect Gravity
        mRlParticleView = (RelativeLayout) findViewById(R.id.rl_particle_view);

        // Page for dialog live
        mLoadding = (RelativeLayout) findViewById(R.id.loading_dialog);

        // Page for Exclusive TV
        mRevRootExclusive = (RelativeLayout) findViewById(R.id.rl_root_tv_exclusive);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        mFragmentChat = new ChatBottomBarFragment(false, false);
        // The bar is created without arguments from the intent. Its listeners are set at the end
        // of this method and again in initValue.
        ft.replace(R.id.root_chat_bottom_frag, mFragmentChat).commit();

        mLinearRoot = (LinearLayout) findViewById(R.id.root_chat_bottom_frag);
        // Runs before the committed fragment attaches its view, because commit() only schedules
        // the transaction. Only what the layout itself placed in the container is removed.
        mLinearRoot.removeAllViews();

        // Keeps the keyboard closed when the screen opens. The video layout methods later set the
        // mode to unspecified.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBtsetting.setOnClickListener(this);
        mFragmentChat.setOnMessageListener(this);
        mFragmentChat.setPageListennerClick(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * The null check lets callers use this before initLayout has created the bar. Such calls do
     * nothing.
     */
    public void enableSendButton(final boolean isEnable) {
        if (mFragmentChat != null)
            mFragmentChat.setEnableSendButton(isEnable);
    }

    public void enableChatEditText(final boolean isEnable) {
        if (mFragmentChat != null)
            mFragmentChat.setEnableEditChat(isEnable);
    }

    public void enableSettingButton(final boolean isEnable) {
        if (isEnable) {
            mBtsetting.setVisibility(View.GONE);
        }
    }

    /**
     * Manage Value for ChatActivity
     */
    protected void initValue() {

        // Records this room and its ids on the shared socket instance. This happens before
        // initMessage makes any request through the same instance.
        ChatSocket chatSocket = ChatSocket.getInstance();
        chatSocket.markRoom(mRefRoom);
        chatSocket.markUserId(mUserId);
        chatSocket.markFriendId(mFriendId);
        chatSocket.markGroupId(mGroupId);
        chatSocket.markIsGroup(mIsGroup);

        // Music taps start enabled. onPlayMusic turns them off while a track loads.
        mEnableClickMusic = true;
        setRoomName(mRoomName);

        // Particle
        mEffectTimer = new EffectTimer(11000, 1000);

        // Starts empty so that updateDisplayConversation, which onResume calls, finds a list
        // before initMessage has run.
        mConversationDataList = new ArrayList<>();
        mConversationDB = new ConversationDB(this);
        mCoreChatAdapter = new CoreChatAdapter(this);
        // The adapter is given the display width in pixels and calls back here for chat actions
        // and media taps.
        mCoreChatAdapter.setScreenWidth(getScreenWidth());
        mCoreChatAdapter.setOnChatListener(this);
        mCoreChatAdapter.setChatController(this);
        // The list has no rows until initMessage hands messages to prepareConversation.
        mPullToRefreshListView.setAdapter(mCoreChatAdapter);
        mBtsetting.setOnClickListener(this);
        mFragmentChat.setOnMessageListener(this);
        mFragmentChat.setPageListennerClick(this);
        mPullToRefreshListView.setOnRefreshListener(this);

        mImageBtAddFreiend.setOnClickListener(this);
        mRelativeNav.setOnClickListener(this);

        // Video
        mVideoPlayer.setOnClickListener(this);

        // Music
        mBtPlayMusicPlayer.setOnClickListener(this);

        // Both animations report to this activity's animation callbacks, which do nothing, so the
        // animations only move views.
        mFadeSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        mFadeSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);

        mFadeSlideDown.setAnimationListener(this);
        mFadeSlideUp.setAnimationListener(this);

        // The controller's pause and fullscreen buttons report to onClick, which handles their
        // ids.
        mMediaController = new SmartMediaController(this);
        mMediaController.setUpVisible(false, false, false, true);
        mMediaController.setOnFullscreenListener(this);
        mMediaController.setOnPauseListtener(this);
        mVideoPlayer.setMediaController(mMediaController);
        // Starts in the normal layout: portrait lock and a video view one third of the screen
        // high.
        playTVNormalScreen();

        mIsSound = SharedPrefs.getPreferenceBoolean(this, "setting_sound", true);
        mTempconversationPhotos = new ArrayList<>();
        // Works with onSwitchChatBar as a pair. A fling turns off forced scrolling to new rows,
        // and switching the chat bar turns it back on.
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // In normal transcript mode the list follows new rows only when its last row
                    // is already visible.
                    mPullToRefreshListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // A new empty profile is used when none is stored, so the local row builders can still
        // read a name from it.
        mUserProfile = RealmHelper.getUserProfile(this);
        if (mUserProfile == null)
            mUserProfile = new UserProfile();
    }

    /**
     * Manage Message for ChatActivity
     */
    protected void initMessage() {
        // getUnreadMessage trims the stored room to a window before it is read. mSizeConversation
        // starts at that count.
        mConversationDataList = getUnreadMessage();
        mSizeConversation = mConversationDataList.size();

        if (!mConversationDataList.isEmpty()) {
            // Sorted before display, so element 0 below is the first message in the comparator's
            // order.
            Collections.sort(mConversationDataList, new ConversationComparator());
            // Type 3 scrolls to the end, marks rows played and may then move the selection to the
            // first unread row.
            prepareConversation(mConversationDataList, 3);

            try {
                mTimestampLatest = mConversationDataList.get(mConversationDataList.size() - 1).getTimestamp();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            try {
                mTimestampLatest = mConversationDataList.get(0).getTimestamp();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // By this point mTimestampLatest holds element 0's timestamp. The request asks from
            // one below it, for example 1000 gives 999. A non-numeric value throws
            // NumberFormatException, and then no request goes out.
            try {
                ChatSocket.getInstance().requestLatest(
                        mIsGroup,
                        mUserId,
                        mFriendId,
                        mGroupId,
                        "" + (Long.parseLong(mTimestampLatest) - 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // With nothing stored, history is asked for with an empty timestamp, and only when the
            // socket is already connected.
            if (ChatSocket.getInstance().isConnected()) {
                ChatSocket.getInstance().requestHistory(
                        mIsGroup,
                        mUserId,
                        mFriendId,
                        mGroupId,
                        "");
            }
        }
    }

    /**
     * Reads the room and deletes it from the database. It then writes back only a window of rows
     * plus every failed row, and returns a fresh read of what was stored.
     */
    private ArrayList<ConversationData> getUnreadMessage() {
        ArrayList<ConversationData> conversation = new ArrayList<>();
        conversation = mConversationDB.queryByRef(mRefRoom);
        // Deleting first means rows left out of the window are gone from the database, not only
        // from the screen.
        mConversationDB.deleteByRef(mRefRoom);

        // Window size is 20 rows, raised to the number of unplayed rows when that is larger. For
        // example, 35 unplayed rows give a window of 35.
        int showDefault = 20;
        if (conversation.size() > 0) {
            Collections.sort(conversation, new ConversationComparator());
            ArrayList<ConversationData> newConversation = new ArrayList<>();
            ArrayList<ConversationData> failConversation = new ArrayList<>();
            ArrayList<ConversationData> temp = new ArrayList<>();
            temp.addAll(conversation);

            int unreadMsgSize = 0;
            for (ConversationData c : conversation) {
                if (!c.isPlay()) {
                    unreadMsgSize++;
                }

                // Rows with msgStatus 2 are kept apart and written back whatever the window size.
                if (c.getMsgStatus() == 2) {
                    failConversation.add(c);
                } else {
                    temp.add(c);
                }
            }
            if (unreadMsgSize > showDefault)
                showDefault = unreadMsgSize;
            // Takes the window from the end of temp, walking backwards, so the rows last in the
            // comparator's order are kept.
            if (temp.size() > 0 && temp.size() > showDefault) {
                for (int i = temp.size() - 1; i >= temp.size() - showDefault; i--) {
                    newConversation.add(temp.get(i));
                }
            } else {
                for (int i = temp.size() - 1; i >= 0; i--) {
                    newConversation.add(temp.get(i));
                }
            }

            // Failed rows are added after the window.
            for (ConversationData c : failConversation) {
                newConversation.add(c);
            }

            for (ConversationData c : newConversation) {
                mConversationDB.updateConversation(c);
            }
        }

        // Re-read so the caller gets the rows as stored. initMessage sorts them again.
        return mConversationDB.queryByRef(mRefRoom);
    }

    /**
     * Pixel width of the default display. The adapter and playTVNormalScreen use it.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Pixel height of the default display. playTVNormalScreen uses a third of it for the video
     * height.
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Handles the music bar button and the media controller's pause and fullscreen buttons. Other
     * views registered here, such as the setting and add-friend buttons, fall to default and do
     * nothing in this class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_button_player:
                stopMusic();
                slideUp(mRelativeMusicPlayer);
                updateDisplayConversation();
                break;
            // Pause closes the player instead of holding it. The TV id is cleared, the layout
            // returns to normal, the video stops and both hosts are hidden.
            case R.id.pause_imagebutton_smart_media_controller:
                mTVContentId = null;
                playTVNormalScreen();
                mVideoPlayer.stop();
                mVideoPlayer.setVisibility(View.GONE);
                mRelativeTVPlayer.setVisibility(View.GONE);
                mRelativeYoutube.removeAllViews();
                mRelativeYoutube.setVisibility(View.GONE);
                updateDisplayConversation();
                break;
            // Toggles fullscreen for the current orientation. Portrait goes to the portrait
            // fullscreen layout and landscape to the landscape one, and a second tap returns to
            // normal, which locks portrait again.
            case R.id.fullscreen_imagebutton_smart_media_controller:
                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    if (mVideoPlayer.isFullscreen())
                        playTVNormalScreen();
                    else
                        playTVPortraitFullScreen();
                } else {
                    if (mVideoPlayer.isFullscreen())
                        playTVNormalScreen();
                    else
                        playTVLandscapeFullScreen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the screen view and starts traffic counting. onStop reads the counts and ends counting.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView(TAG);
        NetworkUtility.startTrafficStats(this);
    }

    /**
     * Clears the video source and the open TV id so no item looks open, and redraws the list. It
     * also makes this activity the socket and sticker download listener while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoPlayer.setVideoURI("");
        mTVContentId = null;
        updateDisplayConversation();
        // Set on each resume, because the socket is a shared instance whose listener other screens
        // can replace.
        ChatSocket.getInstance().setListener(this);
        DownloadStickerUtil.getInstance().setListerner(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Music
        if (requestCode == 3011 && resultCode == RESULT_OK) {
            // The payload is joined as thumbnail, "|||", then music id. The same text goes to the
            // local row and to the socket under one new id.
            MusicLibraryData musicLib = (MusicLibraryData) data.getSerializableExtra("musiclib");
            final String msgId = UUID.randomUUID().toString();
            makeTempRow("music", msgId, mFriendId, musicLib.getSongName(), "music", musicLib.getThmCover() + "|||" + musicLib.getMusicId());
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    musicLib.getSongName(),
                    "music",
                    musicLib.getThmCover() + "|||" + musicLib.getMusicId());
            makeSoundVibrateIsSend(true);
        }
        // Picture
        if (requestCode == ConstantsUtil.REQUEST_GET_MULTIPLE_PHOTO) {
            // The result code is not checked here. A missing intent or extra throws
            // NullPointerException, which is caught, and then nothing is queued.
            try {
                String[] all_path = data.getStringArrayExtra("all_path");
                makeMultipleTempRow(all_path);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // TV
        } else if (requestCode == 3014 && resultCode == RESULT_OK) {
            // TV picks send an empty message text with media type tv, and the payload is joined as
            // thumbnail, "|||", content id.
            TVContentData tvContent = (TVContentData) data.getSerializableExtra("tvlib");
            final String msgId = UUID.randomUUID().toString();
            makeTempRow("tv", msgId, mFriendId, "", "tv", tvContent.getThumbnail() + "|||" + tvContent.getContentId());
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    "",
                    "tv",
                    tvContent.getThumbnail() + "|||" + tvContent.getContentId());
            // Special video
        } else if (requestCode == ConstantsUtil.REQUEST_SPECIAL_VDO && resultCode == RESULT_OK) {
            IOExclusiveContentData specialVdo = (IOExclusiveContentData) data.getSerializableExtra("specialVdo");
            final String msgId = UUID.randomUUID().toString();
            // Shown locally with type tv but sent with media type special_vdo. The video URL takes
            // the place of an id in the payload.
            makeTempRow("tv", msgId, mFriendId, "", "special_vdo", specialVdo.getThumbnail() + "|||" + specialVdo.getVideoUrl());
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    "",
                    "special_vdo",
                    specialVdo.getThumbnail() + "|||" + specialVdo.getVideoUrl());
            // PDF
        } else if (requestCode == ConstantsUtil.REQUEST_PDF_BROWSE && resultCode == RESULT_OK) {
            String pdfPath = data.getStringExtra("pdf_path");
            String pdfName = data.getStringExtra("pdf_name");
            String nameSize = data.getStringExtra("pdf_size");
            // PDFs are not sent here. makeTempRowForPDF queues them for upload like photos.
            makeTempRowForPDF(pdfPath, pdfName, nameSize);
        } else if (requestCode == ConstantsUtil.REQUEST_FORWARD_DONE) {
            // Closes this chat when forwarding finishes, whatever the result code.
            mActivity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The chat bar handles Back first. An open player is closed next, and only after that does
        // the screen close.
        if (mFragmentChat.onBackPressed()) {
            return;
        }

        // Closing an open player consumes Back, so super.onBackPressed does not run afterwards.
        if (mRelativeTVPlayer.isShown() || mRelativeYoutube.isShown()) {
            try {
                mTVContentId = null;
                mRelativeYoutube.removeAllViews();
                mRelativeYoutube.setVisibility(View.GONE);
                mVideoPlayer.stop();
                mVideoPlayer.setVisibility(View.GONE);
                mRelativeTVPlayer.removeAllViews();
                mRelativeTVPlayer.setVisibility(View.GONE);
                updateDisplayConversation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops music and pauses a playing video. It then logs the traffic counted since onStart for
     * each interface and ends counting.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopMusic();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            mVideoPlayer.setVisibility(View.GONE);
        }

        // Interface 1's record is logged as cellular and interface 2's as wifi. A null record, or
        // one with no bytes in either direction, is skipped. The log call takes received bytes
        // before sent bytes.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
        }

        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
        }
        NetworkUtility.endTrafficStats();
    }

    /**
     * Queued photo and PDF rows from the current upload onward are saved with msgStatus 2. They
     * then appear among failed rows when the room is opened again.
     */
    @Override
    protected void onDestroy() {
        for (int i = mTempPhotoIndex; i < mTempconversationPhotos.size(); i++) {
            ConversationData con = mTempconversationPhotos.get(i);
            con.setMsgStatus(2);
            mConversationDB.updateConversation(con);
        }
        if (mSentSound != null) {
            mSentSound.release();
            mSentSound = null;
        }
        super.onDestroy();
    }

    /**
     * The controller is hidden whether or not video was playing. Music is stopped here and again
     * in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.stop();
            mVideoPlayer.setVisibility(View.GONE);
            mMediaController.hide();
        } else {
            mMediaController.hide();
        }
        stopMusic();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the fullscreen state across rotation but picks the layout that fits the new
        // orientation. The normal layout keeps its portrait lock.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            if (mVideoPlayer.isFullscreen())
                playTVLandscapeFullScreen();
            else
                playTVNormalScreen();
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            if (mVideoPlayer.isFullscreen())
                playTVPortraitFullScreen();
            else
                playTVNormalScreen();
        }
    }

    /**
     * Asks for history older than the first stored message after sorting. The pull spinner stops
     * when onInputHistory leads to prepareConversation type 1, or at once when the room is empty.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        ArrayList<ConversationData> temp = mConversationDB.queryByRef(mRefRoom);
        Collections.sort(temp, new ConversationComparator());

        if (temp.size() > 0) {
            ChatSocket.getInstance().requestHistory(
                    mIsGroup,
                    mUserId,
                    mFriendId,
                    mGroupId,
                    temp.get(0).getTimestamp());
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPagerItemClicked(String type, String message) {
    }

    /**
     * Tapping the item already open closes it. Any other id first tears down both players and
     * shows the loading overlay, then takes one of three routes. A number goes through
     * getLinkStreaming and its callbacks, an id containing http: plays directly in the video view,
     * and any other id opens in the youtube fragment.
     */
    @Override
    public void onPlayTv(String type, final String mediaId) {
        if (mTVContentId != null && mTVContentId.equals(mediaId)) {
            mTVContentId = null;
            playTVNormalScreen();
            mVideoPlayer.stop();
            mVideoPlayer.setVisibility(View.GONE);
            mMediaController.hide();
            mRelativeTVPlayer.removeAllViews();
            mRelativeTVPlayer.setVisibility(View.GONE);
            mRelativeYoutube.removeAllViews();
            mRelativeYoutube.setVisibility(View.GONE);
            updateDisplayConversation();
        } else {
            mVideoPlayer.stop();
            mVideoPlayer.setVisibility(View.GONE);
            mMediaController.hide();
            mRelativeTVPlayer.removeAllViews();
            mRelativeTVPlayer.setVisibility(View.GONE);
            mRelativeYoutube.removeAllViews();
            mRelativeYoutube.setVisibility(View.GONE);
            // runOnUiThread runs this at once when called on the UI thread, or otherwise queues it
            // ahead of the runnables below. Either way mTVContentId is set before the fragment
            // branch reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadding.setVisibility(View.VISIBLE);
                    mTVContentId = mediaId;
                }
            });

            // A value that does not parse leaves -1, so an id that is itself -1 follows the same
            // routes as a non-numeric id.
            int idTv = -1;
            try {
                idTv = Integer.parseInt(mediaId);
            } catch (NumberFormatException e) {
                idTv = -1;
                e.printStackTrace();
            }

            if (idTv != -1) {
                // Asks the streaming generator for a live link. onStreamingSuccess or
                // onStreamingError then puts the stream into rl_tv or closes everything, and hides
                // the overlay.
                getLinkStreaming(
                        mediaId,
                        "1836787",
                        "18",
                        "platform",
                        "live",
                        "tv");

                mRelativeYoutube.removeAllViews();
                mRelativeYoutube.setVisibility(View.GONE);
                mVideoPlayer.setVisibility(View.VISIBLE);
            } else if (mediaId.contains("http:") == true) {
                // Direct link: the video view goes into rl_tv, which was emptied above, and then
                // gets the URL.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mRelativeTVPlayer.setVisibility(View.VISIBLE);
                        mRelativeTVPlayer.addView(mVideoPlayer);
                        mMediaController.show();
                        mRelativeYoutube.removeAllViews();
                        mRelativeYoutube.setVisibility(View.GONE);
                        slideDown(mRelativeTVPlayer);
                        mLoadding.setVisibility(View.GONE);
                        mVideoPlayer.setVideoURI(mediaId);
                        mVideoPlayer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRelativeYoutube.setVisibility(View.VISIBLE);
                        mMediaController.hide();
                        mRelativeTVPlayer.removeAllViews();
                        mRelativeTVPlayer.setVisibility(View.GONE);
                        slideDown(mRelativeYoutube);
                        mLoadding.setVisibility(View.GONE);
                        mVideoPlayer.setVisibility(View.GONE);

                        mRelativeYoutube.removeAllViews();
                        FragmentManager fragmentYoutubeManager = getSupportFragmentManager();
                        FragmentTransaction transactionYoutube = fragmentYoutubeManager.beginTransaction();
                        // A new fragment replaces whatever rl_youtube held and is added to the
                        // back stack under YoutubeFragment. Its id and flag are set right after
                        // commit, which only schedules the transaction.
                        youtubeFragment = new YoutubeFragment();
                        transactionYoutube.replace(R.id.rl_youtube, youtubeFragment);
                        transactionYoutube.addToBackStack("YoutubeFragment");
                        transactionYoutube.commit();
                        youtubeFragment.setIdYoutube(mTVContentId);
                        youtubeFragment.setSpecialVdo(false);
                    }
                });
            }
        }
        updateDisplayConversation();
    }

    /**
     * Closes any TV video, then opens the photo URL in SaveMediaActivity, with the picture extra
     * marking it as a photo.
     */
    @Override
    public void onPlayPhoto(String type, String mediaUrl) {
        mTVContentId = null;
        playTVNormalScreen();
        mVideoPlayer.stop();
        mRelativeTVPlayer.setVisibility(View.GONE);
        mRelativeYoutube.setVisibility(View.GONE);
        Intent saveMedia = new Intent(this, SaveMediaActivity.class);
        saveMedia.putExtra("picture", "picture");
        saveMedia.putExtra("url", mediaUrl);
        startActivity(saveMedia);
    }

    /**
     * Opens the video URL in SaveMediaActivity and leaves the inline players as they are.
     */
    @Override
    public void onPlayVideo(String type, String mediaUrl) {
        Intent saveMedia = new Intent(this, SaveMediaActivity.class);
        saveMedia.putExtra("video", "video");
        saveMedia.putExtra("url", mediaUrl);
        startActivity(saveMedia);
    }

    @Override
    public void onResetMedia() {

    }

    /**
     * Turns forced scrolling back on, undoing the change a fling makes in the scroll listener.
     */
    @Override
    public void onSwitchChatBar() {
        // change notify chat
        mPullToRefreshListView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    /**
     * The row is shown locally before it is sent, under the same new id. When the socket is not
     * connected, connect is called and the send is made right after it.
     */
    @Override
    public void onSendMessage(String type, String message) {
        String msgId = UUID.randomUUID().toString();
        makeTempRow(type, msgId, mFriendId, message, "", "");
        if (ChatSocket.getInstance().isConnected()) {
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    message,
                    "",
                    "");
        } else {
            ChatSocket.getInstance().connect(mActivity);
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    message,
                    "",
                    "");
        }
        makeSoundVibrateIsSend(true);
    }

    @Override
    public void onSendSticker(String type, String message) {
        // The text is the last path segment without .png, in angle brackets. For example,
        // "stickers/12/cat.png" gives "<cat>".
        String[] messageArr = message.split("/");
        String msg = "<" + messageArr[messageArr.length - 1].trim().replace(".png", "") + ">";
        final String msgId = UUID.randomUUID().toString();
        // The local row keeps the full path as its media URL, while the socket gets an empty URL
        // and the sticker type.
        makeTempRow(type, msgId, mFriendId, msg, type, message);
        ChatSocket.getInstance().sendMessage(
                mIsGroup,
                msgId,
                mFriendId,
                mGroupId,
                msg,
                type,
                "");
        makeSoundVibrateIsSend(true);
    }

    /**
     * Type is matched trimmed and case-insensitively, and types other than photo and video do
     * nothing.
     */
    @Override
    public void onSendMedia(String type, String message, String url) {

        // A camera photo goes through the upload queue as a batch of one.
        if (type.trim().equalsIgnoreCase("photo")) {
            String[] cameraPath = {url};
            makeMultipleTempRow(cameraPath);
        }

        // Videos are shown and sent at once with their URL. They do not go through the upload
        // queue.
        if (type.trim().equalsIgnoreCase("video")) {
            String msgId = UUID.randomUUID().toString();
            makeTempRow(type, msgId, mFriendId, message, type, url);
            ChatSocket.getInstance().sendMessage(
                    mIsGroup,
                    msgId,
                    mFriendId,
                    mGroupId,
                    message,
                    type,
                    url);
        }
    }

    /**
     * Sends the stored row again with its original id, text and media. No new local row is made.
     */
    @Override
    public void onResendMessage(final ConversationData conversationData) {
        ChatSocket.getInstance().sendMessage(
                mIsGroup,
                conversationData.getMsgId(),
                mFriendId,
                mGroupId,
                conversationData.getMsg(),
                conversationData.getMediaType(),
                conversationData.getMediaUrl());
        makeSoundVibrateIsSend(true);
    }

    /**
     * Runs on the UI thread because it redraws the list. The id is trimmed before the delete, and
     * the room is re-read after it.
     */
    @Override
    public void onDeleteMessage(final ConversationData conversationData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConversationDB.deleteByMsgId(conversationData.getMsgId().trim());
                mConversationDataList = mConversationDB.queryByRef(mRefRoom);
                prepareConversation(mConversationDataList, 0);
            }
        });
    }

    /**
     * Socket callback for history. Type 1 in prepareConversation rebuilds the list, keeps the view
     * near the rows seen before, and stops the pull spinner.
     */
    @Override
    public void onInputHistory() {
        ASLog.d(TAG, "notifyHistory");
        // A new list: the one the adapter shows is not emptied from the socket's thread.
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                prepareConversation(mConversationDataList, 1);
            }
        });
    }

    /**
     * Type 0 shows new messages and scrolls only when the list was at its last row. It also checks
     * special wording and reports reads.
     */
    @Override
    public void notifyDataChange() {
        // A new list: the one the adapter shows is not emptied from the socket's thread.
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                prepareConversation(mConversationDataList, 0);
            }
        });
    }

    /**
     * Type 3, as on first load: it scrolls to the end and then to the first unread row.
     */
    @Override
    public void notifyDataChangeAtFirst() {
        // A new list: the one the adapter shows is not emptied from the socket's thread.
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                prepareConversation(mConversationDataList, 3);
            }
        });
    }

    @Override
    public void notifyUpdateMsgLoss() {
        ASLog.d(TAG, "notifyUpdateMsgLoss");
        // Uses the same minus-one boundary as initMessage. A null or non-numeric mTimestampLatest
        // throws NumberFormatException, and then no request is made.
        try {
            ChatSocket.getInstance().requestLatest(
                    mIsGroup,
                    mUserId,
                    mFriendId,
                    mGroupId,
                    "" + (Long.parseLong(mTimestampLatest) - 1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2 only swaps in the new list and redraws it. It does no scrolling and no marking.
     */
    @Override
    public void notifyUpdateStatus() {
        ASLog.d(TAG, "notifyUpdateStatus");
        // A new list: the one the adapter shows is not emptied from the socket's thread.
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                prepareConversation(mConversationDataList, 2);
            }
        });
    }

    /**
     * Hides the overlay and both hosts on the UI thread, then shows a short toast.
     */
    @Override
    public void onStreamingError(String msg) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mLoadding.setVisibility(View.GONE);
                slideUp(mRelativeTVPlayer);
                mMediaController.hide();
                mRelativeTVPlayer.removeAllViews();
                mRelativeTVPlayer.setVisibility(View.GONE);
                mRelativeYoutube.removeAllViews();
                mRelativeYoutube.setVisibility(View.GONE);
            }
        });
        Toast.makeText(this, "Can't Play", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStreamingSuccess(final String liveUrl) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mRelativeYoutube.removeAllViews();
                mRelativeYoutube.setVisibility(View.GONE);
                mRelativeTVPlayer.setVisibility(View.VISIBLE);
                // A view can have only one parent, so rl_tv is emptied before the video view is
                // added. Adding the view while it is still attached there would throw
                // IllegalStateException.
                if (mRelativeTVPlayer.getChildCount() > 0) {
                    mRelativeTVPlayer.removeAllViews();
                }
                mRelativeTVPlayer.addView(mVideoPlayer);
                slideDown(mRelativeTVPlayer);
                mLoadding.setVisibility(View.GONE);
                mVideoPlayer.setVideoURI(liveUrl);
            }
        });
    }

    /**
     * Shown as the nav bar title.
     */
    public void setRoomName(String roomName) {
        mTVTitleNav.setText(roomName);
    }

    /**
     * Plays the sent sound when isSend is true and the received sound otherwise, and only when
     * mIsSound is true. The previous sound player is released first. The level passed to setVolume
     * is the current ring stream volume.
     */
    private void makeSoundVibrateIsSend(boolean isSend) {
        Boolean isSettingSound = SharedPrefs.getPreferenceBoolean(this, "setting_sound", true);
        if (mSentSound != null) {
            mSentSound.release();
            mSentSound = null;
        }

        if (isSettingSound) {
            if (mIsSound) {
                mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mCurrentVolume = mAudio.getStreamVolume(AudioManager.STREAM_RING);
                if (isSend)
                    mSentSound = MediaPlayer.create(this, R.raw.messagesent);
                else
                    mSentSound = MediaPlayer.create(this, R.raw.messagereceived);
                mSentSound.setVolume(mCurrentVolume, mCurrentVolume);
                mSentSound.start();
            }
        } else {
            if (mIsSound) {
                mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mCurrentVolume = mAudio.getStreamVolume(AudioManager.STREAM_RING);
                if (isSend)
                    mSentSound = MediaPlayer.create(this, R.raw.messagesent);
                else
                    mSentSound = MediaPlayer.create(this, R.raw.messagereceived);
                mSentSound.setVolume(mCurrentVolume, mCurrentVolume);
                mSentSound.start();
            }
        }
    }

    /**
     * Make image temp row
     */
    private void makeMultipleTempRow(String[] all_path) {
        // Group chats use send_gm and others use send_pm, as in the other row builders.
        String actionType = "send_pm";
        if (mIsGroup) {
            actionType = "send_gm";
        }

        // Starts a new batch, so rows still queued from an earlier batch leave the queue.
        mTempconversationPhotos.clear();

        for (int i = 0; i < all_path.length; i++) {
            // Each path gets its own row with a new id, media type photo, the path as its media
            // URL and the current time in milliseconds as text. Rows are not written to the
            // database here.
            ConversationData tempRow = new ConversationData(
                    UUID.randomUUID().toString(),
                    actionType,
                    MainActivity.sEGBasicSession.getUserId(),
                    "",
                    mUserProfile.getFirstName() + " " + mUserProfile.getLastName(),
                    mIsGroup ? mGroupId : mFriendId,
                    "", "", "",
                    System.currentTimeMillis() + "",
                    "S",
                    "",
                    "",
                    "photo",
                    all_path[i],
                    "android",
                    0,
                    "U",
                    mRefRoom,
                    false,
                    0, false);

            mTempconversationPhotos.add(tempRow);
        }

        // Upload starts at row 0, and each onUploadFinish writes and adds the next row. With 3
        // paths, row 0 is shown now and the first two finishes add rows 1 and 2. The third finish
        // moves the index to 3 and adds nothing.
        mTempPhotoIndex = 0;
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        // Only the first queued row reaches the adapter here.
        prepareConversationOnebyOne(mConversationDataList);
    }

    private void makeTempRowForPDF(String path, String pdfName, String size) {
        String actionType = "send_pm";
        if (mIsGroup) {
            actionType = "send_gm";
        }

        mTempconversationPhotos.clear();

        // One PDF row joins the queue the same way as a photo batch. Name and size are joined as
        // text, for example "report.pdf|2 MB", with media type pdf and the local path as its URL.
        ConversationData tempRow = new ConversationData(
                UUID.randomUUID().toString(),
                actionType,
                MainActivity.sEGBasicSession.getUserId(),
                "",
                mUserProfile.getFirstName() + " " + mUserProfile.getLastName(),
                mIsGroup ? mGroupId : mFriendId,
                "", "", "",
                System.currentTimeMillis() + "",
                "S",
                pdfName,
                pdfName + "|" + size,
                "pdf",
                path,
                "android",
                0,
                "U",
                mRefRoom,
                false,
                0, false);

        mTempconversationPhotos.add(tempRow);
        mTempPhotoIndex = 0;
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        prepareConversationOnebyOne(mConversationDataList);
    }

    /**
     * Make data when call send_pm to server(all type)
     */
    private void makeTempRow(final String type, final String msgId, final String friend_id, final String message, final String mediaType, final String mediaUrl) {
        String actionType = "send_pm";
        if (mIsGroup) {
            actionType = "send_gm";
        }
        // The new row takes the given id, the current time in milliseconds as its timestamp, and
        // this room's key.
        ConversationData tempRow = new ConversationData(
                msgId,
                actionType,
                MainActivity.sEGBasicSession.getUserId(),
                "",
                mUserProfile.getFirstName() + " " + mUserProfile.getLastName(),
                "", "", "", "",
                System.currentTimeMillis() + "",
                "S",
                "",
                message,
                mediaType,
                mediaUrl,
                "android",
                0,
                "U",
                mRefRoom,
                false,
                0, false);
        // Written to the database before the re-read, so the local row is in the list that is
        // displayed right away.
        mConversationDB.updateConversation(tempRow);
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        prepareConversation(mConversationDataList, 0);
    }


    /**
     * Manage Conversation to show in ListView
     * notifyType: 0 new, 1 history, 2 status, 3 first load
     */
    private void prepareConversation(ArrayList<ConversationData> conversation, int notifyType) {
        ASLog.d(TAG, "prepareConversation: " + conversation.size() + "//" + notifyType);
        int selectMsgIndex;
        // Works on a filtered copy. Clearing mConversationDataList below therefore loses nothing,
        // even when the caller passed that same list, as onInputHistory does.
        ArrayList<ConversationData> newConversation = filterFailConversataion(conversation);
        if (notifyType == 1) {
            mConversationDataList.clear();
            // Adding at index 0 while walking backwards leaves the order unchanged.
            for (int i = newConversation.size() - 1; i >= 0; i--) {
                mConversationDataList.add(0, newConversation.get(i));
            }
            // Keeps the reader near the rows seen before the load. For example, 50 rows now and 30
            // before gives 20, the position of the first row that was already shown.
            selectMsgIndex = newConversation.size() - mSizeConversation;
            mCoreChatAdapter.setListMessage(mConversationDataList);
            updateDisplayConversation();
            mPullToRefreshListView.onRefreshComplete();
            mPullToRefreshListView.setSelection(selectMsgIndex);
            // History rows are marked played without choosing a first unread row.
            setPlayDBAll(newConversation, false);

        } else if (notifyType == 0) {
            selectMsgIndex = newConversation.size() - 1;
            mCoreChatAdapter.setListMessage(newConversation);
            updateDisplayConversation();
            // Jumps to the newest row only when the last visible position equals the new row
            // count. Otherwise the position is kept.
            if (mPullToRefreshListView.getLastVisiblePosition() == newConversation.size()) {
                mPullToRefreshListView.setSelection(selectMsgIndex);
            }
            // Special wording is checked before setPlayDBAll, because that method marks rows
            // played and the check looks only at unplayed rows.
            prepareDectectSpecialWording(newConversation);
            // setReadDBAll below still runs when this flag skips the played marking.
            if (!isNoti) {
                setPlayDBAll(newConversation, false);
            } else {
                isNoti = false;
            }
            setReadDBAll(newConversation);

        } else if (notifyType == 3) {
            // Selects the last row first. setPlayDBAll may then move the selection to the first
            // unread row.
            selectMsgIndex = newConversation.size() - 1;
            mCoreChatAdapter.setListMessage(newConversation);
            updateDisplayConversation();
            mPullToRefreshListView.setSelection(selectMsgIndex);
            prepareDectectSpecialWording(newConversation);
            setPlayDBAll(newConversation, true);
            setReadDBAll(newConversation);

        } else if (notifyType == 2) {
            mCoreChatAdapter.setListMessage(newConversation);
            updateDisplayConversation();
        }

        // Saved for the next type 1 call, which uses it to keep the view in place. Every notify
        // value updates it.
        mSizeConversation = newConversation.size();
    }

    /**
     * Posts the redraw to the UI thread, since socket callbacks call it from elsewhere. It checks
     * mConversationDataList, not the list the adapter holds, and skips the redraw when that list
     * is empty.
     */
    private void updateDisplayConversation() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mConversationDataList.size() > 0) {
                    mCoreChatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Adds the first queued row to the adapter and selects one past the last row of the given
     * list. For example, 12 rows give position 12.
     */
    private void prepareConversationOnebyOne(ArrayList<ConversationData> conversations) {
        int newSelectMsgIndex;
        int oldSelectMsgIndex = conversations.size() - 1;

        if (mTempconversationPhotos.size() > 0) {
            mCoreChatAdapter.addChatMessages(mTempconversationPhotos.get(0));
            updateDisplayConversation();
            newSelectMsgIndex = oldSelectMsgIndex + 1;
            mPullToRefreshListView.setSelection(newSelectMsgIndex);
        }
    }

    /**
     * Moves failed (2) and pending (0) messages to the end of the list
     */
    private ArrayList<ConversationData> filterFailConversataion(ArrayList<ConversationData> con) {

        // Works on a copy, so the caller's list keeps its order.
        ArrayList<ConversationData> newCon = new ArrayList<>();
        ArrayList<ConversationData> failCon = new ArrayList<>();
        newCon.addAll(con);
        for (ConversationData c : con) {
            if (c.getMsgStatus() == 2 || c.getMsgStatus() == 0) {
                failCon.add(c);
                newCon.remove(c);
            }
        }

        // Both parts are sorted on their own and joined with the 0 and 2 rows last. For example,
        // statuses 3, 0, 1, 2 in comparator order come out as 3, 1, 0, 2.
        Collections.sort(newCon, new ConversationComparator());
        Collections.sort(failCon, new ConversationComparator());
        for (ConversationData c : failCon) {
            newCon.add(c);
        }
        return newCon;
    }

    /**
     * Collects ids of rows with status U that were sent by someone else, and reports them read in
     * one socket call. Ids are joined with commas, so ids a and b give "a,b". Nothing is sent when
     * there are none.
     */
    private void setReadDBAll(ArrayList<ConversationData> cons) {

        String msg = "";
        for (int i = 0; i < cons.size(); i++) {
            if (cons.get(i).getStatus().trim().equalsIgnoreCase("U")) {
                if (!cons.get(i).getSenderId().equalsIgnoreCase(mUserId)) {
                    msg += cons.get(i).getMsgId() + ",";
                }
            }
        }
        if (msg.length() > 0) {
            // Drops the trailing comma left by the loop.
            msg = msg.substring(0, msg.length() - 1);
            ChatSocket.getInstance().statusRead(mIsGroup, msg, mUserId, mFriendId, mGroupId);
        }
    }

    /**
     * Marks each unplayed row with msgStatus 3 as played, in memory and in the database. The first
     * such row not sent by the session user is the first unread row. When isFirstSelection is
     * true, that row alone gets the first-unread flag, every other row has it cleared, and the
     * list scrolls to it.
     */
    private void setPlayDBAll(ArrayList<ConversationData> cons, boolean isFirstSelection) {
        int firstUnreadIndex = -1;
        for (int i = 0; i < cons.size(); i++) {
            if (!cons.get(i).isPlay() && cons.get(i).getMsgStatus() == 3) {
                // Example: own unplayed, friend unplayed, friend unplayed gives index 1. All three
                // are marked played, and the own row and the third row have the flag cleared.
                if (firstUnreadIndex == -1 && !cons.get(i).getSenderId().trim().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId())) {
                    firstUnreadIndex = i;
                    if (isFirstSelection) {
                        cons.get(i).setFirstUnread(true);
                        mConversationDB.forceUpdateIsFirstRead(cons.get(i));
                    }
                } else {
                    if (isFirstSelection) {
                        cons.get(i).setFirstUnread(false);
                        mConversationDB.forceUpdateIsFirstRead(cons.get(i));
                    }
                }
                cons.get(i).setPlay(true);
                mConversationDB.updateConversation(cons.get(i));
            } else {
                if (isFirstSelection) {
                    cons.get(i).setFirstUnread(false);
                    mConversationDB.forceUpdateIsFirstRead(cons.get(i));
                }
            }
        }

        // This selection takes the place of the jump to the end made before it in type 3.
        if (isFirstSelection && firstUnreadIndex != -1) {
            mPullToRefreshListView.setSelection(firstUnreadIndex);
        }
    }

    /*
     * Special Wording
     */
    protected void prepareDectectSpecialWording(ArrayList<ConversationData> msgList) {
        // Walks back to the last row with msgStatus 3 and stops there. That row's text is checked
        // only if it has not been played, so each call checks at most one message.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (msgList.get(i).getMsgStatus() == 3) {
                if (!msgList.get(i).isPlay()) {
                    dectectSpecialWording(msgList.get(i).getMsg());
                }
                break;
            }
        }
    }

    /**
     * Each index i pairs a match word, an alternate word and a drawable. A substring match on
     * either word, ignoring case, adds that drawable, and all matches show together. Both string
     * arrays and the drawable array must be at least as long as particle_wording_match, or
     * indexing throws.
     */
    private void dectectSpecialWording(String wording) {
        ArrayList<Integer> imageParticleIntId = new ArrayList<>();
        String[] particleWordingArray = getResources().getStringArray(R.array.particle_wording_match);
        String[] particleWordingArrayAnother = getResources().getStringArray(R.array.particle_wording_another);
        // The order has to follow the two string arrays, since the same index picks both the words
        // and the image.
        int[] particleImageId = {    R.drawable.miss_you,
                                     R.drawable.love_na,
                                     R.drawable.happy_birthday,
                                     R.drawable.chinese_new_year,
                                     R.drawable.valentine_day,
                                     R.drawable.tgif,
                                     R.drawable.cute,
                                     R.drawable.goodnight,
                                     R.drawable.morning,
                                     R.drawable.angry,
                                     R.drawable.fedfe,
                                     R.drawable.frungfring,
                                     R.drawable.ignore,
                                     R.drawable.lonely,
                                     R.drawable.pinkyfinger,
                                     R.drawable.welldone
                                };

        for (int i = 0; i < particleWordingArray.length; i++) {
            if (wording.toLowerCase().contains(particleWordingArray[i].toLowerCase())
                    || wording.toLowerCase().contains(particleWordingArrayAnother[i].toLowerCase())) {
                imageParticleIntId.add(particleImageId[i]);
            }
        }
        if (imageParticleIntId != null && imageParticleIntId.size() > 0) {
            int[] imageParticleId = new int[imageParticleIntId.size()];
            for (int i = 0; i < imageParticleId.length; i++) {
                imageParticleId[i] = imageParticleIntId.get(i);
            }
            displayParticle(imageParticleId);
        }
    }

    // Particle
    private void displayParticle(int[] imageParticleId) {
        // Replaces any effect on screen with a new view for the matched images, then starts the
        // timer that removes it.
        mFlakeView = null;
        mRlParticleView.removeAllViews();
        mFlakeView = new FlakeView(this, imageParticleId);
        mRlParticleView.addView(mFlakeView);
        mEffectTimer.start();
    }

    /**
     * Counts down the effect's time on screen. The ticks do nothing, and only onFinish acts.
     */
    public class EffectTimer extends CountDownTimer {

        public EffectTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Removes whichever flake view is current when time runs out and clears its images.
            mRlParticleView.removeView(mFlakeView);
            mFlakeView.clearMultipleDroid();
        }
    }

    // TV
    public String getTvIdPlaying() {
        // Null when no TV item is open.
        return mTVContentId;
    }

    /**
     * Starts a streaming link request for the id. The results come back through onStreamingSuccess
     * and onStreamingError.
     */
    public void getLinkStreaming(
            String contentId, String productId, String projectId,
            String scope, String contentType, String lifeStyle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // StrictMode.enableDefaults turns on the platform's default thread and VM checks for
            // the whole process from here on.
            StrictMode.enableDefaults();
        }

        String device;
        // From Honeycomb on the device name is http_android; before that it is android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            device = "http_android";
        } else {
            device = "android";
        }

        StreamingGenerator streamingService = new StreamingGenerator(this, this, "myLifeChat");
        streamingService.setDevice(device);
        streamingService.setSSOID("11");
        streamingService.start(contentId, productId, projectId, scope, contentType, lifeStyle);
    }

    /**
     * Landscape fullscreen hides the status bar, the chat bar and the nav bar, and lets the video
     * fill its parent. Orientation is unlocked so the device can rotate.
     */
    private void playTVLandscapeFullScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mVideoPlayer.setFullscreenFlag(true);
        mMediaController.updateFullScreen();
        mLinearRoot.setVisibility(View.GONE);
        mRelativeNav.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoPlayer.setLayoutParams(layout_params);
    }

    /**
     * Portrait fullscreen lets the video fill its parent but keeps the status bar, chat bar and
     * nav visible.
     */
    private void playTVPortraitFullScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mVideoPlayer.setFullscreenFlag(true);
        mMediaController.updateFullScreen();
        mLinearRoot.setVisibility(View.VISIBLE);
        mRelativeNav.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mVideoPlayer.setLayoutParams(layout_params);
    }

    /**
     * The normal layout locks portrait and shows the status bar, chat bar and nav.
     */
    private void playTVNormalScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoPlayer.setFullscreenFlag(false);
        mMediaController.updateFullScreen();
        mLinearRoot.setVisibility(View.VISIBLE);
        mRelativeNav.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // The video is centered, with a width of the screen width minus 150 px and a height of a
        // third of the screen height. For example, 1080 by 1920 gives 930 by 640.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth() - 150, getScreenHeight() / 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mVideoPlayer.setLayoutParams(params);
    }

    // Animation
    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {

    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * position is the list position of the finished upload, and the next row is selected one below
     * it. The next row is written, added and selected only while rows remain in the queue.
     */
    @Override
    public void onUploadFinish(int position) {
        int newSelectMsgIndex = position + 1;
        mTempPhotoIndex++;
        if (mTempPhotoIndex < mTempconversationPhotos.size()) {
            mConversationDB.updateConversation(mTempconversationPhotos.get(mTempPhotoIndex));
            mCoreChatAdapter.addChatMessages(mTempconversationPhotos.get(mTempPhotoIndex));
            mPullToRefreshListView.setSelection(newSelectMsgIndex);
            mCoreChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the current queued row and all later ones failed. The redisplay then puts them at the
     * end of the list through the filter.
     */
    @Override
    public void onUploadFail(ConversationData conversationUploadFail) {
        for (int i = mTempPhotoIndex; i < mTempconversationPhotos.size(); i++) {
            ConversationData con = mTempconversationPhotos.get(i);
            con.setMsgStatus(2);
            mConversationDB.updateConversation(con);
        }

        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        prepareConversation(mConversationDataList, 0);
    }

    /**
     * Marks one row failed and redisplays the list.
     */
    @Override
    public void onUploadFailByOne(ConversationData conversationUploadFail, int position) {

        conversationUploadFail.setMsgStatus(2);
        mConversationDB.updateConversation(conversationUploadFail);
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        prepareConversation(mConversationDataList, 0);

        // For photos the queue then moves on as if the upload had finished. A PDF is queued alone,
        // so its failure ends the queue.
        if (!conversationUploadFail.getMediaType().equalsIgnoreCase("pdf")) {
            onUploadFinish(position);
        }
    }

    @Override
    public void onReUpload(ConversationData conversationReUpload) {
        // Status 0 places the row among the pending rows at the end of the list until its upload
        // reports back.
        conversationReUpload.setMsgStatus(0);
        mConversationDB.updateConversation(conversationReUpload);
        mConversationDataList = mConversationDB.queryByRef(mRefRoom);
        prepareConversation(mConversationDataList, 0);
    }

    // Sticker
    @Override
    public void onDownloadProgress(String progress) {
    }

    /**
     * Refreshes the sticker panel once a sticker download finishes.
     */
    @Override
    public void onDownloadFinish(String stickerId) {
        mFragmentChat.updateItemSticker();
    }

    @Override
    public void onDownloadFail(String error) {
    }

    /**
     * Consumed by the next notify type 0 in prepareConversation.
     */
    public void setIsNoti() {
        isNoti = true;
    }

    // Function for Forward message
    @Override
    public void setModeForward(boolean isForward) {
        // Forward mode is switched on the chat bar layout and on the adapter together.
        mFragmentChat.showForwardLayout(isForward);
        mCoreChatAdapter.setForwardMode(isForward);
    }

    /**
     * Either choice leaves forward mode. Only true asks the adapter to start forwarding.
     */
    @Override
    public void selectOptionForward(boolean toForward) {
        if (toForward) {
            mCoreChatAdapter.setForwardMode(false);
            mCoreChatAdapter.startActForward();
        } else {
            mCoreChatAdapter.setForwardMode(false);
        }
    }

    @Override
    public void setForwardAmount(int amount) {
        mFragmentChat.showForwardAmount(amount);
    }

    /**
     * Downloads the PDF to a fixed file, test.pdf in the app folder's pdf directory, and opens it
     * in PdfViewActivity, so each download replaces the previous file. Nothing happens when the
     * app folder is missing and cannot be made.
     */
    @Override
    public void onOpenPDF(final String type, final String mediaUrl) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + mActivity.getString(R.string.app_name));
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(mediaUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
                    super.onPreProcessResponse(instance, response);
                    // The loading dialog shown here is dismissed in both onSuccess and onFailure.
                    DialogUtils.loadingDialog(mActivity, R.string.loading);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    File directory = new File(Environment.getExternalStorageDirectory()
                            + File.separator
                            + getResources().getString(R.string.app_name)
                            + "/pdf/");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    File file = new File(Environment.getExternalStorageDirectory()
                            + File.separator
                            + getResources().getString(R.string.app_name)
                            + "/pdf/test.pdf");
                    try {
                        // The stream is closed in finally even when the write fails. The viewer
                        // opens only after a complete write.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(responseBody);
                        } finally {
                            fos.close();
                        }
                        Intent i = new Intent(mActivity, PdfViewActivity.class);
                        i.putExtra("path_file", file.getAbsolutePath());
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DialogUtils.dismissLoadingDialog(mActivity);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtils.dismissLoadingDialog(mActivity);
                }

                @Override
                public void onProgress(final long bytesWritten, final long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                }
            });
        }
    }

    // Music
    @Override
    public void onPlayMusic(final String type, final String mediaId) {
        // Closes the TV player on the UI thread first, so music and video do not play together.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mTVContentId = null;
                playTVNormalScreen();
                mVideoPlayer.stop();
                mRelativeTVPlayer.setVisibility(View.GONE);
                updateDisplayConversation();
            }
        });
        if (mMediaPlayer != null) {
            // A tap on the loaded track's id only stops it. Another id stops the current track and
            // loads the new one.
            if (mMusicId.equals(mediaId)) {
                stopMusic();
                slideUp(mRelativeMusicPlayer);
            } else {
                stopMusic();
                slideUp(mRelativeMusicPlayer);
                mEnableClickMusic = false;
                mLoadding.setVisibility(View.VISIBLE);
                mMusicId = mediaId;
                getMusicContent(mediaId);
            }
        } else {
            // Taps stay disabled and the overlay stays shown until onBufferingUpdate starts
            // playback.
            mEnableClickMusic = false;
            mLoadding.setVisibility(View.VISIBLE);
            mMusicId = mediaId;
            getMusicContent(mediaId);
        }
        updateDisplayConversation();
    }

    /**
     * Id of the track last asked for, which stays set after the track stops.
     */
    public String getCurrentMusicId() {
        return mMusicId;
    }

    /**
     * Interrupts the progress thread first so it stops posting updates. The player is released and
     * cleared whenever one exists. The bar is always hidden and taps are always enabled again.
     */
    private void stopMusic() {
        if (mUpdateThread != null) {
            mUpdateThread.interrupt();
            mUpdateThread = null;
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mEnableClickMusic = true;
        mRelativeMusicPlayer.setVisibility(View.GONE);
    }

    /**
     * False when no player exists or it is not playing, for example while it is still preparing.
     */
    public boolean isMusicPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Fetches track details, then fills the bar and starts preparing the stream. A failed request
     * is logged and hides the overlay.
     */
    private void getMusicContent(final String musicId) {
        try {
            MediaHttpService musicService = new MediaHttpService();
            musicService.setServiceResponseHandler(new OnHttpResponse() {
                @Override
                public void onFail(Throwable e, String content) {
                    SendLog.getInstance(getApplicationContext()).sendError("getPostMusicContent", "throwable : " + e + " , content : " + content);
                    mLoadding.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(String result) {
                    mMusicContentData = new MusicContentData();
                    JSONObject jObj;
                    try {
                        jObj = new JSONObject(result);
                        mMusicContentData.setLifeStyle(jObj.getString("lifestyle"));
                        mMusicContentData.setSongId(jObj.getString("id"));
                        mMusicContentData.setSongName(jObj.getString("title"));
                        mMusicContentData.setThmnail(jObj.getString("thumbnail"));

                        // album, artist and media are read as strings and parsed again. getString
                        // returns a nested object's JSON text, so this works for nested objects.
                        JSONObject jObjAlbum = new JSONObject(jObj.getString("album"));
                        mMusicContentData.setAlbumId(jObjAlbum.getString("id"));
                        mMusicContentData.setAlbumName(jObjAlbum.getString("title"));

                        JSONObject jObjArtist = new JSONObject(jObj.getString("artist"));
                        mMusicContentData.setArtistId(jObjArtist.getString("id"));
                        mMusicContentData.setArtistName(jObjArtist.getString("title"));

                        JSONObject jObjMedia = new JSONObject(jObj.getString("media"));
                        mMusicContentData.setMediaId(jObjMedia.getString("id"));

                        // files sits inside media and gives the stream file and its duration.
                        JSONObject jObjFile = new JSONObject(jObjMedia.getString("files"));
                        mMusicContentData.setFile(jObjFile.getString("file"));
                        mMusicContentData.setDuration(jObjFile.getString("duration"));

                        // Resets the bar to 0 and 00:00 before the new track prepares.
                        initMusicPlayer(mMusicContentData, 0, "00:00", 0);
                        playMusic(mMusicContentData.getFile());

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
            musicService.getContentMusic(musicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the bar. The time text is shown as given, so callers pass it already formatted.
     */
    public void initMusicPlayer(MusicContentData musicData, int progress, String timePlayer, int duration) {
        mSongNameMusicPlayer.setText(musicData.getSongName());
        ImageHelper.loadImage(getApplicationContext(), musicData.getThmnail(), mCoverMusicPlayer);
        mProgMusicPlayer.setProgress(progress);
        mProgMusicPlayer.setMax(duration);
        mTimeMusicPlayer.setText(timePlayer);
    }

    /**
     * Spaces are encoded as "%20" so the URL is accepted. The player is prepared asynchronously.
     * Playback is not started here: it starts in onBufferingUpdate.
     */
    private void playMusic(String path) {
        try {
            if (path != null && path.length() > 0) {
                String s = path.replace(" ", "%20");
                mMusicPrepared = false;
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(s);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the progress loop but does not start it; onBufferingUpdate starts it. The loop
     * refreshes the bar about once a second until it is interrupted.
     */
    private void createMusicThread() {
        mUpdateThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        updateProgressMusic();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep clears the interrupt flag and lands here, so
                        // the loop leaves by break.
                        e.printStackTrace();
                        break;
                    }
                    // Catches an interrupt that arrived while updateProgressMusic was running.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            }
        };
    }

    /**
     * Posts one refresh to the UI thread. The player is checked again there, because stopMusic may
     * have cleared it after the post.
     */
    private void updateProgressMusic() {
        if (mMediaPlayer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer == null) return;
                    // Shows the remaining time with a minus sign. For example, a 200000 ms track
                    // at 65000 ms leaves 135000 ms, shown as -02:15.
                    String time = "-" + convertToTime(mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition());
                    initMusicPlayer(mMusicContentData, mMediaPlayer.getCurrentPosition(), time, mMediaPlayer.getDuration());
                }
            });
        }
    }

    private void slideDown(View view) {
        view.startAnimation(mFadeSlideDown);
    }

    private void slideUp(View view) {
        view.startAnimation(mFadeSlideUp);
    }

    /**
     * Only records readiness. Playback waits for enough buffering in onBufferingUpdate.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mMusicPrepared = true;
        updateDisplayConversation();
    }

    /**
     * Reached at the end of a track, and also after an error because onError returns false. It
     * stops the track and slides the bar away.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMusic();
        slideUp(mRelativeMusicPlayer);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Starts once more than 20 percent is buffered and the player is prepared. The isPlaying
        // check stops repeated updates from starting the player and its thread again.
        if (percent > 20 && mMusicPrepared) {
            if (mp != null && !mp.isPlaying()) {
                mEnableClickMusic = true;
                mLoadding.setVisibility(View.GONE);
                mRelativeMusicPlayer.setVisibility(View.VISIBLE);
                slideDown(mRelativeMusicPlayer);
                mp.start();
                // The thread is created right before it starts, and stopMusic interrupts it.
                createMusicThread();
                mUpdateThread.start();
                updateDisplayConversation();
            }
        }
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds. For example, 135000 gives 135 s,
     * which is 2 min 15 s, shown as "02:15". Minutes are not capped, so 6000000 gives "100:00".
     */
    private String convertToTime(int milisecond) {
        int second = milisecond / 1000;
        int minute = second / 60;
        second = second % 60;
        String minTxt = String.valueOf(minute);
        String secTxt = String.valueOf(second);
        if (minute <= 9) {
            minTxt = "0" + minTxt;
        }
        if (second <= 9) {
            secTxt = "0" + secTxt;
        }
        String result = minTxt + ":" + secTxt;
        return result;
    }

    /**
     * doInBackground does no work, so all three setup steps run on the UI thread, with initMessage
     * put off until onPostExecute.
     */
    private class ShowViewTask extends AsyncTask<String, Void, String> {
        /**
         * Views and values are set up before the loading dialog appears.
         */
        @Override
        protected void onPreExecute() {
            initLayout();
            initValue();
            DialogUtils.loadingDialog(BaseChatActivity.this, R.string.loading);
        }

        @Override
        protected String doInBackground(String... params) {
            return "Executed";
        }

        /**
         * Loads messages and dismisses the dialog shown in onPreExecute.
         */
        @Override
        protected void onPostExecute(String result) {
            initMessage();
            DialogUtils.dismissLoadingDialog(BaseChatActivity.this);
        }
    }
}
