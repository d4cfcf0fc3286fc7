/*
 * Mutable bean with four String fields, each settable but with no getter in this class; every
 * field starts as null.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * The data object of a login reply.
 */
public class LoginData {

    private String id;
    private String v;
    private String token;
    private String userId;

    public void setId(String id) {
        this.id = id;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
