/*
 * Holds one game's values as strings. appId, appName and iconPart have getters. Category id and
 * name, type, heart, star and free have only setters, so nothing in this class reads them back.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One game of the more-games feed.
 */
public class GameItemData {

    private String appId;
    private String appName;
    private String iconPart;
    private String categoryId;
    private String categoryName;
    private String type;
    /**
     * heart, star and free are kept as raw strings and never parsed into numbers or booleans here.
     */
    private String heart;
    private String star;
    private String free;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconPart() {
        return iconPart;
    }

    public void setIconPart(String iconPart) {
        this.iconPart = iconPart;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setFree(String free) {
        this.free = free;
    }
}
