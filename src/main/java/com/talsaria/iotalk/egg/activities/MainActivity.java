package com.talsaria.iotalk.egg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.broadcastreceiver.NetworkChangeReceiver;
import com.talsaria.iotalk.egg.controllers.MainController;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.mi.socialconnect.session.EGBasicSession;

import net.zalralia.library.ASCoreFragmentActivity;

/**
 * The main screen with its five tabs, run by MainController. It holds the signed-in session that
 * the rest of the app reads.
 */
public class MainActivity extends ASCoreFragmentActivity {

	public static EGBasicSession sEGBasicSession;

	private static MainActivity sActivity;
	private MainController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		getUserInfo();
		initActivity();
	}

	@Override
	protected void initController() {
		mController = new MainController(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	protected void cleanUp() {
		if (mController != null) {
			mController.cleanUp();
			mController = null;
			try {
				unregisterReceiver(NetworkChangeReceiver.getInstance());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if (sActivity == this) {
			sActivity = null;
		}
	}

	/**
	 * Switches the running main screen to a tab on behalf of another tab; back from there returns
	 * to the More tab.
	 */
	public static void selectTab(int num) {
		if (sActivity != null && sActivity.mController != null) {
			sActivity.mController.selectTabPhotowall(num);
		}
	}

	/**
	 * Takes the signed-in user from the SDK client, or from the saved log-in when the client has
	 * none.
	 */
	public void getUserInfo() {
		EGBasicSession session = Globals.getClient().getSession();
		if (session != null && !TextUtils.isEmpty(session.getUserId())) {
			sEGBasicSession = session;
		} else if (sEGBasicSession == null) {
			SplashAlroVioActivity.restoreSession(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onConfirmDialogResult(int requestCode, int resultCode) {
		mController.onConfirmDialogResult(requestCode, resultCode);
	}

	@Override
	public void onBackPressed() {
		if (!mController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mController.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mController.onStop();
	}
}
