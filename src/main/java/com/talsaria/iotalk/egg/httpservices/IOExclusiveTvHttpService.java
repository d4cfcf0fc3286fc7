package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.eggsdk.Globals;

public class IOExclusiveTvHttpService extends HTTPService {
	
	public void getExclusiveContent(String appId, String categoryName, String departmentId) {
		String url = EndpointInfo.API_IO_TALK_EXCLUSIVE_CONTENT;
		url = url + Globals.getClient().getSession().getToken();
		RequestObject req = new RequestObject(url, "API: Get Exclusive Content");
		// The department is sent as "department" here, while the category request names it
		// "department_id".
		req.setGetParams("department",departmentId,"app_id",appId,"categorie_name",categoryName);
		send(req);
	}

}
