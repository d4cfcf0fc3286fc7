package com.talsaria.iotalk.egg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.utils.SharedPrefs;
import com.mi.socialconnect.service.EGServiceManager;
import com.mi.socialconnect.service.EGServiceResponseParser;
import com.mi.socialconnect.session.EGBasicSession;

import org.json.JSONObject;

/**
 * Launcher. Makes sure the SDK client exists, then opens the main screen when a log-in is saved,
 * the tutorial on first run, or else the log-in screen.
 */
public class SplashAlroVioActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Globals.getClient() == null) {
			setUpClient(this);
		}
		Intent next;
		if (restoreSession(this)) {
			next = new Intent(this, MainActivity.class);
		} else if (!SharedPrefs.getPreferenceString(this, "tutor", "").equals("active")) {
			next = new Intent(this, TutorialNewActivity.class);
		} else {
			next = new Intent(this, LoginActivity.class);
		}
		startActivity(next);
		finish();
	}

	/**
	 * Creates the SDK client, points it at the servers of IOTalkConstants and hands it to Globals.
	 */
	public static void setUpClient(Context context) {
		EGServiceManager client = new EGServiceManager(context.getApplicationContext());
		client.setServerEndpoint(IOTalkConstants.SERVER);
		client.setIOTalkServerEndpoint(IOTalkConstants.SERVER + "/iotalk");
		client.setOTPServerEndpoint(IOTalkConstants.SERVER + "/iotalk");
		client.setClientApplicationID(IOTalkConstants.APP_ID_IOTALK);
		client.setOtpId(IOTalkConstants.APP_ID_IOTALK);
		client.setPhonebookId(IOTalkConstants.APP_ID_IOTALK);
		client.setRetryandTimeout(1, 30 * 1000);
		Globals.setClient(client);
	}

	/**
	 * Puts the session saved by the last log-in (Base64 of the log-in "data" JSON in "login") back on
	 * the client and on MainActivity. Returns false when none is saved.
	 */
	public static boolean restoreSession(Context context) {
		String saved = SharedPrefs.getPreferenceString(context, "login", "");
		if (saved.isEmpty()) {
			return false;
		}
		try {
			JSONObject data = new JSONObject(new String(Base64.decode(saved, Base64.DEFAULT), "UTF-8"));
			EGBasicSession session = EGServiceResponseParser.parse_loginWithToken(data);
			Globals.getClient().setSession(session);
			MainActivity.sEGBasicSession = session;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
