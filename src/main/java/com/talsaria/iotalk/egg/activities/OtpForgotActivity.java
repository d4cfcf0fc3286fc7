/*
 * Runs the one-time-code step of password recovery. It shows the phone number and the reference
 * code passed in the launch intent, and it mirrors the typed code into five dot images. On submit
 * it asks the client from Globals for a forgot-password token, sending the egg id, the typed code,
 * the reference and the phone number. Replies arrive later through mServiceHandler, registered in
 * onCreate; a status-200 token reply goes back to the calling activity as the forgot_token result
 * extra, and the screen closes. A resend reply replaces the stored reference, and onStart and
 * onStop log the screen view and its mobile and wifi data usage.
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

public class OtpForgotActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "OtpActivity";

    private Activity mActivity;

    private ImageView mImageViewOTP1;
    private ImageView mImageViewOTP2;
    private ImageView mImageViewOTP3;
    private ImageView mImageViewOTP4;
    private ImageView mImageViewOTP5;

    private EditText mEditTextOTP;

    private ASTextView mTextViewReference;

    /**
     * Holds the reference shown on screen and sent with each submit; a resend reply replaces it,
     * so a submit after a resend uses the newer reference.
     */
    private OtpData mOtpData;

    private boolean mEmailCase = false;

    /**
     * Source of the phone number and email; without the register extra, a resend tap does nothing
     * and a full-length submit sends nothing.
     */
    private RegisterData mRegisterData;

    /**
     * Passed unchanged as the first argument of the token request, and null when the intent has no
     * otp_eggid extra.
     */
    private String mEggId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);

        // This can run before the views are looked up because mServiceHandler is assigned by a
        // field initializer when the activity is constructed. Registering it with the client from
        // Globals routes the replies to the requests made in onClick into the callbacks below.
        setupClientListener();

        // Kept so the anonymous handler's failure branch can hand this activity to the warning
        // dialog.
        mActivity = this;

        mImageViewOTP1 = (ImageView) findViewById(R.id.iv_otp_password1);
        mImageViewOTP2 = (ImageView) findViewById(R.id.iv_otp_password2);
        mImageViewOTP3 = (ImageView) findViewById(R.id.iv_otp_password3);
        mImageViewOTP4 = (ImageView) findViewById(R.id.iv_otp_password4);
        mImageViewOTP5 = (ImageView) findViewById(R.id.iv_otp_password5);

        mEditTextOTP = (ASEditText) findViewById(R.id.et_otp_password);
        Button mButtonResend = (Button) findViewById(R.id.bt_otp_resend);
        Button mButtonSubmit = (Button) findViewById(R.id.bt_otp_submit);

        ASTextView mTextViewCancel = (ASTextView) findViewById(R.id.tv_otp_cancel);
        ASTextView mTextViewNotice = (ASTextView) findViewById(R.id.tv_otp_notice);

        // initialize layout
        mTextViewReference = (ASTextView) findViewById(R.id.tv_otp_reference_code);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");

        mButtonResend.setTypeface(type);
        mButtonSubmit.setTypeface(type);

        mButtonResend.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);

        Intent intent = getIntent();

        // Either extra may be absent; the display steps below and the resend and submit taps check
        // for null.
        mRegisterData = (RegisterData) intent.getSerializableExtra("register");
        mOtpData = (OtpData) intent.getSerializableExtra("otp");
        mEggId = intent.getStringExtra("otp_eggid");

        // Show the phone number in the notice
        if (mRegisterData != null) {
            String phoneNumber = mRegisterData.getPhoneNumber();
            mTextViewNotice.setText(getResources().getString(R.string.notice_otp, phoneNumber));
        }

        //Set reference
        if (mOtpData != null) {
            mTextViewReference.setText(mOtpData.getReference());
        }

        // Attached only after all five dot images are assigned, because every text change reads
        // them.
        autoFocusEditText();
    }

    private void setupClientListener() {
        Globals.getClient().setServiceHandler(mServiceHandler);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bt_otp_resend:
                if (mRegisterData == null) {
                    break;
                }
                // Clearing first empties the field and resets every dot, so the new code is typed
                // from scratch. The loading dialog stays up until the resendOtp reply or failure
                // dismisses it.
                clearDataOTP();
                DialogUtils.loadingDialog(this, R.string.loading);
                Globals.getClient().resendOTP(mRegisterData.getEmail(), mRegisterData.getPhoneNumber());
                break;

            case R.id.bt_otp_submit:
                // Checks run in order. Empty input gives otp_not_input. One to four characters
                // gives otp_not_match and clears the field (typing 123 gives length 3, which is
                // below 5). Five or more characters send the request only when both the otp and
                // register extras were present; otherwise the tap does nothing.
                if (mEditTextOTP.getText().length() == 0) {
                    DialogUtils.warningDialog(this, R.string.otp_not_input);
                } else if (mEditTextOTP.getText().length() < 5) {
                    DialogUtils.warningDialog(this, R.string.otp_not_match);
                    clearDataOTP();
                } else if (mOtpData != null && mRegisterData != null) {
                    DialogUtils.loadingDialog(this, R.string.loading);
                    // The loading dialog is dismissed by the tokenPassword branch of either
                    // success callback or by onFailure.
                    Globals.getClient().getForgetPasswordToken(mEggId, getPasswordOTP(), mOtpData.getReference(), mRegisterData.getPhoneNumber());
                }
                break;

            case R.id.tv_otp_cancel:
                finish();
                break;
        }
    }

    private String getPasswordOTP() {

        // Returned as typed, with no trimming, so the length checked in onClick is the length that
        // is sent.
        String otp = mEditTextOTP.getText().toString();

        return otp;
    }

    private void clearDataOTP() {
        // Setting empty text fires the watcher with length 0, which blanks all five dot images.
        mEditTextOTP.setText("");
        mEditTextOTP.requestFocus();
    }

    private void autoFocusEditText() {
        mEditTextOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Each branch sets all five images, so deleting characters turns dots back to
                // empty; going from length 3 to 2 sets the third image back to empty. Lengths
                // above five match no branch and leave the images as they were.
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
                    mImageViewOTP1.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP2.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP3.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP4.setImageResource(R.drawable.dot_otp);
                    mImageViewOTP5.setImageResource(R.drawable.dot_otp);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Handles asynchronous replies keyed by the operation name the client reports. The
     * tokenPassword and resendOtp branches dismiss the loading dialog shown in onClick.
     */
    private EGServiceHandler mServiceHandler = new EGServiceHandler() {

        EGUserProfile egUserProfile = null;

        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

            // An array-shaped reply only closes the loading dialog; no token is read from it, so
            // the screen stays open.
            switch (operation) {

                case "tokenPassword":

                    DialogUtils.dismissLoadingDialog(OtpForgotActivity.this);

                    break;
            }
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {

            switch (operation) {

                case "tokenPassword":

                    DialogUtils.dismissLoadingDialog(OtpForgotActivity.this);

                    try {
                        // Only status 200 produces a result. Any other status, or a missing data
                        // or token key, leaves the screen open with the dialog already dismissed;
                        // the exception is printed and swallowed.
                        if (responseObj.getInt("status") == 200) {

                            JSONObject jo = responseObj.getJSONObject("data");

                            Bundle b = new Bundle();
                            b.putString("forgot_token", jo.getString("token"));

                            // The token is added to the intent that launched this activity, and
                            // that intent becomes the result data. The caller therefore reads
                            // forgot_token alongside any extras it originally sent.
                            setResult(Activity.RESULT_OK, getIntent().putExtras(b));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "resendOtp":

                    DialogUtils.dismissLoadingDialog(OtpForgotActivity.this);

                    // The resend notice is shown before parsing, so it appears even when the reply
                    // cannot be parsed; in that case the old reference stays in mOtpData and on
                    // screen.
                    handleResendDialog();
                    try {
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

                case "tokenPassword":

                    DialogUtils.dismissLoadingDialog(OtpForgotActivity.this);

                    // A rejected code dismisses the loading dialog and shows valid_otp through
                    // mActivity; the typed code stays in the field.
                    DialogUtils.warningDialog(mActivity, getString(R.string.valid_otp));

                    break;

                case "verifyOTP":

                    break;

                case "resendOtp":

                    // A failed resend only closes the loading dialog; the field was already
                    // cleared when resend was tapped.
                    DialogUtils.dismissLoadingDialog(OtpForgotActivity.this);

                    break;
            }
        }
    };

    private void encryptLogin(String json) {

        byte[] bytes = null;

        try {
            bytes = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encrypt = Base64.encodeToString(bytes, Base64.DEFAULT);

        SharedPrefs.setPreference(this, "login", encrypt);
    }

    private void handleResendDialog() {
        DialogUtils.warningDialog(this, R.string.resend_otp);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The view name is logged each time the activity starts, and startTrafficStats here is
        // paired with endTrafficStats at the end of onStop.
        SendLog.getInstance(getApplicationContext()).sendView("OTP page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 1 = mobile interface, 2 = wifi interface
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        // Each interface is reported only when its record exists and shows traffic in either
        // direction. Received bytes are passed before sent bytes, both as decimal strings; 2048
        // received and 512 sent become "2048" and "512" with the label cellular.
        if (trMobile != null) {

            if (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(""+trMobile.recievedBytes, ""+trMobile.sentBytes , "cellular");
            }
        }

        if (trWifi != null) {
            if (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0) {
                SendLog.getInstance(getApplicationContext()).dataUsage(""+trWifi.recievedBytes, ""+trWifi.sentBytes , "wifi");
            }
        }
        // Called after both records have been read, closing the measurement opened in onStart.
        NetworkUtility.endTrafficStats();
    }

    private EGUserProfile parseGetPhoneBookByEmail(String response) {

        EGUserProfile egUserProfile = new EGUserProfile();
        JSONObject jsProfiles;
        JSONObject jsonData;
        JSONArray jsonArrayData;

        try {
            jsProfiles = new JSONObject(response);
            jsonArrayData = jsProfiles.getJSONArray("data");

            for (int i = 0; i < jsonArrayData.length(); i++) {
                jsonData = jsonArrayData.getJSONObject(i);

                egUserProfile.setName(jsonData.getString("name"));
                egUserProfile.setNickName(jsonData.getString("nick_name"));
                egUserProfile.setFirstName(jsonData.getString("name"));
                egUserProfile.setLastName(jsonData.getString("surname"));
                egUserProfile.setPhoto(jsonData.getString("image_url"));
                egUserProfile.setDisplayName(jsonData.getString("nick_name"));
                egUserProfile.setEmail(jsonData.getString("personal_email"));
                egUserProfile.setPosition(jsonData.getString("position"));
                egUserProfile.setCompany(jsonData.getString("company"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return egUserProfile;
    }

}
