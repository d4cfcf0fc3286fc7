/*
 * Gson model for a paged JSON response that lists groups. The top-level object carries status and
 * paging values plus a groups object, and that object wraps the item array; each item becomes one
 * ItemEntity. Gson fills the private fields by reflection. Keys named in @SerializedName map to
 * the annotated field, and every other field takes the key that matches its own name under Gson's
 * default naming. The setters and getters only copy values in and out, with no checks or
 * conversion.
 */
package com.talsaria.iotalk.egg.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson builds this through the implicit no-argument constructor, so any key missing from the JSON
 * leaves its field at the Java default: null for objects, 0 for code, 0.0 for executeTime.
 */
public class GroupList {

    /**
     * Because code is a primitive int, a response without a code key reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int code;
    private String description;
    private String cache;
    @SerializedName("page_no")
    private String pageNo;
    /**
     * The paging values pageSize, totalPage and totalReccord are held as String, so callers must
     * parse them before doing any arithmetic and must allow for null.
     */
    @SerializedName("page_size")
    private String pageSize;
    @SerializedName("total_page")
    private String totalPage;
    @SerializedName("total_reccord")
    private String totalReccord;
    /**
     * The list sits two levels down, at groups then item. A caller must null-check both
     * getGroups() and GroupsEntity.getItem() before iterating, since either key can be absent.
     */
    private GroupsEntity groups;
    @SerializedName("log_prefix")
    private String logPrefix;
    private String method;
    @SerializedName("execute_time")
    private double executeTime;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalReccord(String totalReccord) {
        this.totalReccord = totalReccord;
    }

    public void setGroups(GroupsEntity groups) {
        this.groups = groups;
    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setExecuteTime(double executeTime) {
        this.executeTime = executeTime;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getCache() {
        return cache;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public String getTotalReccord() {
        return totalReccord;
    }

    public GroupsEntity getGroups() {
        return groups;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    public String getMethod() {
        return method;
    }

    public double getExecuteTime() {
        return executeTime;
    }

    /**
     * Declared static so Gson can create it without an enclosing GroupList instance; the same
     * holds for ItemEntity.
     */
    public static class GroupsEntity {
        /**
         * Gson fills this in the order of the JSON array. It is null when the key is absent and
         * empty when the array is [].
         */
        private List<ItemEntity> item;

        public void setItem(List<ItemEntity> item) {
            this.item = item;
        }

        public List<ItemEntity> getItem() {
            return item;
        }

        /**
         * One entry of the item array; every field except joinGroup is a String, whatever the JSON
         * value looks like.
         */
        public static class ItemEntity {

            @SerializedName("group_id")
            private String groupId;
            @SerializedName("owner_id")
            private String ownerId;
            @SerializedName("group_name")
            private String groupName;
            private String photo;
            /**
             * numMembers and countUnreadPm are Strings as well, so any count needs parsing, and
             * either one can be null.
             */
            @SerializedName("num_members")
            private String numMembers;
            @SerializedName("group_create")
            private String groupCreate;
            private String sender;
            private String msg;
            @SerializedName("media_type")
            private String mediaType;
            @SerializedName("media_url")
            private String mediaUrl;
            private String datetime;
            private String status;
            @SerializedName("group_type")
            private String groupType;
            /**
             * joinGroup is a primitive boolean, so an absent join_group key reads as false.
             */
            @SerializedName("join_group")
            private boolean joinGroup;
            @SerializedName("pm_key")
            private String pmKey;
            @SerializedName("count_unread_pm")
            private String countUnreadPm;

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setOwnerId(String ownerId) {
                this.ownerId = ownerId;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public void setNumMembers(String numMembers) {
                this.numMembers = numMembers;
            }

            public void setGroupCreate(String groupCreate) {
                this.groupCreate = groupCreate;
            }

            public void setSender(String sender) {
                this.sender = sender;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setMediaType(String mediaType) {
                this.mediaType = mediaType;
            }

            public void setMediaUrl(String mediaUrl) {
                this.mediaUrl = mediaUrl;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setGroupType(String groupType) {
                this.groupType = groupType;
            }

            public void setJoinGroup(boolean joinGroup) {
                this.joinGroup = joinGroup;
            }

            public void setPmKey(String pmKey) {
                this.pmKey = pmKey;
            }

            public void setCountUnreadPm(String countUnreadPm) {
                this.countUnreadPm = countUnreadPm;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getOwnerId() {
                return ownerId;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getPhoto() {
                return photo;
            }

            public String getNumMembers() {
                return numMembers;
            }

            public String getGroupCreate() {
                return groupCreate;
            }

            public String getSender() {
                return sender;
            }

            public String getMsg() {
                return msg;
            }

            public String getMediaType() {
                return mediaType;
            }

            public String getMediaUrl() {
                return mediaUrl;
            }

            public String getDatetime() {
                return datetime;
            }

            public String getStatus() {
                return status;
            }

            public String getGroupType() {
                return groupType;
            }

            public boolean isJoinGroup() {
                return joinGroup;
            }

            public String getPmKey() {
                return pmKey;
            }

            public String getCountUnreadPm() {
                return countUnreadPm;
            }
        }
    }
}
