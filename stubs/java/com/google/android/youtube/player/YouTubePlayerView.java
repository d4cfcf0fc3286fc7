// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API). The
// real player runs inside the YouTube app; here initialize() hands over a player that only keeps the
// cued video id and play state, shown as text in the view.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private final TextView mLabel;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLabel = new TextView(context);
		addView(mLabel);
	}

	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
			}
		});
	}

	private class Player implements YouTubePlayer {
		private String mVideoId;

		@Override
		public void cueVideo(String videoId) {
			mVideoId = videoId;
			mLabel.setText(videoId);
		}

		@Override
		public void play() {
			if (mVideoId != null) mLabel.setText("\u25B6 " + mVideoId);
		}

		@Override
		public void release() {
			mVideoId = null;
			mLabel.setText("");
		}
	}
}
