/*
 * Loads the sticker list with one GET request carrying the app key, the caller's access token and
 * a group id, sent through an AsyncHttpClient owned by the instance.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * An HTTP client service class that performs the sticker related HTTP requests.
 */
public class StickerShopServiceNew extends HTTPService {

    private static String API_KEY = "apiKey";
    private static String ACCESS_TOKEN = "access_token";
    private static String APP_ID = "app_id";
    private static int mTimeout = 60 * 1000; // 60 seconds
    private static int mConnectionTimeout = 60 * 1000;

    private AsyncHttpClient client = new AsyncHttpClient();

    public void loadStickerList(String access_token, String campus_group_id, AsyncHttpResponseHandler response) {

        // The endpoint constant is used on its own, without the URL_IOTALK prefix the other
        // services add. No timeouts are set, so the library defaults apply.
        String url = EndpointInfo.API_STICKER;
        RequestParams req = new RequestParams();
        req.add(API_KEY, IOTalkConstants.APP_ID_IOTALK_KEY);
        req.add(ACCESS_TOKEN, access_token);
        req.add(APP_ID, campus_group_id);
        client.get(url, req, response);
    }
}
