/*
 * Builds the server's endpoint strings from IOTalkConstants. Chat, content and CDN paths hang off
 * SERVER, while io-talk paths are bare and callers join them to URL_IOTALK. The socket endpoint
 * uses SOCKET_SERVER. Constants ending in "=" expect the caller to append a value, and the static
 * methods build full query strings from ids and a page. GET_DOWNLOAD_PDF_FILE_PATH returns the
 * app's storage folder with a trailing slash.
 */
package com.talsaria.iotalk.egg.constants;

import android.content.Context;

import java.io.File;

/**
 * Paths of the server's endpoints. URL_* without a host are relative to IOTalkConstants.URL_IOTALK;
 * the others are absolute.
 */
public final class EndpointInfo {

	/**
	 * Each base ends with "/", so the paths appended to it have no leading slash.
	 */
	private static final String CHAT = IOTalkConstants.SERVER + "/chat/";
	private static final String CONTENT = IOTalkConstants.SERVER + "/content/";
	private static final String CDN = IOTalkConstants.SERVER + "/cdn/";

	// io-talk, relative to URL_IOTALK
	public static final String URL_PHONEBOOK_SEARCH = "phonebook/search";
	public static final String URL_PHONEBOOK_GETBYEGG = "phonebook/getbyegg";
	/**
	 * Ends with "=", so the caller appends the app id directly.
	 */
	public static final String URL_IOTALK_PHONEBOOK = "phonebook/list?app_id=";
	public static final String URL_OFFICIAL_ACCOUNT = "officialaccount/list?app_id=";
	public static final String URL_NOTIFICATION_GET = "notification/history";
	public static final String URL_PHOTOWALL = "photowall/list?app_id=";
	public static final String URL_PHOTOWALL_LIKE = "photowall/like";
	public static final String URL_PHOTOWALL_UNLIKE = "photowall/unlike";
	public static final String URL_PHOTOWALL_EDIT = "photowall/edit";
	public static final String URL_PHOTOWALL_REPORT = "photowall/report";
	public static final String URL_PHOTOWALL_DELETE = "photowall/delete";
	public static final String URL_PHOTOWALL_COMMENT_ADD = "photowall/comment";
	public static final String URL_PHOTOWALL_UPLOAD = "photowall/upload";
	public static final String URL_FRIEND_REPORT = "report/user";
	public static final String URL_THEME_LIST = "theme/list?access_token=";
	public static final String URL_NEARBY_LOCATION = "location/nearby";
	public static final String URL_SEARCH_LOCATION = "location/search";
	public static final String URL_ADD_LOCATION = "location/add";
	public static final String URL_FEEDBACK = "feedback?egg_id=";

	// chat
	public static final String URL_API_CHAT = CHAT + "api";
	public static final String URL_GET_DISPLAYNAME = CHAT + "displayname";
	public static final String URL_GET_GROUP_DETAIL = CHAT + "groupdetail";
	/**
	 * This is the socket server's base, one port above the HTTP services, rather than a path under
	 * CHAT.
	 */
	public static final String URL_SOCKET = IOTalkConstants.SOCKET_SERVER;

	// CDN
	public static final String URL_CDN = CDN + "key";
	public static final String URL_CDN_UPLOAD = CDN + "upload";

	// content and stores
	public static final String API_STICKER = CONTENT + "sticker/list";
	public static final String API_CAMPUS_STICKER_ADD_ORDER = CONTENT + "sticker/order";
	public static final String API_IO_TALK_TV = CONTENT + "tv";
	public static final String API_IO_TALK_EXCLUSIVE_CATEGORY = CONTENT + "exclusive/category?access_token=";
	public static final String API_IO_TALK_EXCLUSIVE_CONTENT = CONTENT + "exclusive/content?access_token=";
	public static final String API_NOTI_UNSUBSCRIPTION = IOTalkConstants.SERVER + "/subscription/unsubscribe";

	public static String URL_GET_GROUPS_IOTALK(String userId, String page) {
		// The arguments are joined in unencoded. For example, ("42", "1") gives CHAT +
		// "groups?user_id=42&page=1&format=json", so ids must not contain "&", "=" or spaces.
		return CHAT + "groups?user_id=" + userId + "&page=" + page + "&format=json";
	}

	public static String URL_PM_GROUP_By_Friend(String userId, String page) {
		return CHAT + "pm?user_id=" + userId + "&page=" + page + "&format=json";
	}

	public static String URL_HIDE_PM_BY_FRIEND(String userId, String friendId) {
		// This has the same shape as the other chat helpers, with a friend id in place of the
		// page.
		return CHAT + "pm/hide?user_id=" + userId + "&friend_id=" + friendId + "&format=json";
	}

	public static String URL_GET_DELETE_GROUP(String userId, String groupId) {
		return CHAT + "groups/delete?user_id=" + userId + "&group_id=" + groupId + "&format=json";
	}

	/** The app's storage folder, ending with "/"; callers keep PDF files in its "pdf" folder. */
	public static String GET_DOWNLOAD_PDF_FILE_PATH(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available; the internal
		// files folder is used instead, so a folder path is always returned.
		if (dir == null) dir = context.getFilesDir();
		return dir.getAbsolutePath() + "/";
	}
}
