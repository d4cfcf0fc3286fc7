/*
 * Drives a screen that shows one exclusive content item, plays its video and can hand the item
 * back to the screen that opened it. initValue reads the item and flags from the launching intent,
 * then either starts playback with the preview hidden or resumes the view's player. Clicks start
 * or stop playback, switch fullscreen, or return the item as an activity result. The fullscreen
 * button and onConfigurationChanged share isForcePortrait, so a rotation the button forces is not
 * handled as a user rotation. Streaming URLs from getLinkStreming come back through the
 * StreamingListener callbacks and are passed to the view on the UI thread.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.views.ExclusiveContentInfoView;
import com.alrovio.mobile.android.media.StreamingGenerator;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class ExclusiveContentInfoController extends ASCoreController implements StreamingGenerator.StreamingListener {
    private ExclusiveContentInfoView mView;
    /**
     * Item read from the "tv_info" extra; its video URL is used each time playback starts.
     */
    private IOExclusiveContentData mTVContentsData;
    private boolean mWatch;
    private String link;
    private String mediaType;
    /**
     * Set when the fullscreen button forces portrait from landscape; onConfigurationChanged uses
     * it once to skip its own toggle for the rotation that follows, then clears it.
     */
    private boolean isForcePortrait = false;

    public ExclusiveContentInfoController(ASCoreActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mView = new ExclusiveContentInfoView(this);
    }

    @Override
    protected void initValue() {
        mTVContentsData = (IOExclusiveContentData)act.getIntent().getSerializableExtra("tv_info");
        Bundle b =  act.getIntent().getExtras();
        if(b!=null) {
            // getBoolean returns false when the key is absent, so the caller must pass true to
            // request the send button.
            boolean isShowButtonSend = b.getBoolean("isshowbuttonsend");
            mView.setShowButtonSend(isShowButtonSend);
        }
        mWatch = act.getIntent().getExtras().getBoolean("watch");
        // With "watch" set, play at once and hide the preview; otherwise no URL is loaded here and
        // the view's player is only resumed.
        if(mWatch){
            playVideo(mTVContentsData.getVideoUrl());
            mView.hidePreview();
        }else{
            mView.getVideoView().resume();
        }

    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_button_player:
                playVideo(mTVContentsData.getVideoUrl());
                mView.hidePreview();
                break;
            // Returns the view's content under "tvlib" with RESULT_OK, then closes the screen so
            // the caller receives it.
            case R.id.bt_send_tv:
                Intent intent = new Intent();
                intent.putExtra("tvlib",  mView.getTvContent());
                act.setResult(Activity.RESULT_OK, intent);
                act.finish();
                break;
            // Stopping brings the preview back, so the play button can start the video again.
            case R.id.pause_imagebutton_smart_media_controller:
                mView.getVideoView().stop();
                mView.showPreview();
                break;
            case R.id.fullscreen_imagebutton_smart_media_controller:
                // In portrait the button flips between the view's landscape and portrait layouts
                // and leaves rotation free; in landscape it forces portrait and sets
                // isForcePortrait so the configuration change that follows does not toggle a
                // second time.
                int orientation = act.getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                        if(!mView.isFullscreen()){
                            mView.toggleLandscape();
                        }else{
                            mView.togglePortrait();
                        }
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                else{
                    isForcePortrait = true;
                    mView.togglePortrait();
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                break;
        }
    }

    public void playVideo(final String link){
        // Clears any portrait lock left by the fullscreen button before the new stream is set.
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The view update is posted to the UI thread, so this can be called from any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setURLStreming(link);
            }
        });
    }

    /**
     * Builds a StreamingGenerator for the given content identifiers and starts it; the URL arrives
     * later through onStreamingSuccess or onStreamingError. The device string is "http_android" on
     * Honeycomb and later, "android" before it.
     */
    public void getLinkStreming(String contentId, String productId, String projectId, String scope, String contentType, String lifeStyle){
            String device = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                device = "http_android";
            } else {
                device = "android";
            }

            // A new generator replaces the field on each call, with this controller as its
            // listener.
            streamingService = new StreamingGenerator(act, this, "myLifeChat");
            streamingService.setDevice(device);
            streamingService.setSSOID("11");

            streamingService.start(contentId, productId, projectId, scope, contentType, lifeStyle);
    }

    private StreamingGenerator streamingService;

    @Override
    public void onStreamingError(String message) {
        // Only a fixed toast is shown; the error message is not displayed.
        Toast.makeText(act, "Play TV Fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStreamingSuccess(final String liveUrl) {
        // The callback may arrive off the UI thread, so the view update is posted to it.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setURLStreming(liveUrl);
            }
        });
    }

    /**
     * Not an override, so it runs only when the host activity passes its configuration changes in.
     * Trace: fullscreen tapped in landscape sets the flag, shows portrait and locks portrait; the
     * rotation then arrives here, the flag is cleared and no toggle runs, so the lock stays.
     */
    public void onConfigurationChanged(Configuration newConfig){
        if (!isForcePortrait) {
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
                mView.toggleLandscape();
            }else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation){
                mView.togglePortrait();
            }
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            isForcePortrait = false;
        }
    }

    /**
     * The host must call this on back; it stops playback and detaches the media controller.
     */
    public void onBackPressed(){
       mView.getVideoView().stop();
       mView.setNullMediaController();
    }
}
