package com.talsaria.iotalk.egg.gson;

/**
 * Gson form of a photowall content reply; only the status code is read.
 */
public class ContentObject {

    private StatusEntity status;

    public StatusEntity getStatus() {
        return status;
    }
}
