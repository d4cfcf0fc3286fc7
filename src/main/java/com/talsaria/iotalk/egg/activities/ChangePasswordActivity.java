/*
 * Lets the user change their password. onCreate binds the three fields, installs this screen's
 * handler on the client from Globals.getClient(), and wires the save button to validate the input
 * locally before sending the old and new passwords. Replies arrive later in that handler, which
 * reacts only to the "changePassword" operation. Either success variant clears all three fields
 * and shows one warning dialog, while a failure clears them and shows another. A 401 status on any
 * failure sent to this handler restarts the app at SplashAlroVioActivity in a fresh task.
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

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.mi.socialconnect.service.EGServiceHandler;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Show change password
 */
public class ChangePasswordActivity extends FragmentActivity {
    private Button mButtonSave;
    private EditText mEditTextOldPassword, mEditTextNewPassword, mEditTextConfirmPassword;
    /**
     * Holds this activity so the anonymous handler callbacks can pass it as the dialog context.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        mActivity = this;
        bindWidget();
        Globals.getClient().setServiceHandler(new EGServiceHandler() {
            @Override
            public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
                // The operation name is matched case-insensitively, and success callbacks for any
                // other operation are ignored.
                if (operation.equalsIgnoreCase("changePassword")) {
                    mEditTextOldPassword.setText("");
                    mEditTextNewPassword.setText("");
                    mEditTextConfirmPassword.setText("");
                    DialogUtils.warningDialog(mActivity, R.string.not_valid_password5);
                }

            }

            // Same effect as the JSONObject variant, so a reply of either JSON shape is handled
            // the same way.
            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
                if (operation.equalsIgnoreCase("changePassword")) {
                    mEditTextOldPassword.setText("");
                    mEditTextNewPassword.setText("");
                    mEditTextConfirmPassword.setText("");
                    DialogUtils.warningDialog(mActivity, R.string.not_valid_password5);
                }
            }

            @Override
            public void onFailure(int statusCode, String operation, String errMessage,
                                  boolean isServerError) {
                if (operation.equalsIgnoreCase("changePassword")) {
                    mEditTextOldPassword.setText("");
                    mEditTextNewPassword.setText("");
                    mEditTextConfirmPassword.setText("");
                    DialogUtils.warningDialog(mActivity, R.string.not_valid_password10);
                }
                // This check sits outside the operation test, so a 401 from any operation reported
                // here leaves the screen. CLEAR_TASK with NEW_TASK empties the back stack, so Back
                // cannot return to this screen.
                if (statusCode == 401) {
                    Intent intent = new Intent(getApplicationContext(), SplashAlroVioActivity
                            .class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPassword shows its own dialog when it rejects the input, so nothing else
                // happens on false. The keyboard is hidden only after a request has been sent.
                if (checkPassword()) {
                    Globals.getClient().changePassword(mEditTextOldPassword.getText().toString(),
                            mEditTextNewPassword.getText().toString());
                    hideSoftKeyboard();
                }
            }
        });
    }

    //bind widgets from layout
    private void bindWidget() {
        mEditTextOldPassword = (EditText) findViewById(R.id.et_change_oldpassword);
        mEditTextNewPassword = (EditText) findViewById(R.id.et_change_newpassword);
        mEditTextConfirmPassword = (EditText) findViewById(R.id.et_change_confirmpassword);
        mButtonSave = (Button) findViewById(R.id.bt_save);
    }

    /**
     * Checks run in this order: the new and confirmation texts must be equal, then the old
     * password must match the pattern, then the new one. The confirmation is only compared for
     * equality, so it passes whenever the new password does. Example: new "abcdefgh" and confirm
     * "abcdefgx" give not_valid_password4 even when the old field is empty.
     */
    private boolean checkPassword() {
        boolean bConfirm = false;
        boolean bOldPassword = false;
        boolean bNewPassword = false;
        String strOldPassword = mEditTextOldPassword.getText().toString();
        String strNewPassword = mEditTextNewPassword.getText().toString();
        String strConfirmPassword = mEditTextConfirmPassword.getText().toString();
        // Allows 8 to 16 non-whitespace characters. "abcdefgh" matches, while "abcd 1234"
        // (contains a space) and any 17-character string do not.
        String strReg = "[\\S]{8,16}";
        Pattern reg = Pattern.compile(strReg);
        bOldPassword = reg.matcher(strOldPassword).matches();
        bNewPassword = reg.matcher(strNewPassword).matches();
        bConfirm = reg.matcher(strConfirmPassword).matches();
        if (strNewPassword.equals(strConfirmPassword)) {
            if (!bOldPassword) {
                // An empty field gets its own message, separate from a filled but malformed one.
                if (strOldPassword.equalsIgnoreCase("")) {
                    DialogUtils.warningDialog(this, R.string.not_valid_password6);
                } else {
                    DialogUtils.warningDialog(this, R.string.changepassword_not_valid_password1);
                }
                return false;
            } else if (!bNewPassword) {
                if (strNewPassword.equalsIgnoreCase("")) {
                    DialogUtils.warningDialog(this, R.string.not_valid_password7);
                } else {
                    DialogUtils.warningDialog(this, R.string.changepassword_not_valid_password2);
                }
                return false;
            }
        } else {
            DialogUtils.warningDialog(this, R.string.not_valid_password4);
            return false;
        }
        return true;
    }

    /**
     * Hides the keyboard by changing the window's soft input mode rather than going through the
     * input method service.
     */
    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
