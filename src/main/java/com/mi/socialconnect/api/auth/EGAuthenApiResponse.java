package com.mi.socialconnect.api.auth;

/**
 * The "data" object of a log-in reply (/auth/local, /auth/token), mapped by Gson.
 */
public class EGAuthenApiResponse {
    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
