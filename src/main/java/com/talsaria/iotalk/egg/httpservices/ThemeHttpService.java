/*
 * Fetches the theme list with a GET whose URL is the endpoint followed directly by the access
 * token, unencoded, through an AsyncHttpClient owned by the instance.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * An HTTP client service class that performs the theme related HTTP requests.
 */
public class ThemeHttpService {

    private AsyncHttpClient client = new AsyncHttpClient();

    public void getThemeList(AsyncHttpResponseHandler response, String access_token) {

        client.setTimeout(60 * 1000); // 60 seconds
        client.setConnectTimeout(60 * 1000); // 60 seconds
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_THEME_LIST;
        // A null token is concatenated as the text "null".
        url += access_token;
        client.get(url, response);
    }

}
