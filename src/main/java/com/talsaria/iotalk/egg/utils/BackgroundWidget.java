/*
 * Holds one Bitmap and paints it at the canvas origin, unscaled, through an identity Matrix and no
 * Paint.
 */
package com.talsaria.iotalk.egg.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Draws a background Bitmap onto a canvas.
 */
public class BackgroundWidget {
    Bitmap bm;

    /**
     * Leaves bm null, so it must be assigned before draw is called.
     */
    public BackgroundWidget() {

    }

    public BackgroundWidget(Bitmap bm) {
        this();
        this.bm = bm;
    }


    public void draw(Canvas canvas) {
        canvas.drawBitmap(bm, new Matrix(), null);
        canvas.restore();
    }
}
