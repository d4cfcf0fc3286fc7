/*
 * Sends photowall requests to list, like or unlike, caption, report and delete posts through one
 * AsyncHttpClient per instance, and results reach only the caller's handler. Reads use GET, with
 * query text appended to the endpoint after the photowall id. Writes send form parameters carrying
 * the photowall key, the photowall id and the current session's user id as egg_id. The session is
 * read from Globals at call time, so one must exist before any method other than the two lookups
 * that take an id.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * An HTTP client service class that performs the photowall related HTTP requests.
 */
public class PhotowallHttpService extends HTTPService {

    /**
     * Form field names shared by the write requests; EGG_ID always carries the session user id,
     * never a value from the caller.
     */
    private static String API_KEY = "apiKey";
    private static String APP_ID = "app_id";
    private static String EGG_ID = "egg_id";
    private static String CAPTION = "caption";
    private static String ID = "id";
    private static int mTimeout = 60 * 1000; // 60 seconds
    private static int mConnectionTimeout = 60 * 1000;

    private AsyncHttpClient client = new AsyncHttpClient();

    public void getPhotowallList(AsyncHttpResponseHandler response, int limit, int offset) {
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL;
        url += appId;
        // Token and user id come from the current session and are appended unencoded, together
        // with a fixed user_type of egg.
        url += "&limit=" + limit + "&offset=" + offset + "&token=" + Globals.getClient().getSession().getToken() + "&user_id=" +
                Globals.getClient().getSession().getUserId() + "&user_type=egg";
        client.get(url, response);
    }

    /**
     * is_liked chooses the endpoint: true posts to the unlike endpoint and false posts to the like
     * endpoint, each with the same four form fields.
     */
    public void likesPhoto(AsyncHttpResponseHandler response, String id, int position, boolean is_liked) {
        String url;
        if (is_liked) {
            url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_UNLIKE;
        } else {
            url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_LIKE;
        }
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.URL_PHOTOWALL_KEY);
        req.add(APP_ID, appId);
        req.add(EGG_ID, Globals.getClient().getSession().getUserId());
        req.add(ID, id);
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        client.post(url, req, response);
    }

    /**
     * The caption is sent as a form field, so the client form-encodes it instead of placing it in
     * the URL.
     */
    public void updateCaption(AsyncHttpResponseHandler response, String caption, String id) {
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_EDIT;
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.URL_PHOTOWALL_KEY);
        req.add(APP_ID, appId);
        req.add(EGG_ID, Globals.getClient().getSession().getUserId());
        req.add(CAPTION, caption);
        req.add(ID, id);
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        client.post(url, req, response);
    }

    /**
     * Posts the same four fields as a like request, but to the report endpoint.
     */
    public void reportContent(AsyncHttpResponseHandler response, String id) {
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.URL_PHOTOWALL_KEY);
        req.add(APP_ID, appId);
        req.add(EGG_ID, Globals.getClient().getSession().getUserId());
        req.add(ID, id);
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_REPORT;
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        client.post(url, req, response);
    }

    public void getPhotowallListById(AsyncHttpResponseHandler response, String id) {
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL;
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        url += appId;
        url += "&id=" + id;
        client.get(url, response);
    }

    public void getPhotowallListByEggId(AsyncHttpResponseHandler response, String id, int page, String photowall_id) {
        client.setTimeout(mTimeout); // 60 seconds
        client.setConnectTimeout(mConnectionTimeout); // 60 seconds
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL;
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        url += appId;
        // limit is fixed at 28 and offset takes page unchanged, so page 2 sends offset=2;
        // photowall_id goes out as the type parameter.
        url += "&egg_id=" + id + "&type=" + photowall_id + "&limit=28&offset=" + page;
        client.get(url, response);
    }

    public void deleteContent(AsyncHttpResponseHandler response, String id) {
        String appId = IOTalkConstants.URL_PHOTOWALL_ID;
        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.URL_PHOTOWALL_KEY);
        req.add(APP_ID, appId);
        req.add(EGG_ID, Globals.getClient().getSession().getUserId());
        req.add(ID, id);
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHOTOWALL_DELETE;
        // No timeouts are set here, so the request uses whatever values an earlier call on this
        // client applied, or the library defaults if none did.
        client.delete(url, req, response);
    }
}
