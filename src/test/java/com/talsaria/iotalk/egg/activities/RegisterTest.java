/*
 * Drives registration from the login screen's register link, through the form and the OTP screen,
 * against the stub server. registerScreen and otpScreen are the shared starts; otpScreen submits a
 * valid form built from the constants and returns the OTP screen once the reply starts it. The
 * tests cover a completed registration, the form's own checks, the server's refusals and wrong or
 * missing OTP codes. The failing cases also check that no OTP or account appears.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import org.junit.Test;

import stubserver.StubServer;

/** Register a phonebook person with an OTP (Splash → log-in → register → OTP → main). */
public class RegisterTest extends AppTest {

	/**
	 * Valid values for every field; each failing form case changes one of them.
	 */
	private static final String PHONE = "0812345672", STAFF = "E1002", THAI = "3100500987657", PW = "secret123";

	private RegisterActivity registerScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.tv_login_register);
		return next(login, RegisterActivity.class);
	}

	private static void fill(Activity reg, String phone, String staff, String thai, String pw, String confirm) {
		type(reg, R.id.et_register_phone_number, phone);
		type(reg, R.id.et_register_email, staff);
		type(reg, R.id.et_register_thaiid, thai);
		type(reg, R.id.et_register_password, pw);
		type(reg, R.id.et_register_confirm_password, confirm);
	}

	/** Fills the form for E1002, submits it and opens the OTP screen the reply leads to. */
	private OtpActivity otpScreen() {
		RegisterActivity reg = registerScreen();
		fill(reg, PHONE, STAFF, THAI, PW, PW);
		click(reg, R.id.bt_register_register);
		// Waited for because the OTP screen is started only after the server has answered the
		// form.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		return next(reg, OtpActivity.class);
	}

	@Test
	public void registerWithOtpLandsLoggedIn() {
		StubServer.User colleague = server.addAccount("E1001", PW);
		OtpActivity otp = otpScreen();
		type(otp, R.id.et_otp_password, server.lastOtp(PHONE));
		click(otp, R.id.bt_otp_submit);
		waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
		next(otp, MainActivity.class);

		StubServer.User user = server.userByLogin(STAFF);
		assertEquals(user.id, MainActivity.sEGBasicSession.getUserId());
		assertEquals(user.id, Globals.getClient().getSession().getUserId());
		// Registration also made the new user and the existing colleague friends on the server.
		assertTrue(server.areFriends(user.id, colleague.id));
		// the log-in is kept: the next start opens the main screen
		assertEquals(MainActivity.class.getName(),
				shadowOf(start(SplashAlroVioActivity.class)).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formChecks() {
		RegisterActivity reg = registerScreen();
		// Each row is the five field values and the expected message. Apart from the all-empty
		// first row, each row changes one field, such as a five-digit phone or a five-character
		// password.
		Object[][] cases = {
				{"", "", "", "", "", R.string.enter_your_information},
				{"", STAFF, THAI, PW, PW, R.string.register_no_phone_number},
				{"08123", STAFF, THAI, PW, PW, R.string.register_phone_number_valid},
				{PHONE, "", THAI, PW, PW, R.string.register_no_staff},
				{PHONE, "E1002!", THAI, PW, PW, R.string.register_staffid_invalid},
				{PHONE, STAFF, "", PW, PW, R.string.register_no_thaiid},
				{PHONE, STAFF, "3100 5009", PW, PW, R.string.register_valid_thaiid},
				{PHONE, STAFF, THAI, "", PW, R.string.register_no_password},
				{PHONE, STAFF, THAI, "short", "short", R.string.register_not_valid_password},
				{PHONE, STAFF, THAI, PW, "", R.string.register_no_re_password},
				{PHONE, STAFF, THAI, PW, "secret124", R.string.register_password_not_match},
		};
		for (Object[] c : cases) {
			fill(reg, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
			click(reg, R.id.bt_register_register);
			assertEquals(reg.getString((Integer) c[5]), dialogMessage());
		}
		// No OTP was recorded for the phone, so none of the rejected forms led to one.
		assertNull(server.lastOtp(PHONE));
	}

	@Test
	public void serverRefusesStrangersAndRegisteredPeople() {
		RegisterActivity reg = registerScreen();
		fill(reg, "0899999999", "E9999", "1234567890123", PW, PW);
		click(reg, R.id.bt_register_register);
		waitForMessage(reg, R.string.register_nodata);

		server.addAccount("E1001", PW);
		fill(reg, "0812345671", "E1001", "1101700123456", PW, PW);
		click(reg, R.id.bt_register_register);
		waitForMessage(reg, R.string.duplicate_email_mycampus);
		assertNull(server.lastOtp("0899999999"));
		assertNull(server.lastOtp("0812345671"));
	}

	@Test
	public void otpChecks() {
		OtpActivity otp = otpScreen();
		click(otp, R.id.bt_otp_submit);
		assertEquals(otp.getString(R.string.otp_not_input), dialogMessage());

		type(otp, R.id.et_otp_password, "1234");
		click(otp, R.id.bt_otp_submit);
		assertEquals(otp.getString(R.string.otp_not_match), dialogMessage());
		// The rejected code is cleared from the field.
		assertEquals("", ((TextView) otp.findViewById(R.id.et_otp_password)).getText().toString());

		// A five-character code that cannot equal the one sent: "00000", or "11111" when "00000"
		// was the code sent.
		String wrong = server.lastOtp(PHONE).equals("00000") ? "11111" : "00000";
		type(otp, R.id.et_otp_password, wrong);
		click(otp, R.id.bt_otp_submit);
		waitForMessage(otp, R.string.valid_otp);
		// The server refused the code and no account exists for the staff id.
		assertNull(server.userByLogin(STAFF));
	}
}
