/*
 * Shows one media item from the launching intent's url extra. A picture extra shows a zoomable
 * preview and fetches the full bitmap in the background. A video extra hands the url straight to
 * an external viewer. Share and play clicks go to the controller, which can read the url, the
 * fetched bitmap and the media type through the getters.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.TouchImageView;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class SaveMediaView extends ASCoreView {
	ASButton btnShare;
	TouchImageView imagePreview;
	ImageView btnPlay;
	TextView tvNavTitle;
	/**
	 * Set only in initValue, and it stays false when the intent has neither extra.
	 */
	boolean isPicture;
	private String url;
	/**
	 * Written on the main thread when the background load finishes. It is null before then or if
	 * the load threw.
	 */
	private Bitmap mBitmap;

	public SaveMediaView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.save_media_layout);
		btnShare = (ASButton) act.findViewById(R.id.bt_shares);
		imagePreview = (TouchImageView) act.findViewById(R.id.img_preview);
		btnPlay = (ImageView) act.findViewById(R.id.img_play);
		tvNavTitle = (TextView) act.findViewById(R.id.tv_nav_title);
		tvNavTitle = (TextView) act.findViewById(R.id.tv_nav_title);

		btnShare.setOnClickListener(controller);
		btnPlay.setOnClickListener(controller);
	}

	@Override
	protected void initValue() {
		Intent intent = act.getIntent();
		url = intent.getStringExtra("url");

		if (intent.hasExtra("picture")) {
			isPicture = true;
			tvNavTitle.setText("Picture");
			btnPlay.setVisibility(View.GONE);

			// Profile pictures hide the share button.
			boolean isProfile = intent.getBooleanExtra("profile", false);
			if (isProfile) {
				btnShare.setVisibility(View.GONE);
			}
			ImageHelper.loadImage(act, url, imagePreview);

			// The preview load and this bitmap fetch run independently, so getTmpBitmap can be
			// called before this task finishes.
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bm = null;
					try {
						// get() blocks until the bitmap is ready, so it runs in doInBackground off
						// the main thread.
						bm = Glide.with(act).load(url).asBitmap()
								.into(-1, -1).get();
					} catch (final ExecutionException e) {
						e.printStackTrace();
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
					return bm;
				}

				@Override
				protected void onPostExecute(Bitmap bm) {
					mBitmap = bm;
				};
			}.execute();

		} else if (intent.hasExtra("video")) {
			isPicture = false;
			tvNavTitle.setText("Video");
			btnPlay.setVisibility(View.VISIBLE);
			// A missing or empty url skips launching the viewer and leaves only the play button on
			// screen.
			if (url != null && url.length() > 0) {
				Intent vdoIntent = new Intent(Intent.ACTION_VIEW);
				vdoIntent.setDataAndType(
						Uri.parse(url), "video/*");
				act.startActivity(vdoIntent);
			}
		}

	}

	@Override
	public void cleanUp() {
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getTmpBitmap() {
		return mBitmap;
	}

	public boolean getType() {
		return isPicture;
	}

	public void updatePreview(Bitmap bitmap) {
		imagePreview.setImageBitmap(bitmap);
	}

}
