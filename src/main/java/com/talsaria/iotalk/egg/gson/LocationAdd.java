package com.talsaria.iotalk.egg.gson;

/**
 * Gson form of the add-location reply; data is the new location's id.
 */
public class LocationAdd {

    private String data;

    public String getData() {
        return data;
    }
}
