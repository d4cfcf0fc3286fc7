/*
 * Collects a feedback topic and comment from the view, adds device, app and network details, and
 * posts them through FeedbackHttpService. The topic row opens a list dialog of fixed categories,
 * and the chosen one is written back to the view; the send button runs sendFeedback. A progress
 * dialog shown before the request is closed in both response callbacks. The m-prefixed fields are
 * filled only inside sendFeedback and passed straight to the service, so between sends they hold
 * the last attempt's values.
 */
package com.talsaria.iotalk.egg.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.httpservices.FeedbackHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.views.FeedbackView;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;
import net.zalralia.library.utils.DeviceUtility;

public class FeedbackController extends ASCoreController {
    private FeedbackView mView;
    /**
     * Dialog items; the index the dialog reports is looked up in this same array, so its order
     * sets which topic each row gives.
     */
    private String[] feedbacks = { "Question", "Request", "Bug Report", "Media","Business", "Other" };

    private String mTopic;
    private String mComment;
    private String mDevice;
    private String mOS;
    private String mOsVersion;
    private String mAppName;
    private String mDisplayName;
    private String mVersion;
    private String mCN;
    private String mNetwork;
    private String mUserId;
    private String mAccount;
    private String mLat;
    private String mLng;
    private String mFormat;

    public FeedbackController(ASCoreFragmentActivity act) {
        super(act);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_topic:
                showInviteDialog(feedbacks);
                break;
            case R.id.bt_send_feedback:
                sendFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mView = new FeedbackView(this);
    }

    @Override
    protected void initValue() {

    }

    @Override
    public void cleanUp() {

    }

    private void sendFeedback() {
        // Shown first and dismissed in onFail and onComplete.
        fragAct.showProgressDialog(null, fragAct.getString(R.string.loading), false);

        mTopic = mView.getTopic();
        mComment = mView.getComment();
        mDevice = DeviceUtility.getDeviceId(fragAct);
        mOS = "android";
        mOsVersion = Build.VERSION.RELEASE;
        mAppName = fragAct.getString(R.string.app_name);
        // App name and display name are sent with the same string.
        mDisplayName = fragAct.getString(R.string.app_name);
        try {
            // If the package lookup fails the error is only printed, and mVersion keeps its
            // earlier value, null on the first send.
            mVersion = fragAct.getPackageManager().getPackageInfo(fragAct.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mCN = "unknown";
        int connection = DeviceUtility.getNetworkConnected(fragAct);
        // Maps DeviceUtility codes: -1 to "unknown", 0 to "cellular", 1 to "wifi"; any other code
        // leaves mNetwork at its previous value.
        if (connection == -1) {
            mNetwork = "unknown";
        } else if (connection == 0) {
            mNetwork = "cellular";
        } else if (connection == 1) {
            mNetwork = "wifi";
        }
        // The user id comes from the static session held by MainActivity.
        mUserId = MainActivity.sEGBasicSession.getUserId();
        mAccount = "";
        mLat = "";
        mLng = "";
        mFormat = "json";
        FeedbackHttpService service = new FeedbackHttpService();
        service.setServiceResponseHandler(new OnHttpResponse() {
            @Override
            public void onFail(Throwable throwable, String content) {
                // Logs the throwable and response body, then closes the progress dialog and asks
                // the user to retry.
                SendLog.getInstance(act.getApplicationContext()).sendError("markPm", "throwable : " + throwable + " , content : " + content);
                fragAct.dismissProgressDialog();
                Toast.makeText(fragAct, "Failed to send feedback. Please try again. ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(String content) {
                // Success shows a confirm dialog with an OK button, then closes the progress
                // dialog.
                fragAct.showConfirmDialog(fragAct.getString(R.string.dialog_appname), fragAct.getString(R.string.msg_feedback_success), "OK", null, null, 0, false);
                fragAct.dismissProgressDialog();
            }
        });
        // Arguments are positional and must stay in the order FeedbackHttpService.feedback
        // expects.
        service.feedback(mTopic, mComment, mDevice, mOS, mOsVersion, mAppName,
                mDisplayName, mVersion, mCN, mNetwork, mUserId, mAccount,
                mLat, mLng, mFormat);
    }

    private void showInviteDialog(String[] feedbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragAct);
        builder.setItems(feedbacks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into the feedbacks field.
                mView.setTopic(FeedbackController.this.feedbacks[which]);
            }
        });
        builder.create();
        builder.show();
    }
}
