package com.talsaria.iotalk.egg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a photo down to at most MAX_SIDE pixels a side and writes it as a JPEG beside the
 * original.
 */
public class ImageCompress {

	private static final int MAX_SIDE = 1280;

	/** Returns the path of the compressed copy, or the original path when it can't be read. */
	public String compressImage(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return path;
		File out = new File(new File(path).getParentFile(), "compressed_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			try {
				if (stream != null) stream.close();
			} catch (IOException ignored) {
			}
		}
	}
}
