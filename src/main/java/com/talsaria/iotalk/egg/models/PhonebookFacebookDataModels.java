package com.talsaria.iotalk.egg.models;

/**
 * Element type of PhonebookSocialDataModels.facebookDatas; no member of it is used.
 */
public class PhonebookFacebookDataModels {
}
