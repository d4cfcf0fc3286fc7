/*
 * Drives a sign-in screen. onCreate wires the email and password fields, the login button and two
 * links to other screens, and wipes the local Realm store first whenever the starting intent
 * carries any extras. A login click or the keyboard's Done/Enter runs validateUserInput, and only
 * when it returns true does requestLogin show a loading dialog and pass the credentials to the
 * shared client from Globals. The client reports back through mServiceHandler, which onResume
 * installs each time the screen returns. A successful username login stores the response
 * Base64-encoded in shared preferences and opens MainActivity, while failures become dialogs;
 * onStart and onStop bracket a traffic-statistics session.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookAddressData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.datamodels.PhonebookFacebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookMobileNumberData;
import com.talsaria.iotalk.egg.datamodels.PhonebookSocialData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.CheckFormat;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.service.EGServiceHandler;
import com.mi.socialconnect.service.EGServiceResponseParser;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;

import net.zalralia.library.utils.SharedPrefs;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick serves the login button, both link texts and the
 * password field; the password field has no case of its own and falls to the default branch.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private final static String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set to this in onCreate; the anonymous service handler and dialog listener use it as the
     * context for their dialogs.
     */
    private Activity mActivity;

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private Button mButtonLogin;
    private ASTextView mTextViewForgetPassword;
    private ASTextView mTextViewRegister;
    private TextView mTextViewEnter;
    /**
     * Copied from IOTalkConstants.APP_ID_IOTALK in onCreate and compared as the strings "6", "8"
     * and "9" to pick hints, icons and validation rules.
     */
    private String appId;

    private boolean mLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);
        mActivity = this;
        // Any extras bundle at all, even one carrying only forceLogout, triggers deleteData before
        // the views are set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deleteData();
        }

        appId = IOTalkConstants.APP_ID_IOTALK;

        mTextViewEnter = findViewById(R.id.tv_enter_your_email);
        mEditTextEmail = findViewById(R.id.et_login_email);
        mEditTextPassword = findViewById(R.id.et_login_password);

        mButtonLogin = findViewById(R.id.bt_login_login);
        mTextViewForgetPassword = findViewById(R.id.tv_login_forget_password);
        mTextViewRegister = findViewById(R.id.tv_login_register);

        // These choices depend only on appId: "8" and "9" get the student/staff hint, "9" also
        // replaces the intro text, and "6" gets an email icon at the left of the field.
        if (appId.equalsIgnoreCase("8")) {
            mEditTextEmail.setHint(getString(R.string.register_student_staff));
        } else if (appId.equalsIgnoreCase("9")) {
        }

        if (appId.equalsIgnoreCase("9")) {
            mEditTextEmail.setHint(getString(R.string.register_student_staff));
            mTextViewEnter.setText(getString(R.string.login_desc));
        }

        if (appId.equalsIgnoreCase("6")) {
            mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
        }

        // The font is loaded from assets on every onCreate and applied to both fields and the
        // login button; the two link texts keep their own typeface.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
        mEditTextEmail.setTypeface(type);
        mEditTextPassword.setTypeface(type);
        mButtonLogin.setTypeface(type);
        mButtonLogin.setOnClickListener(this);
        mTextViewForgetPassword.setOnClickListener(this);
        mTextViewRegister.setOnClickListener(this);
        mEditTextPassword.setOnClickListener(this);

        mEditTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Gaining focus empties the password field, so returning to it means typing the whole
        // password again.
        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String id = mEditTextPassword.getText().toString();
                    if (!id.isEmpty()) {
                        mEditTextPassword.setText("");
                    }
                }
            }
        });

        mEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Accepts either a hardware Enter key-down or the IME Done action; returning false
                // lets the framework's default editor-action handling run as well.
                if ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    if (validateUserInput()) {
                        requestLogin();
                    }
                }
                return false;
            }
        });

        // Clears and focuses the email field so the screen always opens empty at the identifier
        // input.
        mEditTextEmail.setSelection(0);
        mEditTextEmail.requestFocus();
        mEditTextEmail.setText("");
        boolean isShowDialog = false;
        if (getIntent() != null) {
            // forceLogout defaults to false, so only a caller that sets it true gets the
            // banned/logged-out warning.
            isShowDialog = getIntent().getBooleanExtra("forceLogout", false);
        }

        if (isShowDialog) {
            DialogUtils.warningDialog(this, R.string.error_banned_logout);
        }

    }

    /*
    This method work for clear old data
     */
    private void deleteData() {
        // Each listed model class is queried and cleared in turn inside the asynchronous
        // transaction, then realm.deleteAll() removes every remaining object in the default Realm.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Delete all matches
                RealmResults<UserProfile> rowUserProfile = realm.where(UserProfile.class).findAll();
                rowUserProfile.deleteAllFromRealm();

                RealmResults<ItemGroupData> rowGroup = realm.where(ItemGroupData.class).findAll();
                rowGroup.deleteAllFromRealm();

                RealmResults<ItemChatData> rowMsg = realm.where(ItemChatData.class).findAll();
                rowMsg.deleteAllFromRealm();

                RealmResults<PhonebookData> rowContact = realm.where(PhonebookData.class).findAll();
                rowContact.deleteAllFromRealm();

                RealmResults<PhonebookAddressData> rowContactAddress = realm.where(PhonebookAddressData.class).findAll();
                rowContactAddress.deleteAllFromRealm();

                RealmResults<PhonebookMobileNumberData> rowContactMobile = realm.where(PhonebookMobileNumberData.class).findAll();
                rowContactMobile.deleteAllFromRealm();

                RealmResults<PhonebookData> rowContactInfo = realm.where(PhonebookData.class).findAll();
                rowContactInfo.deleteAllFromRealm();

                RealmResults<PhonebookEggData> rowContactEgg = realm.where(PhonebookEggData.class).findAll();
                rowContactEgg.deleteAllFromRealm();

                RealmResults<PhonebookFacebookData> rowContactFB = realm.where(PhonebookFacebookData.class).findAll();
                rowContactFB.deleteAllFromRealm();

                RealmResults<PhonebookMobileNumberData> rowContactNumberMobi = realm.where(PhonebookMobileNumberData.class).findAll();
                rowContactNumberMobi.deleteAllFromRealm();

                RealmResults<PhonebookSocialData> rowContactSocial = realm.where(PhonebookSocialData.class).findAll();
                rowContactSocial.deleteAllFromRealm();

                RealmResults<OfficialAccountData> rowOfficialAccount = realm.where(OfficialAccountData.class).findAll();
                rowOfficialAccount.deleteAllFromRealm();

                RealmResults<LifeStyles> rowLifeStyle = realm.where(LifeStyles.class).findAll();
                rowLifeStyle.deleteAllFromRealm();

                realm.deleteAll();
            }

        }, new Realm.Transaction.OnSuccess() {
            // Nothing reacts to completion, so onCreate carries on while the deletion may still be
            // running.
            @Override
            public void onSuccess() {

            }
        });

        // Ends the transaction begun above and releases this thread's Realm instance; the
        // asynchronous transaction receives its own Realm instance as the execute parameter.
        realm.commitTransaction();
        realm.close();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_login_login:
                if (validateUserInput()) {
                    mLogin = false;

                    requestLogin();

                }
                break;

            case R.id.tv_login_forget_password:
                // The forget-password link opens ForgotPasswordActivity; the register link below
                // opens RegisterActivity.
                Intent intentRegister = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intentRegister);
                break;

            case R.id.tv_login_register:
                Intent intentForgetPassword = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intentForgetPassword);
                break;

            default:
                break;
        }
    }


    /**
     * Both values are trimmed for checking only; requestLogin reads the raw field text, so
     * surrounding spaces pass here and still reach the client.
     */
    private boolean validateUserInput() {
        String inputEmail;
        String inputPassword;

        inputEmail = mEditTextEmail.getText().toString().trim();
        inputPassword = mEditTextPassword.getText().toString().trim();

        boolean check = true;
        // At most one dialog is shown: the first failing check wins, and the password checks below
        // run only while check is still true.
        if (inputEmail.isEmpty() && inputPassword.isEmpty()) {
            check = false;
            if (appId.equalsIgnoreCase("6")) {
                DialogUtils.warningDialog(this, R.string.no_email_password);
            } else {
                DialogUtils.warningDialog(this, R.string.no_user_password);
            }
        } else if (inputEmail.isEmpty()) {
            check = false;
            if (appId.equalsIgnoreCase("6")) {
                DialogUtils.warningDialog(this, R.string.no_email_new);
            } else {
                DialogUtils.warningDialog(this, R.string.no_user_new);
            }
        } else if (!inputEmail.equalsIgnoreCase("")) {
            if (appId.equalsIgnoreCase("6")) {
                if (!CheckFormat.isValidEmailPattern(inputEmail)) {
                    check = false;
                    mEditTextEmail.requestFocus();
                    DialogUtils.warningDialog(this, R.string.format_emails);
                }
            } else {
                // For apps other than "6" the identifier must be letters, digits, dots or hyphens
                // followed by @, so "a.b@x" passes while "0812345678" fails; when appId is "8" a
                // failing identifier is still accepted.
                if (!inputEmail.matches("[0-9a-zA-Z.-]+@(.*)")) {
                    if (!appId.equalsIgnoreCase("8")) {
                        check = false;
                        mEditTextEmail.requestFocus();
                        DialogUtils.warningDialog(this, R.string.format_emails);
                    }
                }
            }
        }
        // Passwords must be non-empty, and apps other than "9" also need at least 8 characters
        // after trimming, so "abc1234" (7) is rejected and "abc12345" passes.
        if (check) {
            if (inputPassword.isEmpty()) {
                DialogUtils.warningDialog(this, R.string.no_password_new);
                check = false;
            } else if (!appId.equalsIgnoreCase("9"))
                if (inputPassword.length() < 8) {
                    DialogUtils.warningDialog(this, R.string.login_lessthan_eight);
                    check = false;
                }
        }
        return check;
    }

    /**
     * finish() removes the login screen so Back from MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the whole login response under the "login" preference key as Base64 of its UTF-8
     * bytes, a reversible encoding; UTF-8 is always supported on the platform, so the catch does
     * not fire in practice.
     */
    private void encryptLogin(String json) {
        byte[] data = null;
        try {
            data = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps lines and ends with a newline, so the stored text is multi-line for
        // long responses.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        SharedPrefs.setPreference(this, "login", base64);
    }

    /**
     * setupClientListener installs this on the shared client; it dispatches on the operation name,
     * ignores names it does not list, and ignores array responses entirely.
     */
    private EGServiceHandler mServiceHandler = new EGServiceHandler() {

        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
            JSONObject status;
            int code;
            switch (operation) {
                // The response goes to EGServiceResponseParser.parse_loginWithToken and is
                // persisted; then the loading dialog opened by requestLogin is closed and
                // MainActivity opened.
                case "loginWithUsernamePassword":

                    EGServiceResponseParser.parse_loginWithToken(responseObj);
                    encryptLogin(responseObj.toString());
                    DialogUtils.dismissLoadingDialog(LoginActivity.this);
                    startMainActivity();
                    break;

                // Result of the fallback login started in onFailure: code 200 reruns requestLogin
                // with the current field text, 290 shows the server's error.msg, any other code
                // does nothing, and a missing key only prints a stack trace.
                case "loginWithTrueId":
                    try {
                        status = responseObj.getJSONObject("status");
                        code = status.getInt("code");

                        switch (code) {
                            case 200:
                                requestLogin();
                                break;

                            case 290:
                                DialogUtils.warningDialog(mActivity, responseObj.getJSONObject("error").getString("msg"));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }


        }

        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean serverResponded) {
            // Failures of other operations are ignored. The loading dialog is closed first, so no
            // branch below leaves it showing.
            if (operation.equalsIgnoreCase("loginWithUsernamePassword")) {
                DialogUtils.dismissLoadingDialog(LoginActivity.this);

                // Tests the constant directly rather than appId, which holds the same value. For
                // "9" the raw field text is retried through loginWithUserNameForTrueId, whose
                // reply arrives as loginWithTrueId.
                if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {
                    //attemp to login into Trueid
                    Globals.getClient().loginWithUserNameForTrueId(mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
                } else {
                    // Status 0 is shown as no internet; 428 shows the server message with a dialog
                    // whose natural button opens ForgotPasswordActivity; any other code shows the
                    // server message as is.
                    if (statusCode == 0) {

                        DialogUtils.warningDialog(mActivity, R.string.no_internet);

                    } else if (statusCode == 428) {

                        DialogUtils.normalDialogString(mActivity, errMessage, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                Intent i = new Intent(mActivity, ForgotPasswordActivity.class);
                                startActivity(i);

                            }

                            @Override
                            public void onClickDialogConfirm() {

                            }

                            @Override
                            public void onClickDialogCancel() {

                            }
                        });

                    } else {

                        DialogUtils.warningDialog(mActivity, errMessage);

                    }
                }
            }

        }

    };

    /**
     * Reads the untrimmed field text. Only a value matching Patterns.EMAIL_ADDRESS is sent
     * unchanged. Anything else is first formatted through the name_email string resource,
     * including a commons-lang number such as "0812345678" or "1.5", since no number is an email
     * address.
     */
    private void requestLogin() {
        // Closed again in mServiceHandler, on either success or failure of
        // loginWithUsernamePassword.
        DialogUtils.loadingDialog(LoginActivity.this, R.string.loading);

        String email = mEditTextEmail.getText().toString();
        String password = mEditTextPassword.getText().toString();

        if (NumberUtils.isNumber(email)) {
            String newEmail = getString(R.string.name_email, mEditTextEmail.getText().toString());
            Globals.getClient().loginWithUsername(newEmail, password);
        } else {
            boolean checkEmail = Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText().toString()).matches();

            if (checkEmail) {
                Globals.getClient().loginWithUsername(email, password);
            } else {
                String newEmail = getString(R.string.name_email, mEditTextEmail.getText().toString());
                Globals.getClient().loginWithUsername(newEmail, password);
            }

        }

    }

    /**
     * Runs from onResume, so the shared client delivers results to this activity's handler each
     * time it comes to the foreground, replacing any handler set before.
     */
    private void setupClientListener() {
        Globals.getClient().setServiceHandler(mServiceHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view each time the screen becomes visible and opens the traffic measurement
        // that onStop reads and closes.
        SendLog.getInstance(getApplicationContext()).sendView("Login page");

        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TrafficRecord trMobile, trWifi;
        // 1 = cellular interface, 2 = wifi interface
        trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // A null record is skipped, and a record is reported only if it moved at least one byte in
        // either direction; received bytes are passed before sent bytes.
        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
        }
        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
        }
        // Closes the session opened in onStart, only after both interfaces have been read.
        NetworkUtility.endTrafficStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupClientListener();
        // Each resume puts the cursor back at the start of the email field and focuses it.
        mEditTextEmail.setSelection(0);
        mEditTextEmail.requestFocus();

    }
}
