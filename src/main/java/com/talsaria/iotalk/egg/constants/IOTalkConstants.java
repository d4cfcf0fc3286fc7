package com.talsaria.iotalk.egg.constants;

/**
 * App-wide constants: the server this build talks to, its app ids and keys.
 */
public class IOTalkConstants {

	/** The one setting: the host and port of the server (the stub server on this machine). */
	public static final String SERVER_HOST = System.getProperty("iotalk.host", "127.0.0.1");
	public static final int SERVER_PORT = Integer.getInteger("iotalk.port", 8980);

	/** Base of every HTTP service; the chat socket listens on the next port. */
	public static final String SERVER = "http://" + SERVER_HOST + ":" + SERVER_PORT;
	public static final String SOCKET_SERVER = "http://" + SERVER_HOST + ":" + (SERVER_PORT + 1);

	/** The io-talk service (phonebook, photowall, OTP, locations); ends with "/". */
	public static final String URL_IOTALK = SERVER + "/iotalk/";
	public static final String URL_IOTALK_DEBUG = URL_IOTALK;

	/** This build: the campus app. */
	public static final String APP_ID_IOTALK = "8";
	public static final String APP_ID_IOTALK_KEY = "iotalk-campus-key";

	public static final String URL_PHOTOWALL_ID = "8";
	public static final String URL_PHOTOWALL_KEY = "iotalk-photowall-key";

	public static final String CDN_ID = "8";
	public static final String CDN_KEY = "iotalk-cdn-key";

	public static final String KEY_YOUTUBE = "iotalk-youtube-key";
}
