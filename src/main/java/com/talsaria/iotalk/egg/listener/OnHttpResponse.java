/*
 * HTTP callbacks where subclasses must handle completion and failure, while the start, progress
 * and bind-key hooks do nothing by default.
 */
package com.talsaria.iotalk.egg.listener;

public abstract class OnHttpResponse {
	public abstract void onComplete(String content);

	public abstract void onFail(Throwable error, String content);

	public void onStart(long totalSize) {

	}

	public void onProgress(float progress) {

	}

	public void onCompleteBindKey(String key, String content) {

	}
}
