/*
 * Serializable holder for one chat message. It carries the ids, types and display names of the
 * sender and receiver, datetime and timestamp, message type, subject and body, and media type, url
 * and channel. It also carries an int msgStatus beside a String status, a ref, a play flag, a read
 * count, a first-unread marker and the friend's avatar. The long constructor sets every field
 * except friendAvatar, which only setFriendAvatar fills. Nothing here validates or links the
 * values, so any consistency between them is up to the code that fills the object.
 */
package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * One chat message of a room, as parsed from the socket and kept in SQLite by ConversationDB.
 */
public class ConversationData implements Serializable {

    private String msgId;
    private String actionType;
    private String senderId;
    private String senderType;
    private String senderDisplayname;
    private String receiverId;
    private String receiverType;
    private String receiverDisplayname;
    private String datetime;
    /**
     * datetime and timestamp are separate strings; neither is derived from the other here.
     */
    private String timestamp;
    private String type;
    private String subject;
    private String msg;
    private String mediaType;
    /**
     * Stored as given; this class does not split or check the string.
     */
    private String mediaUrl;
    private String channel;
    /**
     * The int msgStatus and the String status are independent fields, and changing one leaves the
     * other untouched.
     */
    private int msgStatus;
    private String status;
    private String ref;
    /**
     * A plain flag with no behaviour attached in this class.
     */
    private boolean play;
    /**
     * An unbounded count; nothing here stops it from going negative.
     */
    private int readAmount;
    private boolean firstUnread;
    /**
     * Not part of the long constructor, so it stays null until setFriendAvatar is called.
     */
    private String friendAvatar;

    /**
     * Leaves the strings null, the ints 0 and the booleans false, so callers fill the object
     * through the setters.
     */
    public ConversationData() {
    }

    /**
     * The arguments follow field order from msgId through firstUnread. Because many neighbouring
     * parameters are Strings, swapping two of them still compiles, so callers must match the order
     * exactly.
     */
    public ConversationData(String msgId, String actionType, String senderId, String senderType, String senderDisplayname, String receiverId, String receiverType, String receiverDisplayname, String datetime, String timestamp, String type, String subject, String msg, String mediaType, String mediaUrl, String channel, int msgStatus, String status, String ref, boolean play, int readAmount, boolean firstUnread) {
        this.msgId = msgId;
        this.actionType = actionType;
        this.senderId = senderId;
        this.senderType = senderType;
        this.senderDisplayname = senderDisplayname;
        this.receiverId = receiverId;
        this.receiverType = receiverType;
        this.receiverDisplayname = receiverDisplayname;
        this.datetime = datetime;
        this.timestamp = timestamp;
        this.type = type;
        this.subject = subject;
        this.msg = msg;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.channel = channel;
        this.msgStatus = msgStatus;
        this.status = status;
        this.ref = ref;
        this.play = play;
        this.readAmount = readAmount;
        this.firstUnread = firstUnread;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public String getSenderDisplayname() {
        return senderDisplayname;
    }

    public void setSenderDisplayname(String senderDisplayname) {
        this.senderDisplayname = senderDisplayname;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getReceiverDisplayname() {
        return receiverDisplayname;
    }

    public void setReceiverDisplayname(String receiverDisplayname) {
        this.receiverDisplayname = receiverDisplayname;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getReadAmount() {
        return readAmount;
    }

    public void setReadAmount(int readAmount) {
        this.readAmount = readAmount;
    }

    public boolean isFirstUnread() {
        return firstUnread;
    }

    public void setFirstUnread(boolean firstUnread) {
        this.firstUnread = firstUnread;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }
}
