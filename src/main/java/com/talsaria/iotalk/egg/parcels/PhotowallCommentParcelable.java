/*
 * Carries a comment's id, egg id, text and update time across Android Parcels. writeToParcel
 * writes the four strings in a fixed order, and the Parcel constructor reads them back in that
 * same order. The system reaches that constructor through CREATOR when it rebuilds the object.
 */
package com.talsaria.iotalk.egg.parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment of a photowall post, carried inside PhotowallParcelable.
 */
public class PhotowallCommentParcelable implements Parcelable {

    private String commentId;
    private String eggId;
    private String text;
    private String updatedAt;

    public PhotowallCommentParcelable(String commentId, String eggId, String text, String updatedAt) {
        this.commentId = commentId;
        this.eggId = eggId;
        this.text = text;
        this.updatedAt = updatedAt;
    }

    /**
     * Reads must match writeToParcel field for field. Adding a field means adding it to both at
     * the same position, or later values shift into the wrong fields.
     */
    protected PhotowallCommentParcelable(Parcel in) {
        commentId = in.readString();
        eggId = in.readString();
        text = in.readString();
        updatedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(eggId);
        dest.writeString(text);
        dest.writeString(updatedAt);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances, so it must stay
     * named CREATOR.
     */
    public static final Parcelable.Creator<PhotowallCommentParcelable> CREATOR = new Parcelable.Creator<PhotowallCommentParcelable>() {
        @Override
        public PhotowallCommentParcelable createFromParcel(Parcel source) {
            return new PhotowallCommentParcelable(source);
        }

        @Override
        public PhotowallCommentParcelable[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new PhotowallCommentParcelable[size];
        }
    };

    public String getCommentId() {
        return commentId;
    }

    public String getEggId() {
        return eggId;
    }

    public String getText() {
        return text;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
