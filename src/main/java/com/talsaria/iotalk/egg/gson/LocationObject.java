/*
 * Maps the list of nearby places from the server reply. Gson leaves missing string fields null and
 * missing numbers at 0.0, so a place without coordinates reads as latitude 0, longitude 0 rather
 * than failing.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the nearby-location reply.
 */
public class LocationObject {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        private String app_id;
        private String name;
        private double latitude;
        private double longitude;
        /**
         * Kept as the server sends it; no unit is set or converted here.
         */
        private double distance;

        public String getId() {
            return id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getDistance() {
            return distance;
        }
    }
}
