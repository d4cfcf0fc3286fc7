package com.mi.socialconnect.service;

import android.content.Context;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the REST calls used by the social features. Every outcome goes to serviceHandler as
 * onSuccess(status, operation, data) or onFailure(status, operation, message, flag). The flag is
 * true only for a ConnectTimeoutException, so callers can tell a timeout from a rejected request.
 */
public class EGServiceManager extends EGCoreService {
    private EGServiceHandler serviceHandler;
    private EGConfiguration mConfig;
    private EGBasicSession mSession = new EGBasicSession();
    private Context context;


    @Override
    public void unFollowFriendsByUserId(String friendId) {
        // Both the login state and the client configuration must be valid before a request is
        // built. Otherwise a 401 is reported and nothing is sent.
        if (isLogin() && isValidClientConfiguration()) {
            String serviceUrl = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/follows/" + mSession.getUserId() + "/un-follow";

            // The bearer token is added to the client returned by getClient() before the post, so
            // the request carries the current session token.
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", friendId);

                // The StringEntity constructor can throw UnsupportedEncodingException and put can
                // throw JSONException. Both are caught below and reported as a local 400 before
                // anything is sent.
                StringEntity entity = null;
                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                String contentType = "application/json";

                EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        EGLogging.logD("EGClientService", "EG: Un-Following by ID success.");

                        serviceHandler.onSuccess(statusCode, "unFollowFriendsByUserId", response);
                    }

                    // JsonHttpResponseHandler picks one of the three onFailure overloads,
                    // depending on whether the error body parsed as a JSON object, a JSON array or
                    // neither. Each one has to report back, or the caller never hears about the
                    // failure.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            String errorLog = "EG|unFollowFriendsByUserId: Fail";

                            // A null body means there was no server reply to show, so the
                            // localized no_internet text is sent instead.
                            if (errorResponse != null) {
                                errorLog += ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId: Fail.");

                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                            }
                        }
                    }

                    // In this overload the raw response text is never forwarded; the caller always
                    // gets no_internet unless the failure was a timeout.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (throwable instanceof ConnectTimeoutException) {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId> Connection timeout.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", "Connection timeout.", true);
                        } else {
                            EGLogging.logE("EGClientService", "EG|unFollowFriendsByUserId: Fail.");

                            serviceHandler.onFailure(statusCode, "unFollowFriendsByUserId", context.getString(R.string.no_internet), false);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // The 400 here is produced locally and never comes from the server.
                serviceHandler.onFailure(400, "unFollowFriendsByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(400, "unFollowFriendsByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }

        } else {
            //check for login and config from prev step
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }

    }

    /**
     * Sends form-encoded params, not a JSON body. email and employeeId must not be null. An empty
     * value leaves its field out of the request.
     */
    public void autoMerge(String eggId, String email, String thaiId, String employeeId) {
        String serviceUrl = mConfig.getIO_TALK_SERVER_URL() + "/contact/mergeusersocial";

        RequestParams params = new RequestParams();
        params.put("apiKey", mConfig.getOTP_API_KEY());
        params.put("app_id", mConfig.getOTP_APP_ID());
        params.put("social_type", "egg");
        params.put("social_id", eggId);
        params.put("thai_id", thaiId);
        if (!email.equalsIgnoreCase("")) params.put("personal_email", email);
        if (!employeeId.equalsIgnoreCase("")) params.put("employee_id", employeeId);

        // Only a JSON-object success reaches serviceHandler, and it is reported under the name
        // "mergeSocial". Other outcomes fall to the library handler's defaults.
        EGRestApiClient.getClient().post(serviceUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                serviceHandler.onSuccess(statusCode, "mergeSocial", response);
            }
        });
    }

    @Override
    public void autoAddFriend(String eggId, String phoneNo, String token) {
        EGLogging.logD("EGClientService", "service: autoAddFriend");
        // Null arguments are checked one at a time, so only the first null one is named in the 400
        // message.
        if (eggId == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: eggId is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "eggId is null", false);
        } else if (phoneNo == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: phoneNo is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "phoneNo is null", false);
        } else if (token == null) {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail: token is null.");
            serviceHandler.onFailure(400, "autoAddFriend", "token is null", false);
        } else if (!eggId.isEmpty() && !phoneNo.isEmpty() && !token.isEmpty()) {
            String serviceUrl = mConfig.getIO_TALK_SERVER_URL() + "/phonebook/autoaddfriends";

            RequestParams params = new RequestParams();
            params.put("apiKey", mConfig.getOTP_API_KEY());
            params.put("phone_number", phoneNo);
            params.put("egg_id", eggId);
            params.put("app_id", mConfig.getOTP_APP_ID());
            params.put("accessToken", token);
            params.put("client_id", this.getClientApplicationID());

            EGRestApiClient.getClient().post(serviceUrl, params, new JsonHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|autoAddFriend: success." + response.toString());
                    // onSuccess always fires first with the whole response. The "error" and
                    // "status" checks below can then fire a second callback, so callers may get
                    // onSuccess followed by onFailure, or onSuccess twice.
                    serviceHandler.onSuccess(statusCode, "autoAddFriend", response);
                    if (response.has("error")) {
                        String errorMsg;
                        try {
                            JSONObject errorObject = response.getJSONObject("error");
                            // If "error" is not an object or has no "msg", the JSONException is
                            // caught below and its localized message is reported.
                            errorMsg = errorObject.getString("msg");

                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorMsg, false);
                        } catch (Exception ex) {
                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", ex.getLocalizedMessage(), false);
                        }
                    } else if (response.has("status")) {
                        JSONObject responseData = null;

                        try {
                            responseData = response.getJSONObject("status");

                            // The code is compared as text, so only "200" counts as success. Any
                            // other code is reported with the no_internet text.
                            if (responseData.getString("code").equalsIgnoreCase("200")) {
                                EGLogging.logI("EGClientService", "EG|autoAddFriend: success.");

                                // The second onSuccess carries only the "status" object, not the
                                // full response.
                                serviceHandler.onSuccess(statusCode, "autoAddFriend", responseData);
                            } else {
                                EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");
                                serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                            }
                        } catch (Exception ex) {
                            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                            serviceHandler.onFailure(statusCode, "autoAddFriend", ex.getLocalizedMessage(), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "autoAddFriend", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "autoAddFriend", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

                        // A null body is replaced with "Fail" so the handler never gets a null
                        // message.
                        if (responseString == null)
                            responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "autoAddFriend", responseString, false);
                    }
                }

                // Retries are only logged. The caller is not told until the final success or
                // failure.
                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService", "EG|autoAddFriend> Retry: " + retryNo);
                }
            });
        } else {
            EGLogging.logE("EGClientService", "EG|autoAddFriend: Fail.");

            serviceHandler.onFailure(400, "autoAddFriend", "No input data.", false);
        }
    }


    @Override
    public void registerAndAddFriendWithOTP(String email, String password, String phoneNo, String referenceCode, String otp) {
        if (mSession == null) {
            serviceHandler.onFailure(401, "registerAndAddFriendWithOTP", "No session data.", false);
            return;
        } else {
            // The registration data must already be in the session: a non-empty email and an OTP
            // of exactly 5 characters. The password must be at least 4 characters. For example,
            // OTP "12345" with password "abcd" passes, but OTP "1234" or password "abc" gives a
            // 401. password must not be null.
            if (mSession.getRegisteringEmail().length() <= 0 || mSession.getRegisteringOTP().length() != 5 || password.length() < 4) {
                serviceHandler.onFailure(401, "registerAndAddFriendWithOTP", "Incorrect session data.", false);
                return;
            }
        }

        // Unlike the calls that use the bearer token, this request sends no Authorization header.
        String serviceUrl = mConfig.getSERVER_URI() + "/api/users/register-with-otp";

        try {
            JSONObject jsonParams = new JSONObject();
            // Every body field except password comes from mSession or mConfig. The email, phoneNo,
            // referenceCode and otp arguments are not read.
            jsonParams.put("email", mSession.getRegisteringEmail());
            jsonParams.put("app_id", mConfig.getOTP_APP_ID());
            jsonParams.put("refer", mSession.getRegisteringReference());
            jsonParams.put("otp", mSession.getRegisteringOTP());
            jsonParams.put("password", password);
            jsonParams.put("clientId", getClientApplicationID());
            jsonParams.put("phone_number", mSession.getRegisteringPhoneNumber());

            StringEntity entity = null;
            entity = new StringEntity(jsonParams.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            String contentType = "application/json";

            // The body is sent as JSON, and the content type must match what the entity declares.
            EGRestApiClient.getClient().post(context, serviceUrl, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    EGLogging.logI("EGClientService", "EG|registerAndAddFriendWithOTP: success.");

                    serviceHandler.onSuccess(statusCode, "registerAndAddFriendWithOTP", response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        if (errorResponse != null) {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", errorResponse.toString(), false);
                        } else {
                            serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", context.getString(R.string.no_internet), false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (throwable instanceof ConnectTimeoutException) {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Connection timeout.");

                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", "Connection timeout.", true);
                    } else {
                        EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP: Fail.");

                        // A null body is replaced with "Fail" so the handler never gets a null
                        // message.
                        if (responseString == null)
                            responseString = "Fail";
                        serviceHandler.onFailure(statusCode, "registerAndAddFriendWithOTP", responseString, false);
                    }
                }

                // Retries are only logged. The caller sees just the final result.
                @Override
                public void onRetry(int retryNo) {
                    EGLogging.logE("EGClientService", "EG|registerAndAddFriendWithOTP> Retry: " + retryNo);
                }
            });

        } catch (UnsupportedEncodingException e) {
            serviceHandler.onFailure(400, "registerAndAddFriendWithOTP", "Encoding Error.", false);
            e.printStackTrace();
        } catch (JSONException e) {
            serviceHandler.onFailure(400, "registerAndAddFriendWithOTP", "Encoding Error.", false);
            e.printStackTrace();
        }

    }

    @Override
    public void cancelRequestById(String friendId) {
        // There is no login or configuration check here. The URL uses the current session user id
        // and the given friendId as they are.
        String serviceUrl = mConfig.getSERVER_URI() + "/api/app/" + mConfig.getAPP_ID() + "/users/" + mSession.getUserId() + "/friends/" + friendId + "/cancel";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

        // A POST with no params; the friend to cancel is identified by the URL alone.
        EGRestApiClient.getClient().post(serviceUrl, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject finalResponse;

                // A 2xx reply with no JSON object body is treated as a failure.
                if (response == null) {
                    EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    return;
                }

                try {
                    // getJSONObject throws if "data" is missing or is not an object. That case
                    // ends in the parsing-error failure below.
                    finalResponse = response.getJSONObject("data");

                    // Success depends on the body's "status" being 200, not on the HTTP status.
                    // The HTTP status is still the one passed to the handler.
                    if (response.getInt("status") == 200 && finalResponse != null) {
                        EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: success.");
                        // The handler gets only the "data" object, and the operation name is
                        // "cancelRequestByFriendId", not the method name.
                        serviceHandler.onSuccess(statusCode, "cancelRequestByFriendId", finalResponse);
                    } else {
                        EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    EGLogging.logI("EGClientService", "EG|cancelRequestByFriendId: Fail.");
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: Fail.");

                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: Fail.");

                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", context.getString(R.string.no_internet), false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (throwable instanceof ConnectTimeoutException) {
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId> Connection timeout.");

                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", "Connection timeout.", true);
                } else {
                    // The log line shows the no_internet text, but the handler gets the raw
                    // response text, or "Fail" when there is none.
                    EGLogging.logE("EGClientService", "EG|cancelRequestByFriendId: " + context.getString(R.string.no_internet));

                    if (responseString == null)
                        responseString = "Fail";
                    serviceHandler.onFailure(statusCode, "cancelRequestByFriendId", responseString, false);
                }
            }
        });
    }

}
