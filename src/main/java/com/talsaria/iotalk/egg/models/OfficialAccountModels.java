package com.talsaria.iotalk.egg.models;

/**
 * Element type of PhoneBookAdapterNew's official-account list; no member of it is used.
 */
public class OfficialAccountModels {
}
