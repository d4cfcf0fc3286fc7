package net.zalralia.library.videostreaming;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView that plays a URL as soon as it is set and remembers whether it is shown fullscreen.
 */
public class ZalraliaVideoView extends VideoView {

	private boolean mFullscreen;

	public ZalraliaVideoView(Context context) {
		super(context);
	}

	public ZalraliaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZalraliaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts playing url; an empty or null url stops playback.
	 */
	public void setVideoURI(String url) {
		if (url == null || url.length() == 0) {
			stopPlayback();
			return;
		}
		setVideoURI(Uri.parse(url));
		start();
	}

	public void stop() {
		stopPlayback();
	}

	public void setFullscreenFlag(boolean fullscreen) {
		mFullscreen = fullscreen;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	/**
	 * Attaches the controller at once (VideoView itself attaches it only once a video is open), so
	 * its buttons exist before playback.
	 */
	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
		if (controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
		}
	}
}
