/*
 * Holds a phonebook reply as Gson builds it: a status with its code next to a list of contacts.
 * Each contact is reduced to its own id, the phonebook it belongs to and an image address, and a
 * field without a matching key stays null.
 */
package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of a phonebook reply (a list of contacts).
 */
public class PhonebookDataGson2 {

    private StatusEntity status;
    private List<DataEntity> data;

    public StatusEntity getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private String id;
        private String phonebook_id;
        private String image_url;

        public String getId() {
            return id;
        }

        public String getPhonebook_id() {
            return phonebook_id;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
