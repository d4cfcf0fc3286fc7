package com.talsaria.iotalk.egg.utils;

import android.os.Environment;

import com.talsaria.iotalk.egg.constants.IOTalkConstants;

/**
 * Build flags, storage paths and feed addresses shared by the whole app, with the theme state
 * the widgets read and write.
 */
public class SharedInfo {

	// feeds of the content server
	public static final String API_SHELF_MUSIC = IOTalkConstants.SERVER + "/content/music/shelf";
	public static final String API_CONTENT_MUSIC = IOTalkConstants.SERVER + "/content/music/item?id=";
	public static final String API_GAME = IOTalkConstants.SERVER + "/content/game";
	public static final String API_KEY_CAMPUS = IOTalkConstants.APP_ID_IOTALK_KEY;
	public static final String PUSH_NOTI_APP_ID = IOTalkConstants.APP_ID_IOTALK;

	public static String URL_GET_GAME_DETAIL(String appId) {
		return IOTalkConstants.SERVER + "/content/game/detail?app_id=" + appId;
	}

	// features of this build
	public static boolean CATEGORY_EXCLUSIVE = true;
	public static boolean FILTER_TV = true;
	public static boolean MUZE_PLAYER = false;
	public static boolean EXTRA_CHAT_MUSIC_HIDDEN = false;
	public static boolean EXTRA_CHAT_TV_HIDDEN = false;
	public static boolean MORE_CAMPUS = true;
	public static boolean SPW_STORE = false;
	public static boolean MUTI_TRACKING_GG_ANALYTIC = false;
	public static int TUTORIAL_PAGE_NUMBER = 3;

	// storage
	public static String PROJECT_FOLDER_PATH = "IOTalk";
	public static String PATH_STICKER = Environment.getExternalStorageDirectory() + "/" + PROJECT_FOLDER_PATH + "/sticker/";
	public static String PATH_THEME = Environment.getExternalStorageDirectory() + "/" + PROJECT_FOLDER_PATH + "/";

	// theme state, written by the theme screen and read by the widgets
	public static String theme_name = "";
	public static boolean load_theme = false;
	public static boolean isWriteTheme = false;
	public static float scale = 1f;
}
