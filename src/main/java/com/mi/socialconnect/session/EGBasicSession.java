/*
 * Holds session state in two groups: the signed-in user's id and token, and fields for a sign-up
 * that is still in progress. Every field starts as an empty string and changes only through
 * setters, except that the EGAuthenApiResponse constructor copies the id and token from a log-in
 * reply. The object is a plain mutable holder with no synchronisation.
 */
package com.mi.socialconnect.session;

import com.mi.socialconnect.api.auth.EGAuthenApiResponse;

/**
 * The signed-in user (id and bearer token) and the details of a registration in progress
 * (email, phone number, OTP reference and code, Thai id).
 */
public class EGBasicSession {
    private String userId = "";
    private String token = "";
    /**
     * Neither constructor sets the registration fields, so a sign-up flow must fill them through
     * setters.
     */
    private String registeringEmail = "";
    private String registeringPhoneNumber = "";
    private String registeringReference = "";
    private String registeringOTP = "";
    private String registeringThaiId = "";

    public EGBasicSession() {
    }

    /**
     * Copies userId and token from the reply and leaves the registration fields empty. If a key
     * was missing from the JSON, Gson leaves that reply field null, and the null replaces the
     * empty default here.
     */
    public EGBasicSession(EGAuthenApiResponse response) {
        this.userId = response.getUserId();
        this.token = response.getToken();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegisteringEmail() {
        return registeringEmail;
    }

    public void setRegisteringEmail(String registeringEmail) {
        this.registeringEmail = registeringEmail;
    }

    public String getRegisteringPhoneNumber() {
        return registeringPhoneNumber;
    }

    public void setRegisteringPhoneNumber(String registeringPhoneNumber) {
        this.registeringPhoneNumber = registeringPhoneNumber;
    }

    public String getRegisteringReference() {
        return registeringReference;
    }

    public void setRegisteringReference(String registeringReference) {
        this.registeringReference = registeringReference;
    }

    public String getRegisteringOTP() {
        return registeringOTP;
    }

    public void setRegisteringOTP(String registeringOTP) {
        this.registeringOTP = registeringOTP;
    }

    public String getRegisteringThaiId() {
        return registeringThaiId;
    }

    public void setRegisteringThaiId(String registeringThaiId) {
        this.registeringThaiId = registeringThaiId;
    }
}
