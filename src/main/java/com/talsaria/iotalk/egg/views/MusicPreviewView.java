/*
 * Binds the preview screen's views and offers setters for the song details, cover, playback
 * progress, elapsed time and visibility, so other code can drive the screen without holding the
 * views. Clicks on the send and play/pause buttons go to the controller.
 */
package com.talsaria.iotalk.egg.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.ASButton;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class MusicPreviewView extends ASCoreView {
	private TextView tvCurrentPlay;
	private ProgressBar progress;
	private SeekBar seekBar;
	private Button btPlayPause;
	private ASButton btSend;
	private ImageView ivCover;
	private TextView tvSongName;
	private TextView tvArtistName;
	private RelativeLayout loadingDialog;

	public MusicPreviewView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		// The layout is set before the lookups, which only find views in the content already set.
		act.setContentView(R.layout.music_preview);
		tvSongName = (TextView) act.findViewById(R.id.tv_songname);
		tvArtistName = (TextView) act.findViewById(R.id.tv_artist);
		ivCover = (ImageView) act.findViewById(R.id.iv_cover_music_preview);
		btSend = (ASButton) act.findViewById(R.id.bt_send);
		btPlayPause = (Button) act.findViewById(R.id.bt_playpause);
		tvCurrentPlay = (TextView) act.findViewById(R.id.tv_currentplay);
		progress = (ProgressBar) act.findViewById(R.id.progress);
		seekBar = (SeekBar) act.findViewById(R.id.seek_player);
		loadingDialog = (RelativeLayout) act.findViewById(R.id.loading_dialog);
	}

	@Override
	protected void initValue() {
		btSend.setOnClickListener(controller);
		btPlayPause.setOnClickListener(controller);

	}

	@Override
	public void cleanUp() {

	}

	public void setSongName(String songName) {
		tvSongName.setText(songName);
	}

	public void setArtistName(String artistName) {
		// Artist names over 40 characters are cut to their first 40 plus "..", so a 45-character
		// name shows as 42 characters. The name must not be null.
		if (artistName.length() > 40) {
			tvArtistName.setText(artistName.substring(0, 40) + "..");
		} else {
			tvArtistName.setText(artistName);
		}
	}

	public TextView getTextCurrentPlayer() {
		return tvCurrentPlay;
	}

	public void setButtonPlayPause(int image) {
		btPlayPause.setBackgroundResource(image);
	}

	public void setCover(String thmCover) {
		ImageHelper.loadImage(act, thmCover, R.drawable.default_person, ivCover);
	}

	public void setDurationPlayer(int duration) {
		// Sets the scale of the progress bar. setCurrentPlayer and setSecoundProgress values are
		// read against this maximum, so a max of 200 with a current value of 50 fills a quarter.
		progress.setMax(duration);
	}

	public void setSecoundProgress(int buffer) {
		progress.setSecondaryProgress(buffer);
	}

	public void setCurrentPlayer(int current) {
		progress.setProgress(current);
	}

	public void setVisibleProgress(boolean bool) {
		if (bool) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	public void setTimePlayer(String current) {
		tvCurrentPlay.setText(current);
	}

	public void setCurrentSeekBar(int current) {
		// Moves only the separate SeekBar, whose maximum is not set in this class.
		seekBar.setProgress(current);
	}

	public void setVisibleSeek(boolean bool) {
		if (bool) {
			seekBar.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
		}
	}

	public RelativeLayout getLoadding() {
		// Returns the loading_dialog layout so the caller can show or hide it.
		return loadingDialog;
	}

}
