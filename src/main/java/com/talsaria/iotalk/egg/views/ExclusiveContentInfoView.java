/*
 * Shows the details of one exclusive content item, read from the launching intent's "tv_info"
 * extra, with an inline video player that switches between a portrait layout and a landscape
 * fullscreen layout. initLayout binds the views, attaches the media controller, sends clicks,
 * fullscreen and pause events to the controller, and then starts in portrait. initValue fills in
 * the title, HTML description and thumbnail from the item. The controller then drives the player
 * through the public toggles, the preview swaps and the stream URL setter.
 */
package com.talsaria.iotalk.egg.views;

import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.ASButton;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;
import net.zalralia.library.videostreaming.ZalraliaVideoView;
import net.zalralia.library.videostreaming.SmartMediaController;

public class ExclusiveContentInfoView extends ASCoreView {

	private IOExclusiveContentData mTVContentsData;
	private TextView tvInfoTxt;
	private ImageView ivTvInfoDisplay;
	private ASButton btSend;
	private RelativeLayout rlTv,rlInfoTxt,rlNav;
	private TextView tvNavTitle;
	private ImageView ivButtonPlayer;
	private FrameLayout flPreviewVideo;
	private ZalraliaVideoView mVideoLayout;
	private SmartMediaController mMediaController;
	public ExclusiveContentInfoView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {		
		act.setContentView(R.layout.exclusive_content_info);
		// This must run before initValue, which reads every text and the thumbnail from this item.
		// If the intent has no "tv_info" extra, the field stays null.
		this.mTVContentsData = (IOExclusiveContentData)act.getIntent().getSerializableExtra("tv_info");
		tvInfoTxt = (TextView)act.findViewById(R.id.tv_info_txt);
		ivTvInfoDisplay = (ImageView)act.findViewById(R.id.iv_tv_info_display);
		btSend = (ASButton)act.findViewById(R.id.bt_send_tv);
		rlTv = (RelativeLayout)act.findViewById(R.id.rl_tv);
		tvNavTitle = (TextView)act.findViewById(R.id.tv_nav_title);
		ivButtonPlayer = (ImageView)act.findViewById(R.id.iv_button_player);
		flPreviewVideo = (FrameLayout)act.findViewById(R.id.fl_preview_video);
		rlNav =  (RelativeLayout)act.findViewById(R.id.rl_nav);
		rlInfoTxt =  (RelativeLayout)act.findViewById(R.id.rl_info_txt);
		mVideoLayout = (ZalraliaVideoView)act.findViewById(R.id.player_videoview_video);
		// The media controller is built in code rather than found in the layout, then attached to
		// the video view so that its fullscreen and pause callbacks reach this screen's
		// controller.
		mMediaController = new SmartMediaController(act);
		mMediaController.setUpVisible(false, false, false, true);
		mMediaController.setOnFullscreenListener(controller);
		mVideoLayout.setMediaController(mMediaController);
		ivButtonPlayer.setOnClickListener(controller);
		mMediaController.setOnPauseListtener(controller);
		// Every layout pass starts in portrait, so the info and nav bars are visible and the
		// player spans the screen width.
		togglePortrait();
	}

	@Override
	protected void initValue() {
		// The description is parsed as HTML, so tags in it render as formatting.
		tvInfoTxt.setText(Html.fromHtml(mTVContentsData.getDescription()));
		ImageHelper.loadImage(act, mTVContentsData.getThumbnail(), R.drawable.empty, ivTvInfoDisplay);
		tvNavTitle.setText(mTVContentsData.getTitle());
		btSend.setOnClickListener(controller);
	}

	@Override
	public void cleanUp() {
	}
	public IOExclusiveContentData getTvContent(){
		return mTVContentsData;
	}
	
	public ZalraliaVideoView getVideoView(){
		return mVideoLayout;
	}
	
	/**
	 * Passes the stream address straight to the video view; pair it with hidePreview so the player
	 * is shown instead of the preview frame.
	 */
	public void setURLStreming(String url){
		mVideoLayout.setVideoURI(url);
	}
	
	/**
	 * hidePreview and showPreview swap the same two views in opposite directions; INVISIBLE keeps
	 * the hidden view's space in the layout.
	 */
	public void hidePreview(){
		flPreviewVideo.setVisibility(View.INVISIBLE);
		mVideoLayout.setVisibility(View.VISIBLE);
	}
	
	public void showPreview(){
		flPreviewVideo.setVisibility(View.VISIBLE);
		mVideoLayout.setVisibility(View.INVISIBLE);
	}
	
	public void setShowTv(){
		rlTv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sizes the player to the screen width minus 150 by a third of the screen height, centred; on
	 * a 1080 by 1920 screen that gives 930 by 640. Either toggle replaces these params.
	 */
	public void setVideoParam(){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(act.getScreenWidth()-150,act.getScreenHeight()/3);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mVideoLayout.setLayoutParams(params);
	}
	
	/**
	 * Reverses toggleLandscape: the window leaves fullscreen, orientation is locked to portrait,
	 * the info and nav bars return, and the player gets the full screen width with content height.
	 */
	public void togglePortrait(){
		
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mVideoLayout.setFullscreenFlag(false);
		mMediaController.updateFullScreen();

		rlInfoTxt.setVisibility(View.VISIBLE);
		rlNav.setVisibility(View.VISIBLE);
        
		act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(act.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mVideoLayout.setLayoutParams(layoutParams);

    }

    /**
     * The info and nav bars are set to GONE, so they give up their space and the player, matched
     * to its parent, fills the landscape screen.
     */
    public void toggleLandscape(){

        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        act.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mVideoLayout.setFullscreenFlag(true);
		
        mMediaController.updateFullScreen();
        rlInfoTxt.setVisibility(View.GONE);
        rlNav.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mVideoLayout.setLayoutParams(layoutParams);

    }
    
    public boolean isFullscreen(){
    	return mVideoLayout.isFullscreen();
    }
    
    public void setShowButtonSend(boolean isvisible){
    	if(isvisible){
    		btSend.setVisibility(View.VISIBLE);
    	}else{
    		btSend.setVisibility(View.GONE);
    	}
    }
    
    /**
     * initLayout is the only place that attaches a controller, so once this runs the player has no
     * controls.
     */
    public void setNullMediaController(){
    	mVideoLayout.setMediaController(null);
    }

}
