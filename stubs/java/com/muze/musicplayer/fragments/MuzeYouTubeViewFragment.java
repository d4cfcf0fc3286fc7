// Stand-in for com.muze.musicplayer.fragments.MuzeYouTubeViewFragment (Muze's private YouTube music
// player, not available): an empty player area; back is not consumed.
package com.muze.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MuzeYouTubeViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** Returns true when the player handled back; the stand-in has nothing to close. */
	public boolean onBackPressed() {
		return false;
	}
}
