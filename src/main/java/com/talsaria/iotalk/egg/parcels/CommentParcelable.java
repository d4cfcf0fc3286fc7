/*
 * Carries a set of string, int and boolean display fields between Android components by
 * implementing Parcelable. One constructor fills the title, caption, updatedAt and imageUrl group,
 * and the other two fill the top-prefixed group plus the screen width and like flag; any field a
 * constructor skips stays null, 0 or false. writeToParcel and the Parcel constructor, reached
 * through CREATOR, must list the fields in the same order and types, because a Parcel is read back
 * by position.
 */
package com.talsaria.iotalk.egg.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentParcelable implements Parcelable {


    /**
     * This group is filled by the six-argument constructor, and the top-prefixed fields below are
     * filled by the other two constructors.
     */
    private String title;
    private String caption;
    private String updatedAt;
    private String imageUrl;
    private String topTitle;
    private String topProfileImage;
    private String topTime;
    private String topLikes;
    private String topId;
    private String topDataImage;
    private String topCaption;
    private String topLocation;
    /**
     * Travels through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean topMyLike;
    private String contentType;

    /**
     * These stay 0 unless a constructor or setter assigns them, and each one travels as a single
     * int.
     */
    private int type;
    private int complete;
    private int widthScreen;

    /**
     * Returns 0 because no field is a file descriptor, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven strings, then type, widthScreen and complete as ints, then the like flag as a
     * byte. topDataImage and contentType are not written, so an instance rebuilt through CREATOR
     * has them null. Any change here must be mirrored in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTopLocation());
        dest.writeString(getTopTitle());
        dest.writeString(getTopProfileImage());
        dest.writeString(getTopTime());
        dest.writeString(getTopLikes());
        dest.writeString(getTopId());
        dest.writeString(getTitle());
        dest.writeString(getCaption());
        dest.writeString(getUpdatedAt());
        dest.writeString(getImageUrl());
        dest.writeString(getTopCaption());
        dest.writeInt(getType());
        dest.writeInt(getWidthScreen());
        dest.writeInt(complete);
        dest.writeByte(topMyLike ? (byte) 1 : (byte) 0);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray when it unparcels a typed
     * array of this class.
     */
    public static final Parcelable.Creator<CommentParcelable> CREATOR = new Parcelable.Creator<CommentParcelable>() {
        @Override
        public CommentParcelable createFromParcel(Parcel source) {
            return new CommentParcelable(source);
        }

        @Override
        public CommentParcelable[] newArray(int size) {
            return new CommentParcelable[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. For example, the seventh string read goes
     * to title because title is the seventh string written. Reordering either side shifts every
     * later value into the wrong field.
     */
    protected CommentParcelable(Parcel in) {

        setTopLocation(in.readString());
        setTopTitle(in.readString());
        setTopProfileImage(in.readString());
        setTopTime(in.readString());
        setTopLikes(in.readString());
        setTopId(in.readString());
        setTitle(in.readString());
        setCaption(in.readString());
        setUpdatedAt(in.readString());
        setImageUrl(in.readString());
        setTopCaption(in.readString());
        setType(in.readInt());
        setWidthScreen(in.readInt());
        setComplete(in.readInt());
        // Any nonzero byte reads as true.
        this.topMyLike = in.readByte() != 0;
    }

    /**
     * The argument order puts complete before type. The top fields are left null, widthScreen 0
     * and topMyLike false.
     */
    public CommentParcelable(String title, String caption, String updatedAt, String imageUrl, int complete, int type) {
        setTitle(title);
        setCaption(caption);
        setUpdatedAt(updatedAt);
        setImageUrl(imageUrl);

        setType(type);
        setComplete(complete);
    }


    /**
     * topLikes comes before topProfileImage here, unlike the parcel order. title, caption,
     * updatedAt, imageUrl and contentType stay null, and complete stays 0.
     */
    public CommentParcelable(String topLocation, String topTitle, String topLikes, String topProfileImage,
                             String topDataImage, String topTime, String topId, String topCaption,
                             int widthScreen, boolean myLikes, int type) {
        setTopLocation(topLocation);
        setTopTitle(topTitle);
        setTopLikes(topLikes);
        setTopDataImage(topDataImage);
        setTopProfileImage(topProfileImage);
        setTopTime(topTime);
        setTopId(topId);
        setTopCaption(topCaption);
        setType(type);
        setWidthScreen(widthScreen);
        setTopMyLike(myLikes);
    }

    /**
     * Same as the eleven-argument constructor plus contentType, which is not carried through the
     * parcel.
     */
    public CommentParcelable(String topLocation, String topTitle, String topLikes, String topProfileImage,
                             String topDataImage, String topTime, String topId, String topCaption,
                             int widthScreen, boolean myLikes, int type, String contentType) {
        setTopLocation(topLocation);
        setTopTitle(topTitle);
        setTopLikes(topLikes);
        setTopDataImage(topDataImage);
        setTopProfileImage(topProfileImage);
        setTopTime(topTime);
        setTopId(topId);
        setTopCaption(topCaption);
        setType(type);
        setWidthScreen(widthScreen);
        setTopMyLike(myLikes);
        setContentType(contentType);
    }

    public void setTopMyLike(boolean topMyLike) {
        this.topMyLike = topMyLike;
    }

    public boolean getTopMyLike() {

        return topMyLike;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUpdatedAt() {

        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {

        this.updatedAt = updatedAt;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }


    public String getTopTitle() {

        return topTitle;
    }

    public void setTopTitle(String topTitle) {

        this.topTitle = topTitle;
    }

    public String getTopProfileImage() {

        return topProfileImage;
    }

    public void setTopProfileImage(String topProfileImage) {

        this.topProfileImage = topProfileImage;
    }

    public String getTopTime() {

        return topTime;
    }

    public void setTopTime(String topTime) {

        this.topTime = topTime;
    }

    public String getTopLikes() {

        return topLikes;
    }

    public void setTopLikes(String topLikes) {

        this.topLikes = topLikes;
    }

    public String getTopId() {

        return topId;
    }

    public void setTopId(String topId) {

        this.topId = topId;
    }

    public int getType() {

        return type;
    }

    public void setType(int type) {

        this.type = type;
    }

    public String getTopDataImage() {

        return topDataImage;
    }

    public void setTopDataImage(String topDataImage) {

        this.topDataImage = topDataImage;
    }

    public String getTopCaption() {

        return topCaption;
    }

    public void setTopCaption(String topCaption) {

        this.topCaption = topCaption;
    }

    public int getWidthScreen() {
        return widthScreen;
    }

    public void setWidthScreen(int widthScreen) {
        this.widthScreen = widthScreen;
    }

    public int getComplete() {

        return complete;
    }

    public void setComplete(int complete) {

        this.complete = complete;
    }

    /**
     * Assigned only by the twelve-argument constructor or by setContentType.
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * topLocation is the first string both written to and read from the parcel.
     */
    public String getTopLocation() {
        return topLocation;
    }

    public void setTopLocation(String topLocation) {
        this.topLocation = topLocation;
    }
}
