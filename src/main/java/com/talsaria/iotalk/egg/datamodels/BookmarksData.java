/*
 * Holds one bookmark record: the ids of the bookmark, user, room and sender, the sender's display
 * name, tag, type and message, file name, size, path and image url, the chat and record times, and
 * a downloaded value. Every field is a String except downloaded, which is an int. id has a setter
 * but no getter in this class.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * A bookmarked chat message, kept in SQLite by BookmarksHelper.
 */
public class BookmarksData {

    private String id;
    private String bookmarkId;
    private String userId;
    private String roomId;
    private String senderId;
    private String senderDisplayName;
    private String tag;
    private String type;
    private String message;
    private String fileName;
    /**
     * The size is kept as text and is never parsed or checked here.
     */
    private String fileSize;
    private String filePath;
    private String imageUrl;
    /**
     * The chat, created and updated times are plain strings; this class imposes no format on them.
     */
    private String chatTime;
    private String createdAt;
    private String updatedAt;
    /**
     * Stays at 0 until setDownloaded is called; the class puts no range on the value.
     */
    private int downloaded;

    public void setId(String id) {
        this.id = id;
    }

    public String getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }
}
