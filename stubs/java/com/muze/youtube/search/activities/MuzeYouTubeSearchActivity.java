// Stand-in for com.muze.youtube.search.activities.MuzeYouTubeSearchActivity (Muze's private YouTube
// search screen, not available): an empty screen.
package com.muze.youtube.search.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MuzeYouTubeSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
