package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;

/**
 * The Facebook account linked to a phonebook contact.
 */
public class PhonebookFacebookData extends RealmObject {

    private String facebookId;

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
