/*
 * Runs the OTP step of sign-up as a chain of calls on the SDK client, whose service handler is
 * this activity's mServiceHandler. Submit sends verifyOTP, and a reply with status code 200 leads
 * to register(). The registration reply installs and stores the session and asks for
 * autoAddFriend; either outcome of that call opens MainActivity. Resend asks for a new code and
 * replaces mOtpData, whose reference every later call uses. The extras "register" and "otp" are
 * read once in onCreate and are needed by the button actions.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.RegisterData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.CheckFormat;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.service.EGServiceHandler;
import com.mi.socialconnect.service.EGServiceResponseParser;
import com.mi.socialconnect.session.EGBasicSession;

import java.io.UnsupportedEncodingException;

import net.zalralia.library.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of registration: the OTP sent to the phone is checked, the account is created with it,
 * the new user is made friends with the colleagues already registered, and the main screen opens
 * signed in.
 */
public class OtpActivity extends Activity implements View.OnClickListener {

    /**
     * The five dots that show how many characters of the code have been typed.
     */
    private ImageView[] mImageViewOTP;
    private EditText mEditTextOTP;
    private ASTextView mTextViewReference;

    private RegisterData mRegisterData;
    private OtpData mOtpData;
    /**
     * Set by the first openMain call so that the main screen is started only once.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);
        setupClientListener();

        mImageViewOTP = new ImageView[]{(ImageView) findViewById(R.id.iv_otp_password1), (ImageView) findViewById(R.id.iv_otp_password2),
                (ImageView) findViewById(R.id.iv_otp_password3), (ImageView) findViewById(R.id.iv_otp_password4),
                (ImageView) findViewById(R.id.iv_otp_password5)};
        mEditTextOTP = (EditText) findViewById(R.id.et_otp_password);
        mTextViewReference = (ASTextView) findViewById(R.id.tv_otp_reference_code);
        Button buttonResend = (Button) findViewById(R.id.bt_otp_resend);
        Button buttonSubmit = (Button) findViewById(R.id.bt_otp_submit);
        ASTextView textViewNotice = (ASTextView) findViewById(R.id.tv_otp_notice);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
        buttonResend.setTypeface(type);
        buttonSubmit.setTypeface(type);
        buttonResend.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        findViewById(R.id.tv_otp_cancel).setOnClickListener(this);

        mRegisterData = (RegisterData) getIntent().getSerializableExtra("register");
        mOtpData = (OtpData) getIntent().getSerializableExtra("otp");
        if (mRegisterData != null) {
            textViewNotice.setText(getString(R.string.notice_otp, mRegisterData.getPhoneNumber()));
        }
        if (mOtpData != null) {
            mTextViewReference.setText(mOtpData.getReference());
        }

        mEditTextOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One dot per character typed.
                for (int i = 0; i < mImageViewOTP.length; i++) {
                    // For "123", dots 1 to 3 are filled and dots 4 and 5 are empty; a sixth
                    // character adds no dot.
                    mImageViewOTP[i].setImageResource(i < s.length() ? R.drawable.dot_otp : R.drawable.empty);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, since the client keeps one handler at a time and replies must
        // reach this screen when it returns to the front.
        setupClientListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("OTP page");
    }

    private void setupClientListener() {
        Globals.getClient().setServiceHandler(mServiceHandler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_otp_resend:
                clearDataOTP();
                DialogUtils.loadingDialog(this, R.string.loading);
                // The typed code is cleared first; the reply comes back to mServiceHandler as
                // "resendOtp".
                Globals.getClient().resendOTP(mRegisterData.getEmail(), mRegisterData.getPhoneNumber());
                break;
            case R.id.bt_otp_submit:
                // Empty input and input of one to four characters get different warnings, and only
                // the short case also clears the field. Five or more characters go to verifyOTP
                // with the current reference.
                if (mEditTextOTP.getText().length() == 0) {
                    DialogUtils.warningDialog(this, R.string.otp_not_input);
                } else if (mEditTextOTP.getText().length() < 5) {
                    DialogUtils.warningDialog(this, R.string.otp_not_match);
                    clearDataOTP();
                } else {
                    DialogUtils.loadingDialog(this, R.string.loading);
                    Globals.getClient().verifyOTP(mRegisterData.getPhoneNumber(), mOtpData.getReference(), getPasswordOTP());
                }
                break;
            case R.id.tv_otp_cancel:
                finish();
                break;
        }
    }

    private String getPasswordOTP() {
        return mEditTextOTP.getText().toString();
    }

    private void clearDataOTP() {
        mEditTextOTP.setText("");
        mEditTextOTP.requestFocus();
    }

    /**
     * An e-mail registers as itself and is looked up in the phonebook by e-mail. A staff id is
     * turned into the campus address and looked up by employee id.
     */
    private void register() {
        // Only the e-mail is trimmed; phone, password and thaiId are passed exactly as stored in
        // mRegisterData.
        String email = mRegisterData.getEmail().trim();
        String phone = mRegisterData.getPhoneNumber();
        String password = mRegisterData.getPassword();
        String thaiId = mRegisterData.getThaiId();
        if (CheckFormat.isValidEmailPattern(email)) {
            Globals.getClient().registerOTPUserWithPassword(email, mOtpData.getReference(), password, getPasswordOTP(), phone, false, thaiId, "");
        } else {
            // The typed id is lower-cased into the R.string.name_email pattern, the flag is true,
            // and the id as typed is passed last. So "AB12" is sent inside the address as "ab12"
            // and also passed as "AB12".
            Globals.getClient().registerOTPUserWithPassword(getString(R.string.name_email, email.toLowerCase()), mOtpData.getReference(),
                    password, getPasswordOTP(), phone, true, thaiId, email);
        }
    }

    private void openMain() {
        // openMain is reached from both the success and the failure of autoAddFriend, and mDone
        // makes a second arrival return at once.
        if (mDone) {
            return;
        }
        mDone = true;
        DialogUtils.dismissLoadingDialog(this);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so pressing back on the main screen
        // does not return to the sign-up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void encryptLogin(String json) {
        try {
            // The login JSON is stored Base64-encoded under the "login" preference. Base64.DEFAULT
            // inserts line breaks every 76 characters, so the value must be read back with Base64
            // decoding. UTF-8 is always available in Java, so the catch only satisfies the checked
            // exception.
            SharedPrefs.setPreference(this, "login", Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private EGServiceHandler mServiceHandler = new EGServiceHandler() {

        // No step of this screen uses array replies.
        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
            switch (operation) {
                case "verifyOTP":
                    // optJSONObject gives null when "status" is missing, so a reply without it is
                    // treated like a wrong code.
                    if (responseObj.optJSONObject("status") != null && responseObj.optJSONObject("status").optInt("code") == 200) {
                        register();
                    } else {
                        DialogUtils.dismissLoadingDialog(OtpActivity.this);
                        DialogUtils.warningDialog(OtpActivity.this, R.string.valid_otp);
                    }
                    break;
                case "registerAndAddFriendWithOTP":
                    try {
                        // The reply carries the new account's log-in, which is kept like a log-in.
                        JSONObject data = responseObj.getJSONObject("data");
                        // The same session goes to the client and to MainActivity.sEGBasicSession.
                        // MainActivity.getUserInfo reads the client first, so the main screen
                        // finds the session either way.
                        EGBasicSession session = EGServiceResponseParser.parse_loginWithToken(data);
                        Globals.getClient().setSession(session);
                        MainActivity.sEGBasicSession = session;
                        encryptLogin(data.toString());
                        // The friend request uses the new session's user id and token, together
                        // with the registered phone number.
                        Globals.getClient().autoAddFriend(session.getUserId(), mRegisterData.getPhoneNumber(), session.getToken());
                    } catch (JSONException e) {
                        // If the reply cannot be parsed, only the loading dialog goes away; the
                        // user stays on this screen with no message.
                        e.printStackTrace();
                        DialogUtils.dismissLoadingDialog(OtpActivity.this);
                    }
                    break;
                case "autoAddFriend":
                    openMain();
                    break;
                case "resendOtp":
                    DialogUtils.dismissLoadingDialog(OtpActivity.this);
                    DialogUtils.warningDialog(OtpActivity.this, R.string.resend_otp);
                    try {
                        // The new reference replaces the old one for the next verify and register
                        // calls. If parsing fails, the old OtpData stays.
                        mOtpData = IOTalkParser.parserOtp(responseObj);
                        mTextViewReference.setText(mOtpData.getReference());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
            switch (operation) {
                case "verifyOTP":
                    // A failed verify shows the same message as a reply without code 200.
                    DialogUtils.dismissLoadingDialog(OtpActivity.this);
                    DialogUtils.warningDialog(OtpActivity.this, R.string.valid_otp);
                    break;
                case "registerAndAddFriendWithOTP":
                case "resendOtp":
                    DialogUtils.dismissLoadingDialog(OtpActivity.this);
                    // These two cases show the server's own error text.
                    DialogUtils.warningDialog(OtpActivity.this, errMessage);
                    break;
                case "autoAddFriend":
                    // The account exists and is signed in; friends can still be added later.
                    openMain();
                    break;
            }
        }
    };
}
