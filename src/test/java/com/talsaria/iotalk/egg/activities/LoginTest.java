/*
 * Exercises signing in, signing out and the login screen's input checks against the stub server.
 * logInAsE1001 is the shared start. After signing in, it checks the phonebook tab and the shown
 * profile name. It also checks that the server, the restored session and the SDK client all name
 * the same user id. logOut continues from there through Settings and a confirmation dialog, then
 * checks the server and every local trace of the session.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class LoginTest extends AppTest {

	/** The shown view displaying this text, or null. */
	private static View find(View v, String text) {
		// Searches depth-first in child order; a view that is not shown ends the search of its
		// whole subtree.
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) return hit;
			}
		return null;
	}

	private MainActivity logInAsE1001() {
		MainActivity main = logInAs("E1001", "password1");
		String userId = server.userByLogin("E1001").id;
		assertTrue(main.findViewById(R.id.rl_phonebook_tab).isSelected());
		// the phonebook tab loads the user's profile from the server and shows the name
		waitFor(() -> find(main.getWindow().getDecorView(), "Somchai Jaidee") != null);
		// The main screen's token must be a key of the server's session table, and that session
		// must belong to this user.
		assertEquals(userId, server.sessions.get(MainActivity.sEGBasicSession.getToken()).userId);
		assertTrue(SplashAlroVioActivity.restoreSession(main));
		assertEquals(userId, Globals.getClient().getSession().getUserId());
		return main;
	}

	@Test
	public void logIn() {
		logInAsE1001();
	}

	@Test
	public void logOut() {
		MainActivity main = logInAsE1001();
		// A profile must be stored before logging out, so the emptiness waited for later shows
		// that logging out removed it.
		assertFalse(Realm.getDefaultInstance().where(UserProfile.class).findAll().isEmpty());
		IOTalkSettingActivity settings = openSettings(main);

		click(settings, R.id.ll_logout);
		assertEquals(settings.getString(R.string.msg_logout), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);

		assertEquals(1, server.unsubscriptions.size());
		Map<String, String> sub = server.unsubscriptions.get(0);
		assertFalse(sub.get("imei").isEmpty());
		assertEquals("android", sub.get("device_type"));
		assertEquals(SharedInfo.PUSH_NOTI_APP_ID, sub.get("app_id"));
		LoginActivity login = next(settings, LoginActivity.class);
		assertEquals("clear", login.getIntent().getStringExtra("clear_data"));
		// Waited for rather than asserted at once, since the profile may be removed after the
		// login screen has started.
		waitFor(() -> Realm.getDefaultInstance().where(UserProfile.class).findAll().isEmpty());
		assertEquals("", SharedPrefs.getPreferenceString(login, "login", ""));
		assertFalse(Globals.getClient().isLogin());
		assertNull(MainActivity.sEGBasicSession);
	}

	@Test
	public void logInRejectsBadInput() {
		server.addAccount("E1001", "password1");
		LoginActivity login = loginScreen();
		// Each row is user, password and expected message; the fourth password has four
		// characters, under the eight-character rule.
		String[][] cases = {
				{"", "", login.getString(R.string.no_user_password)},
				{"", "password1", login.getString(R.string.no_user_new)},
				{"E1001", "", login.getString(R.string.no_password_new)},
				{"E1001", "pass", login.getString(R.string.login_lessthan_eight)},
				{"E1001", "password2", login.getString(R.string.cannot_login_fix)}};
		for (String[] c : cases) {
			logIn(login, c[0], c[1]);
			assertEquals(c[2], dialogMessage());
		}
		// None of the five attempts left the login screen.
		assertFalse(login.isFinishing());
	}
}
