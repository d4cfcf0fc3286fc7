package com.talsaria.iotalk.egg.gson;

/**
 * The "status" object of a server reply: its code (200 on success).
 */
public class StatusEntity {

    private int code;

    public int getCode() {
        return code;
    }
}
