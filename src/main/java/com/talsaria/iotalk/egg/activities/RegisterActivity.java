/*
 * Runs the account registration screen: it validates the entered phone, email, ID and password
 * fields, then drives a chain of asynchronous server checks that ends by opening OtpActivity. The
 * app id constant decides which fields are shown, which validator runs and which follow-up request
 * each server reply triggers. A click on the register button validates the input, shows a loading
 * dialog and sends verifyEmail through the global client. Replies come back to mServiceHandler,
 * keyed by operation name, and each case may start the next request. The handler is installed in
 * onCreate and again in onResume, and traffic counting runs from onStart to onStop.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.RegisterData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.PhonebookVerify;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.CheckFormat;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.google.gson.Gson;
import com.mi.socialconnect.service.EGServiceHandler;
import com.orhanobut.logger.Logger;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the register button and the close view, so onClick tells
 * them apart by view id.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag for the debug lines written in onFailure.
	 */
	private static String TAG = "RegisterActivity";

	private TextView mTextViewTop;
	private EditText mEditTextPhoneNumber;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private EditText mEditTextConfirmPassword;
	private EditText mEditTextThaiId;
	private EditText mEditTextFirstName;
	private EditText mEditTextLastName;

	private String mId = "";
	/**
	 * Copy of IOTalkConstants.APP_ID_IOTALK taken in onCreate. The service handler and onCreate
	 * branch on this field, while onClick and the validators read the constant directly; after
	 * onCreate both hold the same value.
	 */
	private String appId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		mTextViewTop = (TextView) findViewById(R.id.tv_notice_register);
		mEditTextPhoneNumber = (EditText) findViewById(R.id.et_register_phone_number);
		mEditTextEmail = (EditText) findViewById(R.id.et_register_email);
		mEditTextPassword = (EditText) findViewById(R.id.et_register_password);
		mEditTextConfirmPassword = (EditText) findViewById(R.id.et_register_confirm_password);
		mEditTextThaiId = (EditText) findViewById(R.id.et_register_thaiid);
		mEditTextFirstName = (EditText) findViewById(R.id.et_register_firstname);
		mEditTextLastName = (EditText) findViewById(R.id.et_register_lastname);

		// Must be set before the layout branches below, which all test it.
		appId = IOTalkConstants.APP_ID_IOTALK;

		if (appId.equalsIgnoreCase("6")) {
			mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
		}

		Button mButtonRegister = (Button) findViewById(R.id.bt_register_register);
		ASTextView mTextViewClose = (ASTextView) findViewById(R.id.tv_register_close);

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
		mEditTextPhoneNumber.setTypeface(type);
		mEditTextEmail.setTypeface(type);
		mEditTextPassword.setTypeface(type);
		mEditTextConfirmPassword.setTypeface(type);
		mEditTextThaiId.setTypeface(type);
		mButtonRegister.setTypeface(type);

		// The name fields start hidden and only app id "9" shows them again below. That matches
		// validateUserInputEmail, the only validator that requires them.
		mEditTextFirstName.setVisibility(View.GONE);
		mEditTextLastName.setVisibility(View.GONE);

		if (appId.equalsIgnoreCase("6")) {
			// App id "6" hides the ID field, and its validator, validateUserInputNoThaiId, has no
			// ID check to match.
			mEditTextThaiId.setVisibility(View.GONE);
		}

		if (appId.equalsIgnoreCase("8")) {
			mTextViewTop.setText(getString(R.string.register_top_message));
			mEditTextEmail.setHint(getString(R.string.hint_verify_email));
		}

		if (appId.equalsIgnoreCase("9")) {
			mEditTextFirstName.setVisibility(View.VISIBLE);
			mEditTextLastName.setVisibility(View.VISIBLE);
			mTextViewTop.setText(getString(R.string.register_top_message2));
			mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_email), null, null, null);

		}

		mButtonRegister.setOnClickListener(this);
		mTextViewClose.setOnClickListener(this);

		// Installs this screen's handler on the shared client before any request can be sent from
		// onClick.
		setupClientListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs the page view and starts the traffic measurement that onStop reads and closes.
		SendLog.getInstance(getApplicationContext()).sendView("Register page");
		NetworkUtility.startTrafficStats(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interface code 1 is reported under the label "cellular" and code 2 under "wifi". Each is
		// sent only when its record is non-null and shows at least one sent or received byte.
		// Received bytes go in the first argument and sent bytes in the second.
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		if (trMobile != null
				&& (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
		}
		if (trWifi != null
				&& (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
		}

		// Closes the measurement opened in onStart, after both interfaces have been read.
		NetworkUtility.endTrafficStats();
	}

	/* Setup listener */
	private void setupClientListener() {
		// Points the global client's callbacks at mServiceHandler. Because onResume calls this
		// too, replies reach this screen again after it returns to the foreground.
		Globals.getClient().setServiceHandler(mServiceHandler);
	}

	/**
	 * Routes each server reply by its operation string. Operations not named in a switch are
	 * ignored, and the JSONArray success variant does nothing.
	 */
	private EGServiceHandler mServiceHandler = new EGServiceHandler() {

		@Override
		public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
			switch (operation) {
			case "verifyEmail":
				// The loading dialog is dismissed at this first step, even though the follow-up
				// verification below is still pending.
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				// App id "9" sends email, phone and ID together in a single call.
				if(appId.equalsIgnoreCase("9")) {
					Globals.getClient().verifyWithOrMethod(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString());
				} else {
					// When the email field does not hold a full address, the raw text goes in the
					// fourth argument with an empty first argument and flag true. A valid address
					// goes first, with an empty fourth argument and flag false. For example,
					// "jdoe" gives ("", phone, id, "jdoe", true).
					if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
						if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {
							Globals.getClient().verifyWithPhoneNumber("", mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(), mEditTextEmail.getText().toString(), true);
						} else {
							Globals.getClient().verifyIOServerforUnAutoAdd("", mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(), mEditTextEmail.getText().toString(), true);
						}
					} else {
						if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {
							Globals.getClient().verifyWithPhoneNumber(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(), "", false);
						} else {
							Globals.getClient().verifyIOServerforUnAutoAdd(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(), "", false);
						}
					}
				}
				break;
			case "verifyEmailByIOServer":
				if(appId.equalsIgnoreCase("9")){
					try {
						// The reply code is read from the nested "status" object. For app "9",
						// code 204 leads straight to requestOTP with the entered email and phone.
						int status = responseObj.getJSONObject("status").getInt("code");
						if(status == 204){
							if(!appId.equalsIgnoreCase("9")){
								DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_nodata));
							}else {
								Globals.getClient().requestOTP(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString());
							}
						} else {
							if(appId.equalsIgnoreCase("9")){
								// Any other code compares the first record in "data" with the
								// entered ID, phone and email. The most specific match wins: all
								// three fields, then each pair, then single fields. For example, a
								// record with the same phone and email but a different ID shows
								// register_duplicate_case3. If nothing matches, no dialog is
								// shown. A missing key or an empty array throws, and the exception
								// is only printed.
								JSONArray jsonArray = responseObj.getJSONArray("data");
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								if(jsonObject.getString("thai_id").equals(mEditTextThaiId.getText().toString()) &&
										jsonObject.getString("number").equals(mEditTextPhoneNumber.getText().toString()) &&
										jsonObject.getString("personal_email").equals(mEditTextEmail.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case1));
								}else if(jsonObject.getString("thai_id").equals(mEditTextThaiId.getText().toString()) &&
										jsonObject.getString("number").equals(mEditTextPhoneNumber.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case2));
								}else if(jsonObject.getString("personal_email").equals(mEditTextEmail.getText().toString()) &&
										jsonObject.getString("number").equals(mEditTextPhoneNumber.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case3));
								}else if(jsonObject.getString("thai_id").equals(mEditTextThaiId.getText().toString()) &&
										jsonObject.getString("personal_email").equals(mEditTextEmail.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case4));
								}else if(jsonObject.getString("number").equals(mEditTextPhoneNumber.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case5));
								}else if(jsonObject.getString("personal_email").equals(mEditTextEmail.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case6));
								}else if(jsonObject.getString("thai_id").equals(mEditTextThaiId.getText().toString())){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_duplicate_case7));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					if(appId.equalsIgnoreCase("8")){

					}
					if(appId.equalsIgnoreCase("9")){

					}

					// Covers the remaining app ids. The full reply is logged as JSON before it is
					// parsed.
					Logger.json(responseObj.toString());
					try {
						int status = responseObj.getJSONObject("status").getInt("code");
						if(status == 204){
							DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_nodata));
						} else {
							Gson gson = new Gson();
							// Gson maps the reply onto PhonebookVerify. Only the first data
							// entry's social account list is checked. An empty list lets
							// registration continue, while a non-empty one shows a duplicate email
							// warning for app ids "8" and "6" and nothing for other ids.
							PhonebookVerify phonebookVerify = gson.fromJson(responseObj.toString(), PhonebookVerify.class);
							if(phonebookVerify.getData().get(0).getSocialaccounts().size() == 0){
								// Uses the same argument placement as the verifyEmail case: a
								// value that is not a full address goes fourth with flag true. App
								// id "6" with a valid address skips verifyPhonenumber and requests
								// the OTP directly.
								if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
									Globals.getClient().verifyPhonenumber("", mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(), mEditTextEmail.getText().toString(), true);
								} else {
									if(appId.equalsIgnoreCase("6")) {
										Globals.getClient().requestOTP(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString());
									} else {
										Globals.getClient().verifyPhonenumber(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString(), mEditTextThaiId.getText().toString(),"",  false);
									}
								}
							} else {
								if(appId.equalsIgnoreCase("8")){
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.duplicate_email_mycampus));
								} else if (appId.equalsIgnoreCase("6")) {
									DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.duplicate_email));
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case "requestOTP":
				// If parsing throws, otpData stays null and is still put into the intent.
				OtpData otpData = null;
				try {
					otpData = IOTalkParser.parserOtp(responseObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// RegisterData is built from the current field contents at the moment the OTP
				// reply arrives. Both extras must be Parcelable or Serializable for these putExtra
				// calls to compile.
				RegisterData registerData = setUpRegister();
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				Intent intentOTP = new Intent(RegisterActivity.this, OtpActivity.class);
				intentOTP.putExtra("register", registerData);
				intentOTP.putExtra("otp", otpData);
				startActivity(intentOTP);
				break;

			}
		}

		@Override
		public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
		}

		@Override
		public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
			// Each failure case clears the loading dialog and shows a warning. The leading digit 1
			// to 4 in each log line identifies which case wrote it.
			switch (operation) {

			case "requestOTP":
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				DialogUtils.warningDialog(RegisterActivity.this, errMessage);
				Log.d(TAG, "1" + "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
				break;
			case "verifyEmail":
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				// A verifyEmail failure is shown as a duplicate email for app ids "8" and "6".
				// Other ids show the server's own message.
				if(appId.equalsIgnoreCase("8")) {
					DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.duplicate_email_mycampus));
				}else if (appId.equalsIgnoreCase("6")) {
					DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.duplicate_email));
				}else {
					DialogUtils.warningDialog(RegisterActivity.this, errMessage);
				}

				Log.d(TAG, "2" + "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
				break;
			case "verifyEmailByIOServer":
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.register_nodata));
				Log.d(TAG, "3" + "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
				break;
			case "verifyPhone":
				DialogUtils.dismissLoadingDialog(RegisterActivity.this);
				// A verifyPhone failure is always reported with the duplicate mobile number text,
				// whatever errMessage says.
				DialogUtils.warningDialog(RegisterActivity.this, getString(R.string.duplicate_mobile_number));
				Log.d(TAG, "4" + "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// For the register button, the app id picks the validator: "6" uses the one without ID,
		// "8" uses the full one and "9" uses the one with names. Any other id does nothing.
		switch (view.getId()) {
		case R.id.bt_register_register:
			switch (IOTalkConstants.APP_ID_IOTALK) {
				case "6":
					if (validateUserInputNoThaiId()) {
						DialogUtils.loadingDialog(RegisterActivity.this, R.string.loading);
						// Text that is not a full address is trimmed, lowercased and formatted
						// into the name_email string before being sent. For example, " JDoe "
						// becomes "jdoe" inside that template. A full address is sent as typed.
						if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
							String newEmail = getString(R.string.name_email, mEditTextEmail.getText().toString().trim().toLowerCase());
							Globals.getClient().verifyEmail(newEmail, "");
						} else {
							Globals.getClient().verifyEmail(mEditTextEmail.getText().toString(), "");
						}
					}
					break;
				case "8":
					if (validateUserInput()) {
						DialogUtils.loadingDialog(RegisterActivity.this, R.string.loading);
						if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
							String newEmail = getString(R.string.name_email, mEditTextEmail.getText().toString().trim().toLowerCase());
							Globals.getClient().verifyEmail(newEmail, "");
						} else {
							Globals.getClient().verifyEmail(mEditTextEmail.getText().toString(), "");
						}
					}
					break;
				case "9":
					if (appId.equalsIgnoreCase("9")) {

					}

					if (validateUserInputEmail()) {
						DialogUtils.loadingDialog(RegisterActivity.this, R.string.loading);
						// App id "9" passes the phone number along with the email in its first
						// request.
						Globals.getClient().verifyEmail(mEditTextEmail.getText().toString(), mEditTextPhoneNumber.getText().toString());
					}

					break;
			}

			break;
		case R.id.tv_register_close:
			// Closing just finishes the activity and sends no request.
			finish();
			break;
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure. Each failure shows a
	 * warning and most also focus the field. Returns true only when every check passes. This
	 * validator is used for app id "8".
	 */
	private boolean validateUserInput() {

		String password = mEditTextPassword.getText().toString();
		password.matches("[^\\S]{8,16}");
		// The whole password must be 8 to 16 non-whitespace characters. "abcdefg" (7) fails, "abc
		// 12345" fails because of the space, and "abcd1234" passes.
		String patt = "[\\S]{8,16}";
		Pattern ptr = Pattern.compile(patt);
		boolean isPasswordValid = ptr.matcher(password).matches();

		String email;
		String passSport;
		String mobile;
		// Email, ID and phone are trimmed and lowercased before the pattern checks, but the
		// emptiness and length checks use the raw text. For example, "08 1234567" is 10 characters
		// and passes the length check, then fails the digits-only pattern because of the inner
		// space.
		email = mEditTextEmail.getText().toString().trim().toLowerCase();
		passSport = mEditTextThaiId.getText().toString().trim().toLowerCase();
		mobile = mEditTextPhoneNumber.getText().toString().trim().toLowerCase();

		Pattern sPattern = Pattern.compile("^[_a-z0-9-@.-]*$");
		boolean IsEmailMatched = sPattern.matcher(email).matches();
		Pattern passsportPattern = Pattern.compile("^[_a-z0-9-]*$");
		boolean IsPasssportMatched = passsportPattern.matcher(passSport).matches();
		Pattern mobilePattern = Pattern.compile("^[0-9]*$");
		boolean IsMobileMatched = mobilePattern.matcher(mobile).matches();

		// The combined "enter your information" message appears only for app id "8" with every
		// field empty. Otherwise the phone checks report first.
		if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8") &&
				mEditTextPhoneNumber.getText().toString().isEmpty() &&
				mEditTextEmail.getText().toString().isEmpty() &&
				mEditTextThaiId.getText().toString().isEmpty() &&
				mEditTextPassword.getText().toString().isEmpty() &&
				mEditTextConfirmPassword.getText().toString().isEmpty()) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.enter_your_information);
			return false;
		} else if (mEditTextPhoneNumber.getText().toString().isEmpty() ) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_phone_number);
			return false;
		} else if (mEditTextPhoneNumber.getText().toString().length() < 10) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_phone_number_valid);
			return false;
		} else if (!IsMobileMatched) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_phone_number_valid);
			return false;
		} else if (email.isEmpty()) {
			// The wording depends on the app id: "6" gets the email message and other ids get the
			// staff message.
			mEditTextEmail.requestFocus();
			if(IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6")) {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_email);
			} else {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_staff);
			}
			return false;
		} else if (!IsEmailMatched) {
			if(IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6")) {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.format_emails);
			} else {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_staffid_invalid);
			}
			mEditTextEmail.requestFocus();
			return false;
		} else if (mEditTextThaiId.getText().toString().equals("")) {
			mEditTextThaiId.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_thaiid);
			return false;
		} else if (!IsPasssportMatched) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_valid_thaiid);
			mEditTextThaiId.requestFocus();
			return false;
		} else if (mEditTextPassword.getText().toString().isEmpty()) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_password);
			return false;
		} else if (!isPasswordValid) {
			mEditTextPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_not_valid_password);
			return false;
		} else if (mEditTextConfirmPassword.getText().toString().isEmpty()) {
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_re_password);
			return false;
		} else if (!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_password_not_match);
			return false;
		}

		return true;
	}

	/**
	 * Validator for app id "9". It requires first and last name and checks the email with
	 * CheckFormat. It only checks the phone for presence and length, and the ID for presence. The
	 * password rules match the other validators.
	 */
	private boolean validateUserInputEmail() {

		String password = mEditTextPassword.getText().toString();
		password.matches("[^\\S]{8,16}");
		String patt = "[\\S]{8,16}";
		Pattern ptr = Pattern.compile(patt);
		boolean isPasswordValid = ptr.matcher(password).matches();

		String email;
		email = mEditTextEmail.getText().toString().trim().toLowerCase();

		Pattern sPattern = Pattern.compile("^[_a-z0-9-]*$");
		sPattern.matcher(email).matches();

		// The combined message needs names, email, ID and both password fields all empty. The
		// phone field is not part of this test, and focus goes to the first name.
		if(mEditTextFirstName.getText().toString().equals("") && mEditTextLastName.getText().toString().equals("") &&
				mEditTextEmail.getText().toString().equals("") && mEditTextThaiId.getText().toString().equals("") &&
				mEditTextPassword.getText().toString().equals("") && mEditTextConfirmPassword.getText().toString().equals("")) {
			mEditTextFirstName.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.no_information);
			return false;
		} else if(mEditTextFirstName.getText().toString().isEmpty()) {
			mEditTextFirstName.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.no_firstname);
			return false;
		} else if(mEditTextLastName.getText().toString().isEmpty()) {
			mEditTextLastName.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.no_lastname);
			return false;
		} else if(mEditTextPhoneNumber.getText().toString().isEmpty() ) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_phone_number);
			return false;
		} else if(mEditTextPhoneNumber.getText().toString().length() < 10) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_phone_number_valid);
			return false;
		} else if(email.isEmpty()) {
			mEditTextEmail.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_email);
			return false;
		} else if(!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_email_valid);
			mEditTextEmail.requestFocus();
			return false;
		} else if(mEditTextThaiId.getText().toString().equals("")){
			mEditTextThaiId.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_thaiid);
			return false;
		} else if(mEditTextPassword.getText().toString().isEmpty()) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_password);
			return false;
		} else if(!isPasswordValid){
			mEditTextPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_not_valid_password);
			return false;
		} else if(mEditTextConfirmPassword.getText().toString().isEmpty()){
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_re_password);
			return false;
		} else if(!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_password_not_match);
			return false;
		}

		return true;
	}

	/**
	 * Validator for app id "6", whose ID field is hidden in onCreate, so the ID is never checked
	 * here. The phone must be at least 10 characters and all digits after trimming, and the email
	 * must pass CheckFormat.
	 */
	private boolean validateUserInputNoThaiId() {

		String password = mEditTextPassword.getText().toString();
		password.matches("[^\\S]{8,16}");
		String patt = "[\\S]{8,16}";
		Pattern ptr = Pattern.compile(patt);
		boolean isPasswordValid = ptr.matcher(password).matches();

		String email;
		String mobile;
		email = mEditTextEmail.getText().toString().trim().toLowerCase();
		mobile = mEditTextPhoneNumber.getText().toString().trim().toLowerCase();

		Pattern sPattern = Pattern.compile("^[_a-z0-9-@.-]*$");
		sPattern.matcher(email).matches();
		Pattern.compile("^[_a-z0-9-]*$");
		Pattern mobilePattern = Pattern.compile("^[0-9]*$");
		boolean IsMobileMatched = mobilePattern.matcher(mobile).matches();


		// For app id "6", the all-empty message covers phone, email and both password fields.
		if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6") &&
				mEditTextPhoneNumber.getText().toString().isEmpty() &&
				mEditTextEmail.getText().toString().isEmpty() &&
				mEditTextPassword.getText().toString().isEmpty() &&
				mEditTextConfirmPassword.getText().toString().isEmpty()) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.enter_your_information);
			return false;
		} else if (mEditTextPhoneNumber.getText().toString().isEmpty()) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_phone_number);
			return false;
		} else if (mEditTextPhoneNumber.getText().toString().length() < 10) {
			mEditTextPhoneNumber.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_phone_number_valid);
			return false;
		} else if (!IsMobileMatched) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_phone_number_valid);
			return false;
		} else if (email.isEmpty()) {
			mEditTextEmail.requestFocus();
			if(IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6")) {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_email);
			} else {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_staff);
			}
			return false;
		} else if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())) {
			if(IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6")) {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.format_emails);
			} else {
				DialogUtils.warningDialog(RegisterActivity.this, R.string.register_staffid_invalid);
			}
			mEditTextEmail.requestFocus();
			return false;
		} else if (mEditTextPassword.getText().toString().isEmpty()) {
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_password);
			return false;
		} else if (!isPasswordValid) {
			mEditTextPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_not_valid_password);
			return false;
		} else if (mEditTextConfirmPassword.getText().toString().isEmpty()) {
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_no_re_password);
			return false;
		} else if (!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
			mEditTextConfirmPassword.requestFocus();
			DialogUtils.warningDialog(RegisterActivity.this, R.string.register_password_not_match);
			return false;
		}

		return true;
	}

	/**
	 * Copies the raw, untrimmed field text into the object handed to OtpActivity. The email is
	 * stored as typed, not in the name_email form that onClick may have sent, and the name fields
	 * are not copied.
	 */
	private RegisterData setUpRegister() {
		RegisterData registerData = new RegisterData();
		registerData.setPhoneNumber(mEditTextPhoneNumber.getText().toString());
		registerData.setEmail(mEditTextEmail.getText().toString());
		registerData.setPassword(mEditTextPassword.getText().toString());
		registerData.setConfirmPassword(mEditTextConfirmPassword.getText().toString());
		registerData.setThaiId(mEditTextThaiId.getText().toString());

		if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {

		}

		return registerData;
	}

	@Override
	protected void onResume() {
		// Re-installs this screen's handler each time it returns to the foreground, so replies to
		// the requests sent from here are delivered to it.
		super.onResume();
		//register a service handler
		setupClientListener();
	}

}
