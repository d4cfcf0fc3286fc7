/*
 * Wraps the notification endpoint in three asynchronous calls that list, mark read and delete a
 * user's notifications. Each call builds form parameters and hands them, with the caller's
 * handler, to one AsyncHttpClient owned by the instance. Every call sends the app id and the
 * caller's access token under the egg_id key, then reapplies both timeouts before dispatching, so
 * results arrive only through the handler.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NotificationService extends HTTPService {

    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Static, so every instance shares it; both timeouts are applied to the client on each call
     * rather than once at construction.
     */
    private static int mTimeout = 60 * 1000; // 60 seconds
    private static int mConnectionTimeout = 60 * 1000; // 60 seconds

    public void getHistoryNotification(String access_token, int limit, int offset, AsyncHttpResponseHandler response) {
        RequestParams params = new RequestParams();
        params.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        params.add("egg_id", access_token);
        // limit and offset go out as decimal strings, so limit 20 and offset 40 are sent as "20"
        // and "40".
        params.add("limit", String.valueOf(limit));
        params.add("offset", String.valueOf(offset));
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_NOTIFICATION_GET;
        client.setTimeout(mTimeout);
        client.setConnectTimeout(mConnectionTimeout);
        client.get(url, params, response);
    }

    /**
     * Read and delete use the notification endpoint and differ only in HTTP method: POST here,
     * DELETE below.
     */
    public void readHistoryNotification(String access_token, String notif_id, AsyncHttpResponseHandler response) {
        RequestParams params = new RequestParams();
        params.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        params.add("notification_id", notif_id);
        params.add("egg_id", access_token);
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_NOTIFICATION_GET;
        client.setTimeout(mTimeout);
        client.setConnectTimeout(mConnectionTimeout);
        client.post(url, params, response);
    }

    /**
     * Builds the same parameter set as readHistoryNotification, only in a different insertion
     * order, and sends it as DELETE to the same URL.
     */
    public void deleteHistoryNotification(String access_token, String notif_id, AsyncHttpResponseHandler response) {
        RequestParams params = new RequestParams();
        params.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        params.add("egg_id", access_token);
        params.add("notification_id", notif_id);
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_NOTIFICATION_GET;
        client.setTimeout(mTimeout);
        client.setConnectTimeout(mConnectionTimeout);
        client.delete(url, params, response);
    }
}
