/*
 * Builds an HLS playlist URL for one content item on one streaming service and hands it to a
 * StreamingListener. The service name is fixed at construction, while device and SSO id are read
 * at each start call, so they must be set before start to take effect. start does no network work:
 * it joins URL-encoded parts onto IOTalkConstants.SERVER and posts the result or error to the main
 * looper, so the listener is always called on the main thread, even when start itself runs there.
 */
package com.alrovio.mobile.android.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Resolves the live-stream URL of a content item for one streaming service and reports it to the
 * listener on the main thread. The URL is built from the inputs:
 * SERVER/content/live/{service}/{contentId}.m3u8?product_id=&project_id=&scope=&content_type=&lifestyle=&device=&sso_id=
 */
public class StreamingGenerator {

	public interface StreamingListener {
		void onStreamingSuccess(String liveUrl);

		void onStreamingError(String message);
	}

	private final StreamingListener mListener;
	private final String mServiceName;
	/**
	 * Defaults to "android"; a null set later is sent as an empty parameter because enc turns null
	 * into "".
	 */
	private String mDevice = "android";
	private String mSsoId = "";

	public StreamingGenerator(Context context, StreamingListener listener, String serviceName) {
		mListener = listener;
		mServiceName = serviceName;
	}

	public void setDevice(String device) {
		mDevice = device;
	}

	public void setSSOID(String ssoId) {
		mSsoId = ssoId;
	}

	public void start(String contentId, String productId, String projectId, String scope, String contentType,
			String lifeStyle) {
		// Blank or whitespace-only ids fail; e.g. "  42 " passes and appears as "42" in the path
		// because it is trimmed.
		final boolean ok = contentId != null && contentId.trim().length() > 0;
		final String result = ok
				? IOTalkConstants.SERVER + "/content/live/" + enc(mServiceName) + "/" + enc(contentId.trim()) + ".m3u8"
						+ "?product_id=" + enc(productId) + "&project_id=" + enc(projectId) + "&scope=" + enc(scope)
						+ "&content_type=" + enc(contentType) + "&lifestyle=" + enc(lifeStyle)
						+ "&device=" + enc(mDevice) + "&sso_id=" + enc(mSsoId)
				: "No content id";
		// Both outcomes are posted instead of called directly, so the listener always gets its
		// callback on the main thread and never inside start.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					mListener.onStreamingSuccess(result);
				} else {
					mListener.onStreamingError(result);
				}
			}
		});
	}

	/**
	 * Applies UTF-8 form encoding, so spaces become '+'; null becomes an empty value, so a missing
	 * argument gives "scope=" rather than "scope=null". UTF-8 is a charset Java must support, so
	 * the catch is not expected to run.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
