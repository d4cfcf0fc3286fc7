/*
 * Holds one video entry. The constructor fixes fourteen of its seventeen fields, and the remaining
 * three (chatRoom1_5, chatRoom2, permissionType) stay null until their setters run. Getters cover
 * only the category links, the text, the video type and URL, the thumbnail and chatRoom1_5. Every
 * field is an int or a String, so the Serializable form needs no further work.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One exclusive (special) video of the content feed.
 */
public class IOExclusiveContentData implements Serializable {

    private int id;
    private int categoryId;
    private int subCategoryId;
    private String status;
    private String title;
    private String description;
    private String videoType;
    private String videoUrl;
    private String permission;
    private String createdBy;
    private String createdAt;
    private String updatedBy;
    private String updatedAt;
    private String thumbnail;
    /**
     * The constructor does not fill these three, so a new instance holds null here until
     * setChatRoom1_5, setChatRoom2 or setPermissionType is called.
     */
    private String chatRoom1_5;
    private String chatRoom2;
    private String permissionType;

    /**
     * Arguments are positional, and the last eleven are all Strings. Callers must keep this exact
     * order, because swapping two of them, such as createdAt and updatedAt, still compiles and
     * stores the values in the wrong fields.
     */
    public IOExclusiveContentData(int id, int categoryId, int subCategoryId, String status, String title, String description, String videoType, String videoUrl, String permission, String createdBy, String createdAt, String updatedBy, String updatedAt, String thumbnail) {
        this.id = id;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.status = status;
        this.title = title;
        this.description = description;
        this.videoType = videoType;
        this.videoUrl = videoUrl;
        this.permission = permission;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.updatedBy = updatedBy;
        this.updatedAt = updatedAt;
        this.thumbnail = thumbnail;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getChatRoom1_5() {
        return chatRoom1_5;
    }

    public void setChatRoom1_5(String chatRoom1_5) {
        this.chatRoom1_5 = chatRoom1_5;
    }

    public void setChatRoom2(String chatRoom2) {
        this.chatRoom2 = chatRoom2;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }
}
