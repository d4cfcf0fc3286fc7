/*
 * Realm-stored holder for one address string; it is also Serializable, so it can travel in an
 * Intent or Bundle.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;
import java.io.Serializable;

/**
 * One stored address line of a UserProfile.
 */
public class Address extends RealmObject implements Serializable {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
