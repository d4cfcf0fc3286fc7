// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API).
package com.google.android.youtube.player;

public interface YouTubePlayer {

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	void cueVideo(String videoId);

	void play();

	void release();
}
