/*
 * Flat, mutable view model for one post, filled field by field through setters. Beside its text,
 * counts and flags it keeps three lists whose element types come from PhotowallObjects, so
 * comments and image URLs keep the shape of the Gson reply instead of being copied into new types.
 * The same class also carries upload-time state (the local filePath, cdnKey and progress), so a
 * single list of these objects can hold both posted items and items still being uploaded.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.util.List;

/**
 * One photowall post as the feed shows it, or a post being uploaded (viewType 1).
 */
public class PhotowallData {

    private String photoWallId;
    private String titleName;
    private String descName;
    private String imageUrl;
    private String dataUrl;
    private String postTime;
    private String contentType;
    private String photowallLocation;
    /**
     * likes and comments are stored counts set independently of commentsList. comments need not
     * equal commentsList.size(), and nothing in this class keeps the two in step.
     */
    private int likes;
    private int comments;
    /**
     * screenSize, viewType and progress are raw ints that default to 0; this class gives them no
     * meaning or range, so any bounds must be enforced by the code that sets them.
     */
    private int screenSize;
    private int viewType;
    private int progress;
    /**
     * The flags default to false, so a new object reads as not liked and not the user's own
     * content, with uploadStatus and removeStatus both false until set.
     */
    private boolean myLikes;
    private boolean myContent;
    private boolean uploadStatus;
    private boolean removeStatus;
    private String caption;
    /**
     * cdnKey and filePath are independent Strings here; either may be null while the other is set.
     */
    private String cdnKey;
    private String filePath;
    /**
     * The coordinates are Strings, not numbers, so they keep whatever text was set and must be
     * parsed before any numeric use; both are null until set.
     */
    private String mLat;
    private String mLng;
    /**
     * The setters store the caller's List itself, not a copy, so later changes to that list show
     * through the getter, and a null list stays null.
     */
    private List<PhotowallObjects.DataEntity.SocialEntity.CommentEntity> commentsList;
    private List<PhotowallObjects.DataEntity.UrlEntity> thumbnailEntityList;
    private List<PhotowallObjects.DataEntity.UrlEntity> convertEntityList;

    public String getPhotoWallId() {
        return photoWallId;
    }

    public void setPhotoWallId(String photoWallId) {
        this.photoWallId = photoWallId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getDescName() {
        return descName;
    }

    public void setDescName(String descName) {
        this.descName = descName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPhotowallLocation() {
        return photowallLocation;
    }

    public void setPhotowallLocation(String photowallLocation) {
        this.photowallLocation = photowallLocation;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(int screenSize) {
        this.screenSize = screenSize;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isMyLikes() {
        return myLikes;
    }

    public void setMyLikes(boolean myLikes) {
        this.myLikes = myLikes;
    }

    public boolean isMyContent() {
        return myContent;
    }

    public void setMyContent(boolean myContent) {
        this.myContent = myContent;
    }

    public boolean isUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(boolean uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setRemoveStatus(boolean removeStatus) {
        this.removeStatus = removeStatus;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCdnKey() {
        return cdnKey;
    }

    public void setCdnKey(String cdnKey) {
        this.cdnKey = cdnKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getmLat() {
        return mLat;
    }

    public void setmLat(String mLat) {
        this.mLat = mLat;
    }

    public String getmLng() {
        return mLng;
    }

    public void setmLng(String mLng) {
        this.mLng = mLng;
    }

    public List<PhotowallObjects.DataEntity.SocialEntity.CommentEntity> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<PhotowallObjects.DataEntity.SocialEntity.CommentEntity> commentsList) {
        this.commentsList = commentsList;
    }

    public List<PhotowallObjects.DataEntity.UrlEntity> getThumbnailEntityList() {
        return thumbnailEntityList;
    }

    public void setThumbnailEntityList(List<PhotowallObjects.DataEntity.UrlEntity> thumbnailEntityList) {
        this.thumbnailEntityList = thumbnailEntityList;
    }

    public List<PhotowallObjects.DataEntity.UrlEntity> getConvertEntityList() {
        return convertEntityList;
    }

    public void setConvertEntityList(List<PhotowallObjects.DataEntity.UrlEntity> convertEntityList) {
        this.convertEntityList = convertEntityList;
    }
}
