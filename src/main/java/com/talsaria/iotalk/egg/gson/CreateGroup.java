package com.talsaria.iotalk.egg.gson;

/**
 * Gson form of the chat server's createGroup reply.
 */
public class CreateGroup {

    private int code;
    private String group_id;
    private String photo;

    public int getCode() {
        return code;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getPhoto() {
        return photo;
    }
}
