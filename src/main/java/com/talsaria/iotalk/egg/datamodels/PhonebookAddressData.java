/*
 * Realm object holding one address split into four String parts, each with a setter only. It has
 * no primary key, so Realm stores every saved copy as its own row, and saving the same address
 * twice leaves two rows.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;

/**
 * One address of a phonebook contact.
 */
public class PhonebookAddressData extends RealmObject {

    private String id;
    private String contactId;
    private String address;
    private String subDistrict;
    private String district;
    private String province;

    public void setId(String id) {
        this.id = id;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSubDistrict(String subDistrict) {
        this.subDistrict = subDistrict;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
