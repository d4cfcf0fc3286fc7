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
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the friend requests for the logged-in session and reports every outcome to serviceHandler
 * under a method-name tag. On failure the boolean is true for a connection timeout. In
 * favoriteFriendByUserId it is also true when the favorite status cannot be read.
 */
public class EGServiceManager extends EGCoreService {

    private EGConfiguration mConfig;
    private Context context;
    private EGServiceHandler serviceHandler;

    private EGBasicSession mSession = new EGBasicSession();

    @Override
    public void addFriendByUserId(String userId) {

        String url;
        RequestParams params;

        // Both checks must pass before anything is sent. If either fails, the method returns with
        // no request and no handler callback.
        if (isLogin() && isValidClientConfiguration()) {
            url = mConfig.getOTP_SERVER_URL() + "/friendrequest/request-friend";
            params = new RequestParams();

            // The "" + concatenation turns the Phonebook_ID value into a String before it goes
            // into the form parameters.
            params.put("app_id", "" + mConfig.getPhonebook_ID());
            params.put("egg_id", mSession.getUserId());
            params.put("friend_id", userId);
            params.put("token", mSession.getToken());

            // JsonHttpResponseHandler calls the onSuccess overload that matches how the body
            // parses. Only a JSON object body reaches serviceHandler.onSuccess. An array or
            // plain-text body goes only to the base handler, and serviceHandler is not called.
            EGRestApiClient.getClient().post(url, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            EGLogging.logI("EGClientService",
                                    mConfig.getPhonebook_ID() + ":" + url
                                            + "EG|addFriendByUserId: success."
                                            + response.toString());
                            serviceHandler.onSuccess(statusCode,
                                    "addFriendByUserId", response);
                        }

                        // A JSON array body has no meaning for this call, so it is left to the
                        // base handler.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        // A plain-text success body is also left to the base handler.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        // This runs when the failure body cannot be parsed as JSON. Any raw text
                        // the server sent is passed through unchanged.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String response, Throwable throwable) {

                            String errorText = "";
                            // A connect timeout is the only case that sets the retry flag. Every
                            // other failure reports false.
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId: Fail.");
                                // A null body falls back to "Fail", so serviceHandler always
                                // receives non-null error text here.
                                if (response != null) {
                                    errorText = response;
                                } else {
                                    errorText = "Fail";
                                }

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: addFriendByUserId Fail";
                                // If there is no JSON error body, the no_internet string resource
                                // is reported. So context must be non-null whenever this branch
                                // can run.
                                if (errorResponse != null) {
                                    errorText = errorText + ": "
                                            + errorResponse.toString();

                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }

                                EGLogging.logE("EGClientService", errorText);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONArray errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                // For an array error body, the log line is written before the
                                // handler is called.
                                errorText = "EG|addFriendByUserId: Fail.";

                                EGLogging.logE("EGClientService", errorText);
                                if (errorResponse != null) {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }
                            }
                        }

                    });

        }

    }

    /**
     * Does the same as addFriendByUserId but goes to the IO_TALK server and sends APP_ID. Results
     * use the same "addFriendByUserId" tag, so a handler cannot tell the two calls apart by tag.
     * If login or configuration fails, nothing is sent and no callback is made.
     */
    public void addFriendByUserIdWithNotification(String userId) {

        String url;
        RequestParams params;

        if (isLogin() && isValidClientConfiguration()) {

            // The form parameters use add rather than put. The parameter names are the same as in
            // addFriendByUserId.
            url = mConfig.getIO_TALK_SERVER_URL() + "/friendrequest/request-friend";

            params = new RequestParams();
            params.add("app_id", mConfig.getAPP_ID());
            params.add("egg_id", mSession.getUserId());
            params.add("friend_id", userId);
            params.add("token", mSession.getToken());

            // Unlike addFriendByUserId, this post passes context to the client.
            EGRestApiClient.getClient().post(context, url, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            EGLogging.logI("EGClientService",
                                    "EG|addFriendByUserId: success.");
                            serviceHandler.onSuccess(statusCode,
                                    "addFriendByUserId", response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String response) {
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String response, Throwable throwable) {

                            String errorText = "";
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId: Fail.");
                                if (response != null) {
                                    errorText = response;
                                } else {
                                    errorText = "Fail";
                                }

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                // This prefix is only used for the log. The handler receives the
                                // raw error body or the no_internet string.
                                errorText = "EG|addFriendByUserId: addFriendByUserId Fail";
                                if (errorResponse != null) {
                                    errorText = errorText + ": "
                                            + errorResponse.toString();

                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }
                                // The log is written after the handler callback has been made.
                                EGLogging.logE("EGClientService", errorText);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONArray errorResponse) {

                            String errorText;
                            if (throwable instanceof ConnectTimeoutException) {
                                errorText = "Connection timeout.";
                                EGLogging.logE("EGClientService",
                                        "EG|addFriendByUserId> " + errorText);

                                serviceHandler.onFailure(statusCode,
                                        "addFriendByUserId", errorText, true);
                            } else {
                                errorText = "EG|addFriendByUserId: Fail.";

                                EGLogging.logE("EGClientService", errorText);
                                if (errorResponse != null) {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            errorResponse.toString(), false);
                                } else {
                                    serviceHandler.onFailure(statusCode,
                                            "addFriendByUserId",
                                            context.getString(R.string.no_internet),
                                            false);
                                }

                            }
                        }

                    });

        }
    }

    @Override
    public void unFriendByUserId(String userId) {

        String url;
        StringEntity entity;
        String contentType = "application/json";

        if (isLogin() && isValidClientConfiguration()) {

            // The caller's own user id goes in the path and the friend's id goes in the JSON body.
            // Example: with APP_ID "7" and user "42", the URL is SERVER_URI +
            // "/app/7/api/friends/42/un-friend".
            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/un-friend";
            // The bearer token must be set before post is called, because the JSON friend
            // endpoints authenticate by header rather than by a token parameter.
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                // JSONObject.put and new StringEntity(String) throw checked exceptions, which is
                // why the catches below are needed. Both catches report 400 with "Encoding
                // Error.", and no request is sent.
                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                // The content type is passed to post as well as set on the entity, so the request
                // is sent as JSON.
                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        EGLogging.logD("EGClientService", "EG: Un-Friend by ID success.");

                        serviceHandler.onSuccess(statusCode, "unFriendByUserId", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: unFriendByUserId Fail";
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                // Both branches report the same fixed text. The server's error
                                // body only goes into the log below.
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", "unfriend failed!", false);

                            } else {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", "unfriend failed!", false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", context.getString(R.string.no_internet), false);
                            }
                        }

                    }

                    // This overload runs when the error body is not JSON. Apart from a timeout, it
                    // always reports the no_internet string and drops the body text.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;
                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|unFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "unFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|unFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            serviceHandler.onFailure(statusCode, "unFriendByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "unFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "unFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }


        } else {
            // This 401 is reported synchronously, before this method returns, under the
            // "loginWithToken" tag. The caller gets no network callback in this case.
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    @Override
    public void acceptFriendRequestByUserId(String userId) {

        String url;
        StringEntity entity;
        String contentType = "application/json";

        if (isLogin() && isValidClientConfiguration()) {

            // This follows the same pattern as unFriendByUserId: the caller's id goes in the path,
            // the friend's id goes in the JSON body, and the bearer header is set first.
            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/accept";
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                // Only a JSON object body counts as success. The response object is handed on
                // unchanged.
                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        EGLogging.logD("EGClientService", "EG: Set Accept Friend by ID success." + response.toString());

                        serviceHandler.onSuccess(statusCode, "acceptFriendRequestByUserId", response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: acceptFriendRequestByUserId Fail";
                            // The server's JSON error body is both forwarded to the handler and
                            // added to the log text.
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorResponse.toString(), false);

                            } else {
                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", context.getString(R.string.no_internet), false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "unFriendByUserId", context.getString(R.string.no_internet), false);
                            }


                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;

                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|acceptFriendRequestByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|acceptFriendRequestByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            serviceHandler.onFailure(statusCode, "acceptFriendRequestByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "acceptFriendRequestByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "acceptFriendRequestByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }

        } else {
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
        }
    }

    /**
     * isFavorite chooses the last path segment: true posts to "favorite" and false posts to
     * "un-favorite". The request body is the same either way.
     */
    public void favoriteFriendByUserId(String userId, boolean isFavorite) {

        String url;
        StringEntity entity;
        String contentType = "application/json";
        String favUrl;

        if (isFavorite) {
            favUrl = "favorite";
        } else {
            favUrl = "un-favorite";
        }

        // The && checks stop at the first false, so userId.isEmpty() runs only after login and
        // configuration pass. From then on userId must be non-null. An empty userId is reported as
        // 401, and the message names friendId.
        if (isLogin() && isValidClientConfiguration() && !userId.isEmpty()) {

            // Example: with APP_ID "7", user "42" and isFavorite false, the URL ends in
            // "/app/7/api/friends/42/un-favorite".
            url = mConfig.getSERVER_URI() + "/app/" + mConfig.getAPP_ID() + "/api/friends/" + mSession.getUserId() + "/" + favUrl;
            EGRestApiClient.getClient().addHeader("Authorization", "Bearer " + mSession.getToken());

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("friendId", userId);

                entity = new StringEntity(jsonParams.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                EGRestApiClient.getClient().post(context, url, entity, contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        EGLogging.logI("EGClientService", "EG|favoriteFriendByUserId: success." + response.toString());
                        // Only the "data" object is passed on, not the whole response, and only
                        // when it carries "isFavorite". If "isFavorite" is missing, or "data"
                        // cannot be read, the failure goes out with the retry flag set to true.
                        if (response.has("data")) {
                            try {
                                JSONObject resData = (JSONObject) response.get("data");

                                if (resData.has("isFavorite")) {
                                    serviceHandler.onSuccess(statusCode, "favoriteFriendByUserId", resData);
                                } else {
                                    serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Cannot detect favorite status", true);
                                }
                            } catch (JSONException e) {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Cannot detect favorite status", true);
                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|addFriendByUserId: Set favorite friend fail";
                            if (errorResponse != null) {
                                errorLog = errorLog + ": " + errorResponse.toString();

                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorResponse.toString(), false);

                            } else {
                                // When there is no JSON error body, this handler reports a fixed
                                // message rather than the no_internet string.
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", "Set favorite friend fail.", false);
                            }

                            EGLogging.logE("EGClientService", errorLog);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                        String errorLog;
                        if (throwable instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|favoriteFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);

                            // A JSON array error body is forwarded as its string form.
                            if (errorResponse != null) {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorResponse.toString(), false);
                            } else {
                                serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", context.getString(R.string.no_internet), false);
                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error, Throwable t) {
                        String errorLog;

                        if (t instanceof ConnectTimeoutException) {
                            errorLog = "Connection timeout.";
                            EGLogging.logE("EGClientService", "EG|favoriteFriendByUserId> " + errorLog);

                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", errorLog, true);
                        } else {
                            errorLog = "EG|favoriteFriendByUserId: Fail.";
                            EGLogging.logE("EGClientService", errorLog);
                            // Apart from a timeout, a non-JSON failure always reports the
                            // no_internet string.
                            serviceHandler.onFailure(statusCode, "favoriteFriendByUserId", context.getString(R.string.no_internet), false);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "favoriteFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            } catch (JSONException e) {
                serviceHandler.onFailure(HttpStatus.SC_BAD_REQUEST, "favoriteFriendByUserId", "Encoding Error.", false);
                e.printStackTrace();
            }


        } else {
            serviceHandler.onFailure(HttpStatus.SC_UNAUTHORIZED, "loginWithToken", "Unauthorized. Please login or check App ID & Protocol or Input friendId.", false);
        }

    }

}
