package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.utils.SharedInfo;

public class MediaHttpService extends HTTPService {
	
	public void getShelfMusic() {
		RequestObject reg = new RequestObject(SharedInfo.API_SHELF_MUSIC, "API: Get Music Library");
		send(reg);
	}

	
	public void getContentMusic(String id) {
		// The id is appended directly to the base URL with no separator added.
		RequestObject reg = new RequestObject(SharedInfo.API_CONTENT_MUSIC + id, "API: Get Music Item");
		send(reg);
	}
}
