/*
 * Runs the forgot-password screen. One input field takes either a phone number or an email, chosen
 * by IOTalkConstants.APP_ID_IOTALK. The send button validates the input, shows a loading dialog
 * and calls the shared client from Globals. Replies come back through mServiceHandler, which
 * onResume registers on that client. On the phone route, a successful "verifyPhone" reply with an
 * egg id leads to requestOTP, whose reply opens OtpForgotActivity for request 300; an OK result
 * from that opens ResetPasswordActivity with the returned token. On the email route, a
 * "forgetPassword" reply shows a success dialog that closes the screen.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.RegisterData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.ForgotObject;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.CheckFormat;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.google.gson.Gson;
import com.mi.socialconnect.service.EGServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "ForgetPasswordActivity";

    private TextView      mTextview;
    private EditText      mEditTextEmail;

    private Gson             mGson;
    private Activity         mActivity;
    /**
     * Holds the last parsed "verifyPhone" reply.
     */
    private ForgotObject     mForgotObject;
    private String           mPhoneNumber;
    /**
     * Egg id taken from the first egg of a "verifyPhone" reply and passed to OtpForgotActivity as
     * "otp_eggid"; it stays null until such a reply arrives.
     */
    private String           mEggId;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.layout_forget_password);

        mGson       = new Gson();
        mActivity   = this;
        mTextview = (TextView) findViewById(R.id.tv_notice_forget_password);
        mEditTextEmail = (EditText) findViewById(R.id.et_forget_password_email);

        // App ids "8" and "18" use the phone layout: phone keypad, phone icon and at most 10
        // characters. Together with the length check in validateUserInput, this means exactly 10
        // characters for id "8".
        if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8") || IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("18")) {
            mEditTextEmail.setHint(getString(R.string.hint_forgot_ver2));
            mTextview.setText(getString(R.string.notice_forgot_password3));

            int maxLengthofEditText = 10;
            mEditTextEmail.setInputType(InputType.TYPE_CLASS_PHONE);
            mEditTextEmail.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLengthofEditText) });
            mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone, 0, 0, 0);

        } else if (IOTalkConstants.APP_ID_IOTALK.equals("8")){
            mEditTextEmail.setHint(getString(R.string.hint_forgot_ver1));
        } else {
            // Every other app id gets the email icon, notice and hint, and the field keeps the
            // input type set by the layout.
            mEditTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email, 0, 0, 0);
            mTextview.setText(getString(R.string.notice_forgot_password2));
            mEditTextEmail.setHint(getString(R.string.hint_forgot_ver3));
        }

        // The rounded font is loaded from the app's assets and set on both the send button and the
        // input field.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
        Button mButtonSend = (Button) findViewById(R.id.bt_forget_password_send);
        mButtonSend.setTypeface(type);

        mEditTextEmail.setTypeface(type);

        ASTextView mTextViewCancel = (ASTextView) findViewById(R.id.tv_forget_password_cancel);

        mButtonSend.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here rather than in onCreate puts this screen's handler back on the shared
        // client each time the screen returns to the foreground, so replies are delivered to it.
        setupClientListener();
    }

    @Override
    public void onClick(View v){

        switch (v.getId()) {

            case R.id.bt_forget_password_send:
                // Nothing is sent when validation fails, because validateUserInput has already
                // shown the warning.
                if (validateUserInput()) {
                    hideSoftKeyboard();
                    // The loading dialog stays up until mServiceHandler dismisses it in onSuccess
                    // or onFailure.
                    DialogUtils.loadingDialog(this, R.string.loading);

                    mPhoneNumber = mEditTextEmail.getText().toString();

                    if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8") || IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("18")) {

                        mPhoneNumber = mEditTextEmail.getText().toString();

                        // On the phone route, this looks up the profile for the typed number, and
                        // mServiceHandler handles the reply.
                        Globals.getClient().getPhoneBookProfileByPhoneNumber(mEditTextEmail.getText().toString());

                    } else {
                        // On the email route, this asks the server to start password recovery for
                        // the typed address, and the reply arrives as "forgetPassword".
                        Globals.getClient().forgetPassword(mEditTextEmail.getText().toString());
                    }
                }

                break;

            case R.id.tv_forget_password_cancel: finish(); break;
        }
    }

    /**
     * Returns true when the field may be sent; otherwise it shows one warning dialog and returns
     * false. For id "8" the number must be non-empty, start with "0" and have at least 10
     * characters: "0812345678" passes, "812345678" fails on the first digit and "081234" fails on
     * length. Other ids only need non-empty text, and ids "9" and "6" also need an email pattern;
     * id "18" gets no format check.
     */
    private boolean validateUserInput(){
        if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8")) {

            if (mEditTextEmail.getText().toString().isEmpty()) {
                DialogUtils.warningDialog(this, R.string.no_enter_mobile_number);
                return false;
            } else {
                // Reached only with non-empty text, so substring(0,1) always has a character to
                // read.
                if (!mEditTextEmail.getText().toString().substring(0,1).equalsIgnoreCase("0")) {
                    if (mEditTextEmail.getText().toString().isEmpty()) {
                        DialogUtils.warningDialog(this, R.string.no_enter_mobile_number);
                    } else {
                        DialogUtils.warningDialog(this, R.string.phone_wrong_format);
                    }

                    return false;

                } else {
                    if (mEditTextEmail.getText().toString().length() < 10) {
                        DialogUtils.warningDialog(this, R.string.phone_wrong_format);

                        return false;
                    }

                }
            }
        } else {

            if (mEditTextEmail.getText().toString().isEmpty()) {

                if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8")) {
                    DialogUtils.warningDialog(this, R.string.no_phone_number);
                } else {
                    DialogUtils.warningDialog(this, R.string.no_email);
                }

                return false;
            }

            if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {

                if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())){
                    DialogUtils.warningDialog(this, R.string.register_email_valid);
                    // Focus returns to the field so the user can correct the address.
                    mEditTextEmail.requestFocus();

                    return false;
                }
            }

            if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6")) {
                if (!CheckFormat.isValidEmailPattern(mEditTextEmail.getText().toString())){
                    DialogUtils.warningDialog(this, R.string.register_email_valid);
                    mEditTextEmail.requestFocus();

                    return false;
                }
            }
        }


        return true;

    }

    private void setupClientListener(){
        Globals.getClient().setServiceHandler(mServiceHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the page view and starts counting network traffic, which onStop reads and then
        // ends.
        SendLog.getInstance(getApplicationContext()).sendView("Forgot Password page");
        NetworkUtility.startTrafficStats(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interface 1 is reported as cellular and interface 2 as wifi. A record is logged only
        // when it is non-null and has sent or received bytes, with received bytes passed before
        // sent.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        if(trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(""+trMobile.recievedBytes,""+trMobile.sentBytes, "cellular");
        }

        if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(""+trWifi.recievedBytes,""+trWifi.sentBytes, "wifi");
        }

        NetworkUtility.endTrafficStats();
    }

    /**
     * Receives the client's replies, and the operation name picks the next step. Replies that
     * arrive as a JSONArray are ignored.
     */
    private EGServiceHandler mServiceHandler = new EGServiceHandler(){

        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {

            // Every object reply closes the loading dialog first, whatever the operation.
            DialogUtils.dismissLoadingDialog(ForgotPasswordActivity.this);

            switch (operation) {

                case "verifyPhone":
                    hideSoftKeyboard();
                    mForgotObject = mGson.fromJson(responseObj.toString(), ForgotObject.class);

                    // Only status code 200 continues, and the first data entry's social block must
                    // exist and hold at least one egg. If either is missing, forgot_password_msg
                    // is shown; a non-200 status shows forgotpassword_not_mobile.
                    if (mForgotObject.getStatus().getCode() == 200) {
                        if(mForgotObject.getData().get(0).getSocial() != null) {
                            if (mForgotObject.getData().get(0).getSocial().getEgg().size() != 0) {
                                ForgotObject.DataEntity.SocialEntity.EggEntity egg = mForgotObject.getData().get(0).getSocial().getEgg().get(0);

                                // An empty egg id stops here with no dialog and no request. A
                                // non-empty one is kept in mEggId, and an OTP is requested for the
                                // typed number with an empty first argument.
                                if (!egg.getEgg_id().equalsIgnoreCase("")) {
                                    mEggId = egg.getEgg_id();
                                    Globals.getClient().requestOTP("", mEditTextEmail.getText().toString());
                                }

                            } else {
                                DialogUtils.warningDialog(mActivity, getString(R.string.forgot_password_msg));
                            }
                        } else {
                            DialogUtils.warningDialog(mActivity, getString(R.string.forgot_password_msg));
                        }
                    } else {
                        DialogUtils.warningDialog(mActivity, getString(R.string.forgotpassword_not_mobile));
                    }

                    break;

                case "requestOTP":

                    OtpData otpData = null;

                    try {
                        // If parsing throws, otpData stays null and is still passed to
                        // OtpForgotActivity.
                        otpData = IOTalkParser.parserOtp(responseObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissLoadingDialog(ForgotPasswordActivity.this);

                    RegisterData registerData = new RegisterData();
                    // The typed value goes into both the email and the phone number of
                    // RegisterData.
                    registerData.setEmail(mEditTextEmail.getText().toString());
                    registerData.setPhoneNumber(mEditTextEmail.getText().toString());

                    Intent intentOTP = new Intent(ForgotPasswordActivity.this, OtpForgotActivity.class);
                    intentOTP.putExtra("register", registerData);
                    intentOTP.putExtra("otp", otpData);
                    intentOTP.putExtra("otp_eggid", mEggId);
                    intentOTP.putExtra("otp_comefrom", "otp_comefrom");

                    // Request code 300 is the one onActivityResult checks for the reset token.
                    startActivityForResult(intentOTP, 300);
                    break;

                case "forgetPassword":

                    handleDialog();

                    break;
            }

        }

        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {

            // Failures of "forgetPassword" get specific messages: status 0 shows no_internet, 404
            // shows forgotpassword_not_email, and any other code shows the server's message. Every
            // other operation shows the server's message directly.
            if (operation.equalsIgnoreCase("forgetPassword")) {

                DialogUtils.dismissLoadingDialog(ForgotPasswordActivity.this);

                if (statusCode == 0) {
                    DialogUtils.warningDialog(ForgotPasswordActivity.this, R.string.no_internet);
                } else if (statusCode == 404) {
                    DialogUtils.warningDialog(ForgotPasswordActivity.this, R.string.forgotpassword_not_email);
                } else {
                    DialogUtils.warningDialog(ForgotPasswordActivity.this, errMessage);
                }

                Log.e(TAG, "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);

            } else {

                DialogUtils.dismissLoadingDialog(ForgotPasswordActivity.this);

                DialogUtils.warningDialog(ForgotPasswordActivity.this, errMessage);

                Log.e(TAG, "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
            }

        }
    };

    /**
     * Each of the dialog's three buttons closes the screen, so after a successful email request
     * any choice returns to the previous screen.
     */
    private void handleDialog() {

        DialogUtils.normalDialog2(this, R.string.forgot_password_success, new OnClickDialogListener() {
            @Override
            public void onClickDialogNatural() {
                finish();
            }

            @Override
            public void onClickDialogConfirm() {
                finish();
            }

            @Override
            public void onClickDialogCancel() {
                finish();
            }
        });

    }

    /**
     * Hides the keyboard for the focused view, and does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        View view = getCurrentFocus();

        if(view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 300 continues: the extras' "forgot_token" is handed to
        // ResetPasswordActivity and this screen closes, so Back does not return here. Any other
        // result leaves the screen open.
        if (requestCode == 300) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();

                Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                intent.putExtra("forgot_token", bundle.getString("forgot_token"));
                startActivity(intent);
                finish();

            }
        }
    }

}
