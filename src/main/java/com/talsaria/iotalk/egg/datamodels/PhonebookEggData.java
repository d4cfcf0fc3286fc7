package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;

/**
 * The app (egg) account linked to a phonebook contact.
 */
public class PhonebookEggData extends RealmObject {

    private String userId;
    private String eggId;
    private String id;

    public String getEggId() {
        return eggId;
    }

    public void setEggId(String eggId) {
        this.eggId = eggId;
    }

    public void setId(String id) {
        this.id = id;
    }
}
