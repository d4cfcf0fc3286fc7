/*
 * Holds one chat group's summary row as a Realm-persisted object, keyed by group_id. Every field
 * has a plain getter and setter with no checks, and counts such as num_members and count_unread_pm
 * are kept as strings, so callers parse them.
 */
package com.talsaria.iotalk.egg.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ItemGroupDataModels extends RealmObject {

    /**
     * Realm allows one object per group_id, so inserting a second object with the same id fails,
     * while an update-style copy replaces the stored row.
     */
    @PrimaryKey
    private String group_id;
    /**
     * Date and time are kept as text, and no format is enforced here.
     */
    private String datetime;
    private String group_create;
    private String group_name;
    private String msg;
    /**
     * Member count is kept as text, so a non-numeric value only fails where a caller parses it.
     */
    private String num_members;
    private String owner_id;
    private String photo;
    private String sender;
    private String status;
    /**
     * This flag is false until setJoin_group is called, as an unset boolean field.
     */
    private boolean join_group;
    private String group_type;
    private String pm_key;
    /**
     * Unread count is kept as text, like num_members.
     */
    private String count_unread_pm;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getGroup_create() {
        return group_create;
    }

    public void setGroup_create(String group_create) {
        this.group_create = group_create;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNum_members() {
        return num_members;
    }

    public void setNum_members(String num_members) {
        this.num_members = num_members;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isJoin_group() {
        return join_group;
    }

    public void setJoin_group(boolean join_group) {
        this.join_group = join_group;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public String getPm_key() {
        return pm_key;
    }

    public void setPm_key(String pm_key) {
        this.pm_key = pm_key;
    }

    public String getCount_unread_pm() {
        return count_unread_pm;
    }

    public void setCount_unread_pm(String count_unread_pm) {
        this.count_unread_pm = count_unread_pm;
    }
}
