/*
 * Declares an empty helper class with no fields or methods.
 */
package com.talsaria.iotalk.egg.helper;

public class OkHttpHelper {

}
