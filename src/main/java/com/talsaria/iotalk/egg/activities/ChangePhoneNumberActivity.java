/*
 * Lets the user replace their phone number. The field is prefilled from the "phone_number" extra,
 * and the "email" extra is kept for the OTP request. Save runs a local format check, then a
 * phonebook search through a separate AsyncHttpClient to find duplicates. If the number is free,
 * it calls requestOTP on the shared Globals client. When requestOTP succeeds, the handler opens
 * ChangePhoneOtpActivity with request code 2. Its result is passed back to this screen's caller,
 * and this activity then finishes.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.OtpData;
import com.talsaria.iotalk.egg.datamodels.RegisterData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.service.EGServiceHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show change phone number
 */
public class ChangePhoneNumberActivity extends FragmentActivity {
    private Button mButtonSave;
    private EditText mEditTextPhoneNumber;
    /**
     * phoneNumber is the current number from the intent and is used to spot an unchanged entry.
     * email is sent with the OTP request and passed on in RegisterData.
     */
    private String phoneNumber, email;
    private Activity mActivity;
    /**
     * Stays false until the OTP screen has been launched. It is reported to the caller only on a
     * cancelled result.
     */
    private boolean mStatus = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenumber);
        mActivity = this;
        phoneNumber = getIntent().getStringExtra("phone_number");
        email = getIntent().getStringExtra("email");
        bindWidget();
        mEditTextPhoneNumber.setText(phoneNumber);
        Globals.getClient().setServiceHandler(new EGServiceHandler() {
            @Override
            public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
                // The switch matches operation names case-sensitively, unlike onFailure, which
                // uses equalsIgnoreCase.
                switch (operation) {
                    case "changePhonenumber":
                        mEditTextPhoneNumber.setText("");
                        DialogUtils.warningDialog(mActivity, R.string.changephone_success);
                        break;
                    case "requestOTP":
                        OtpData otpData = null;
                        // A parse error is only logged. otpData then stays null, and the OTP
                        // screen is still opened with that null "otp" extra.
                        try {
                            otpData = IOTalkParser.parserOtp(responseObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DialogUtils.dismissLoadingDialog(ChangePhoneNumberActivity.this);
                        RegisterData registerData = new RegisterData();
                        registerData.setEmail(email);
                        // The number is read from the field when the response arrives, not
                        // captured when Save was pressed.
                        registerData.setPhoneNumber(mEditTextPhoneNumber.getText().toString());
                        Intent intentOTP = new Intent(ChangePhoneNumberActivity.this,
                                ChangePhoneOtpActivity.class);
                        intentOTP.putExtra("register", registerData);
                        mStatus = true;
                        intentOTP.putExtra("otp", otpData);
                        intentOTP.putExtra("otp_comefrom", "otp_comefrom");
                        // Request code 2 is what onActivityResult matches to forward the outcome.
                        startActivityForResult(intentOTP, 2);
                        break;
                }
            }

            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
                switch (operation) {
                    case "changePhonenumber":
                        mEditTextPhoneNumber.setText("");
                        DialogUtils.warningDialog(mActivity, R.string.changephone_success);
                        break;
                    // An array-shaped requestOTP reply does nothing, so the OTP screen opens only
                    // from the JSONObject callback.
                    case "requestOTP":
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, String operation, String errMessage,
                                  boolean isServerError) {
                // Only changePhonenumber failures show a dialog. A failed requestOTP gives no
                // feedback here.
                if (operation.equalsIgnoreCase("changePhonenumber")) {
                    mEditTextPhoneNumber.setText("");
                    DialogUtils.warningDialog(mActivity, R.string.changephone_unsuccess);
                }
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhoneNumberFormat()) {
                    // The duplicate check is asynchronous, so the OTP request is sent from inside
                    // the callback once the search response arrives.
                    checkPhoneNumberDuplicate(mEditTextPhoneNumber.getText().toString(), new CheckPhoneNumberListener() {
                        @Override
                        public void onCheckPhoneNumberCallback(boolean duplicatePhoneNumber) {
                            if (duplicatePhoneNumber) {
                                DialogUtils.warningDialog(mActivity, R.string.phone_number_duplicate);
                            } else {
                                Globals.getClient().requestOTP(email, mEditTextPhoneNumber.getText().toString());
                                hideSoftKeyboard();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * The trailing finish() runs on every return, so this screen closes whatever comes back. For
     * request 2, a RESULT_OK sends the caller "phone_number". RESULT_CANCELED sends "status",
     * which is true here because mStatus was set before launch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("phone_number", mEditTextPhoneNumber.getText().toString());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            finish();
        }

        if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", mStatus);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_CANCELED, intent);
            finish();
        }
        finish();
    }

    private void bindWidget() {
        mEditTextPhoneNumber = (EditText) findViewById(R.id.et_change_phonenumber);
        mButtonSave = (Button) findViewById(R.id.bt_save);
    }

    /**
     * Returns true only when the entry differs from the original number and is at least 10
     * characters long. Only length is checked, not digits. An unchanged number closes the screen
     * without setting a result. Example: "081234567" (9 characters) shows changephone_not_correct
     * and returns false.
     */
    private boolean checkPhoneNumberFormat() {
        boolean bNewPhone = false;
        String strNewPhoneNo = mEditTextPhoneNumber.getText().toString();
        if (strNewPhoneNo.equals(phoneNumber)) {
            finish();
            return bNewPhone;
        }
        if (strNewPhoneNo.length() < 10) {
            DialogUtils.warningDialog(mActivity, R.string.changephone_not_correct);
            return bNewPhone;
        }
        return true;
    }

    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends a GET request to the phonebook search, filtered on mobile_number. The listener
     * receives exactly one callback per request.
     */
    private void checkPhoneNumberDuplicate(String number, final CheckPhoneNumberListener checkPhoneNumber) {
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_SEARCH;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        requestParams.add("search_text", number);
        requestParams.add("search_field", "mobile_number");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    // A number counts as a duplicate only when status.code is 200 and data is
                    // non-empty. Code 200 with an empty data array, or any other code, reports
                    // false rather than a failure.
                    if (jsonObject.getJSONObject("status").getInt("code") == 200 &&
                            jsonObject.getJSONArray("data").length() > 0) {
                        checkPhoneNumber.onCheckPhoneNumberCallback(true);
                    } else {
                        checkPhoneNumber.onCheckPhoneNumberCallback(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing "status" or "data", reports a failure with an
                    // empty message, so the toast shows no text.
                    checkPhoneNumber.onFailure("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A transport or HTTP error passes its localized message to the listener, which
                // shows it as a short toast.
                checkPhoneNumber.onFailure(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Callback contract for checkPhoneNumberDuplicate: either a duplicate verdict or an error
     * message.
     */
    private interface CheckPhoneNumberListener {
        void onCheckPhoneNumberCallback(boolean duplicatePhoneNumber);

        void onFailure(String error);
    }
}
