package com.mi.socialconnect.service;

import android.content.Context;
import android.util.Log;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mi.socialconnect.R;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.configuration.EGConfiguration;
import com.mi.socialconnect.session.EGBasicSession;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the friend-related REST endpoints. Every call reports its result through serviceHandler,
 * tagged with a method-name string. Handlers tell the calls apart by that tag, so the tags must
 * stay unchanged.
 */
public class EGServiceManager extends EGCoreService {

    private Context context;
    private EGConfiguration mConfig                 = null;
    private EGServiceHandler serviceHandler         = null;
    /**
     * The session is created with the manager, so mSession is never null here. Its user id and
     * token are read when each request URL and header is built.
     */
    private EGBasicSession mSession                 = new EGBasicSession();

    /**
     * Requests the list of waiting friend requests of this user and passes it to the service handler.
     */
    public void getWaitingForRequestFriends(){

        // This guard runs before any URL is built or header is set, so an unauthenticated call
        // never reaches the network. It reports 401 under the tag "loginWithToken" rather than
        // this method's own tag.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        // The user id is spliced into the path unescaped. For example, APP_ID "42" and user id "7"
        // give "<server>/app/42/api/friends/7/waitings".
        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/friends/"+mSession.getUserId()+"/waitings";

        // The bearer header has to be added to the client before get() is issued. Otherwise the
        // request goes out with whatever Authorization header the client already held.
        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            // This handles a response body that is a JSON object. It expects
            // {"data":{"waitings":[...]}}, and only the inner array is handed on.
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get Waiting for request friend success." + response.toString());
                JSONArray objArray = null;

                try {
                    JSONObject jsonObj = response.getJSONObject("data");
                    objArray = jsonObj.getJSONArray("waitings");
                    serviceHandler.onSuccess(statusCode, "getWaitingForRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get Waiting for request friend success." );
                JSONArray objArray = null;
                
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);
                    objArray = jsonObj.getJSONArray("waitings");
                    serviceHandler.onSuccess(statusCode, "getWaitingForRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Only a connect timeout sends true as the last argument. Every other failure path
                // in this class sends false.
                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    String errorLog = "EG|getWaitingForRequestFriends: getWaitingForRequestFriends Fail";
                    // A parsable error body is passed to the handler as raw JSON text. Without
                    // one, the localized no_internet string is used instead, which needs a usable
                    // context.
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                    }
                    // The log line is written after the handler has been notified. It includes the
                    // error body only when one was present.
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                    }

                }
            }

            // This handles a body that was not JSON. responseString is ignored, so any non-timeout
            // failure here is reported as no_internet.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode,"getWaitingForRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getWaitingForRequestFriends: Fail.");
                    serviceHandler.onFailure(statusCode,"getWaitingForRequestFriends", context.getString(R.string.no_internet), false);
                }
            }
        });
    }

    /**
     * This function will return the list of incoming request from other users.
     */
    public void getIncomingRequestFriends(){
        // This is the same guard as the other calls. A failure is reported under "loginWithToken",
        // not "getIncomingRequestFriends".
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401,"loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        // For example, APP_ID "42" and user id "7" give "<server>/app/42/api/friends/7/requests".
        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/friends/"+mSession.getUserId() + "/requests";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            // This expects {"data":{"requests":[...]}}. Only the "requests" array reaches the
            // handler.
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get incoming request success." );
                try {
                    JSONObject jsonObj = response.getJSONObject("data");
                    JSONArray objArray = jsonObj.getJSONArray("requests");
                    Log.d("EGClientService", "Get incoming request success2" + objArray.toString());

                    serviceHandler.onSuccess(statusCode, "getIncomingRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get incoming request success." );
                JSONArray objArray = null;

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);
                    objArray = jsonObj.getJSONArray("requests");
                    Log.d("EGClientService", "Get incoming request success2" + objArray.toString());

                    serviceHandler.onSuccess(statusCode, "getIncomingRequestFriends", objArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Error: JSON result parsing error", false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", "Connection timeout.",  true);
                } else {
                    String errorLog = "EG|getIncomingRequestFriends: getIncomingRequestFriends Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode,"getIncomingRequestFriends", context.getString(R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", context.getString(R.string.no_internet), false);
                    }
                }
            }

            // The response text is dropped. Non-timeout failures always surface as the no_internet
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", "Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|getIncomingRequestFriends: Fail.");
                    serviceHandler.onFailure(statusCode, "getIncomingRequestFriends", context.getString(R.string.no_internet),false);
                }
            }
        });
    }

    /**
     * This function will return the list of taggable friends.
     */
    public void getInvitableFacebookFriends(){

        // If the user is not logged in or the configuration is invalid, the call returns here with
        // a 401 tagged "loginWithToken" and no request is made.
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401, "loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        // This hits the facebook taggable-friends path. For example, it becomes
        // "<server>/app/42/api/facebook/7/taggable-friends".
        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/facebook/"+mSession.getUserId()+"/taggable-friends";

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            // Only an object-shaped body is handled here. The whole response is passed on
            // unparsed, and the "parse_" tag leaves its structure for the handler to read.
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                EGLogging.logD("EGClientService", "EG: Get Invitable friend success." );
                EGLogging.logI("EGClientService", "EG|parse_getInvitableFacebookFriends: success.");
                serviceHandler.onSuccess(statusCode, "parse_getInvitableFacebookFriends", response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    String errorLog = "EG|parse_getInvitableFacebookFriends: getInvitableFacebookFriends Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends: Fail.");
                    if (errorResponse != null){
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", errorResponse.toString(),false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                    }

                }
            }

            // Non-JSON failure bodies are not forwarded. The handler receives either the timeout
            // text or no_internet.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getInvitableFacebookFriends: Fail.");
                    serviceHandler.onFailure(statusCode, "parse_getInvitableFacebookFriends", context.getString(R.string.no_internet), false);
                }
            }
        });
    }

    /**
     *  This function will return the list of addable friends from facebook.
     */
    public void getAddableFacebookFriendsByIgnoreExistingFriend(boolean ignoreExistingFriend){

        // A failed login or configuration check stops here with a 401 tagged "loginWithToken".
        if(!isLogin()|| !isValidClientConfiguration()){
            serviceHandler.onFailure(401,"loginWithToken", "Unauthorized. Please login or check App ID and Protocol.", false);
            return;
        }

        // The flag goes into the query string as a literal "true" or "false".
        String strIgnoreFriend;
        if(ignoreExistingFriend) {
            strIgnoreFriend = "true";
        } else {
            strIgnoreFriend = "false";
        }

        // For example, user id "7" with ignoreExistingFriend true gives
        // "<server>/app/42/api/facebook/7/friends?ignoreFriend=true".
        String serviceUrl =  mConfig.getSERVER_URI()+"/app/"+mConfig.getAPP_ID()+"/api/facebook/"
                +mSession.getUserId()+"/friends?ignoreFriend="+strIgnoreFriend;

        EGRestApiClient.getClient().addHeader("Authorization", "Bearer "+mSession.getToken());
        EGRestApiClient.getClient().get(serviceUrl, null, new JsonHttpResponseHandler() {

            // Only an array-shaped body is handled here. It is the payload that gets wrapped
            // below.
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                EGLogging.logD("EGClientService", "EG: Get Addable Friend success.");

                // The array is wrapped as {"data":[...]}, so the handler receives a JSONObject,
                // the same type the taggable-friends call delivers.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("data", response);

                    serviceHandler.onSuccess(statusCode,
                            "parse_getAddableFacebookFriendsByIgnoreExistingFriend",
                            jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",
                            "Error: JSON result parsing error", false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    // The error body, when present, is both forwarded to the handler and appended
                    // to this log line.
                    String errorLog = "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: getAddableFacebookFriendsByIgnoreExistingFriend Fail";
                    if (errorResponse != null){
                        errorLog += ": " + errorResponse.toString();
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",errorResponse.toString(),false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend",context.getString(R.string.no_internet),false);
                    }
                    EGLogging.logE("EGClientService", errorLog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: " + context.getString(R.string.no_internet));
                    if (errorResponse != null) {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", errorResponse.toString(), false);
                    } else {
                        serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", context.getString(R.string.no_internet), false);
                    }
                }
            }

            // The response text is not used. Every non-timeout failure in this variant reports the
            // no_internet message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (throwable instanceof ConnectTimeoutException){
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend> Connection timeout.");
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend","Connection timeout.", true);
                } else {
                    EGLogging.logE("EGClientService", "EG|parse_getAddableFacebookFriendsByIgnoreExistingFriend: " + context.getString(R.string.no_internet));
                    serviceHandler.onFailure(statusCode, "parse_getAddableFacebookFriendsByIgnoreExistingFriend", context.getString(R.string.no_internet),false);
                }
            }
        });
    }

}
