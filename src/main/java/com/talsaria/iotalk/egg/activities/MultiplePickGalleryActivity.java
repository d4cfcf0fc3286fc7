/*
 * Lists every image path in the device's MediaStore, newest first, in a three-column grid built in
 * code, and lets the user toggle photos on and off. mPaths holds all paths in grid order, and
 * mChosen holds the toggled ones in the order they were picked. The grid dims chosen cells and the
 * button shows the count. Done returns mChosen as a String array in that pick order.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaria.iotalk.egg.helper.ImageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks several photos of the phone's gallery at once (the chat's ACTION_MULTIPLE_PICK). The
 * chosen files' paths go back as "all_path".
 */
public class MultiplePickGalleryActivity extends Activity {

	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final ArrayList<String> mChosen = new ArrayList<String>();
	private Button mButtonDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the DATA column, the file path, is read, and sorting by DATE_ADDED descending puts
		// the newest photo first. A null cursor leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final GridView grid = new GridView(this);
		grid.setNumColumns(3);
		// Cells are square at a third of the screen width, for example 360 by 360 pixels on a
		// 1080-pixel-wide screen.
		final int side = getResources().getDisplayMetrics().widthPixels / 3;
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(MultiplePickGalleryActivity.this);
				// A recycled cell may have been dimmed for another photo, so size and alpha are
				// set again on every call.
				image.setLayoutParams(new AbsListView.LayoutParams(side, side));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A chosen photo is dimmed.
				image.setAlpha(mChosen.contains(mPaths.get(position)) ? 0.4f : 1f);
				ImageHelper.loadImage(MultiplePickGalleryActivity.this, new File(mPaths.get(position)), image);
				return image;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// remove returns false when the path was not chosen, so one tap adds it and the
				// next tap removes it.
				if (!mChosen.remove(path)) {
					mChosen.add(path);
				}
				// mButtonDone is assigned further down but before setContentView, so it exists by
				// the time any tap arrives. With nothing chosen, Done stays disabled and the
				// result is never empty.
				mButtonDone.setEnabled(!mChosen.isEmpty());
				mButtonDone.setText(getString(android.R.string.ok) + " (" + mChosen.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mButtonDone = new Button(this);
		mButtonDone.setText(android.R.string.ok);
		mButtonDone.setEnabled(false);
		mButtonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("all_path", mChosen.toArray(new String[mChosen.size()]));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(mButtonDone, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
