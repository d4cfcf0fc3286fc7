/*
 * Drives the forgot-password flow from the log-in screen to the phone-number screen, then the OTP
 * screen it starts for result, then the reset screen, and finally logs in with the new password.
 * login reaches the log-in screen through splash with the tutorial marked as seen. otpScreen sends
 * the phone number and builds the OTP screen from the captured intent. expect runs an action and
 * waits for a dialog with a given message. The check tests feed bad inputs to one screen in turn,
 * and each case must raise one specific dialog.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ForgotPasswordTest extends AppTest {

	/**
	 * The stub server's last OTP and reference code are looked up under this phone number.
	 */
	private static final String PHONE = "0812345673";

	/** Splash (tutorial seen) to the log-in screen, kept as a controller so it can come back to the front. */
	private ActivityController<LoginActivity> login() {
		// With the tutorial preference set, splash starts the log-in screen, which the assertion
		// below checks.
		SharedPrefs.setPreference(RuntimeEnvironment.getApplication(), "tutor", "active");
		Intent i = shadowOf(start(SplashAlroVioActivity.class)).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// The log-in screen is built from splash's own intent so it gets whatever splash passed.
		// setup runs it up to resumed.
		return Robolectric.buildActivity(LoginActivity.class, i).setup();
	}

	/** Runs the action, then waits for a new dialog with this message. */
	private static void expect(Activity act, int message, Runnable action) {
		// Kept so a new dialog can be told apart from one already showing, which may carry the
		// same message.
		Dialog before = ShadowDialog.getLatestDialog();
		String text = act.getString(message);
		action.run();
		try {
			// Both conditions are needed, since an earlier dialog with the same text would
			// otherwise pass before the action's own dialog appears.
			waitFor(() -> ShadowDialog.getLatestDialog() != before && text.equals(dialogMessage()));
		} catch (AssertionError e) {
			// If the wait gives up, this assertion reports the message actually shown instead of a
			// bare timeout.
			assertEquals(text, dialogMessage());
		}
	}

	/** Log-in, forgot password, the phone number sent: the OTP screen the forgot screen started for result. */
	private OtpForgotActivity otpScreen(ForgotPasswordActivity forgot) {
		while (shadowOf(forgot).getNextStartedActivityForResult() != null) ; // earlier starts share the queue
		type(forgot, R.id.et_forget_password_email, PHONE);
		click(forgot, R.id.bt_forget_password_send);
		// Sending goes through the server asynchronously, so the test waits for a start-for-result
		// to appear. peek leaves it in the queue for the get below.
		waitFor(() -> shadowOf(forgot).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(forgot).getNextStartedActivityForResult();
		// The OTP screen must be started under request code 300.
		assertEquals(300, r.requestCode);
		assertEquals(OtpForgotActivity.class.getName(), r.intent.getComponent().getClassName());
		// Robolectric only records started activities, so the OTP screen is built here from the
		// captured intent.
		return Robolectric.buildActivity(OtpForgotActivity.class, r.intent).setup().get();
	}

	@Test
	public void resetWithOtpThenLogInWithNewPassword() {
		server.addAccount("E1003", "oldpass123");
		ActivityController<LoginActivity> lc = login();
		LoginActivity loginAct = lc.get();
		click(loginAct, R.id.tv_login_forget_password);
		ForgotPasswordActivity forgot = next(loginAct, ForgotPasswordActivity.class);
		// Pausing and stopping the log-in screen puts it in the background, as when the forgot
		// screen covers it, so the restart further down can bring it back.
		lc.pause().stop();

		OtpForgotActivity otp = otpScreen(forgot);
		// The reference code the OTP screen shows must match the one the server issued for the
		// phone.
		assertEquals(server.lastOtpReference(PHONE), ((TextView) otp.findViewById(R.id.tv_otp_reference_code)).getText().toString());
		type(otp, R.id.et_otp_password, server.lastOtp(PHONE));
		click(otp, R.id.bt_otp_submit);
		waitFor(otp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
		// Robolectric does not deliver results by itself. Handing the OTP screen's intent, code
		// and data to the forgot screen runs its result handling.
		shadowOf(forgot).receiveResult(otp.getIntent(), shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

		// On an OK result the forgot screen starts the reset screen and finishes itself.
		ResetPasswordActivity reset = next(forgot, ResetPasswordActivity.class);
		assertTrue(forgot.isFinishing());
		type(reset, R.id.et_forget_password_new, "newpass456");
		type(reset, R.id.et_forget_password_confirm, "newpass456");
		expect(reset, R.string.reset_password_complete, () -> click(reset, R.id.bt_forget_password_send));
		// button1 is the dialog's positive button, and pressing it lets the reset screen finish.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(reset::isFinishing);

		// Restart, start and resume bring the log-in screen back to the front, as when the screens
		// above it have closed.
		lc.restart().start().resume();
		// The old password must now be refused with the cannot-log-in dialog before the new one is
		// tried.
		expect(loginAct, R.string.cannot_login_fix, () -> logIn(loginAct, "E1003", "oldpass123"));
		logIn(loginAct, "E1003", "newpass456");
		waitFor(loginAct::isFinishing);
		// A successful log-in finishes the log-in screen and starts the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(loginAct).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneChecks() {
		ActivityController<LoginActivity> lc = login();
		click(lc.get(), R.id.tv_login_forget_password);
		ForgotPasswordActivity forgot = next(lc.get(), ForgotPasswordActivity.class);
		// Each case pairs a phone input with the dialog it must raise: empty, not starting with 0,
		// too short, and a well-formed number other than PHONE.
		Object[][] cases = {{"", R.string.no_enter_mobile_number}, {"8123456730", R.string.phone_wrong_format},
				{"081234", R.string.phone_wrong_format}, {"0899999999", R.string.forgotpassword_not_mobile}};
		// The same screen is reused for every case, so each expect waits for a dialog newer than
		// the one from the case before.
		for (Object[] c : cases) {
			type(forgot, R.id.et_forget_password_email, (String) c[0]);
			expect(forgot, (Integer) c[1], () -> click(forgot, R.id.bt_forget_password_send));
		}
	}

	@Test
	public void otpChecks() {
		server.addAccount("E1003", "oldpass123");
		ActivityController<LoginActivity> lc = login();
		click(lc.get(), R.id.tv_login_forget_password);
		OtpForgotActivity otp = otpScreen(next(lc.get(), ForgotPasswordActivity.class));
		// A zero-padded code one above the real OTP, wrapped at 100000, so it never equals the
		// real one. For example, an OTP of 99999 gives 00000 and 01234 gives 01235.
		String wrong = String.format("%05d", (Integer.parseInt(server.lastOtp(PHONE)) + 1) % 100000);
		// The cases are an empty input, a short input and a well-formed but wrong code, and each
		// has its own dialog.
		Object[][] cases = {{"", R.string.otp_not_input}, {"1234", R.string.otp_not_match}, {wrong, R.string.valid_otp}};
		for (Object[] c : cases) {
			type(otp, R.id.et_otp_password, (String) c[0]);
			expect(otp, (Integer) c[1], () -> click(otp, R.id.bt_otp_submit));
		}
		// None of the bad codes may close the OTP screen.
		assertTrue(!otp.isFinishing());
		String oldRef = server.lastOtpReference(PHONE);
		// Resending must issue a new reference code on the server and show that code on the
		// screen, which the two assertions below check.
		expect(otp, R.string.resend_otp, () -> click(otp, R.id.bt_otp_resend));
		assertTrue(!oldRef.equals(server.lastOtpReference(PHONE)));
		assertEquals(server.lastOtpReference(PHONE), ((TextView) otp.findViewById(R.id.tv_otp_reference_code)).getText().toString());
	}

	@Test
	public void resetChecks() {
		login(); // the start sets up the SDK client
		// The reset screen is built directly with a forgot_token extra, skipping the OTP steps,
		// since only its input checks run here.
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra("forgot_token", "t")).setup().get();
		// The cases are both fields empty, confirm empty, too short, containing a space, and new
		// and confirm differing. Each maps to the dialog the screen must show.
		Object[][] cases = {{"", "", R.string.forgot_otp_password}, {"newpass456", "", R.string.not_valid_password9},
				{"short", "", R.string.not_valid_password}, {"new pass456", "new pass456", R.string.not_valid_password},
				{"newpass456", "newpass457", R.string.password_not_match}};
		for (Object[] c : cases) {
			type(reset, R.id.et_forget_password_new, (String) c[0]);
			type(reset, R.id.et_forget_password_confirm, (String) c[1]);
			expect(reset, (Integer) c[2], () -> click(reset, R.id.bt_forget_password_send));
		}
	}
}
