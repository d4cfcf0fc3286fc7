/*
 * Plain holder for one notification history row, filled field by field through setters and read
 * back through getters. It holds no logic, so every value is stored exactly as given and stays
 * null until it is set.
 */
package com.talsaria.iotalk.egg.models;

/**
 * One row of the notification history.
 */
public class NotificationModel {

    private String action;
    private String fullName;
    private String displayName;
    private String photo;
    /**
     * Stored as given; no formatting or parsing happens in this class.
     */
    private String time;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
