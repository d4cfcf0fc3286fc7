package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.utils.SharedInfo;

public class MoreGamesHttpService extends HTTPService {
	public void getMoreGames() {
		RequestObject req = new RequestObject(SharedInfo.API_GAME, "API: Get Game Feed");
		send(req);
	}

	public void getDetail(String appId) {

		// Both methods use the same log label, so SendLog entries differ only in their URL.
		RequestObject req = new RequestObject(SharedInfo.URL_GET_GAME_DETAIL(appId), "API: Get Game Feed");
		send(req);
	}
}
