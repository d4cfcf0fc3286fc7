/*
 * Requests the exclusive categories for a department, app and category name with the session token
 * appended to the endpoint URL; the response goes to the listener through HTTPService.send without
 * a key.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.eggsdk.Globals;

public class IOExclusiveCategoryHttpService extends HTTPService {
	
	public void getExclusiveCategory(String appId, String categoryName, String departmentId) {
		String url = EndpointInfo.API_IO_TALK_EXCLUSIVE_CATEGORY;
		// Globals must already hold a client with a session, since the token is read here with no
		// null checks.
		url = url + Globals.getClient().getSession().getToken();
		System.out.println("data url"+EndpointInfo.API_IO_TALK_EXCLUSIVE_CATEGORY+"department"+departmentId+":"+appId+":"+categoryName);
		RequestObject req = new RequestObject(url, "API: Get Exclusive Category");
		req.setGetParams("department_id",departmentId,"app_id",appId,"categorie_name",categoryName);
		send(req);
	}

}
