package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files for photos and videos the app takes: type 1 is an image, type 2 a video.
 */
public class SavingMedia {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private static File mediaFolder() {
		File dir = new File(Environment.getExternalStorageDirectory(), SharedInfo.PROJECT_FOLDER_PATH);
		dir.mkdirs();
		return dir;
	}

	public static Uri getOutputMediaFileUri(Context context, int mediaType) {
		String name = (mediaType == MEDIA_TYPE_VIDEO ? "VID_" : "IMG_") + System.currentTimeMillis()
				+ (mediaType == MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg");
		return Uri.fromFile(new File(mediaFolder(), name));
	}

	/** The file a cropped photo is written to. */
	public static Uri getTempUri() {
		return Uri.fromFile(new File(mediaFolder(), "temp_crop.jpg"));
	}
}
