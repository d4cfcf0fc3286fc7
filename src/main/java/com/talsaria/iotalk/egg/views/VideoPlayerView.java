/*
 * Plays a video from the intent's "url" extra using the stock Android MediaController. An optional
 * "nav_title" extra is shown as the header. initLayout binds the views, initValue starts playback,
 * and setLayoutOrientation resizes the player container when the orientation changes.
 */
package com.talsaria.iotalk.egg.views;

import android.content.res.Configuration;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.widgets.CustomVideoView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class VideoPlayerView extends ASCoreView {

    TextView tvNavTitle;
    CustomVideoView videoView;
    RelativeLayout rlMain;
    String url;
    MediaController mediaController;

    public VideoPlayerView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.video_player);
        tvNavTitle = (TextView) act.findViewById(R.id.tv_nav_title);
        rlMain = (RelativeLayout) act.findViewById(R.id.rl_main);
        videoView = (CustomVideoView) act.findViewById(R.id.video_view);
    }

    @Override
    protected void initValue() {
        mediaController = new MediaController(act);
        url = act.getIntent().getStringExtra("url");
        String navTitle = act.getIntent().getStringExtra("nav_title");
        // Without the extra, the title from the layout stays.
        if (navTitle != null) {
            tvNavTitle.setText(navTitle);
        }

        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(mediaController);
        // Anchors the controller to the video view so its playback bar is positioned over it.
        mediaController.setAnchorView(videoView);
        videoView.start();
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Re-inflates the layout and re-binds the three view fields only. initValue is not called
     * here, so the new video view gets no URI, title or controller from this method.
     */
    public void refreshLayout() {
        initLayout();
    }

    public void setLayoutOrientation(int type) {
        switch (type) {
            case Configuration.ORIENTATION_LANDSCAPE:
                RelativeLayout.LayoutParams lpLand = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlMain.setLayoutParams(lpLand);

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                RelativeLayout.LayoutParams lpPort = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // In portrait the container sits below the nav bar; in landscape it fills the
                // parent without that rule. Any other orientation value leaves the layout
                // unchanged.
                lpPort.addRule(RelativeLayout.BELOW, R.id.rl_nav);
                rlMain.setLayoutParams(lpPort);
                break;
            default:
                break;
        }
    }
}
