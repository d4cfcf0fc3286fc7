/*
 * Reconnects the chat socket on each received broadcast, as long as DeviceUtility reports a
 * network state other than -1. getInstance hands out one shared receiver.
 */
package com.talsaria.iotalk.egg.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsaria.iotalk.egg.socket.ChatSocket;

import net.zalralia.library.utils.DeviceUtility;

/**
 * Reconnects the chat socket when the device comes back online.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private static NetworkChangeReceiver sInstance;

	/**
	 * The instance is created on the first call and returned on every later call, so registering
	 * and unregistering can use the same object.
	 */
	public static NetworkChangeReceiver getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkChangeReceiver();
		}
		return sInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only -1 skips the reconnect; any other value counts as connected.
		if (DeviceUtility.getNetworkConnected(context) != -1) {
			ChatSocket.getInstance().connect(context);
		}
	}
}
