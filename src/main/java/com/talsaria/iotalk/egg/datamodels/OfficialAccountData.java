/*
 * Realm-persisted account record keyed by officialAccountId. type and email can be written, but
 * this class has no getters for them.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An official account of the phonebook, stored with Realm.
 */
public class OfficialAccountData extends RealmObject {

    /**
     * Primary key: it must be set before the object is saved. Saving a second object with the same
     * id either updates the stored row or is rejected; it never adds a second row.
     */
    @PrimaryKey
    private String officialAccountId;
    private String name;
    private String type;
    private String email;
    private String logo;

    public String getOfficialAccountId() {
        return officialAccountId;
    }

    public void setOfficialAccountId(String officialAccountId) {
        this.officialAccountId = officialAccountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
