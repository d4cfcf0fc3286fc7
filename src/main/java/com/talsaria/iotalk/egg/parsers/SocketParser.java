/*
 * Turns one socket message JSON object into a ConversationData record. It reads each field as a
 * string, normalises the reference and the media type, decides whether the logged-in user sent the
 * message, and folds the delivery_status array into a read flag and a count of other readers. The
 * message status is left at -1, and the two trailing boolean flags are passed as false.
 */
package com.talsaria.iotalk.egg.parsers;

import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketParser {
	public static ConversationData parseMessage(JSONObject jsonObject) {

		String actionType = ParserUtil.getString(jsonObject, "action_type");

		String msgId = ParserUtil.getString(jsonObject, "msg_id");
		String senderId = ParserUtil.getString(jsonObject, "sender_id");
		String senderType = ParserUtil.getString(jsonObject, "sender_type");
		String senderDisplayname = ParserUtil.getString(jsonObject, "sender_displayname");
		String receiverId = ParserUtil.getString(jsonObject, "receiver_id");
		String receiverType = ParserUtil.getString(jsonObject, "receiver_type");

		String receiverDisplayname = ParserUtil.getString(jsonObject, "receiver_displayname");
		String datetime = ParserUtil.getString(jsonObject, "datetime");
		String time = ParserUtil.getString(jsonObject, "timestamp");

		String subject = ParserUtil.getString(jsonObject, "subject");
		String msg = ParserUtil.getString(jsonObject, "msg");
		String mediaType = ParserUtil.getString(jsonObject, "media_type");
		String mediaUrl = ParserUtil.getString(jsonObject, "media_url");
		String channel = ParserUtil.getString(jsonObject, "channel");
		String ref = ParserUtil.getString(jsonObject, "ref");
		// The reference loses its pm| or gm| prefix and its dashes become commas, so "pm|a-b"
		// becomes "a,b".
		String reformRef = ref;
		reformRef = reformRef.replace("pm|", "");
		reformRef = reformRef.replace("gm|", "");
		reformRef = reformRef.replace("-", ",");

		// S marks a message sent by the logged-in user and R one received; the session user id is
		// trimmed and compared without case.
		String type = "R";
		if (MainActivity.sEGBasicSession.getUserId().trim().equalsIgnoreCase(senderId))
			type = "S";

		// An empty media type falls back to text.
		if (mediaType.length() == 0)
			mediaType = "text";
		//DELIVER Message
		//DELIVERY or READ
		int msgStatus = -1;
		int readAmount = 0;
		String status = "U";
		// Status starts as U and becomes R when the local user's own entry says read, or when any
		// other receiver has read the message.
		if (jsonObject.has("delivery_status")) {
			JSONArray jsonArray = ParserUtil.getJsonArray(jsonObject, "delivery_status");
			// Tracks other receivers already counted as having read the message
			HashMap countedReceivers = new HashMap();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobDeliver = ParserUtil.getJsonObject(jsonArray, i);
				if (ParserUtil.getString(jobDeliver, "status").equalsIgnoreCase("read") && ParserUtil.getString(jobDeliver, "receiver_id").equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
					status = "R";
				}

				// Reads by other receivers count once per receiver id, so entries A read, A read,
				// B delivered give a readAmount of 1.
				if (ParserUtil.getString(jobDeliver, "status").equalsIgnoreCase("read") && !ParserUtil.getString(jobDeliver, "receiver_id").equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
					if (countedReceivers.get(ParserUtil.getString(jobDeliver, "receiver_id")) == null) {
						countedReceivers.put(ParserUtil.getString(jobDeliver, "receiver_id"), ParserUtil.getString(jobDeliver, "receiver_id"));
						readAmount++;
					}
				}
			}
		}

		if (readAmount > 0) {
			status = "R";
		}

		ConversationData conversation = new ConversationData(msgId, actionType, senderId, senderType, senderDisplayname, receiverId, receiverType, receiverDisplayname, datetime, time, type, subject, msg, mediaType, mediaUrl, channel, msgStatus, status, reformRef, false, readAmount, false);

		return conversation;

	}
}
