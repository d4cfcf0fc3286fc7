// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader (YouTube Android Player API).
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
}
