/*
 * Realm object holding a number and its numberType label as two Strings. It has no primary key, so
 * the same number saved twice becomes two separate rows.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmObject;

/**
 * One phone number of a phonebook contact.
 */
public class PhonebookMobileNumberData extends RealmObject {

    private String number;
    private String numberType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }
}
