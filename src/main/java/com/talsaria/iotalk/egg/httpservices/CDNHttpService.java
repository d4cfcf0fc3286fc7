/*
 * Each method builds one RequestObject and hands it to the inherited send, so none of them returns
 * the server's answer. The two uploads share the apikey and service_id fields and differ in
 * payload and last field. uploadCND attaches a stream with its extension, while uploadCNDForPDF
 * attaches a file with a name.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.helper.EncodeUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Media uploads to the CDN: a key is fetched first, then the encoded key goes with the file.
 */
public class CDNHttpService extends HTTPService {

	public void getKeyCDN() {
		send(new RequestObject(EndpointInfo.URL_CDN, "API: Get CDN Key"));
	}

	/**
	 * Delegates to EncodeUtils.getCode and makes no request.
	 */
	public String encode(String key) {
		return EncodeUtils.getCode(key);
	}

	public void uploadCND(InputStream stream, String apiKey, String extension) {
		RequestObject req = new RequestObject(EndpointInfo.URL_CDN_UPLOAD, "API: Upload " + extension);
		req.setPostParams("apikey", apiKey, "service_id", IOTalkConstants.CDN_ID, "extension", extension);
		req.attachStream("file", stream);
		send(req);
	}

	public void uploadCNDForPDF(File file, String apiKey, String name) {
		RequestObject req = new RequestObject(EndpointInfo.URL_CDN_UPLOAD, "API: Upload PDF");
		req.setPostParams("apikey", apiKey, "service_id", IOTalkConstants.CDN_ID, "name", name);
		req.attachFile("file", file);
		send(req);
	}
}
