/*
 * Runs the account settings screens against the stub server; each test logs in as E1004, opens
 * Settings and taps either the password row or the phone row. Password tests check the message
 * shown for each bad input and confirm a real change by posting fresh log-ins over HTTP. Phone
 * tests go from the number screen to the OTP screen, read the issued code from the server, and
 * hand each finished screen's result back by hand so Settings can show the new number.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings: change the password and the phone number with an OTP. */
public class AccountSettingsTest extends AppTest {

	/**
	 * Differs from the account's current number 0812345674 and from 0812345671, which the checks
	 * expect to be refused as a duplicate.
	 */
	private static final String NEW_PHONE = "0899990004";

	/** The HTTP status of a log-in of E1004 with this password. */
	private static int logInStatus(String password) throws IOException {
		// Posts JSON credentials straight to the server's local auth endpoint without going
		// through the app, so the status shows what the server itself now accepts.
		HttpURLConnection c = (HttpURLConnection) new URL(IOTalkConstants.SERVER + "/auth/local").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"email\":\"E1004@campus.example\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
		}
		// Only the status is read: the tests expect 200 for the current password and 401 for one
		// that was replaced.
		return c.getResponseCode();
	}

	/** Hands a screen's result back to the screen that started it for result. */
	private static void returnResult(Activity child, Activity parent) {
		// The child must already be finishing; its result code and result intent then go to the
		// parent, keyed by the intent that started the child.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** E1004 logs in, opens Settings and taps one of its rows. */
	private IOTalkSettingActivity logInToSettingsAndClick(int row) {
		IOTalkSettingActivity settings = openSettings(logInAs("E1004", "oldpass123"));
		click(settings, row);
		return settings;
	}

	@Test
	public void changePassword() throws IOException {
		ChangePasswordActivity change = next(logInToSettingsAndClick(R.id.ll_setting_changepassword), ChangePasswordActivity.class);
		type(change, R.id.et_change_oldpassword, "oldpass123");
		type(change, R.id.et_change_newpassword, "newpass456");
		type(change, R.id.et_change_confirmpassword, "newpass456");
		click(change, R.id.bt_save);
		// The success message is awaited before the server is asked, so the change has been saved
		// by the time both log-ins are tried.
		waitForMessage(change, R.string.not_valid_password5);
		assertEquals(200, logInStatus("newpass456"));
		assertEquals(401, logInStatus("oldpass123"));
	}

	@Test
	public void changePasswordWithTheServerOutOfReach() {
		ChangePasswordActivity change = next(logInToSettingsAndClick(R.id.ll_setting_changepassword), ChangePasswordActivity.class);
		// Stopped only after the screen is open, so reaching the screen still works and only the
		// save request finds no server.
		server.stop(); // the device loses its connection
		type(change, R.id.et_change_oldpassword, "oldpass123");
		type(change, R.id.et_change_newpassword, "newpass456");
		type(change, R.id.et_change_confirmpassword, "newpass456");
		click(change, R.id.bt_save);
		waitForMessage(change, R.string.not_valid_password10);
	}

	@Test
	public void changePhoneNumber() {
		IOTalkSettingActivity settings = logInToSettingsAndClick(R.id.ll_phone_number);
		ChangePhoneNumberActivity change = next(settings, ChangePhoneNumberActivity.class);
		assertEquals("0812345674", ((TextView) change.findViewById(R.id.et_change_phonenumber)).getText().toString());
		type(change, R.id.et_change_phonenumber, NEW_PHONE);
		click(change, R.id.bt_save);
		// Saving starts the OTP screen later, so the test waits until a started activity is queued
		// before taking it.
		waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		ChangePhoneOtpActivity otp = next(change, ChangePhoneOtpActivity.class);
		// Types the code the stub server recorded for the new number, so the submit succeeds.
		type(otp, R.id.et_otp_password, server.lastOtp(NEW_PHONE));
		click(otp, R.id.bt_otp_submit);
		waitFor(otp::isFinishing);
		// Results pass back innermost first, OTP screen to number screen and then number screen to
		// Settings, and only then does Settings show the new number.
		returnResult(otp, change);
		returnResult(change, settings);
		assertEquals(NEW_PHONE, server.contactByEmployeeId("E1004").mobile);
		assertEquals(NEW_PHONE, server.userByLogin("E1004").phone);
		assertEquals(NEW_PHONE, ((TextView) settings.findViewById(R.id.tv_phone_number)).getText().toString());
		assertEquals(settings.getString(R.string.changephone_success), dialogMessage());
	}

	@Test
	public void resendTheOtpForANewNumber() {
		ChangePhoneNumberActivity change = next(logInToSettingsAndClick(R.id.ll_phone_number), ChangePhoneNumberActivity.class);
		type(change, R.id.et_change_phonenumber, NEW_PHONE);
		click(change, R.id.bt_save);
		waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		ChangePhoneOtpActivity otp = next(change, ChangePhoneOtpActivity.class);
		String first = server.lastOtpReference(NEW_PHONE);
		click(otp, R.id.bt_otp_resend);
		waitForMessage(otp, R.string.resend_otp);
		// A resend must issue a new reference for the same number.
		assertTrue(!first.equals(server.lastOtpReference(NEW_PHONE)));
		// the loading spinner is gone with the notice
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void changePasswordChecks() {
		ChangePasswordActivity change = next(logInToSettingsAndClick(R.id.ll_setting_changepassword), ChangePasswordActivity.class);
		// Each row holds old, new, confirm and the expected message; the rows run in order on one
		// screen, and each row types over the previous values.
		Object[][] cases = { // old, new, confirm, message
				{"oldpass123", "newpass456", "newpass789", R.string.not_valid_password4},
				{"", "newpass456", "newpass456", R.string.not_valid_password6},
				{"old pass", "newpass456", "newpass456", R.string.changepassword_not_valid_password1},
				{"oldpass123", "", "", R.string.not_valid_password7},
				{"oldpass123", "short", "short", R.string.changepassword_not_valid_password2},
				{"wrongpass1", "newpass456", "newpass456", R.string.not_valid_password10}};
		for (Object[] c : cases) {
			type(change, R.id.et_change_oldpassword, (String) c[0]);
			type(change, R.id.et_change_newpassword, (String) c[1]);
			type(change, R.id.et_change_confirmpassword, (String) c[2]);
			click(change, R.id.bt_save);
			waitForMessage(change, (Integer) c[3]);
		}
	}

	@Test
	public void changePhoneChecks() {
		ChangePhoneNumberActivity change = next(logInToSettingsAndClick(R.id.ll_phone_number), ChangePhoneNumberActivity.class);
		// A nine-digit number expects the format message; 0812345671 expects the duplicate
		// message.
		Object[][] cases = {{"081234567", R.string.changephone_not_correct}, {"0812345671", R.string.phone_number_duplicate}};
		for (Object[] c : cases) {
			type(change, R.id.et_change_phonenumber, (String) c[0]);
			click(change, R.id.bt_save);
			waitForMessage(change, (Integer) c[1]);
		}
		type(change, R.id.et_change_phonenumber, NEW_PHONE);
		click(change, R.id.bt_save);
		waitFor(() -> shadowOf(change).peekNextStartedActivity() != null);
		ChangePhoneOtpActivity otp = next(change, ChangePhoneOtpActivity.class);
		// A four-digit code expects the otp_not_match message, which differs from the
		// incorrect-code text awaited below.
		type(otp, R.id.et_otp_password, "1234");
		click(otp, R.id.bt_otp_submit);
		waitForMessage(otp, R.string.otp_not_match);
		// Picks a five-digit code that is sure to differ from the issued one: 11111 if the issued
		// code is 00000, otherwise 00000.
		String wrong = server.lastOtp(NEW_PHONE).equals("00000") ? "11111" : "00000";
		type(otp, R.id.et_otp_password, wrong);
		click(otp, R.id.bt_otp_submit);
		waitFor(() -> "The OTP is incorrect.".equals(dialogMessage()));
		// After both failed attempts the server still holds the original number.
		assertEquals("0812345674", server.contactByEmployeeId("E1004").mobile);
		// the unchanged number just closes the screen
		type(change, R.id.et_change_phonenumber, "0812345674");
		click(change, R.id.bt_save);
		assertTrue(change.isFinishing());
	}
}
