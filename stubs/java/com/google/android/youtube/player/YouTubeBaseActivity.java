// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API):
// the activity that hosts YouTubePlayerViews.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
