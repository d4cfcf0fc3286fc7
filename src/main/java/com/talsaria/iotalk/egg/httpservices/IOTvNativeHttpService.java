package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;

public class IOTvNativeHttpService extends HTTPService {

	public void getIOTVFeed(String apiKey,String appId,String accessToken) {
		System.out.println("tvka"+EndpointInfo.API_IO_TALK_TV);
		RequestObject req = new RequestObject(EndpointInfo.API_IO_TALK_TV, "API: Get IOTalk TV Feed");
		// The key and token are sent as query parameters of a GET.
		req.setGetParams("apiKey", apiKey,"app_id",appId,"access_token",accessToken);
		send(req);
	}
}
