/*
 * Static helpers that read one JSON value by key or index and return an empty object or array, "",
 * false or 0 where org.json would throw.
 */
package com.talsaria.iotalk.egg.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Parser Utility Class
 */
public class ParserUtil {

    /**
     * An empty JSONObject instead of null lets calls nest, e.g. getString(getJsonObject(o,
     * "data"), "name") gives "" when "data" is missing.
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject result;
        try {
            result = jsonObject.getJSONObject(key);
        } catch (JSONException ex) {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * An index outside 0..length-1 or an element that is not an object both give an empty
     * JSONObject.
     */
    public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
        JSONObject result;
        try {
            result = jsonArray.getJSONObject(index);
        } catch (JSONException ex) {
            result = new JSONObject();
        }
        return result;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray result;
        try {
            result = jsonObject.getJSONArray(key);
        } catch (JSONException ex) {
            result = new JSONArray();
        }
        return result;
    }

    public static String getString(JSONObject jsonObject, String key) {
        String result = "";
        try {
            result = jsonObject.getString(key);
        } catch (JSONException ex) {
            // return empty string instead
        }
        return result;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean result = false;
        try {
            result = jsonObject.getBoolean(key);
        } catch (JSONException ex) {
            // return false instead
        }
        return result;
    }

    /**
     * org.json coerces numeric strings and truncates decimals, so "12" and 12.7 both give 12;
     * anything else gives 0, which callers cannot tell from a real 0.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int result = 0;
        try {
            result = jsonObject.getInt(key);
        } catch (JSONException ex) {
            // return 0 instead
        }
        return result;
    }
}
