/*
 * Opens the file read-only through a ParcelFileDescriptor, wraps it in a PdfRenderer and lists one
 * ImageView per page, each rendered to a bitmap when its row is drawn. The descriptor and the
 * renderer live as long as the activity and are closed in onDestroy.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF file at "path_file", its pages one under the other at the screen's width.
 */
public class PdfViewActivity extends Activity {

	private ParcelFileDescriptor mFile;
	private PdfRenderer mRenderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView pages = new ListView(this);
		pages.setDividerHeight(8);
		setContentView(pages);
		try {
			// A missing "path_file" extra makes new File throw NullPointerException, which the
			// catch turns into the same toast and finish.
			mFile = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("path_file")), ParcelFileDescriptor.MODE_READ_ONLY);
			mRenderer = new PdfRenderer(mFile);
			pages.setAdapter(new PageAdapter());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Cannot open this file", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The renderer is closed before the descriptor it reads from. Either can be null if
			// opening failed.
			if (mRenderer != null) {
				mRenderer.close();
			}
			if (mFile != null) {
				mFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRenderer.getPageCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView != null ? (ImageView) convertView : new ImageView(PdfViewActivity.this);
			view.setAdjustViewBounds(true);
			// PdfRenderer allows only one open page at a time, so each page is closed right after
			// rendering.
			PdfRenderer.Page page = mRenderer.openPage(position);
			int width = getResources().getDisplayMetrics().widthPixels;
			// The height keeps the page's shape. A 612 by 792 page on a 1080-pixel-wide screen
			// gives 1080 * 792 / 612 = 1397 after integer division, and Math.max keeps the height
			// at least 1 for createBitmap.
			Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
			// A new ARGB_8888 bitmap is transparent, so the page is drawn over white to make its
			// blank areas show as paper.
			bitmap.eraseColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			page.close();
			view.setImageBitmap(bitmap);
			return view;
		}
	}
}
