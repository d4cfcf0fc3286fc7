/*
 * Keeps one Socket.IO chat connection for the logged-in user. It turns incoming private and group
 * messages, read receipts and replies to "latest" and "history" requests into ConversationData
 * rows in ConversationDB, then tells the registered OnSocketInputListener to refresh. Outgoing
 * messages are sent as "pm" or "gm" events; while the socket is down they are stored locally
 * through messageFail instead. The socket, singleton, listener, database and context are static
 * and shared, so connect(context) must run before handlers need the context, and setListener must
 * run before messages arrive. On every connect, a background thread asks for messages in the room
 * set by markRoom and the other mark methods.
 */
package com.talsaria.iotalk.egg.socket;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.ConversationComparator;
import com.talsaria.iotalk.egg.helper.ConversationDB;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.listener.OnSocketInputListener;
import com.talsaria.iotalk.egg.listener.StatusMessage;
import com.talsaria.iotalk.egg.parsers.ParserUtil;
import com.talsaria.iotalk.egg.parsers.SocketParser;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.zalralia.library.utils.ASLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocket implements StatusMessage {

	public static final String TAG = "ChatSocket";
	/**
	 * Handed to the Socket.IO options as the connection timeout in milliseconds, so one minute.
	 */
	private static final long TIME_OUT = 60000;
	/**
	 * Static, so each new ChatSocket that getInstance builds replaces the one shared socket, and
	 * onListener registers handlers on it again.
	 */
	private static Socket mSocket;
	private static ChatSocket mChatSocket;
	/**
	 * Room ref set by markRoom; getMessageLatest and the status-read reply use it to find rows
	 * with queryByRef.
	 */
	private String mCurrentRef;
	/**
	 * Reply callbacks built once in onListener and passed with the "latest", "history" and "ack"
	 * emits.
	 */
	private Ack mAckLatest;
	private Ack mAckHistory;
	private Ack mAckStatusRead;
	private static OnSocketInputListener mListerner;
	private static ConversationDB mConversationDB;
	private static Context mContext;
	/**
	 * Messages stored by messageFail. A fresh empty list is made on every setListener; before the
	 * first call it is null and messageFail skips queueing.
	 */
	private ArrayList<ConversationData> mConversationQues;
	private UpdateChatThread mUpdateChatThread;
	/**
	 * Set by the mark methods; getMessageLatest and sendMessageFromQues use these to rebuild the
	 * room's request.
	 */
	private String mUserID;
	private String mFriendID;
	private String mGroupID;
	private boolean mIsGroup;
	/**
	 * Set by disconnect so that the next getInstance builds a new instance instead of reusing this
	 * one.
	 */
	private boolean mClosed;

	/**
	 * Builds the socket only when a client exists and its user id is not empty. Otherwise mSocket
	 * keeps its earlier value, which is null before the first user, and getInstance tries again on
	 * its next call.
	 */
	public ChatSocket() {
		if (Globals.getClient() != null) {
			String userId = Globals.getClient().getSession().getUserId();
			if (!userId.equalsIgnoreCase("")) {
				IO.Options options = new IO.Options();
				// The client retries by itself after a drop, which is why getInstance keeps an
				// open instance while mClosed is false.
				options.reconnection = true;
				// the session's token, which the server gave at log-in, shows the server who connects
				options.query = "sso_id=" + userId + "&session_id=" + Globals.getClient().getSession().getToken();
				options.timeout = TIME_OUT;
				try {
					String url = EndpointInfo.URL_SOCKET;
					// IO.socket only builds the client; nothing connects until connect() is
					// called.
					mSocket = IO.socket(url, options);
					// Handlers are registered before any connect, so the first connect event
					// already triggers the latest-message fetch.
					onListener();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static ChatSocket getInstance() {

		if (mChatSocket == null) {
			mChatSocket = new ChatSocket();
		} else if (mChatSocket != null) {
			// A socket still connecting (or reconnecting) is kept; one closed on log-out, or made
			// before there was a user, is replaced with one for the current user.
			if (mChatSocket.mClosed || mSocket == null)
				mChatSocket = new ChatSocket();
		}
		return mChatSocket;
	}

	/**
	 * Stores the context used by every handler for SendLog, Realm lookups, sounds and the
	 * database, which is created once and reused. A null socket throws NullPointerException, which
	 * is caught and printed, so the call does nothing when no user was logged in.
	 */
	public void connect(Context context) {
		mContext = context;
		if (mConversationDB == null) {
			mConversationDB = new ConversationDB(mContext);
		}

		try {
			if (!mSocket.connected()) {
				mSocket.connect();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public void disconnect() {
		// Set before touching the socket, so even when mSocket is null the next getInstance builds
		// a fresh instance.
		mClosed = true;
		try {
			mSocket.disconnect();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return mSocket != null ? mSocket.connected() : false;
	}

	/**
	 * Connection-state handlers only log and report through SendLog, except connect, which starts
	 * the latest fetch. The "pm", "gm" and "ack" handlers write to the database, and the three Ack
	 * objects handle replies to requests this class emits.
	 */
	private void onListener() {
		mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "Socket connected");
				SendLog.getInstance(mContext).sendDebugSocket(mContext, "Connect", "Android", String.valueOf(System.currentTimeMillis()), "200", "OK");
				// Runs on the first connect and again on each automatic reconnect.
				handleSocketConnect();
			}
		}).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "Socket connect error: " + args[0]);
				SendLog.getInstance(mContext).sendDebugSocket(mContext, "Error", "Android", String.valueOf(System.currentTimeMillis()), "Unknown", args[0].toString());

			}
		}).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "Socket connect timeout: " + args[0]);
				SendLog.getInstance(mContext).sendDebugSocket(mContext, "Error", "Android", String.valueOf(System.currentTimeMillis()), "Unknown", args[0].toString());

			}
		}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "Socket disconnect");
				SendLog.getInstance(mContext).sendDebugSocket(mContext, "Disconnect", "Android", String.valueOf(System.currentTimeMillis()), "200", "OK");

			}
		}).on("pm", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "pm: " + args[0].toString());
				JSONObject jsonObject = (JSONObject) args[0];
				ConversationData conversationData = SocketParser.parseMessage(jsonObject);
				// Every parsed server message gets 3 here and in the latest and history replies; 2
				// is the same status messageFail stores for unsent messages.
				int msgStatus = 3;
				// a sticker message without a sticker url is marked as failed
				if (conversationData.getMediaType().trim().equalsIgnoreCase("sticker") && conversationData.getMediaUrl().trim().length() == 0) {
					msgStatus = 2;
				}
				conversationData.setMsgStatus(msgStatus);

				// Names and avatar are filled in before the row is written so the stored row
				// carries them. The UI refresh then reads the new row, and only after that is the
				// server told the message arrived.
				updateAvatarAndDisplayName(conversationData);
				updateDatabase(conversationData);
				updateUiChatThread();
				emitReceived(conversationData.getReceiverId(), conversationData.getMsgId());
				// Messages echoed back from the current user play no tone; others play the
				// received clip.
				if (!conversationData.getSenderId().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
					makeSoundVibrateIsSend(false);
				}
			}
		}).on("gm", new Emitter.Listener() {
			// Same steps as "pm", except no tone is played for group messages.
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "gm: " + args[0].toString());
				JSONObject jsonObject = (JSONObject) args[0];
				ConversationData conversationData = SocketParser.parseMessage(jsonObject);
				int msgStatus = 3;
				if (conversationData.getMediaType().trim().equalsIgnoreCase("sticker") && conversationData.getMediaUrl().trim().length() == 0) {
					msgStatus = 2;
				}
				conversationData.setMsgStatus(msgStatus);
				updateAvatarAndDisplayName(conversationData);
				updateDatabase(conversationData);
				updateUiChatThread();

				emitReceived(conversationData.getReceiverId(), conversationData.getMsgId());
			}
		}).on("ack", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// Each entry in "messages" updates every stored row with that msg_id. For example,
				// a delivery_status of [{receiver_id A}, {receiver_id B}, {receiver_id A}] counts
				// two distinct receivers, so readAmount is 2 and status is "R". A missing or empty
				// delivery_status gives 0 and "U". An id with no stored row asks the listener to
				// handle a lost message.
				ASLog.d(TAG, "ack: " + args[0].toString());
				int countUnread = 0;
				JSONArray jsonArray = ParserUtil.getJsonArray((JSONObject) args[0], "messages");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectMessage = ParserUtil.getJsonObject(jsonArray, i);
					String msgId = ParserUtil.getString(jsonObjectMessage, "msg_id");
					ArrayList<ConversationData> tempListFromDB = mConversationDB.query("msg_id=?", new String[]{msgId});
					Collections.sort(tempListFromDB, new ConversationComparator());
					HashMap countedReceivers = new HashMap<String, String>();
					if (tempListFromDB.size() > 0) {
						for (ConversationData conversationData : tempListFromDB) {
							int readAmount = 0;
							if (jsonObjectMessage.has("delivery_status")) {
								JSONArray jsonArrayDeliveryStatus = ParserUtil.getJsonArray(jsonObjectMessage, "delivery_status");
								// Loop for view one read on group
								for (int j = 0; j < jsonArrayDeliveryStatus.length(); j++) {
									JSONObject jobDeliver = ParserUtil.getJsonObject(jsonArrayDeliveryStatus, j);
									if (countedReceivers.get(ParserUtil.getString(jobDeliver, "receiver_id")) == null) {
										countedReceivers.put(ParserUtil.getString(jobDeliver, "receiver_id"),
												ParserUtil.getString(jobDeliver, "receiver_id"));
										readAmount += 1;
									}
								}
							}
							if (readAmount > 0) {
								conversationData.setStatus("R");
							} else {
								conversationData.setStatus("U");
							}

							conversationData.setReadAmount(readAmount);
							updateDatabase(conversationData);
							countUnread++;
						}
					} else {
						mListerner.notifyUpdateMsgLoss();
					}
				}
				// countUnread counts rows updated, not unread rows; the status refresh fires only
				// when at least one row changed.
				if (countUnread > 0)
					mListerner.notifyUpdateStatus();
			}
		});

		// The "latest" reply is a JSON array of messages; each is enriched and stored with status
		// 3, then one notifyDataChange covers the whole batch. Unlike "pm", no "received" emit or
		// tone follows.
		mAckLatest = new Ack() {

			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "latest: " + args[0].toString());
				JSONArray jsonArray = (JSONArray) args[0];
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = ParserUtil.getJsonObject(jsonArray, j);
					ConversationData conversationData = SocketParser.parseMessage(jsonObject);
					conversationData.setMsgStatus(3);
					updateAvatarAndDisplayName(conversationData);
					updateDatabase(conversationData);
				}
				mListerner.notifyDataChange();
			}
		};
		// Same as the latest reply, but it ends with onInputHistory so the listener can treat
		// older pages differently.
		mAckHistory = new Ack() {

			@Override
			public void call(Object... args) {
				JSONArray jsonArray = (JSONArray) args[0];
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = ParserUtil.getJsonObject(jsonArray, j);
					ConversationData conversationData = SocketParser.parseMessage(jsonObject);
					conversationData.setMsgStatus(3);
					updateAvatarAndDisplayName(conversationData);
					updateDatabase(conversationData);
				}
				mListerner.onInputHistory();
			}
		};
		// On code "200", it marks every stored row of mCurrentRef as "R", using the room current
		// when the reply arrives. Any other code leaves rows untouched.
		mAckStatusRead = new Ack() {
			@Override
			public void call(Object... args) {
				ASLog.d(TAG, "status read: " + args[0].toString());
				String code = ParserUtil.getString((JSONObject) args[0], "code");
				if (code.trim().equalsIgnoreCase("200")) {
					if (mConversationDB == null) {
						mConversationDB = new ConversationDB(mContext);
					}
					ArrayList<ConversationData> conversationDatas = mConversationDB.queryByRef(mCurrentRef);
					for (ConversationData conversationData : conversationDatas) {
						conversationData.setStatus("R");
						mConversationDB.updateConversation(conversationData);
					}
				}
			}
		};
	}

	/**
	 * Tells the server a message reached this device; the "ref" field always carries the literal
	 * text "ref".
	 */
	private void emitReceived(String receiverId, String msgId) {
		JSONObject receivedObj = new JSONObject();
		try {
			receivedObj.put("ref", "ref");
			receivedObj.put("receiver_id", receiverId);
			receivedObj.put("msg_id", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSocket.emit("received", receivedObj);
	}

	/**
	 * connect() only starts connecting, so when the socket was down this call usually still takes
	 * the fail path unless the connection is already up by the check below.
	 */
	public void sendMessage(boolean isGroup, String msgId, String friendId, String groupId, String msg, String mediaType, String mediaUrl) {
		if (mSocket != null && !mSocket.connected()) {
			mSocket.connect();
		}
		String event = "pm";

		String refRoom = "";
		if (isGroup) {
			event = "gm";
			refRoom = groupId;
		} else {
			// Private room ids put the two user ids in ascending String order joined by a comma.
			// For example, user "u2" with friend "u1" gives compare > 0 and "u1,u2", the same
			// value either side would build.
			int compare = MainActivity.sEGBasicSession.getUserId().compareTo(friendId);
			if (compare > 0) {
				refRoom = friendId + "," + MainActivity.sEGBasicSession.getUserId();
			} else {
				refRoom = MainActivity.sEGBasicSession.getUserId() + "," +
						friendId;
			}
		}
		JSONObject dataObj = jsonSendMessage(isGroup, msgId, groupId, friendId, msg, mediaType, mediaUrl);
		if ((mSocket != null) && isConnected()) {
			mSocket.emit(event, dataObj);
		} else {
			messageFail(refRoom, event, msgId, msg, mediaType, mediaUrl);
		}
	}

	/**
	 * Saves the unsent message locally under refRoom, with the current time in milliseconds as its
	 * timestamp and "send_pm" or "send_gm" as its type. It queues the message once setListener has
	 * made a queue, then asks the listener to refresh.
	 */
	private void messageFail(String refRoom, String event, String msgId, String msg, String mediaType, String mediaUrl) {
		ConversationData conversation = new ConversationData(msgId, "send_" + event, MainActivity.sEGBasicSession.getUserId(), "", "", "", "",
				"", "", "" + System.currentTimeMillis(), "S", "", msg,
				mediaType, mediaUrl, "", 2, "U", refRoom, false, 0, false);
		if (mConversationQues != null) {
			mConversationQues.add(conversation);
		}
		if (mConversationDB == null) {
			mConversationDB = new ConversationDB(mContext);
		}
		mConversationDB.updateConversation(conversation);
		mListerner.notifyDataChange();
	}

	/**
	 * Looks up both ids in the phonebook, receiver first, so when both are found the sender's
	 * image ends up as the avatar. A sender missing from the phonebook falls back to an official
	 * account's logo and name. Display names are name and surname joined by one space.
	 */
	private void updateAvatarAndDisplayName(ConversationData conversationData) {
		PhonebookData phonebookDataReceiver = RealmHelper.getPhoneBookByEggId(mContext, conversationData.getReceiverId());
		if (phonebookDataReceiver != null) {
			String displayName = phonebookDataReceiver.getName() + " " + phonebookDataReceiver.getSurname();
			conversationData.setFriendAvatar(phonebookDataReceiver.getImageUrl());
			conversationData.setReceiverDisplayname(displayName);
		}

		PhonebookData phonebookDataSender = RealmHelper.getPhoneBookByEggId(mContext, conversationData.getSenderId());
		if (phonebookDataSender != null) {
			String displayName = phonebookDataSender.getName() + " " + phonebookDataSender.getSurname();
			conversationData.setFriendAvatar(phonebookDataSender.getImageUrl());
			conversationData.setSenderDisplayname(displayName);
		} else {
			OfficialAccountData officialAccountData = RealmHelper.getOfficialAccountById(mContext, conversationData.getSenderId());
			if (officialAccountData != null) {
				conversationData.setFriendAvatar(officialAccountData.getLogo());
				conversationData.setSenderDisplayname(officialAccountData.getName());
			}
		}
	}

	private void updateDatabase(ConversationData conversationData) {
		if (mConversationDB == null) {
			mConversationDB = new ConversationDB(mContext);
		}
		mConversationDB.updateConversation(conversationData);
	}

	/**
	 * msg is a comma-separated id list: "a,b" becomes two entries, each with status "read", under
	 * the room's ref. An empty msg still sends one entry with an empty id. Nothing is sent or
	 * queued while disconnected.
	 */
	public void statusRead(boolean isGroup, String msg, String userId, String friendId, String groupId) {
		String ref = genRef(isGroup, userId, friendId, groupId);
		String[] msgArray = msg.split(",");
		JSONObject jsonObject = jsonStatusRead(ref, msgArray);
		if ((mSocket != null) && isConnected()) {
			mSocket.emit("ack", jsonObject, mAckStatusRead);
		}
	}

	/**
	 * The reply goes to mAckLatest; the request is dropped silently when the socket is not
	 * connected.
	 */
	public void requestLatest(boolean isGroup, String userId, String friendId, String groupId, String timestamp) {
		String ref = genRef(isGroup, userId, friendId, groupId);
		JSONObject jsonObject = jsonRefTimestamp(ref, timestamp);
		if ((mSocket != null) && isConnected()) {
			mSocket.emit("latest", jsonObject, mAckLatest);
		}
	}

	/**
	 * The reply goes to mAckHistory; like requestLatest, it is dropped when not connected.
	 */
	public void requestHistory(boolean isGroup, String userId, String friendId, String groupId, String timestamp) {
		String ref = genRef(isGroup, userId, friendId, groupId);
		JSONObject jsonObject = jsonRefTimestamp(ref, timestamp);
		if ((mSocket != null) && isConnected()) {
			mSocket.emit("history", jsonObject, mAckHistory);
		}
	}

	private JSONObject jsonSendMessage(boolean isGroup, String msgId, String groupId, String friendId, String msg, String mediaType, String mediaUrl) {
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("msg_id", msgId);
			// Group messages are addressed by group_id and private ones by receiver_id, never
			// both.
			if (isGroup) {
				dataObj.put("group_id", groupId);
			} else {
				dataObj.put("receiver_id", friendId);
			}
			dataObj.put("msg", msg);
			dataObj.put("media_type", mediaType);
			dataObj.put("media_url", mediaUrl);
			String clientId = "YOUR_CLIENT_ID";
			dataObj.put("client_id", clientId);
			// The session token travels in every message as well as in the connection query.
			dataObj.put("token", Globals.getClient().getSession().getToken());
			dataObj.put("app_id", SharedInfo.PUSH_NOTI_APP_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	private JSONObject jsonStatusRead(String ref, String[] msgArray) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ref", ref);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < msgArray.length; i++) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("msg_id", msgArray[i]);
				jsonObject1.put("status", "read");
				jsonArray.put(jsonObject1);

			}
			jsonObject.put("messages", jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private JSONObject jsonRefTimestamp(String ref, String timestamp) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ref", ref);
			// A blank or whitespace-only timestamp leaves the field out, so the server gets only
			// the ref; a null timestamp throws at trim().
			if (timestamp.trim().length() != 0) {
				jsonObject.put("timestamp", timestamp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	/**
	 * The mark methods should describe the same room: getMessageLatest finds rows by this ref but
	 * builds its request from the user, friend, group and isGroup fields.
	 */
	public void markRoom(String ref) {
		mCurrentRef = ref;
	}

	public void markUserId(String user) {
		mUserID = user;
	}

	public void markFriendId(String friend) {
		mFriendID = friend;
	}

	public void markGroupId(String group) {
		mGroupID = group;
	}

	public void markIsGroup(boolean isGroup) {
		mIsGroup = isGroup;
	}

	/**
	 * Replacing the listener also replaces the queue with an empty list, dropping any messages
	 * queued by messageFail.
	 */
	public void setListener(OnSocketInputListener onSocketInputListener) {
		mListerner = onSocketInputListener;
		mConversationQues = new ArrayList<>();
	}

	public void setUpdateChat(UpdateChatThread updateChat) {
		mUpdateChatThread = updateChat;
	}

	/**
	 * The ids are ordered with case-sensitive String compareTo. For example, userId "b7" with
	 * friendId "a3" gives "pm|a3-b7", and swapping the arguments gives the same ref. This ordering
	 * is lexicographic, so "10" sorts before "9".
	 */
	private String genRef(boolean isGroup, String userId, String friendId, String groupId) {
		String s = "";
		if (isGroup) {
			s = "gm|" + groupId;
		} else {
			int compare = userId.compareTo(friendId);
			if (compare > 0) {
				s = "pm|" + friendId + "-" + userId;
			} else {
				s = "pm|" + userId + "-" + friendId;
			}
		}
		return s;
	}

	/**
	 * Called by updateUiChatThread only while the listener's class is MainController.
	 */
	public interface UpdateChatThread {
		void onUpdate();
	}

	/**
	 * The database query runs on its own thread, not on the thread that delivers the connect
	 * event.
	 */
	private void handleSocketConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getMessageLatest();
			}
		}).start();
	}

	/**
	 * Resends each queued message to the room given by the current mark fields, not a room stored
	 * with each message, then empties the queue.
	 */
	private void sendMessageFromQues() {
		for (int i = 0; i < mConversationQues.size(); i++) {
			sendMessage(mIsGroup, mConversationQues.get(i).getMsgId(), mFriendID, mGroupID, mConversationQues.get(i).getMsg(),
					mConversationQues.get(i).getMediaType(), mConversationQues.get(i).getMediaUrl());
		}
		mConversationQues.clear();
	}

	/**
	 * It needs a non-empty mCurrentRef and at least one stored row. The request uses the first
	 * row's timestamp minus one, so "5000" becomes "4999". That timestamp must parse as a long; a
	 * NumberFormatException is not caught here.
	 */
	private void getMessageLatest() {
		if (mConversationDB == null) {
			mConversationDB = new ConversationDB(mContext);
		}
		if ((mCurrentRef != null) && mCurrentRef.length() > 0) {
			ArrayList<ConversationData> cons = mConversationDB.queryByRef(mCurrentRef);
			if (cons.size() > 0) {
				requestLatest(mIsGroup, mUserID, mFriendID, mGroupID,
						"" + (Long.parseLong(cons.get(0).getTimestamp()) - 1));
			}
		}
	}

	/**
	 * onUpdate runs only when the listener's class name matches MainController; notifyDataChange
	 * runs every time. Any exception, including a null listener or a null mUpdateChatThread, is
	 * caught and printed, and it skips the steps after it.
	 */
	private void updateUiChatThread() {
		try {
			String currentDisplay = "com.talsaria.iotalk.egg.controllers.MainController";
			if (mListerner.getClass().getName().equals(currentDisplay)) {
				mUpdateChatThread.onUpdate();
			}
			mListerner.notifyDataChange();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isSend picks the sent or received clip. Volume is the ring volume over its maximum, so 5 of
	 * 7 gives about 0.714 on both channels, and a silent ringer plays at 0. The player releases
	 * itself when playback completes.
	 */
	private void makeSoundVibrateIsSend(boolean isSend) {
		boolean mIsSound = true;

		if (mIsSound) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

			MediaPlayer mSentSound;
			if (isSend) {
				mSentSound = MediaPlayer.create(mContext, R.raw.messagesent);
			} else {
				mSentSound = MediaPlayer.create(mContext, R.raw.messagereceived);
			}

			float volume = mCurrentVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			mSentSound.setVolume(volume, volume);
			mSentSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mSentSound.start();
		}
	}


}
