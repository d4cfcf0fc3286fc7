/*
 * Adds two buttons to the platform MediaController's bar and lets callers hide parts of it.
 * makeControllerView wraps the standard controls in a horizontal bar that ends with the pause and
 * fullscreen buttons, and the flags set through setUpVisible are applied both at once and again
 * each time that bar is built. The fullscreen icon follows the player passed to setMediaPlayer,
 * and only a ZalraliaVideoView can make it show the leave icon. The button does not refresh its
 * own icon: after the player's flag changes, updateFullScreen must be called.
 */
package net.zalralia.library.videostreaming;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.talsaria.iotalk.egg.R;

/**
 * The platform media controller plus a pause (stop) button and a fullscreen button. Their clicks go
 * to the listeners set here, which tell them apart by the button ids
 * R.id.pause_imagebutton_smart_media_controller and R.id.fullscreen_imagebutton_smart_media_controller.
 */
public class SmartMediaController extends MediaController {

	private final ImageButton mPauseButton;
	private final ImageButton mFullscreenButton;
	private View.OnClickListener mPauseListener;
	private View.OnClickListener mFullscreenListener;
	private MediaPlayerControl mPlayer;
	private View mStandardControls;
	private boolean mShowRewind = true, mShowForward = true, mShowProgress = true;

	public SmartMediaController(Context context) {
		super(context);
		mPauseButton = new ImageButton(context);
		mPauseButton.setId(R.id.pause_imagebutton_smart_media_controller);
		mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
		// Forwards to whichever listener is set at click time, so listeners can be set or replaced
		// after construction; with none set, clicks do nothing.
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPauseListener != null) mPauseListener.onClick(v);
			}
		});
		mFullscreenButton = new ImageButton(context);
		mFullscreenButton.setId(R.id.fullscreen_imagebutton_smart_media_controller);
		mFullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFullscreenListener != null) mFullscreenListener.onClick(v);
			}
		});
		// mPlayer is still null here, so this sets the enter-fullscreen icon.
		updateFullScreen();
	}

	public void setOnPauseListtener(View.OnClickListener listener) {
		mPauseListener = listener;
	}

	public void setOnFullscreenListener(View.OnClickListener listener) {
		mFullscreenListener = listener;
	}

	/**
	 * Which of the rewind button, fast-forward button, progress bar (with its times) and fullscreen
	 * button are shown.
	 */
	public void setUpVisible(boolean rewind, boolean forward, boolean progress, boolean fullscreen) {
		mShowRewind = rewind;
		mShowForward = forward;
		mShowProgress = progress;
		// The fullscreen button is hidden at once; the other three flags are stored, because the
		// standard views may not exist yet.
		mFullscreenButton.setVisibility(fullscreen ? VISIBLE : GONE);
		applyVisibility();
	}

	/** Shows the enter or leave fullscreen icon, after the player's fullscreen flag. */
	public void updateFullScreen() {
		// Any other player, or none, counts as not fullscreen.
		boolean full = mPlayer instanceof ZalraliaVideoView && ((ZalraliaVideoView) mPlayer).isFullscreen();
		mFullscreenButton.setSelected(full);
		mFullscreenButton.setImageResource(full ? android.R.drawable.ic_menu_close_clear_cancel
				: android.R.drawable.ic_menu_zoom);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);
		mPlayer = player;
		updateFullScreen();
	}

	@Override
	protected View makeControllerView() {
		// The platform's own bar is kept so that show can find its views by their platform ids.
		mStandardControls = super.makeControllerView();
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// Width 0 with weight 1: the standard controls take whatever width the two buttons leave.
		bar.addView(mStandardControls, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		for (View b : new View[] {mPauseButton, mFullscreenButton}) {
			// The same buttons are reused each time the bar is rebuilt, and a view can have only
			// one parent, so each is taken out of the old bar first; otherwise addView would
			// throw.
			if (b.getParent() != null) ((ViewGroup) b.getParent()).removeView(b);
			bar.addView(b);
		}
		applyVisibility();
		return bar;
	}

	private void applyVisibility() {
		show("rew", mShowRewind);
		show("ffwd", mShowForward);
		// The one progress flag covers the seek bar and both time labels.
		show("mediacontroller_progress", mShowProgress);
		show("time_current", mShowProgress);
		show("time", mShowProgress);
	}

	private void show(String platformId, boolean visible) {
		// Looks the id up by name in the android package; when the platform has no such id (0), or
		// the bar is not built yet, the call does nothing.
		int id = getResources().getIdentifier(platformId, "id", "android");
		View v = mStandardControls == null || id == 0 ? null : mStandardControls.findViewById(id);
		if (v != null) v.setVisibility(visible ? VISIBLE : GONE);
	}
}
