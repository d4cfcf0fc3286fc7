/*
 * Runs the screen where the user types a one-time code to confirm a new phone number. The caller
 * passes the registration data and the first code reference as intent extras. Typed characters
 * show as five dots. Submit sends a verifyOTP request, and a success code there starts the number
 * change. The change response closes the screen with RESULT_OK or RESULT_CANCELED. Resend asks for
 * a new code and swaps in its reference. All responses come back through one handler on the shared
 * client. The start and stop callbacks log the screen view and the network traffic used while it
 * was visible.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.RegisterData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASEditText;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.service.EGServiceHandler;

import java.io.UnsupportedEncodingException;

import net.zalralia.library.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the OTP input view used to confirm a change of the user's phone number.
 */
public class ChangePhoneOtpActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "OtpActivity";
    private Button mButtonResend, mButtonSubmit;
    /**
     * These five dot views mirror how many characters the user has typed; autoFocusEditText keeps
     * them in step with mEditTextOTP.
     */
    private ImageView mImageViewOTP1, mImageViewOTP2, mImageViewOTP3, mImageViewOTP4, mImageViewOTP5;
    private ASEditText mEditTextOTP;
    private ASTextView mTextViewCancel, mTextViewNotice, mTextViewReference;

    private Activity mActivity;
    /**
     * Comes from the "register" extra and supplies the phone number and email for the resend,
     * verify and change requests, so the caller must pass it before any button is used.
     */
    private RegisterData mRegisterData;
    /**
     * Holds the current reference code; a successful resend replaces it, so a later submit
     * verifies against the newest reference.
     */
    private OtpData mOtpData;
    private String mEggId;

    private boolean mEmailCase = false;

    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_otp);

        // Registers mServiceHandler on the shared client so replies to the requests made from this
        // screen reach this activity; the handler is a field initializer, so it already exists
        // when this runs.
        setupClientListener();

        mActivity = this;

        mImageViewOTP1 = (ImageView) findViewById(R.id.iv_otp_password1);
        mImageViewOTP2 = (ImageView) findViewById(R.id.iv_otp_password2);
        mImageViewOTP3 = (ImageView) findViewById(R.id.iv_otp_password3);
        mImageViewOTP4 = (ImageView) findViewById(R.id.iv_otp_password4);
        mImageViewOTP5 = (ImageView) findViewById(R.id.iv_otp_password5);

        mEditTextOTP = (ASEditText) findViewById(R.id.et_otp_password);

        mButtonResend = (Button) findViewById(R.id.bt_otp_resend);
        mButtonSubmit = (Button) findViewById(R.id.bt_otp_submit);

        mTextViewCancel = (ASTextView) findViewById(R.id.tv_otp_cancel);
        mTextViewNotice = (ASTextView) findViewById(R.id.tv_otp_notice);
        mTextViewReference = (ASTextView) findViewById(R.id.tv_otp_reference_code);

        mButtonResend.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);

        // Set the font
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
        mButtonResend.setTypeface(type);
        mButtonSubmit.setTypeface(type);

        Intent intent = getIntent();
        // The extras are read by key: "register", "otp" and "otp_eggid".
        mRegisterData = (RegisterData) intent.getSerializableExtra("register");
        mOtpData = (OtpData) intent.getSerializableExtra("otp");
        mEggId = intent.getStringExtra("otp_eggid");

        // When an extra is missing, the notice and reference views keep whatever text the layout
        // gives them.
        if (mRegisterData != null) {
            String phoneNumber = mRegisterData.getPhoneNumber();
            mTextViewNotice.setText(getResources().getString(R.string.notice_otp, phoneNumber));
        }
        if (mOtpData != null) {
            mTextViewReference.setText(mOtpData.getReference());
        }

        // Despite its name, this only attaches the watcher that draws the dots; it does not move
        // focus.
        autoFocusEditText();
    }

    private void setupClientListener() {
        Globals.getClient().setServiceHandler(mServiceHandler);
    }

    /**
     * Every callback branches on the operation name given with the reply; unmatched names fall
     * through and do nothing.
     */
    private EGServiceHandler mServiceHandler = new EGServiceHandler() {

        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
            switch (operation) {
                case "changePhonenumber":
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
            switch (operation) {
                // The loading dialog shown by the resend button is closed first, then the notice
                // appears. If parsing throws, mOtpData keeps the previous reference and the view
                // is not updated.
                case "resendOtp":
                    DialogUtils.dismissLoadingDialog(ChangePhoneOtpActivity.this);
                    DialogUtils.warningDialog(ChangePhoneOtpActivity.this, R.string.resend_otp);
                    try {
                        mOtpData = IOTalkParser.parserOtp(responseObj);
                        mTextViewReference.setText(mOtpData.getReference());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "changePhonenumber":
                    // Reads status.code from the object reply: for {"status":{"code":200}} the
                    // result is RESULT_OK, and any other code, such as 400, gives RESULT_CANCELED.
                    // If status or code is absent, the exception is caught and the screen stays
                    // open.
                    try {
                        JSONObject status = responseObj.getJSONObject("status");
                        int code = status.getInt("code");
                        if (code != 200) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Only code 200 moves on, by sending the change request with the same phone number
                // and email; its reply is then handled in the changePhonenumber case. Any other
                // code closes the loading dialog and shows nothing more.
                case "verifyOTP":
                    DialogUtils.dismissLoadingDialog(ChangePhoneOtpActivity.this);
                    try {
                        JSONObject status = responseObj.getJSONObject("status");
                        int code = status.getInt("code");
                        if (code == 200) {
                            Globals.getClient().changeMobileNumberOnly(mRegisterData.getPhoneNumber(), mRegisterData.getEmail());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:

                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
            // Only resendOtp, verifyOTP and tokenPassword failures are handled. Failures of other
            // operations show no message.
            switch (operation) {

                case "resendOtp":
                    DialogUtils.dismissLoadingDialog(ChangePhoneOtpActivity.this);
                    DialogUtils.warningDialog(mActivity, errMessage);
                    break;

                case "verifyOTP":
                    DialogUtils.dismissLoadingDialog(ChangePhoneOtpActivity.this);
                    DialogUtils.warningDialog(mActivity, errMessage);
                    break;
                // Unlike the two cases above, this failure shows a fixed text instead of the
                // server's errMessage.
                case "tokenPassword":
                    DialogUtils.dismissLoadingDialog(ChangePhoneOtpActivity.this);
                    DialogUtils.warningDialog(mActivity, "Unavailable");
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the field first fires the text watcher with length 0, so all five dots are
            // blanked before the new code arrives.
            case R.id.bt_otp_resend:
                clearDataOTP();
                DialogUtils.loadingDialog(ChangePhoneOtpActivity.this, R.string.loading);
                Globals.getClient().resendOTP(mRegisterData.getEmail(), mRegisterData.getPhoneNumber());

                break;
            case R.id.bt_otp_submit:
                // Fewer than five characters is rejected locally with no request; for example,
                // typing 4 characters shows otp_not_match and empties the field. Five or more
                // characters are sent as typed.
                if (mEditTextOTP.getText().length() < 5) {
                    DialogUtils.warningDialog(ChangePhoneOtpActivity.this, R.string.otp_not_match);
                    clearDataOTP();
                } else {
                    // The keyboard is hidden before the loading dialog so it does not stay over
                    // the dialog while the request runs.
                    hideKeyboard();
                    DialogUtils.loadingDialog(ChangePhoneOtpActivity.this, R.string.loading);
                    // Sends the phone number, the reference from the current mOtpData and the raw
                    // typed code; the reply arrives in the verifyOTP case of mServiceHandler.
                    Globals.getClient().verifyOTP(mRegisterData.getPhoneNumber(), mOtpData.getReference(), getPasswordOTP());
                }
                break;
            case R.id.tv_otp_cancel:
                // Finishing without setResult leaves the activity's default result,
                // RESULT_CANCELED, for the caller.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the field's text exactly as typed, with no trimming or length check; the submit
     * branch does the length check.
     */
    private String getPasswordOTP() {
        String otp = mEditTextOTP.getText().toString();
        return otp;

    }

    private void clearDataOTP() {
        // Requesting focus again lets the user retype at once; the empty text also resets the dots
        // through the watcher.
        mEditTextOTP.setText("");
        mEditTextOTP.requestFocus();
    }

    private void autoFocusEditText() {
        // Only onTextChanged does work; it reads the whole new length on each edit, so pasting or
        // deleting several characters at once still draws the right dots.
        mEditTextOTP.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each branch marks dots 1 to n and clears the dots after it. For example, going
                // from 3 characters to 2 marks dots 1 and 2 and clears dots 3 to 5.
                int lengthOtp = charSequence.length();
                if (lengthOtp == 0) {
                    mImageViewOTP1.setImageResource(R.drawable.empty);
                    mImageViewOTP2.setImageResource(R.drawable.empty);
                    mImageViewOTP3.setImageResource(R.drawable.empty);
                    mImageViewOTP4.setImageResource(R.drawable.empty);
                    mImageViewOTP5.setImageResource(R.drawable.empty);
                } else if (lengthOtp == 1) {
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.empty);
                    mImageViewOTP3.setImageResource(R.drawable.empty);
                    mImageViewOTP4.setImageResource(R.drawable.empty);
                    mImageViewOTP5.setImageResource(R.drawable.empty);
                } else if (lengthOtp == 2) {
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP3.setImageResource(R.drawable.empty);
                    mImageViewOTP4.setImageResource(R.drawable.empty);
                    mImageViewOTP5.setImageResource(R.drawable.empty);
                } else if (lengthOtp == 3) {
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP3.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP4.setImageResource(R.drawable.empty);
                    mImageViewOTP5.setImageResource(R.drawable.empty);
                } else if (lengthOtp == 4) {
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP3.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP4.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP5.setImageResource(R.drawable.empty);
                } else if (lengthOtp == 5) {
                    // Length 5 marks all five dots. Lengths above 5 change no dot.
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP3.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP4.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP5.setImageResource(R.drawable.dot_otp);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
            }
        });
    }

    private void encryptLogin(String str) {
        String base64 = null;
        byte[] data = null;
        try {
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        base64 = Base64.encodeToString(data, Base64.DEFAULT);

        SharedPrefs.setPreference(this, "login", base64);
    }

    private void handleResendDialog() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, a view event is logged and a traffic measurement
        // is started; onStop reads and ends that measurement.
        SendLog.getInstance(getApplicationContext()).sendView("OTP page");

        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The record fetched with 1 is reported below as "cellular" and the one fetched with 2 as
        // "wifi"; either may be null, and then it is skipped.
        TrafficRecord mobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord wifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        if (mobile != null) {
            // A record is sent only if it moved some data; for example, 0 bytes sent and 0
            // received sends nothing, while 0 sent and 120 received is logged as received "120",
            // sent "0".
            if (mobile.sentBytes > 0 || mobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + mobile.recievedBytes, "" + mobile.sentBytes, "cellular");
            }
        }

        if (wifi != null) {
            if (wifi.sentBytes > 0 || wifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage("" + wifi.recievedBytes, "" + wifi.sentBytes, "wifi");
            }
        }

        // Ends the measurement begun in onStart, so each visible period is counted on its own.
        NetworkUtility.endTrafficStats();

    }

    private EGUserProfile parseGetPhoneBookByEmail(String response) {
        EGUserProfile phoneBook = new EGUserProfile();
        try {
            JSONObject jsonGetPhoneBookByEmail = new JSONObject(response);
            JSONArray jsonArrayData = jsonGetPhoneBookByEmail.getJSONArray("data");

            for (int i = 0; i < jsonArrayData.length(); i++) {
                JSONObject jsonData = jsonArrayData.getJSONObject(i);
                phoneBook.setName(jsonData.getString("name"));
                phoneBook.setNickName(jsonData.getString("nick_name"));
                phoneBook.setFirstName(jsonData.getString("name"));
                phoneBook.setLastName(jsonData.getString("surname"));
                phoneBook.setPhoto(jsonData.getString("image_url"));
                phoneBook.setDisplayName(jsonData.getString("nick_name"));
                phoneBook.setEmail(jsonData.getString("personal_email"));
                phoneBook.setPosition(jsonData.getString("position"));
                phoneBook.setCompany(jsonData.getString("company"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneBook;
    }

    private void hideKeyboard() {
        // The keyboard is tied to the window of the focused view; with no focused view there is
        // nothing to hide and the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
