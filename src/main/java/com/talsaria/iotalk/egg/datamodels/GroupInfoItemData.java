/*
 * Plain mutable bean for one group member, with five String fields that each stay null until their
 * setter runs.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One member of a GroupInfoData.
 */
public class GroupInfoItemData {

    /**
     * userType, status and joinDate can be set, but this class has no getter for them, so callers
     * can read back only userId and displayName.
     */
    private String userId;
    private String displayName;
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

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }
}
