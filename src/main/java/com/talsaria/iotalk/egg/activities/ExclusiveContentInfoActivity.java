/*
 * Shows one exclusive video passed in the intent extra "tv_info" and plays it either in a
 * streaming video view (type "upload") or in a YouTube player (type "youtube"). onCreate measures
 * the screen, initLayout wires the views, starts YouTube initialization and builds the media
 * controller, and initValue fills in the title, description and thumbnail. When the "watch" extra
 * is true, playback starts at once; otherwise a preview frame with a play button stays until it is
 * tapped. Rotation and the controller's fullscreen button switch between a portrait layout that
 * shows the title and nav bar and a fullscreen landscape layout. onStart and onStop log the page
 * view and report mobile and wifi byte counts.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import net.zalralia.library.videostreaming.ZalraliaVideoView;
import net.zalralia.library.videostreaming.SmartMediaController;

public class ExclusiveContentInfoActivity extends YouTubeBaseActivity implements View.OnClickListener
        , YouTubePlayer.OnInitializedListener, YouTubeThumbnailView.OnInitializedListener{

    private ZalraliaVideoView mVideoLayout;
    private SmartMediaController mMediaController;
    private TextView tvInfoTxt,tvNavTitle;
    private ImageView ivTvInfoDisplay;
    private ImageView ivButtonPlayer;
    private ASButton btSend;
    private RelativeLayout rlTv;
    private RelativeLayout rlNav, rlInfoTxt;
    private FrameLayout flPreviewVideo;
    /**
     * Content read from "tv_info" in initLayout. Nearly every later method calls getVideoType,
     * getVideoUrl or getTitle on it, so it must be set before the rest of initLayout runs.
     */
    private IOExclusiveContentData mTVContentsData;
    private YouTubePlayerView yPlayerView;
    /**
     * Value of the "watch" extra: true starts playback immediately instead of showing the preview.
     * It is read again in onInitializationSuccess for YouTube content.
     */
    private boolean mWatch;
    /**
     * Set only when the fullscreen button forces portrait while in landscape. The next
     * onConfigurationChanged then skips its toggling and just clears the flag.
     */
    private boolean isForcePortrait = false;
    /**
     * Measured once in onCreate. togglePortrait and setVideoParam size the video view from these
     * values, so they keep the orientation the activity was created in.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float screenDensity;
    /**
     * Assigned in onInitializationSuccess and released in onDestroy. It stays null if YouTube
     * initialization never succeeds.
     */
    YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics are read before initLayout because togglePortrait, called at the end of
        // initLayout, sizes the video from screenWidth.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = getResources().getDisplayMetrics().density;

        // initLayout must come first, because initValue reads mTVContentsData and the views that
        // initLayout assigns.
        initLayout();
        initValue();
    }

    @Override
    public void onBackPressed()
    {
        // After the base class handles back, the streaming view is stopped and its controller
        // detached.
        super.onBackPressed();
        mVideoLayout.stop();
        setNullMediaController();
    }

    private void initLayout()
    {

        setContentView(R.layout.exclusive_content_info);

        mTVContentsData = (IOExclusiveContentData) getIntent().getSerializableExtra("tv_info");
        tvInfoTxt = (TextView)findViewById(R.id.tv_info_txt);
        ivTvInfoDisplay = (ImageView)findViewById(R.id.iv_tv_info_display);
        btSend = (ASButton)findViewById(R.id.bt_send_tv);
        rlTv = (RelativeLayout)findViewById(R.id.rl_tv);
        tvNavTitle = (TextView)findViewById(R.id.tv_nav_title);
        ivButtonPlayer = (ImageView)findViewById(R.id.iv_button_player);
        flPreviewVideo = (FrameLayout)findViewById(R.id.fl_preview_video);
        rlNav = (RelativeLayout)findViewById(R.id.rl_nav);
        rlInfoTxt =(RelativeLayout)findViewById(R.id.rl_info_txt);
        mVideoLayout = (ZalraliaVideoView)findViewById(R.id.player_videoview_video);
        yPlayerView = (YouTubePlayerView) findViewById(R.id.yPlayerView);

        // Starts YouTube player initialization for every content type, with this activity as
        // listener. The result arrives in onInitializationSuccess or onInitializationFailure,
        // which is where YouTube content is cued.
        yPlayerView.initialize(IOTalkConstants.KEY_YOUTUBE, this);

        //parse from bundle
        Bundle bundle = getIntent().getExtras();
        // With no extras, the send button keeps the visibility from the layout.
        if (bundle != null) {
            boolean isShowButtonSend = bundle.getBoolean("isshowbuttonsend");
            setShowButtonSend(isShowButtonSend);
        }

        mWatch=getIntent().getExtras().getBoolean("watch");
        // For uploaded videos, "watch" streams at once and swaps the preview for the video view;
        // otherwise the view is only resumed and the preview stays. The YouTube branch is empty
        // because YouTube playback waits for player initialization.
        if(mTVContentsData.getVideoType().equals("upload"))
        {
            if(mWatch)
            {
                playVideo();
                hidePreview();
            }else{
                mVideoLayout.resume();
            }

        }else if(mTVContentsData.getVideoType().equals("youtube")){

        }

        // Registers this activity for the controller's fullscreen and pause buttons; their clicks
        // arrive in onClick under the controller's button ids.
        mMediaController = new SmartMediaController(this);
        mMediaController.setUpVisible(false, false, false,true);
        mMediaController.setOnFullscreenListener(this);
        mVideoLayout.setMediaController(mMediaController);
        ivButtonPlayer.setOnClickListener(this);
        mMediaController.setOnPauseListtener(this);
        // Opens in the portrait layout and locks orientation to portrait. This call must come
        // after the controller is built, because togglePortrait calls
        // mMediaController.updateFullScreen.
        togglePortrait();

    }

    private void initValue()
    {
        // The description is rendered as HTML and the title as plain text. The thumbnail loads
        // with R.drawable.empty as its placeholder.
        tvInfoTxt.setText(Html.fromHtml(mTVContentsData.getDescription()));
        ImageHelper.loadImage(this, mTVContentsData.getThumbnail(), R.drawable.empty, ivTvInfoDisplay);
        tvNavTitle.setText(mTVContentsData.getTitle());

        btSend.setOnClickListener(this);
    }

    protected void cleanUp() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unless the change came from a forced portrait, rotating to landscape enters fullscreen
        // and rotating to portrait leaves it. Each toggle locks the orientation, so the lock is
        // then released to let the device rotate again. After a forced portrait, this one callback
        // only clears isForcePortrait and leaves the portrait lock in place.
        super.onConfigurationChanged(newConfig);

        // if in landscape or portrait mode
        if(!isForcePortrait) {
            // if in landscape mode
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
                toggleLandscape();
            }// if in portrait mode
            else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                togglePortrait();
            }
            // release the orientation lock
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else{
            isForcePortrait = false;
        }
    }

    @Override
    protected void onStart() {
        // Starts a traffic measurement that onStop reads and ends.
        super.onStart();

        SendLog.getInstance(getApplicationContext()).sendView("SpecialVideo Detail page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Interface 1 is reported as "cellular" and interface 2 as "wifi". A record is sent only
        // if it exists and has sent or received bytes, so 0 sent and 0 received sends nothing.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        if (trMobile != null) {
            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
            }
        }
        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
            }
        }
        // Ends the measurement only after both interfaces have been read.
        NetworkUtility.endTrafficStats();

        // Only pauses playback here; the stop on back and send fully stops it.
        if(mVideoLayout != null)
        {
            mVideoLayout.pause();
        }
    }

    public void setURLStreming(String url)
    {
        // Hands the stream URL to the video view; playVideo calls this for uploaded content.
        mVideoLayout.setVideoURI(url);

    }

    public void hidePreview()
    {
         // Hides the preview and shows only the player that matches the content type. For any
         // other type, both players keep their current visibility.
         flPreviewVideo.setVisibility(View.INVISIBLE);

        if(mTVContentsData.getVideoType().equals("upload"))
        {
            mVideoLayout.setVisibility(View.VISIBLE);
            yPlayerView.setVisibility(View.INVISIBLE);
        }else if(mTVContentsData.getVideoType().equals("youtube")){
            mVideoLayout.setVisibility(View.INVISIBLE);
            yPlayerView.setVisibility(View.VISIBLE);
        }
    }

    public void showPreview()
    {
        // Restores the preview and hides both players whatever the type; used after the pause
        // button stops playback.
        flPreviewVideo.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.INVISIBLE);
        yPlayerView.setVisibility(View.INVISIBLE);
    }

    public void setShowTv()
    {
        rlTv.setVisibility(View.VISIBLE);
    }
    public void setVideoParam()
    {
        // Example: on a 1080x1920 screen, the view is 930 wide and 640 tall, centered
        // horizontally.
        RelativeLayout.LayoutParams pararams = new RelativeLayout.LayoutParams(screenWidth - 150, screenHeight / 3);
        pararams.addRule( RelativeLayout.CENTER_HORIZONTAL );
        mVideoLayout.setLayoutParams(pararams);
    }

    /**
     * Function for disable fullscreen mode
     */
    public void togglePortrait(){
        // activate "non-fullscreen"
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // force user to use "portrait" screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // flag
        mVideoLayout.setFullscreenFlag(false);
        // fullscreen button icon toggle
        mMediaController.updateFullScreen();
        // show title box
        rlInfoTxt.setVisibility(View.VISIBLE);
        // show nav bar
        rlNav.setVisibility(View.VISIBLE);
        // software keyboard display behavior
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // video layout params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // The video spans the width measured in onCreate and takes its height from its content.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL );
        mVideoLayout.setLayoutParams(params);
    }

    /**
     * Function for enable fullscreen mode
     */
    public void toggleLandscape(){
        // Mirrors togglePortrait, except that it leaves the soft input mode unchanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // force "landscape" screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // flag
        mVideoLayout.setFullscreenFlag(true);
        // fullscreen button icon toggle
        mMediaController.updateFullScreen();
        // hide title box
        rlInfoTxt.setVisibility(View.GONE);
        // hide nav bar
        rlNav.setVisibility(View.GONE);
        // video layout params
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video fills the parent in both directions while the nav bar and info box are gone.
        mVideoLayout.setLayoutParams(llp);
    }

    /**
     * Function for check is fullmode
     * @return boolean
     */
    public boolean isFullscreen() {
        // Reports the streaming view's flag, which both toggles set, even when the content is
        // YouTube.
        return mVideoLayout.isFullscreen();
    }

    public void setShowButtonSend( boolean isBtn )
    {
        if(isBtn){
            btSend.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            btSend.setVisibility(View.GONE);
        }

    }

    public void setNullMediaController()
    {
        mVideoLayout.setMediaController(null);
    }

    @Override
    public void onClick(View v) {

        // Handles the play and send buttons plus the controller's pause and fullscreen buttons,
        // which initLayout routed here.
        switch (v.getId()) {
            case R.id.iv_button_player:
                playVideo();
                hidePreview();
                break;
            case R.id.bt_send_tv:
                // Logs the send, stops playback and returns the content to the caller as
                // "specialVdo" with RESULT_OK before closing.
                SendLog.getInstance(this).sendEvent("Special Video", "Send", mTVContentsData.getTitle());

                mMediaController.hide();
                mVideoLayout.stop();
                Intent intent = new Intent();
                intent.putExtra("specialVdo", mTVContentsData);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.pause_imagebutton_smart_media_controller:
                // Stops rather than pauses and goes back to the preview, so pressing play again
                // runs playVideo and sets the URL again.
                mVideoLayout.stop();
                showPreview();
                break;
            case R.id.fullscreen_imagebutton_smart_media_controller:
                // In portrait, this toggles by the streaming view's fullscreen flag and then
                // releases the lock. In landscape, it forces portrait and sets isForcePortrait, so
                // the rotation callback that follows does not switch straight back to landscape.
                int or = getResources().getConfiguration().orientation;
                if ( or == Configuration.ORIENTATION_PORTRAIT ){
                    if (!isFullscreen()){
                        toggleLandscape();
                    }else{
                        togglePortrait();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                else{
                    isForcePortrait = true;
                    togglePortrait();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                break;
        }
    }

    public void playVideo()
    {
        // Only "upload" content acts here: it releases the orientation lock and sets the stream
        // URL on the UI thread. YouTube play is started in onInitializationSuccess.
        if(mTVContentsData.getVideoType().equals("upload"))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    setURLStreming(mTVContentsData.getVideoUrl());
                }
            });
        }else if(mTVContentsData.getVideoType().equals("youtube")){

        }
    }

    /* --------------------------    YOUTUBE API ------------------------------- */

    @Override
    public void onInitializationFailure(YouTubeThumbnailView thumbnailView, YouTubeInitializationResult initial) {

    }

    /**
     * The thumbnail callbacks take no action; only the player callbacks below change the screen.
     */
    @Override
    public void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                        YouTubeThumbnailLoader thumbnailLoader) {

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider pvd, YouTubeInitializationResult initial) {
        // The toast also appears for uploaded content, because initialization runs for every type.
        Toast.makeText(this, "Provider Initialization Fail", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider pvd, YouTubePlayer player, boolean restored) {
        this.player = player;
        // A restored player keeps its own state, so only a fresh one cues. The YouTube API's
        // cueVideo expects a video ID, so getVideoUrl must hold one for this type.
        if (!restored && mTVContentsData.getVideoType().equals("youtube")) {
            player.cueVideo(mTVContentsData.getVideoUrl());
            mWatch=getIntent().getExtras().getBoolean("watch");
            // Without "watch", the cued video waits and the preview stays visible.
            if(mWatch)
            {
                player.play();
                hidePreview();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is null if initialization failed or never finished.
        if (player != null) {
            player.release();
        }
    }
}
