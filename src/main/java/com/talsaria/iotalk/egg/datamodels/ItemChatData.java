/*
 * Describes one chat-list row as a Realm-managed object, with every field a persisted column. A
 * row is built either through the full constructor, which fills fourteen of the nineteen fields,
 * or through the empty constructor followed by setters. Because friend_id is the primary key, two
 * rows with the same friend_id cannot coexist: depending on the Realm call used, the stored row is
 * either updated or the insert is rejected.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One row of the chat list, a private chat or a group; stored with Realm, one row per friend_id
 * (the group id for a group).
 */
public class ItemChatData extends RealmObject {

    private String chanel;
    private String date_time;
    private String media_type;
    private String msg;
    private String pm_key;
    private String status;
    private String type;
    private String sender;
    private String displayname;
    /**
     * The member count is kept as a String, so any numeric use needs parsing by the reader, and it
     * is null until setNumMember runs.
     */
    private String numMember;
    private boolean isJoinGroup;
    private String user_id;
    private String media_url;
    /**
     * Primary key: it must be set before the object is first copied into Realm. Realm does not
     * allow the primary key of a managed object to change, so setFriend_id is usable only on
     * unmanaged instances.
     */
    @PrimaryKey
    private String friend_id;
    private String friend_type;
    /**
     * Stored as a Realm boolean column, so a row saved without setting it reads back as false.
     */
    private boolean isGroup;
    private String user_type;
    private String photoUrl;
    private String subject;

    /**
     * Realm needs this public no-argument constructor to build instances when it reads rows back
     * from the database.
     */
    public ItemChatData() {
    }

    /**
     * The fourteen String arguments follow the alphabetical order of the field names, except
     * chanel, which comes last, so swapped arguments still compile. sender, numMember, photoUrl,
     * isJoinGroup and isGroup are not taken here and stay null or false until their setters run.
     */
    public ItemChatData(String date_time, String displayname, String friend_id, String friend_type, String media_type, String media_url, String msg, String pm_key, String status, String subject, String type, String user_id, String user_type, String chanel) {
        this.date_time = date_time;
        this.displayname = displayname;
        this.friend_id = friend_id;
        this.friend_type = friend_type;
        this.media_type = media_type;
        this.media_url = media_url;
        this.msg = msg;
        this.pm_key = pm_key;
        this.status = status;
        this.subject = subject;
        this.type = type;
        this.user_id = user_id;
        this.user_type = user_type;
        this.chanel = chanel;
    }

    public void setChanel(String chanel) {
        this.chanel = chanel;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPm_key(String pm_key) {
        this.pm_key = pm_key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getNumMember() {
        return numMember;
    }

    public void setNumMember(String numMember) {
        this.numMember = numMember;
    }

    public boolean isJoinGroup() {
        return isJoinGroup;
    }

    public void setIsJoinGroup(boolean isJoinGroup) {
        this.isJoinGroup = isJoinGroup;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setFriend_type(String friend_type) {
        this.friend_type = friend_type;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
