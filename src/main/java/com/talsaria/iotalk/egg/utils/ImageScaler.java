/*
 * Produces downscaled bitmaps. scaleFromFile reads only the image bounds, picks a target size that
 * fits within maxWidth by maxHeight with the aspect ratio kept, decodes with an integer subsample
 * to save memory, and then draws onto an exact-sized canvas for the final resize. scaleFromBitmap
 * stretches a bitmap to exactly the given size, and getPreview subsamples a file by the ratio of
 * its longer side to the thumbnail size.
 */
package com.talsaria.iotalk.egg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileDescriptor;

public class ImageScaler {

	public static Bitmap scaleFromFile(FileDescriptor fileDescriptor, int maxWidth, int maxHeight) {
		Rect srcRect = srcRectFromFile(fileDescriptor);
		Rect dstRect = calculateDstRect(srcRect, maxWidth, maxHeight);
		// Returns null if the pixel decode fails, because createScaledBitmap passes null through.
		Bitmap roughScaledBitmap = decodeFile(fileDescriptor, srcRect, dstRect);
		return createScaledBitmap(roughScaledBitmap, dstRect);
	}

	public static Bitmap scaleFromBitmap (Bitmap bm, int maxWidth, int maxHeight) {
		// The aspect ratio is not kept: a 400x300 bitmap scaled to 100x100 comes out square.
		Bitmap resized = Bitmap.createScaledBitmap(bm, maxWidth, maxHeight, true);
		return resized;
	}

	private static Bitmap decodeFile(FileDescriptor fileDescriptor, Rect srcRect, Rect dstRect) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// BitmapFactory treats inSampleSize as a power-of-two hint, so the decoded bitmap may
		// still be larger than dstRect; createScaledBitmap finishes the resize.
		options.inSampleSize = calculateInSampleSize(srcRect, dstRect);
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	private static Bitmap createScaledBitmap(Bitmap srcBitmap, Rect dstRect) {
		if (srcBitmap == null) {
			return null;
		} else {
			Rect srcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			// The output is exactly dstRect's size, and drawing with FILTER_BITMAP_FLAG smooths
			// the final scale from the rough decode.
			Bitmap dstBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBitmap);
			canvas.drawBitmap(srcBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
			return dstBitmap;
		}
	}

	private static Rect srcRectFromFile(FileDescriptor fileDescriptor) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}

	private static Rect calculateDstRect(Rect srcRect, int maxWidth, int maxHeight) {
		int srcWidth = srcRect.right;
		int srcHeight = srcRect.bottom;
		final Rect rect;
		// Images already within both limits keep their size; nothing is upscaled.
		if (srcWidth <= maxWidth && srcHeight <= maxHeight) {
			rect = new Rect(0, 0, srcWidth, srcHeight);
		} else {
			float scale = calculateScale(srcWidth, srcHeight, maxWidth, maxHeight);
			rect = new Rect(0, 0, Math.round(scale * srcWidth), Math.round(scale * srcHeight));
		}
		return rect;
	}

	private static float calculateScale(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
		// The smaller ratio makes both sides fit: 4000x3000 into 1000x1000 gives min(0.333, 0.25)
		// = 0.25, so the result is 1000x750.
		float scale = (float)maxHeight / srcHeight;
		float scale2 = (float)maxWidth / srcWidth;
		scale = scale < scale2 ? scale : scale2;
		return scale;
	}

	private static int calculateInSampleSize(Rect srcRect, Rect dstRect) {
		int inSampleSize = 1;
		int srcWidth = srcRect.right;
		int srcHeight = srcRect.bottom;
		int dstWidth = dstRect.right;
		int dstHeight = dstRect.bottom;
		// Stays 1 when the target is no smaller than the source.
		if (srcHeight > dstHeight || srcWidth > dstWidth) {
			// Ratios rounded down, keeping the smaller one. For example, 4000x3000 to 1000x750
			// gives 4 for both.
			final int heightRatio = (int) Math.floor((float) srcHeight / dstHeight);
			final int widthRatio = (int) Math.floor((float) srcWidth / dstWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
    public static Bitmap getPreview(File image, int thumbnail_size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        // -1 means the file could not be decoded as an image.
        if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
            return null;

        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
                : bounds.outWidth;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Integer division: a 3000-pixel long side with size 500 gives 6, which BitmapFactory
        // rounds down to 4 for a 750-pixel result; values below 1 are treated as 1.
        opts.inSampleSize = originalSize / thumbnail_size;
        Bitmap bm = BitmapFactory.decodeFile(image.getPath(), opts);
        return  bm;
    }
}
