package com.talsaria.iotalk.egg.gson;

import java.util.List;

/**
 * Gson form of the verify-user reply; a contact with social accounts is already registered.
 */
public class PhonebookVerify {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private List<Object> socialaccounts;

        public List<Object> getSocialaccounts() {
            return socialaccounts;
        }
    }
}
