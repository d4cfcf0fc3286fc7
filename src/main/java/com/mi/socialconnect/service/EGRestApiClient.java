package com.mi.socialconnect.service;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one HTTP client every SDK request goes through, so headers and settings set on it apply to
 * all later requests.
 */
public class EGRestApiClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void setRetryAndTimeout(int retries, int timeout) {
        client.setMaxRetriesAndTimeout(retries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
        client.setTimeout(timeout);
    }

    public static void cancelAllClientHttpRequest() {
        client.cancelAllRequests(true);
    }
}
