/*
 * Gson fills this holder from the location search reply by matching each field name to the JSON
 * key of the same name. Only getters are exposed, so a key missing from the reply leaves its field
 * null, and data holds one entry per location found.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the location search reply; location.coordinates is [latitude, longitude].
 */
public class LocationObject2 {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        private String app_id;
        private String name;
        private LocationEntity location;

        public String getId() {
            return id;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getName() {
            return name;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public static class LocationEntity {

            /**
             * This is a plain list rather than a pair of fields, so its length is not checked
             * here; a caller reading both values needs at least two entries.
             */
            private List<Double> coordinates;

            public List<Double> getCoordinates() {
                return coordinates;
            }
        }
    }
}
