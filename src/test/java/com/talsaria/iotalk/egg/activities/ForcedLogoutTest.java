/*
 * Logs in, opens the change-password screen and then drops the session token from the stub
 * server's sessions before saving. The test expects the app to finish that screen and start the
 * splash screen again.
 */
package com.talsaria.iotalk.egg.activities;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;

import org.junit.Test;

/** System-initiated restart: the server refuses the session. */
public class ForcedLogoutTest extends AppTest {

	@Test
	public void restartsWhenTheServerForgotTheToken() {
		IOTalkSettingActivity settings = openSettings(logInAs("E1004", "oldpass123"));
		click(settings, R.id.ll_setting_changepassword);
		ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
		// The token is removed while holding the server's monitor, so the removal cannot
		// interleave with other code that synchronizes on the same object.
		synchronized (server) {
			server.sessions.remove(MainActivity.sEGBasicSession.getToken()); // the server no longer knows the token
		}
		type(change, R.id.et_change_oldpassword, "oldpass123");
		type(change, R.id.et_change_newpassword, "newpass456");
		type(change, R.id.et_change_confirmpassword, "newpass456");
		click(change, R.id.bt_save);
		// The save fails on the server. The screen finishing is the first sign of that, and only
		// then does next look for the splash screen it started.
		waitFor(change::isFinishing);
		next(change, SplashAlroVioActivity.class);
	}
}
