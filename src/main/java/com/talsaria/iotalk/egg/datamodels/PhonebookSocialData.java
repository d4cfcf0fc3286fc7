/*
 * Groups two to-many Realm links for one contact's social record, one to PhonebookEggData rows and
 * one to PhonebookFacebookData rows; only the egg list can be read back here.
 */
package com.talsaria.iotalk.egg.datamodels;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The social accounts linked to a phonebook contact.
 */
public class PhonebookSocialData extends RealmObject {

    private RealmList<PhonebookEggData> eggDatas;
    private RealmList<PhonebookFacebookData> facebookDatas;

    public RealmList<PhonebookEggData> getEggDatas() {
        return eggDatas;
    }

    public void setEggDatas(RealmList<PhonebookEggData> eggDatas) {
        this.eggDatas = eggDatas;
    }

    public void setFacebookDatas(RealmList<PhonebookFacebookData> facebookDatas) {
        this.facebookDatas = facebookDatas;
    }
}
