package com.talsaria.iotalk.egg.utils;

/**
 * The app's preferences, the same store and methods as the library's SharedPrefs.
 */
public class SharedPrefs extends net.zalralia.library.utils.SharedPrefs {
}
