/*
 * Mutable holder for one friend entry. Every field is written by its setter and stored unchanged,
 * and the two flags default to false until they are set.
 */
package com.talsaria.iotalk.egg.models;

/**
 * A social-connect friend as the phonebook search collects it; mBoolean is the favourite flag.
 */
public class PhoneBookGet {

    private String mId;
    private String mDisplay;
    private String mImage;
    /**
     * Nothing here links this flag to mBoolean, so both may be true at once.
     */
    private boolean mBlock;
    private boolean mBoolean;

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmDisplay() {
        return mDisplay;
    }

    public void setmDisplay(String mDisplay) {
        this.mDisplay = mDisplay;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public boolean ismBlock() {
        return mBlock;
    }

    public void setmBlock(boolean mBlock) {
        this.mBlock = mBlock;
    }

    public boolean ismBoolean() {
        return mBoolean;
    }

    public void setmBoolean(boolean mBoolean) {
        this.mBoolean = mBoolean;
    }
}
