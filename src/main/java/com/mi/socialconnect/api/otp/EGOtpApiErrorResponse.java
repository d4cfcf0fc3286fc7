/*
 * Reads the three error fields of an OTP or registration failure once, in the constructor, and
 * exposes them through getters.
 */
package com.mi.socialconnect.api.otp;

import org.json.JSONObject;

/**
 * The error of an OTP or registration reply: {"error": {"status_code", "error_code", "error_msg"}}.
 */
public class EGOtpApiErrorResponse {
    private String status_code;
    private String error_code;
    private String error_msg;

    public EGOtpApiErrorResponse(JSONObject response) {
        JSONObject error = response.optJSONObject("error");
        // A reply without an "error" wrapper is treated as the error object itself.
        if (error == null) {
            error = response;
        }
        // optString returns an empty string for an absent key, so these fields are never null.
        this.status_code = error.optString("status_code");
        this.error_code = error.optString("error_code");
        this.error_msg = error.optString("error_msg");
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
