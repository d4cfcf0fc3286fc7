/*
 * Holds one filter preview: a title, a thumbnail bitmap and a selected flag. The flag starts
 * false, and nothing here keeps only one item selected.
 */
package com.talsaria.iotalk.egg.datamodels;

import android.graphics.Bitmap;

/**
 * One filter preview of the image filter list.
 */
public class FeedItem {

    private String title;
    /**
     * Keeps a reference to the bitmap as given, so the bitmap stays in memory as long as this item
     * does.
     */
    private Bitmap thumbnail;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
