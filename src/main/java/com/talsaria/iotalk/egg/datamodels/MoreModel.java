/*
 * Pairs an icon value with a text label as two mutable Strings; both are null until set, so
 * readers must allow for null.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One entry of the More tab.
 */
public class MoreModel {

    private String icon;
    private String text;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
