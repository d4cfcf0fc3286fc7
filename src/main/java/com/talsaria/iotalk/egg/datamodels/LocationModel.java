/*
 * Mutable bean for one place. The coordinates and the distance are doubles that read 0.0 until
 * set, so a place whose coordinates were never set cannot be told apart from one at latitude 0,
 * longtitude 0.
 */
package com.talsaria.iotalk.egg.datamodels;

/**
 * One place offered by the location picker.
 */
public class LocationModel {

    private String id;
    private String name;
    private String appId;
    private double latitude;
    private double longtitude;
    /**
     * distance and appId have setters but no getters, so values set on them cannot be read back
     * through this class.
     */
    private double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
