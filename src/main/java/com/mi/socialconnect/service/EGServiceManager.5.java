package com.mi.socialconnect.service;

import android.content.Context;
import android.net.Uri;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.session.EGBasicSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here reports its result to serviceHandler under a tag string ("tokenPassword",
 * "resetPassword", "verifyPhone", "updateUserInfo", "uploadProfilePhoto"), so one handler can tell
 * the calls apart. The profile calls pass true as the last argument only for connection timeouts,
 * and false for every other failure.
 */
public class EGServiceManager extends EGCoreService {
    private EGConfiguration mConfig;
    private Context context;

    private EGServiceHandler serviceHandler;
    /**
     * The session is created with this object. Its user id and token are read each time a profile
     * call builds its URL and header.
     */
    private EGBasicSession mSession = new EGBasicSession();

    @Override
    public void getPhoneBookProfileByEmail(String email, String phoneNumber, String taxNumber, String employeeId, boolean mStatus, final JsonHttpResponseHandler jsonHttpResponseHandler){
        // Both URLs send the same six query keys, so the server always sees every key. mStatus
        // decides which one is left empty. If it is true, email is blank and employee_id is sent.
        // If it is false, email is sent and employee_id is blank. All values are inserted as
        // given.
        String authenUrl = "";
        if (mStatus){
            authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                    "/verify/user?" +
                    "apiKey=" + mConfig.getOTP_API_KEY() +
                    "&app_id=" + mConfig.getOTP_APP_ID() +
                    "&email=" +
                    "&phone_number=" + phoneNumber +
                    "&thai_id=" + taxNumber +
                    "&employee_id=" + employeeId;
        } else {
            authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                    "/verify/user?" +
                    "apiKey=" + mConfig.getOTP_API_KEY() +
                    "&app_id=" + mConfig.getOTP_APP_ID() +
                    "&email=" + email +
                    "&phone_number=" + phoneNumber +
                    "&thai_id=" + taxNumber +
                    "&employee_id=";
        }


        EGRestApiClient.getClient().get(authenUrl, jsonHttpResponseHandler);
    }

    /**
     * Sends the OTP details as a JSON body. The reply is reported under "tokenPassword".
     */
    public void getForgetPasswordToken(String eggId, String otp, String reference, String phoneNumber){
        String authenUrl = mConfig.getSERVER_URI() + "/api/users/forget-password-token";

        try {
            // JSONObject.put can throw JSONException. The catch at the end then only prints the
            // trace, so serviceHandler gets no callback at all for that request.
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("userId", eggId);
            jsonParams.put("otp", otp);
            jsonParams.put("appId", mConfig.getOTP_APP_ID());
            jsonParams.put("phoneNo", phoneNumber);
            jsonParams.put("refCode", reference);

            StringEntity entity = new StringEntity(
                    jsonParams.toString());
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            String jsonContentHeader = "application/json";

            EGRestApiClient.getClient().post(context, authenUrl, entity, jsonContentHeader, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    serviceHandler.onSuccess(statusCode, "tokenPassword", response);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    serviceHandler.onSuccess(statusCode, "tokenPassword", response);
                }

                // A plain-text 2xx body is reported as a failure. For this endpoint, only a JSON
                // object or array counts as success.
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    serviceHandler.onFailure(statusCode, "tokenPassword", responseString.toString(), true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    serviceHandler.onFailure(statusCode, "tokenPassword", responseString.toString(), true);
                }

                // A null errorResponse is treated as having no server reply, so the localized
                // no_internet text is passed on instead.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "tokenPassword", errorResponse.toString(), true);
                    } else {
                        serviceHandler.onFailure(statusCode, "tokenPassword", context.getString(R.string.no_internet), true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    serviceHandler.onFailure(statusCode, "tokenPassword", errorResponse.toString(), true);
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The token and password are sent as RequestParams, not as a JSON entity like the token
     * request above.
     */
    public void resetPassword(String token, String password){
        String authenUrl = mConfig.getSERVER_URI() + "/api/users/reset-password";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("password", password);

        EGRestApiClient.getClient().post(authenUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "resetPassword", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "resetPassword", response);
            }

            // A plain-text 2xx reply is passed only to the library default. serviceHandler hears
            // nothing for that case.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                serviceHandler.onFailure(statusCode, "resetPassword", responseString, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    serviceHandler.onFailure(statusCode, "resetPassword", errorResponse.toString(), true);
                } else {
                    serviceHandler.onFailure(statusCode, "resetPassword", context.getString(R.string.no_internet), true);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serviceHandler.onFailure(statusCode, "resetPassword", errorResponse.toString(), true);
            }
        });
    }

    /**
     * Searches the phonebook on the mobile_number field only. The number is appended without
     * changes.
     */
    public void getPhoneBookProfileByPhoneNumber(String phoneNumber){
        String authenUrl = mConfig.getIO_TALK_SERVER_URL() +
                "/phonebook/search?" +
                "apiKey=" + mConfig.getOTP_API_KEY() +
                "&app_id=" + mConfig.getOTP_APP_ID() +
                "&search_text=" + phoneNumber +
                "&search_field=mobile_number";

        EGRestApiClient.getClient().get(authenUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                serviceHandler.onSuccess(statusCode, "verifyPhone", response);
            }

            // A plain-text success is not forwarded, so callers get a callback only for JSON
            // replies.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                serviceHandler.onFailure(statusCode, "verifyPhone", responseString, true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    serviceHandler.onFailure(statusCode, "verifyPhone", errorResponse.toString(), true);
                } else {
                    serviceHandler.onFailure(statusCode, "verifyPhone", context.getString(R.string.no_internet), true);
                }
            }
        });
    }

    /**
     * Changes only the display name: the body is {"displayName": ...}. It uses the same PUT
     * endpoint and reply handling as updateUserInfo.
     */
    public void updateUserProfileDisplay(String displayName){
        // When not logged in or the configuration is invalid, no request is sent. The 401 goes out
        // under the "loginWithToken" tag, not "updateUserInfo", so listeners must check that tag.
        if (isLogin() && isValidClientConfiguration()){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("displayName", displayName);
            }catch (Exception e){
                e.printStackTrace();
            }

            String authenUrl = mConfig.getSERVER_URI() +
                    "/api/users/" +
                    mSession.getUserId();

            // The Authorization header is set on the shared client, so it has to come before
            // put(). It stays on the client for the requests that follow.
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                // An explicit UTF-8 charset keeps non-ASCII display names intact. Its checked
                // exception is the UnsupportedEncodingException caught below.
                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                String jsonContentHeader = "application/json";

                EGRestApiClient.getClient().put(context, authenUrl, stringEntity, jsonContentHeader ,new JsonHttpResponseHandler() {
                    // Only a JSON object reply is handled. The updated profile must sit under
                    // "data". If that key is missing, the call is reported as a failure under the
                    // same tag. Array or text success replies reach no serviceHandler callback.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");
                            EGLogging.logI("EGClientService", "EG|updateUserInfo: success.");
                            serviceHandler.onSuccess(statusCode, "updateUserInfo", jsonObject);
                        }catch (JSONException je){
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Update Profile Fail: " + je.getLocalizedMessage());
                            serviceHandler.onFailure(statusCode, "updateUserInfo", je.getLocalizedMessage(), false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A connect timeout gets a fixed message and the true flag. Every other
                        // failure is sent with false.
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            String s = "EG|updateUserInfo: updateUserInfo Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            // If the body is null, "Fail" is sent instead, so listeners never get
                            // a null message.
                            if (responseString == null) responseString = "Fail";
                            serviceHandler.onFailure(statusCode, "updateUserInfo", responseString, false);
                        }
                    }
                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|updateUserInfo> Retry: " + retryNo);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is reported locally as 400, and no request is sent.
                serviceHandler.onFailure(400, "updateUserInfo", "Encoding Error.", false);
                e.printStackTrace();
            }
        }else {
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    @Override
    public void updateUserInfo(EGUserProfile userProfile){
        if (isLogin() && isValidClientConfiguration()){
            String authenUrl = mConfig.getSERVER_URI()+
                    "/api/users/" +
                    mSession.getUserId();

            // Like the display-name update, the bearer token is put on the shared client before
            // the request is sent.
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                // UTF-8 is set explicitly, so non-ASCII profile fields survive the encoding.
                StringEntity stringEntity = new StringEntity(userProfile.toJsonString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                String jsonContentHeader = "application/json";

                EGRestApiClient.getClient().put(context, authenUrl, stringEntity, jsonContentHeader ,new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // The returned profile is expected under "data". If it is absent, the
                            // call is reported as an "updateUserInfo" failure.
                            JSONObject jsonObject = response.getJSONObject("data");
                            EGLogging.logI("EGClientService", "EG|updateUserInfo: success.");
                            serviceHandler.onSuccess(statusCode, "updateUserInfo", jsonObject);
                        }catch (JSONException je){
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Update Profile Fail: " + je.getLocalizedMessage());
                            serviceHandler.onFailure(statusCode, "updateUserInfo", je.getLocalizedMessage(), false);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            String s = "EG|updateUserInfo: updateUserInfo Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", "Fail", false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "updateUserInfo", context.getString(R.string.no_internet), false);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "updateUserInfo", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|updateUserInfo: " + context.getString(R.string.no_internet));
                            if (responseString == null) responseString = "Fail";
                            serviceHandler.onFailure(statusCode, "updateUserInfo", responseString, false);
                        }
                    }
                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|updateUserInfo> Retry: " + retryNo);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(400, "updateUserInfo", "Encoding Error.", false);
                e.printStackTrace();
            }
        }else {
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    public void uploadProfilePhoto(String resource){
        uploadProfilePhoto(Uri.parse(resource));
    }

    @Override
    public void uploadProfilePhoto(Uri resource){
        // Without a login or a valid configuration, no upload is attempted, and 401 is reported
        // under "uploadProfilePhoto".
        if (isLogin() && isValidClientConfiguration()){
            String authenUrl = mConfig.getSERVER_URI()+ "/api/users/" + mSession.getUserId() + "/photo";

            EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());

            try {
                RequestParams params = new RequestParams();
                File imFile = new File(resource.getPath());
                // The file is sent under the multipart field name "filedata". RequestParams throws
                // FileNotFoundException here if the file does not exist.
                params.put("filedata", imFile);

                EGRestApiClient.getClient().post(authenUrl, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        EGLogging.logI("EGClientService", "EG|uploadProfilePhoto: success.");
                        serviceHandler.onSuccess(statusCode, "uploadProfilePhoto", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        EGLogging.logE("EGClientService", "EG|uploadProfilePhoto: " + context.getString(R.string.no_internet));
                        if (responseString == null) responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "uploadProfilePhoto", responseString, false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "uploadProfilePhoto", "Connection timeout.", true);
                        } else {
                            String s = "EG|uploadProfilePhoto: uploadProfilePhoto Fail";
                            if (errorResponse != null) {
                                s += ": " + errorResponse.toString();
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", s);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Connection timeout.");
                            serviceHandler.onFailure(statusCode, "uploadProfilePhoto", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|uploadProfilePhoto: Fail.");
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "uploadProfilePhoto", context.getString(R.string.no_internet), false);
                            }
                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        EGLogging.logE("EGClientService", "EG|uploadProfilePhoto> Retry: " + retryNo);
                    }
                });
            } catch (FileNotFoundException e) {
                // A missing file is reported locally as 400, and no upload request is sent.
                serviceHandler.onFailure(400, "uploadProfilePhoto", "File Not Found Error.", false);
                e.printStackTrace();
            }
        }else {
            serviceHandler.onFailure(401, "uploadProfilePhoto", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }
}
