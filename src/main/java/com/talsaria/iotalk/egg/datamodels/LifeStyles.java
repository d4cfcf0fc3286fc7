/*
 * Wraps a single String in a Realm object so it can be stored in Realm and also written by Java
 * serialization.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;
import java.io.Serializable;

/**
 * One stored life-style entry of a UserProfile.
 */
public class LifeStyles extends RealmObject implements Serializable {

    private String lifeStyles;

    public String getLifeStyles() {
        return lifeStyles;
    }

    public void setLifeStyles(String lifeStyles) {
        this.lifeStyles = lifeStyles;
    }
}
