/*
 * Collects an endpoint, query parameters, form parameters and attached files or streams, then
 * turns them into either RequestParams or a multipart entity for sending. The HTTP method is not
 * stored but derived: a request stays GET until form parameters, a file or a stream is added. For
 * GET, getRequestParams carries the query parameters; for POST they move into the URL through
 * parseToURLString, while the body holds form fields and uploads. Streams can go out only through
 * getMultiPartEntity.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.httpservices.multipart.CustomMultiPartEntity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class RequestObject {

    private String key;
    private String apiName;

    public void setKeyRequest(String key) {
        this.key = key;
    }

    public String getKeyRequest() {
        return key;
    }

    public String getApiName() {
        return apiName;
    }

    public static final String METHOD_GET = "get";
    public static final String METHOD_POST = "post";
    public String apiUrl;

    /**
     * getParams is created in the constructor and is never null; postParams stays null until
     * setPostParams is called, which keeps the request a GET.
     */
    public Map<String, String> getParams;
    public Map<String, String> postParams;

    private Map<String, File> files;
    private Map<String, InputStream> streams;

    public RequestObject(String apiUrl, String apiName) {
        this.apiUrl = apiUrl;
        getParams = new HashMap<String, String>();
        this.apiName = apiName;
    }

    /**
     * Takes alternating keys and values, so ("a", "1", "b", "2") stores a=1 and b=2. An odd count
     * throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps the later
     * value.
     */
    public void setGetParams(String... getParams) {
        int n = getParams.length;
        for (int i = 0; i < n; i += 2) {
            this.getParams.put(getParams[i], getParams[i + 1]);
        }
    }

    public void attachFile(String key, File file) {
        if (files == null) {
            files = new HashMap<String, File>();
        }
        files.put(key, file);
    }

    public void attachStream(String key, InputStream stream) {
        if (streams == null) {
            streams = new HashMap<String, InputStream>();
        }
        streams.put(key, stream);
    }

    /**
     * Creates the map even when called with no arguments, so setPostParams() on its own switches
     * method() to POST.
     */
    public void setPostParams(String... postParams) {
        if (this.postParams == null) {
            this.postParams = new HashMap<String, String>();
        }
        int n = postParams.length;
        for (int i = 0; i < n; i += 2) {
            this.postParams.put(postParams[i], postParams[i + 1]);
        }
    }

    /**
     * Constructs {@link com.loopj.android.http.RequestParams} Object from
     * Querystring Parameters and POST parameters
     *
     * @return RequestParams
     */
    public RequestParams getRequestParams() {
        RequestParams req = new RequestParams();
        // The identity comparison holds because method() returns the constant itself. In a GET
        // request postParams and files are always null, so only query parameters end up here; in a
        // POST the query parameters are left out for parseToURLString to place in the URL.
        if (method() == METHOD_GET && getParams != null) {
            for (Map.Entry<String, String> entry : getParams.entrySet()) {
                req.put(entry.getKey(), entry.getValue());
            }
        }
        if (postParams != null) {
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                req.put(entry.getKey(), entry.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                try {
                    // A file that cannot be found makes this method fail.
                    req.put(entry.getKey(), entry.getValue());
                } catch (FileNotFoundException e) {
                    throw new IllegalArgumentException("File not found: " + entry.getValue(), e);
                }
            }
        }
        // Checked after form fields and files are added, so any request with an attached stream
        // fails here and returns nothing.
        if (streams != null) {
            throw new IllegalStateException(
                    "Streams not supported by RequestParams. Use multi-part instead");
        }
        return req;
    }

    public String parseToURLString() {
        String url = apiUrl;
        // A GET returns apiUrl unchanged because its query parameters travel through
        // getRequestParams. Values are URL-encoded as UTF-8, but keys are not.
        if (method() == METHOD_POST && getParams != null) {
            StringBuilder sb = new StringBuilder(url);
            sb.append('?');
            for (Map.Entry<String, String> entry : getParams.entrySet()) {
                try {
                    sb.append('&')
                            .append(entry.getKey())
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(),
                                    "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            url = sb.toString();
        }
        return url;
    }

    public String method() {
        // Calling only setGetParams gives "get", while attaching a file with no form fields gives
        // "post".
        return postParams == null && !hasFiles() ? METHOD_GET : METHOD_POST;
    }

    public boolean hasFiles() {
        return files != null || streams != null;
    }

    public CustomMultiPartEntity getMultiPartEntity() {
        try {
            CustomMultiPartEntity multiPart = new CustomMultiPartEntity();
            if (files != null) {
                for (Map.Entry<String, File> fileParam : files.entrySet()) {
                    // Every file part is labelled video/mp4, whatever its contents.
                    multiPart.addPart(fileParam.getKey(), new FileBody(fileParam.getValue(), "video/mp4"));
                }
            }
            if (streams != null) {
                for (Map.Entry<String, InputStream> streamEntry : streams.entrySet()) {
                    multiPart.addPart(streamEntry.getKey(), new RepeatableStreamBody(streamEntry.getValue()));
                }
            }
            if (postParams != null) {
                for (Map.Entry<String, String> stringParam : postParams.entrySet()) {
                    multiPart.addPart(stringParam.getKey(), new StringBody(stringParam.getValue(),
                            "text/plain", Charset.forName("UTF-8")));
                }
            }
            return multiPart;
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Default charset not supported???", ex);
        }
    }

    /**
     * A stream body that can be written more than once, because writeTo rewinds the stream before
     * copying. Every stream part is named picture.jpg.
     */
    private static class RepeatableStreamBody extends InputStreamBody {
        public RepeatableStreamBody(InputStream in) {
            super(in, "picture.jpg");
            try {
                // Calling available() checks that the stream can be read when the part is built,
                // and turns an IOException into IllegalArgumentException.
                in.available();
            } catch (IOException ex) {
                throw new IllegalArgumentException("Error reading stream size", ex);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final InputStream in = getInputStream();
            // Rewinds to the marked position so that a repeated write sends the same bytes again;
            // a stream without reset support throws IOException here.
            in.reset();
            final byte[] tmp = new byte[4096];
            int len;
            while ((len = in.read(tmp)) != -1) {
                out.write(tmp, 0, len);
            }
            out.flush();
        }

        @Override
        public long getContentLength() {
            // The total length of a stream is not known in advance, so it is reported as unknown.
            return -1;
        }
    }
}
