/*
 * Base class for the HTTP services: it sends a RequestObject with one AsyncHttpClient shared by
 * every instance and logs each call through SendLog. send wraps the optional OnHttpResponse
 * listener in a loopj handler and routes responses by key; requests with files go out as multipart
 * with progress reported to the listener. Progress callbacks are posted through a Handler created
 * in the constructor.
 */
package com.talsaria.iotalk.egg.httpservices;

import android.content.Context;
import android.os.Handler;

import com.talsaria.iotalk.egg.httpservices.multipart.CustomMultiPartEntity;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class HTTPService {

    public String baseUrl = "";

    private OnHttpResponse responseHandler;
    /**
     * Static, so all services share one client and its settings; each construction sets its
     * timeout to 60 s again.
     */
    private static AsyncHttpClient sClient = new AsyncHttpClient();
    private Context mContext;
    /**
     * Created with no Looper argument, so it binds to the constructing thread, which must have a
     * Looper; progress updates run on that thread.
     */
    private Handler mHandler;

    public HTTPService() {
        sClient.setTimeout(60 * 1000);
        mContext = null;
        mHandler = new Handler();
    }

    public HTTPService(Context context) {
        this();
        // The context is the tag for multipart posts and cancelRequests, and the context for
        // SendLog; the no-arg constructor leaves it null.
        mContext = context;
    }


    public void setServiceResponseHandler(OnHttpResponse responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void send(final RequestObject req) {
        AsyncHttpResponseHandler handler = null;
        // Without a listener the handler stays null and the request is still sent.
        if (responseHandler != null) {
            handler = new AsyncHttpResponseHandler() {
                // The listener is captured when send is called, so a later
                // setServiceResponseHandler does not redirect requests already in flight.
                private final OnHttpResponse handler = responseHandler;
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A keyed request reports through onCompleteBindKey with the key and the body;
                    // an unkeyed one only through onComplete.
                    if (req.getKeyRequest() != null) {
                        handler.onCompleteBindKey(req.getKeyRequest(),
                                new String(responseBody));
                    } else {
                        handler.onComplete(new String(responseBody));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    try {
                        // If error is null, getLocalizedMessage throws; the exception is printed
                        // and the listener is not called.
                        handler.onFail(error, error.getLocalizedMessage());
                    } catch (NullPointerException nullException) {
                        nullException.printStackTrace();
                    }
                }
            };

        }
        // Requests with files are always sent as multipart. A method
        // that is neither "post" nor "get" sends nothing.
        if (req.hasFiles()) {
            postAsMultiPart(req, handler);
            // Multipart and POST calls are logged with the POST parameters; GET calls use the GET
            // parameters.
            SendLog.getInstance(mContext).sendCallApi(req.getApiName(),
                    SendLog.getInstance(mContext).genApiLogParams(req.apiUrl, req.postParams));
        } else if (req.method() == "post") {
            sClient.post(req.parseToURLString(), req.getRequestParams(), handler);
            SendLog.getInstance(mContext).sendCallApi(req.getApiName(),
                    SendLog.getInstance(mContext).genApiLogParams(req.apiUrl, req.postParams));
        } else if (req.method() == "get") {
            sClient.get(req.parseToURLString(), req.getRequestParams(), handler);
            SendLog.getInstance(mContext).sendCallApi(req.getApiName(),
                    SendLog.getInstance(mContext).genApiLogParams(req.apiUrl, req.getParams));
        }
    }


    public void sendGet(final RequestObject req){
        send(req);
    }

    private void postAsMultiPart(RequestObject req, AsyncHttpResponseHandler handler) {
        CustomMultiPartEntity entity = req.getMultiPartEntity();
        // The whole entity length is the denominator for progress: 250000 bytes sent of 1000000
        // reports 0.25.
        final long fileSize = entity.getContentLength();
        entity.setListener(new CustomMultiPartEntity.ProgressListener() {
            // Captured at setup, so the listener is the one set when the upload began; it is
            // null-checked on each update.
            private final OnHttpResponse handler = responseHandler;
            @Override
            public void transferred(final long numBytes) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onProgress(((float) numBytes) / fileSize);
                        }
                    }
                });
            }
        });
        if (responseHandler != null) {
            // onStart gets the total length before the post begins, ahead of any progress update.
            responseHandler.onStart(fileSize);
        }
        // The context passed here ties the upload to cancelRequests for the same context.
        sClient.post(mContext, req.parseToURLString(), entity, null, handler);
    }

    public void cancelRequests() {
        // The true argument lets requests already running be interrupted.
        sClient.cancelRequests(mContext, true);
    }

    public static HttpClient getHttpClient() {
        // Returns the Apache client behind the shared async client, so changes to it affect every
        // service.
        return sClient.getHttpClient();
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return sClient;
    }
}
