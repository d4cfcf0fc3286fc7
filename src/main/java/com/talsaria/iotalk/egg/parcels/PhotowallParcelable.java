/*
 * Carries a record of strings, counts, a screen size and two flags, plus a list of
 * PhotowallCommentParcelable items, through Android Parcels, with every field public.
 * writeToParcel and the Parcel constructor, reached through CREATOR, share one order: locationName
 * first, then five strings, likes and comments, postTime, screenSize, contentType, videoUrl, the
 * two flags as bytes, and the list last. Because locationName leads, this layout cannot be read by
 * PhotowallParcelOld's CREATOR, nor can PhotowallParcelOld's parcels be read here.
 */
package com.talsaria.iotalk.egg.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotowallParcelable implements Parcelable {

    /**
     * Starts empty so the Parcel constructor has a list for readTypedList to fill. The public
     * constructor replaces it with the caller's list by reference.
     */
    public ArrayList<PhotowallCommentParcelable> commentList = new ArrayList<PhotowallCommentParcelable>();
    public String photoWallId;
    public String titleName;
    public String descName;
    public String dataUrl;
    public String imageUrl;
    public int likes, comments;
    public String postTime;
    public String locationName;
    public int screenSize;
    public String contentType;
    public String videoUrl ;
    public boolean myLikes;
    public boolean myContent;

    public static final Creator<PhotowallParcelable> CREATOR = new Creator<PhotowallParcelable>() {
        @Override
        public PhotowallParcelable createFromParcel(Parcel source) {
            return new PhotowallParcelable(source);
        }

        @Override
        public PhotowallParcelable[] newArray(int size) {
            return new PhotowallParcelable[size];
        }
    };

    /**
     * locationName is read first because writeToParcel writes it first. Every later read depends
     * on that offset, so both methods must change together.
     */
    protected PhotowallParcelable(Parcel in) {
        locationName=in.readString();
        photoWallId = in.readString();
        titleName = in.readString();
        descName = in.readString();
        dataUrl = in.readString();
        imageUrl = in.readString();
        likes = in.readInt();
        comments = in.readInt();
        postTime = in.readString();
        screenSize=in.readInt();
        contentType = in.readString();
        videoUrl = in.readString();
        // Any nonzero byte reads as true.
        myLikes=in.readByte() != 0;
        myContent=in.readByte() != 0;
        // Rebuilds each element with PhotowallCommentParcelable.CREATOR and fills commentList in
        // place.
        in.readTypedList(commentList,PhotowallCommentParcelable.CREATOR);
    }

    /**
     * locationName is taken first, matching its parcel position, but screenSize is followed here
     * by myLikes rather than by contentType as in the parcel. arrList is stored as given, not
     * copied.
     */
    public PhotowallParcelable(String locationName,String photoWallId, String titleName, String descName, String dataUrl, String imageUrl,
                               int likes, int comments, String postTime, int screenSize, boolean myLikes,
                               boolean myContent, ArrayList<PhotowallCommentParcelable> arrList, String contentType, String videoUrl) {

        this.photoWallId = photoWallId;
        this.titleName = titleName;
        this.descName = descName;
        this.dataUrl = dataUrl;
        this.imageUrl = imageUrl;
        this.likes = likes;
        this.comments = comments;
        this.postTime = postTime;
        this.screenSize=screenSize;
        this.myLikes=myLikes;
        this.commentList=arrList;
        this.myContent = myContent;
        this.contentType = contentType;
        this.videoUrl = videoUrl;
        this.locationName=locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first. Moving it changes the position of every following entry, which the Parcel
        // constructor reads by position.
        dest.writeString(locationName);
        dest.writeString(photoWallId);
        dest.writeString(titleName);
        dest.writeString(descName);
        dest.writeString(dataUrl);
        dest.writeString(imageUrl);
        dest.writeInt(likes);
        dest.writeInt(comments);
        dest.writeString(postTime);
        dest.writeInt(screenSize);
        dest.writeString(contentType);
        dest.writeString(videoUrl);
        dest.writeByte((byte)(myLikes?1:0));
        dest.writeByte((byte)(myContent?1:0));
        // Writes the list size and then each element, as the final entry.
        dest.writeTypedList(commentList);
    }

}
