/*
 * Reads one JSON value by key and returns a default instead of throwing when the key is missing or
 * the value has the wrong type.
 */
package com.talsaria.iotalk.egg.parsers;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatParser {

    public static String getString(JSONObject jsonObject, String key) {
        String result = "";
        try {
            result = jsonObject.getString(key);
        } catch (JSONException ex) {
            // return empty string instead
        }
        return result;
    }

    /**
     * org.json also accepts the strings "true" and "false" here, in any letter case.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean result = false;
        try {
            result = jsonObject.getBoolean(key);
        } catch (JSONException ex) {
            // return false instead
        }
        return result;
    }

}
