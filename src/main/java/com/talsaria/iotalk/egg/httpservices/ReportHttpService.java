/*
 * Posts a report against another user through one AsyncHttpClient per instance. The reported id
 * goes in user_id and the current session's user id goes in report_by, together with the app id
 * and its key.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * An HTTP client service class that performs the report related HTTP requests.
 */
public class ReportHttpService extends HTTPService {

    private static String API_KEY = "apiKey";
    private static String APP_ID = "app_id";
    private static String USER_ID = "user_id";
    private static String REPORT_BY = "report_by";

    /**
     * Static and shared by every instance; both values are applied to the client on each call.
     */
    private static int mTimeout = 60 * 1000; // 60 seconds
    private static int mConnectionTimeout = 60 * 1000;
    private AsyncHttpClient client = new AsyncHttpClient();

    public void sendReport(String id, AsyncHttpResponseHandler response) {
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_FRIEND_REPORT;
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds

        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.APP_ID_IOTALK_KEY);
        req.add(APP_ID, IOTalkConstants.APP_ID_IOTALK);
        req.add(USER_ID, id);
        // Read from Globals when the call is made, so a session must already be established.
        req.add(REPORT_BY, Globals.getClient().getSession().getUserId());
        client.post(url, req, response);
    }

}
