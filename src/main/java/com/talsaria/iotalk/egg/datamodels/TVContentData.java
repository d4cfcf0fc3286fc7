/*
 * Holds one TV channel entry. It can be built empty or all at once, and only the id, thumbnail,
 * name and info have getters here. The view count is an int, while rating and isBlock are kept as
 * text.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One channel of the TV feed.
 */
public class TVContentData implements Serializable {

    private int contentId;
    private String thumbnail;
    private String thumbnailApp;
    private String channelName;
    private String category;
    private String rating;
    private int view;
    private String channelInfo;
    private String shareUrl;
    private String isBlock;

    /**
     * Leaves contentId and view at 0 and every String field at null.
     */
    public TVContentData() {
    }

    /**
     * Fills every field in the order given; nothing is checked, so null strings are kept as they
     * are.
     */
    public TVContentData(int contentId, String thumbnail, String thumbnailApp, String channelName, String category, String rating, int view, String channelInfo, String shareUrl, String isBlock) {
        this.contentId = contentId;
        this.thumbnail = thumbnail;
        this.thumbnailApp = thumbnailApp;
        this.channelName = channelName;
        this.category = category;
        this.rating = rating;
        this.view = view;
        this.channelInfo = channelInfo;
        this.shareUrl = shareUrl;
        this.isBlock = isBlock;
    }

    public int getContentId() {
        return contentId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelInfo() {
        return channelInfo;
    }
}
