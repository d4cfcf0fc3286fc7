// Stand-in for com.google.android.youtube.player.YouTubeThumbnailView (YouTube Android Player API).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

	public interface OnInitializedListener {
		void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

		void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
	}

	public YouTubeThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
