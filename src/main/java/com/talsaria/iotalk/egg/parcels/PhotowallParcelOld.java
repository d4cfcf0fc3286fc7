/*
 * Carries a record of strings, counts, a screen size and two flags, plus a list of
 * PhotowallCommentParcelable items, through Android Parcels, with every field public.
 * writeToParcel and the Parcel constructor, reached through CREATOR, share one order: five
 * strings, likes and comments, postTime, screenSize, contentType, videoUrl, the two flags as
 * bytes, then the list. This matches PhotowallParcelable's layout without its leading
 * locationName, so a parcel written by one class cannot be read by the other.
 */
package com.talsaria.iotalk.egg.parcels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotowallParcelOld implements Parcelable {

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
    public int screenSize;
    public String contentType;
    public String videoUrl ;
    public boolean myLikes;
    public boolean myContent;

    public static final Creator<PhotowallParcelOld> CREATOR = new Creator<PhotowallParcelOld>() {
        @Override
        public PhotowallParcelOld createFromParcel(Parcel source) {
            return new PhotowallParcelOld(source);
        }

        @Override
        public PhotowallParcelOld[] newArray(int size) {
            return new PhotowallParcelOld[size];
        }
    };

    protected PhotowallParcelOld(Parcel in) {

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
        // place. This must stay last to match writeToParcel.
        in.readTypedList(commentList,PhotowallCommentParcelable.CREATOR);
    }

    /**
     * The parameter order differs from the parcel order; for example, screenSize is followed here
     * by myLikes and myContent, but in the parcel by contentType. Because arrList is stored rather
     * than copied, later changes by the caller show in this object.
     */
    public PhotowallParcelOld(String photoWallId, String titleName, String descName, String dataUrl, String imageUrl,
                              int likes, int comments, String postTime,int screenSize, boolean myLikes,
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        // Writes the list size followed by each element, as the last entry of the parcel.
        dest.writeTypedList(commentList);
    }
}
