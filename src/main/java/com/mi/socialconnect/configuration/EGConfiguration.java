/*
 * Mutable holder for server endpoints and application ids that is filled through setters and read
 * through getters. Nothing checks the values, so a read before configuration returns an empty
 * string.
 */
package com.mi.socialconnect.configuration;

/**
 * Where the SDK's servers are and which application it speaks for. Every value starts empty
 * until the client is configured; the OTP API key is built in.
 */
public class EGConfiguration {
    /**
     * A constant with no setter; getOTP_API_KEY returns the same value from every instance.
     */
    private static final String OTP_API_KEY = "iotalk-campus-key";

    /**
     * These are instance fields, not static ones, so each EGConfiguration keeps its own endpoints.
     */
    private String SERVER_URI = "";
    private String IO_TALK_SERVER_URL = "";
    private String OTP_SERVER_URL = "";
    private String APP_ID = "";
    private String OTP_APP_ID = "";
    private String PHONEBOOK_ID = "";

    public String getSERVER_URI() {
        return SERVER_URI;
    }

    public void setSERVER_URI(String SERVER_URI) {
        this.SERVER_URI = SERVER_URI;
    }

    public String getIO_TALK_SERVER_URL() {
        return IO_TALK_SERVER_URL;
    }

    public void setIO_TALK_SERVER_URL(String IO_TALK_SERVER_URL) {
        this.IO_TALK_SERVER_URL = IO_TALK_SERVER_URL;
    }

    public String getOTP_SERVER_URL() {
        return OTP_SERVER_URL;
    }

    public void setOTP_SERVER_URL(String OTP_SERVER_URL) {
        this.OTP_SERVER_URL = OTP_SERVER_URL;
    }

    public String getAPP_ID() {
        return APP_ID;
    }

    public void setAPP_ID(String APP_ID) {
        this.APP_ID = APP_ID;
    }

    public String getOTP_APP_ID() {
        return OTP_APP_ID;
    }

    public void setOTP_APP_ID(String OTP_APP_ID) {
        this.OTP_APP_ID = OTP_APP_ID;
    }

    /**
     * The getter and setter use different names (getPhonebook_ID and setPHONEBOOK_ID) but read and
     * write the same field.
     */
    public String getPhonebook_ID() {
        return PHONEBOOK_ID;
    }

    public void setPHONEBOOK_ID(String PHONEBOOK_ID) {
        this.PHONEBOOK_ID = PHONEBOOK_ID;
    }

    public String getOTP_API_KEY() {
        return OTP_API_KEY;
    }
}
