/*
 * Gson fills each field from the same-named key of one friend entry. The two flags are primitives,
 * so an absent key reads as false rather than null.
 */
package com.talsaria.iotalk.egg.gson;

/**
 * Gson form of one friend of the social-connect friend list.
 */
public class SocialFriendsObject {

    private String _id;
    private String displayName;
    private String photo;
    private boolean isFavorite;
    private boolean isBlock;

    public String get_id() {
        return _id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isBlock() {
        return isBlock;
    }
}
