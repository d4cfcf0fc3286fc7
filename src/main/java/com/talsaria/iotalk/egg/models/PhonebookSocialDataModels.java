/*
 * Pairs two phonebook contact lists, one of PhonebookFacebookDataModels and one of
 * PhonebookEggDataModels. The getters return the stored lists themselves, so changes made through
 * them show here, and both lists are null until set.
 */
package com.talsaria.iotalk.egg.models;

import java.util.ArrayList;

public class PhonebookSocialDataModels {

    private ArrayList<PhonebookFacebookDataModels> facebookDatas;
    private ArrayList<PhonebookEggDataModels> eggDatas;

    public ArrayList<PhonebookFacebookDataModels> getFacebookDatas() {
        return facebookDatas;
    }

    public void setFacebookDatas(ArrayList<PhonebookFacebookDataModels> facebookDatas) {
        this.facebookDatas = facebookDatas;
    }

    public ArrayList<PhonebookEggDataModels> getEggDatas() {
        return eggDatas;
    }

    public void setEggDatas(ArrayList<PhonebookEggDataModels> eggDatas) {
        this.eggDatas = eggDatas;
    }


}
