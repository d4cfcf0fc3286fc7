/*
 * Fetches the phonebook and official-account lists with GET requests whose query strings are built
 * by hand. Each request goes, with the caller's handler, to an AsyncHttpClient owned by the
 * instance.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * An HTTP client service class that performs the phonebook related HTTP requests.
 */
public class PhonebookHttpService extends HTTPService {

    private AsyncHttpClient client = new AsyncHttpClient();

    public void getPhonebook(AsyncHttpResponseHandler response, int offset, int limit) {
        client.setTimeout(60 * 1000); // 60 seconds
        client.setConnectTimeout(60 * 1000); // 60 seconds
        String appId = IOTalkConstants.APP_ID_IOTALK;
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_IOTALK_PHONEBOOK;
        // The app id is appended directly to the endpoint text, and the paging values follow with
        // '&', unencoded; offset 20 and limit 10 add "&offset=20&limit=10".
        url += appId;
        url += "&offset=" + offset + "&limit=" + limit;
        client.get(url, response);
    }

    public void getOfficialAccount(AsyncHttpResponseHandler response, String department_id) {
        client.setTimeout(60 * 1000); // 60 seconds
        client.setConnectTimeout(60 * 1000); // 60 seconds
        String appId = IOTalkConstants.APP_ID_IOTALK;
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_OFFICIAL_ACCOUNT;
        // department_id is concatenated as given, so a null argument becomes the text "null".
        url += appId + "&department_id=" + department_id;
        client.get(url, response);
    }

}
