/*
 * Shows a TV channel's info page with an embedded stream player and switches it between a portrait
 * layout and a full-screen landscape one. initLayout binds the views, reads the channel from the
 * intent extra "tv_info", and wires the media controller and click listeners to the controller. It
 * then starts in portrait, and initValue fills the text, thumbnail and title from that channel.
 * The controller drives playback through setURLStreming, the preview/video swap and the two toggle
 * methods. It reads state back through isFullscreen, getVideoView and getTvContent.
 */
package com.talsaria.iotalk.egg.views;

import android.content.pm.ActivityInfo;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.ASButton;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;
import net.zalralia.library.videostreaming.ZalraliaVideoView;
import net.zalralia.library.videostreaming.SmartMediaController;

public class TvInfoView extends ASCoreView {
    private ZalraliaVideoView mVideoLayout;
    private FrameLayout flPreviewVideo;
    private TextView tvInfoTxt, tvNavTitle;
    private ImageView ivTvInfoDisplay, ivButtonPlayer;
    private ASButton btSend;
    private TVContentData mTVContentsData;
    private RelativeLayout rlTv, rlNav, rlInfoTxt;
    /**
     * Both toggle methods call updateFullScreen on it right after changing the video view's
     * fullscreen flag.
     */
    private SmartMediaController mMediaController;

    public TvInfoView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.tv_info);
        // Read here because initValue and getTvContent use this field.
        mTVContentsData = (TVContentData) act.getIntent().getSerializableExtra("tv_info");
        tvInfoTxt = (TextView) act.findViewById(R.id.tv_info_txt);
        ivTvInfoDisplay = (ImageView) act.findViewById(R.id.iv_tv_info_display);
        btSend = (ASButton) act.findViewById(R.id.bt_send_tv);
        rlTv = (RelativeLayout) act.findViewById(R.id.rl_tv);
        tvNavTitle = (TextView) act.findViewById(R.id.tv_nav_title);
        ivButtonPlayer = (ImageView) act.findViewById(R.id.iv_button_player);
        flPreviewVideo = (FrameLayout) act.findViewById(R.id.fl_preview_video);
        rlNav = (RelativeLayout) act.findViewById(R.id.rl_nav);
        rlInfoTxt = (RelativeLayout) act.findViewById(R.id.rl_info_txt);
        mVideoLayout = (ZalraliaVideoView) act.findViewById(R.id.player_videoview_video);

        mMediaController = new SmartMediaController(act);
        mMediaController.setUpVisible(false, false, false, true);
        mMediaController.setOnFullscreenListener(controller);

        mVideoLayout.setMediaController(mMediaController);

        ivButtonPlayer.setOnClickListener(controller);
        mMediaController.setOnPauseListtener(controller);



        // Runs last because it uses mVideoLayout and mMediaController, both set up above.
        togglePortrait();

    }

    @Override
    protected void initValue() {
        // Channel info is parsed as HTML, so tags in it render as formatting instead of showing as
        // text.
        tvInfoTxt.setText(Html.fromHtml(mTVContentsData.getChannelInfo()));
        ImageHelper.loadImage(act, mTVContentsData.getThumbnail(), R.drawable.empty, ivTvInfoDisplay);
        tvNavTitle.setText(mTVContentsData.getChannelName());
        btSend.setOnClickListener(controller);


    }

    @Override
    public void cleanUp() {
        // The null check covers cleanUp being reached before initLayout has bound the video view.
        if (mVideoLayout != null)
            mVideoLayout.pause();
    }


    public TVContentData getTvContent() {
        return mTVContentsData;
    }

    //Video
    public ZalraliaVideoView getVideoView() {
        return mVideoLayout;
    }

    public void setURLStreming(String url) {
        // Only sets the stream source; starting playback is left to the caller.
        mVideoLayout.setVideoURI(url);
    }


    /**
     * INVISIBLE keeps the hidden view's space in the layout, so swapping preview and video does
     * not shift neighbouring views.
     */
    public void hidePreview() {
        flPreviewVideo.setVisibility(View.INVISIBLE);
        mVideoLayout.setVisibility(View.VISIBLE);
    }

    public void showPreview() {
        flPreviewVideo.setVisibility(View.VISIBLE);
        mVideoLayout.setVisibility(View.INVISIBLE);
    }

    public void setShowTv() {
        rlTv.setVisibility(View.VISIBLE);
    }

    public void setVideoParam() {
        // Width is 150 pixels less than the screen and height a third of it; for example,
        // 1080x1920 gives 930x640.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(act.getScreenWidth() - 150, act.getScreenHeight() / 3);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mVideoLayout.setLayoutParams(params);
    }


    /**
     * Reverses toggleLandscape. Each window flag is added in one mode and cleared in the other, so
     * only one of FULLSCREEN and FORCE_NOT_FULLSCREEN is set at a time.
     */
    public void togglePortrait() {

        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoLayout.setFullscreenFlag(false);
        mMediaController.updateFullScreen();

        rlInfoTxt.setVisibility(View.VISIBLE);
        rlNav.setVisibility(View.VISIBLE);

        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        // Spans the full screen width and lets the height follow the video content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(act.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mVideoLayout.setLayoutParams(params);
    }

    public void toggleLandscape() {
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mVideoLayout.setFullscreenFlag(true);

        mMediaController.updateFullScreen();

        rlInfoTxt.setVisibility(View.GONE);
        rlNav.setVisibility(View.GONE);

        // The nav bar and info text are gone, so the video fills the whole parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mVideoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Reads the flag that the two toggle methods set on the video view.
     */
    public boolean isFullscreen() {
        return mVideoLayout.isFullscreen();
    }


    public void setShowButtonSend(boolean isShow) {
        if (isShow) {
            btSend.setVisibility(View.VISIBLE);
        } else {
            btSend.setVisibility(View.GONE);
        }

    }

    /**
     * Detaches the controller from the video view. mMediaController is still held here, so later
     * toggles still call updateFullScreen on it.
     */
    public void setNullMediaController(){
        mVideoLayout.setMediaController(null);
    }

}
