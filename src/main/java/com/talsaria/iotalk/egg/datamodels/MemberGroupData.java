/*
 * Mutable, Serializable bean for one group member. Four of its six String fields can be read back,
 * while userType and joinDate have setters only.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One member of a chat group.
 */
public class MemberGroupData implements Serializable {

    /**
     * Every field is a String, so Java serialization writes the whole member directly, and a field
     * that was never set is written and read back as null.
     */
    private String userId;
    private String displayName;
    private String imageUrl;
    private String userType;
    private String status;
    private String joinDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }
}
