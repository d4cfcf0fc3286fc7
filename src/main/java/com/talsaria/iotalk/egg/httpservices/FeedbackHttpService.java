/*
 * Turns one feedback form into a single POST request handed to the inherited send.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;

/**
 * Sends a feedback form to the io-talk server.
 */
public class FeedbackHttpService extends HTTPService {

	public void feedback(String topic, String comment, String device, String os, String osVersion,
			String appName, String displayName, String version, String cn, String network,
			String userId, String account, String lat, String lng, String format) {
		// userId is appended to the feedback path in the address, and it is also sent again as a
		// form field below.
		RequestObject req = new RequestObject(IOTalkConstants.URL_IOTALK + EndpointInfo.URL_FEEDBACK + userId,
				"API: Feedback");
		// All fifteen arguments go out as form fields under the same names, given as key then
		// value, in the order listed here.
		req.setPostParams("topic", topic, "comment", comment, "device", device, "os", os,
				"osVersion", osVersion, "appName", appName, "displayName", displayName,
				"version", version, "cn", cn, "network", network, "userId", userId,
				"account", account, "lat", lat, "lng", lng, "format", format);
		send(req);
	}
}
