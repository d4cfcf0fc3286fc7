package com.talsaria.iotalk.egg.models;

/**
 * Element type of PhonebookSocialDataModels.eggDatas; no member of it is used.
 */
public class PhonebookEggDataModels {
}
