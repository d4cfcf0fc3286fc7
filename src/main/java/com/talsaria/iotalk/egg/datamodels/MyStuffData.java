package com.talsaria.iotalk.egg.datamodels;

/**
 * One entry of the My Stuff list.
 */
public class MyStuffData {

    private String stuffName;

    public String getStuffName() {
        return stuffName;
    }

    public void setStuffName(String stuffName) {
        this.stuffName = stuffName;
    }
}
