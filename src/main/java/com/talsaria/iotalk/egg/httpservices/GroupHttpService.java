/*
 * Sends chat-group requests through HTTPService.send. Each method fills a RequestObject for the
 * chat endpoint with POST or GET parameters and sometimes a key. A keyed request's response
 * reaches the listener's onCompleteBindKey with that key; the others reach onComplete.
 */
package com.talsaria.iotalk.egg.httpservices;

import com.talsaria.iotalk.egg.constants.EndpointInfo;

import java.io.File;

public class GroupHttpService extends HTTPService {
	/**
	 * Chat API endpoint shared by the group methods; the last two methods use other endpoints.
	 */
	String url = EndpointInfo.URL_API_CHAT;

	public void createGroup(String userId, String groupName,
			String senderDisplayName, File filePhoto ,String friendList, String mobileList) {
		// The second argument is the label that send passes to SendLog with the request
		// parameters.
		RequestObject req = new RequestObject(url, "API: Create Group Information");
		req.setPostParams(
				"method", "createGroup", 
				"user_id", userId, 
				"sender_displayname", senderDisplayName,
				"group_name", groupName,
				"upload_photo" , filePhoto==null? "" : "1",
				"friend_list", friendList,
				"mobile_list", mobileList,
				"channel", "android", 
				"format", "json");
		// upload_photo is "1" exactly when this "photo" part is attached. send posts it as
		// multipart.
		if (filePhoto != null) {
			req.attachFile("photo", filePhoto);
		}
		// Callers tell this response apart from others on the same listener by the key
		// "createGroup".
		req.setKeyRequest("createGroup");
		send(req);
	}

	public void leaveGroup(String userId, String groupId) {
		RequestObject req = new RequestObject(url, "API: Edit Group Information");
		req.setPostParams(
				"method", "leaveGroup", 
				"group_id", groupId, 
				"user_id", userId, 
				"channel", "android", 
				"format", "json");
		req.setKeyRequest("leaveGroup");
		send(req);
	}

	public void updateGroup(String userId, String senderDisplayName,
			String senderMsisdn, String groupID, String groupName, String uploadPhoto, File filePhoto, String friendList, String mobileList, String removeList) {
		// Same shape as createGroup, plus sender_msisdn, group_id and remove_list; upload_photo
		// again follows filePhoto.
		RequestObject req = new RequestObject(url, "API: Edit Group Information");
		req.setPostParams(
				"method", "updateGroup", 
				"user_id", userId,
				"sender_displayname", senderDisplayName, 
				"sender_msisdn", senderMsisdn, 
				"group_id", groupID, 
				"group_name", groupName, 
				"upload_photo", filePhoto==null? "" : "1", 
				"friend_list", friendList,
				"mobile_list", mobileList,
				"remove_list", removeList,
				"channel", "android", 
				"format", "json");
		if (filePhoto != null) {
			req.attachFile("photo", filePhoto);
		}
		req.setKeyRequest("updateGroup");
		send(req);
	}

	/**
	 * Group Information
	 * 
	 * 
	 * @param userId
	 * @param groupId
	 */
	public void groupInfo(String userId, String groupId) {
		// The response key is "getGroupInfo", not the method name.
		RequestObject req = new RequestObject(url, "API: Get Group Infomation");
		req.setGetParams("method", "groupInfo", "format", "json", "user_id",
				userId, "group_id", groupId, "channel", "android");
		req.setKeyRequest("getGroupInfo");
		send(req);
	}

	/**
	 * Group Members
	 * 
	 * @param msisdn
	 * @param groupId
	 * @param cache
	 */
	public void groupMembers(String msisdn, String groupId, String cache) {
		// No key is set, so the listener's onComplete receives the response; cache is passed
		// through as given.
		RequestObject req = new RequestObject(url, "API: Get Group Member");
		req.setGetParams("method", "groupMembers", "msisdn", msisdn, "format",
				"json", "group_id", groupId, "channel", "android", "cache",
				cache);
		send(req);
	}

	public void deleteGroupMsg(String userId, String groupId){
		// No key is set, so the response arrives through onComplete.
		RequestObject reg = new RequestObject(url, "API: Delete GM");
		reg.setGetParams("method", "deleteGroupMsg",
				"user_id", userId,
				"group_id", groupId,
				"channel", "android",
				"format", "json");
		send(reg);
	}

	public void joinPublicGroup(String userId, String groupId){
		RequestObject req = new RequestObject(url, "API: Join Public Chat");
		req.setGetParams("method", "joinPublicGroup",
				"user_id", userId,
				"group_id", groupId,
				"format", "json");
		// sendGet only forwards to send, so this request goes out exactly like the others.
		sendGet(req);
	}

	public void getDisplayNameById(String userId) {
		// Uses its own endpoint and takes the user id as user_id_list.
		RequestObject req = new RequestObject(EndpointInfo.URL_GET_DISPLAYNAME, "API: Get DisplayName");
		req.setGetParams("user_id_list", userId, "format", "json");
		send(req);
	}

	public void getGroupDetailById(String userId, String groupId) {
		// This local url hides the chat endpoint field for this call only.
		String url = EndpointInfo.URL_GET_GROUP_DETAIL;
		RequestObject req = new RequestObject(url, "API: Get GroupName");
		req.setGetParams("user_id", userId, "group_id", groupId, "format", "json");
		send(req);
	}
}
