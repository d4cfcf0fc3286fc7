package com.talsaria.iotalk.egg.models;

/**
 * Element type of PhoneBookAdapterNew's and GetPhonebookServiceNew's contact lists; no member of it
 * is used.
 */
public class PhonebookModels {
}
