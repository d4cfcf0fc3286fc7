package com.mi.socialconnect.service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of every EGServiceManager call, tagged with the call's operation name.
 */
public interface EGServiceHandler {

    void onSuccess(int statusCode, String operation, JSONObject responseObj);

    void onSuccess(int statusCode, String operation, JSONArray responseObj);

    void onFailure(int statusCode, String operation, String errMessage, boolean serverResponded);
}
