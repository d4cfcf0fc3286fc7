/*
 * Holds one group's reply: code, description, id, name, photo, owner, member count, creation,
 * permission, method, execution time, a raw members string and a list of member items. Only
 * groupId, groupName, photo and arrayMembers can be read back; the other fields are set-only.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.util.ArrayList;

/**
 * The groupInfo reply of the chat server for one group.
 */
public class GroupInfoData {

    private String code;
    private String description;
    private String groupId;
    private String groupName;
    private String photo;
    private String ownerId;
    /**
     * The member count is a string and is not checked against the size of arrayMembers.
     */
    private String numMembers;
    private String groupCreate;
    private String permission;
    private String method;
    private String executeTime;
    /**
     * The raw members text and arrayMembers are separate fields; setting one does not update the
     * other.
     */
    private String members;
    /**
     * null until setArrayMembers is called. The setter keeps the caller's list itself, so later
     * edits to that list show here.
     */
    private ArrayList<GroupInfoItemData> arrayMembers;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setNumMembers(String numMembers) {
        this.numMembers = numMembers;
    }

    public void setGroupCreate(String groupCreate) {
        this.groupCreate = groupCreate;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public ArrayList<GroupInfoItemData> getArrayMembers() {
        return arrayMembers;
    }

    public void setArrayMembers(ArrayList<GroupInfoItemData> arrayMembers) {
        this.arrayMembers = arrayMembers;
    }
}
