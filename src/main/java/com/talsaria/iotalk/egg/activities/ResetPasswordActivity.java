/*
 * Lets the user choose a new password after recovery, using the forgot_token passed in the launch
 * intent. Tapping send hides the keyboard and validates both fields through checkPassword. When
 * the fields are equal and valid, it asks the client from Globals to reset the password with the
 * token. The handler registered at the end of onCreate gets the reply: success shows a completion
 * dialog whose buttons all close the screen, and failure shows the server's error message.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.mi.socialconnect.service.EGServiceHandler;
import com.orhanobut.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {

    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirmPassword;

    private Button mButton;
    private TextView mTextView;

    private Activity mActivity;
    /**
     * Token from the one-time-code step; it is sent as is with the new password, and is null if
     * the extra is missing.
     */
    private String mToken;

    private String patt = "[\\S]{8,16}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        Intent intent = getIntent();

        mActivity = this;
        mToken = intent.getStringExtra("forgot_token");

        mButton = (Button) findViewById(R.id.bt_forget_password_send);
        mTextView = (TextView) findViewById(R.id.tv_forget_password_cancel);

        mEditTextNewPassword = (EditText) findViewById(R.id.et_forget_password_new);
        mEditTextConfirmPassword = (EditText) findViewById(R.id.et_forget_password_confirm);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Arial_Rounded_Bold.ttf");
        mButton.setTypeface(type);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftKeyboard();

                // checkPassword runs on both paths so that empty or badly formed input is reported
                // before a mismatch. The mismatch warning appears only when checkPassword passes,
                // as with abcdefgh against abcdefgx.
                if (mEditTextNewPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {

                    if (checkPassword()) {
                        // No loading dialog is shown here, so the only feedback comes from the
                        // handler's dialogs.
                        Globals.getClient().resetPassword(mToken, mEditTextNewPassword.getText().toString());
                    }

                } else {
                    if (checkPassword()) {
                        mEditTextNewPassword.requestFocus();
                        DialogUtils.warningDialog(mActivity, R.string.password_not_match);
                    }
                }
            }
        });

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Globals.getClient().setServiceHandler(new EGServiceHandler() {
            @Override
            public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
                // Every object reply is logged before its operation is checked.
                Logger.json(responseObj.toString());
                switch (operation) {
                    case "resetPassword":

                        // All three dialog buttons finish the activity, so however the dialog is
                        // closed the user leaves this screen.
                        DialogUtils.normalDialog2(mActivity, R.string.reset_password_complete, new OnClickDialogListener() {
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

                        break;
                }
            }

            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

            }

            @Override
            public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {

                switch (operation) {
                    case "resetPassword":
                        // errMessage from the client is shown as is, and both fields keep their
                        // text for another try.
                        DialogUtils.warningDialog(mActivity, errMessage);
                        break;
                }
            }
        });

    }

    /**
     * Returns true only when the new password is non-empty, the confirm field is non-empty and the
     * new password fits the pattern. At the first rule that fails, it shows one warning, moves
     * focus and returns false.
     */
    private boolean checkPassword() {

        boolean isNewPasswordValid = false;
        boolean isValid = false;

        String newPassword = mEditTextNewPassword.getText().toString();
        String confirmPassword = mEditTextConfirmPassword.getText().toString();

        String patt = "[\\S]{8,16}";
        // matches() needs the whole string to be 8 to 16 non-whitespace characters: abcdefgh
        // passes, abc fails on length, and pass word1 fails on the space.
        Pattern pattern = Pattern.compile(patt);
        Matcher matchPass = pattern.matcher(confirmPassword);

        isNewPasswordValid = matchPass.matches();

        matchPass = pattern.matcher(newPassword);
        // The flag tested below reflects the new password's match.
        isNewPasswordValid = matchPass.matches();

        if (newPassword.equals("")) {
            DialogUtils.warningDialog(mActivity, R.string.forgot_otp_password);
            mEditTextNewPassword.requestFocus();

        } else if (confirmPassword.equals("")) {

            // The confirm field only has to be non-empty here, since the caller's equality test
            // makes it identical to the validated new password before any request. With an empty
            // confirm field, a badly formed new password is reported first; otherwise focus moves
            // to the confirm field.
            if (!isNewPasswordValid) {
                DialogUtils.warningDialog(mActivity, getString(R.string.not_valid_password));
                mEditTextNewPassword.requestFocus();
            } else {
                mEditTextConfirmPassword.requestFocus();
                DialogUtils.warningDialog(mActivity, R.string.not_valid_password9);
            }

        } else if (!isNewPasswordValid) {
            DialogUtils.warningDialog(mActivity, getString(R.string.not_valid_password));
            mEditTextNewPassword.requestFocus();
        } else {
            isValid = true;
        }

        return isValid;
    }

    public void hideSoftKeyboard() {
        // Uses the window token of the focused view; when no view has focus, the keyboard is left
        // as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
