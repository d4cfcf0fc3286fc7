/*
 * Holds the contacts returned by a lookup, each with name, surname and picture.
 */
package com.talsaria.iotalk.egg.gson;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson form of a phonebook get-by-egg-id reply.
 */
public class PhonebookGet {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        @SerializedName("egg_id")
        private String eggId;
        private String name;
        private String surname;
        @SerializedName("image_url")
        private String imageUrl;

        public String getEggId() {
            return eggId;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
