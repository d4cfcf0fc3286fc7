/*
 * Loads images into an ImageView through Glide with crossfade animation turned off. The overloads
 * differ by source (URL string or File), optional pixel size override, scaling mode, and an
 * optional drawable used as both placeholder and error image. Each overload catches
 * IllegalArgumentException from building the request. The two URL overloads that take a drawable
 * then set it directly, and the others leave the view unchanged.
 */
package com.talsaria.iotalk.egg.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageHelper {

    public static void loadImage(final Context context, final String url, final ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The override sets the size Glide decodes to, and centerCrop fills those bounds by cropping
     * the overflow.
     */
    public static void loadImage(final Context context, final String url, final ImageView imageView, int width, int height) {
        try {
            Glide.with(context)
                    .load(url)
                    .override(width, height)
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The one resource is shown while loading, on a failed load, and when the request itself
     * throws.
     */
    public static void loadImage(final Context context, final String url, int errorPicOrCenterPicRes, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .placeholder(errorPicOrCenterPicRes)
                    .error(errorPicOrCenterPicRes)
                    .dontAnimate()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            imageView.setImageResource(errorPicOrCenterPicRes);
        }
    }


    public static void loadImage(final Context context, final String url, int errorPicRes, ImageView imageView, int width, int height) {
        try {
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .override(width, height)
                    .placeholder(errorPicRes)
                    .error(errorPicRes)
                    .dontAnimate()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
            imageView.setImageResource(errorPicRes);
        }

    }

    public static void loadImage(final Context context, File filename, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(filename)
                    .dontAnimate()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
    }


    /**
     * Scales with fitCenter rather than centerCrop, so the whole image fits inside the override
     * size; on a thrown exception the view keeps whatever it showed before.
     */
    public static void loadImage(final Context context, File filename, final int errorRes, final ImageView imageView, int width, int height) {
        try {
            Glide.with(context)
                    .load(filename)
                    .override(width, height)
                    .placeholder(errorRes)
                    .error(errorRes)
                    .dontAnimate()
                    .fitCenter()
                    .into(imageView);
        } catch (IllegalArgumentException e) {

        }
    }
}
