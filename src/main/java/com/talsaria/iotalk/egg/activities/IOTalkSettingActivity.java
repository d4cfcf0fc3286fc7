/*
 * Shows and edits the signed-in user's profile and app settings. It fills its views from a locally
 * cached profile, sends row taps to sub-screens or dialogs, and handles the results those screens
 * return. A profile photo that is picked and cropped through ImagePickerActivity is uploaded
 * through the shared Globals client. mServiceHandler, registered on that client in onCreate and
 * again in onResume, reacts to the upload by requesting user info, saving the returned JSON
 * through PhonebookService, then loading the phonebook entry for the user's id and copying its
 * fields into the Realm profile, redrawing the views after each step. Logout asks for
 * confirmation, posts an unsubscribe request, and on success clears session state before starting
 * LoginActivity in a fresh task.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.Address;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.helper.DatabaseHelper;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GetPhonebookService;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.network.NetworkUtility;
import com.talsaria.iotalk.egg.network.TrafficRecord;
import com.talsaria.iotalk.egg.services.PhonebookService;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;
import io.realm.RealmList;

import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every tappable row shares the one onClick method,
 * which chooses what to do by view id.
 */
public class IOTalkSettingActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "IOTalkSettingActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult tests RC_IMAGE_PICKER, then
     * RQ_UPDATE_USERPROFILE, then ConstantsUtil.RQ_CHANGE_PHONE in that order, so the values must
     * stay distinct from each other and from the ConstantsUtil codes.
     */
    private final int RC_IMAGE_PICKER = 44;
    private final int RQ_UPDATE_USERPROFILE = 45;
    /**
     * Target size of the cropped avatar, passed to ImagePickerActivity as 768 wide by 768 high.
     */
    private final int AVATAR_HEIGHT = 768;
    private final int AVATAR_WIDTH = 768;
    private LinearLayout llFirstName, llChangePassword, llLastName, llDisplayName, llPhoneNumber, llBottom, llSettingSound, llLogout;
    private LinearLayout llTheam, llFont, llBlock;
    /**
     * Built once in onCreate with the font-size items attached; the font-size row only calls show
     * on it.
     */
    private AlertDialog.Builder alertDialog;
    private ASTextView tvNameInfo, tvFirstname, tvLastname;
    private ASTextView tvDisplayNameInfo, tvPositionInfo;
    private TextView tvDisplayName, tvEmail, tvBirthday, tvTelephone, tvFontSize;
    private Button btProfilePicture;
    private ImageView ivProfilePictureInfo;
    /**
     * Same object as this, used inside the anonymous handlers, where a bare this would refer to
     * the handler instead.
     */
    private Activity mActivity;
    /**
     * Profile shown on screen. It is reloaded from Realm by initCache on create and resume, after
     * display-name or phone changes, and in the phonebook save callback, and set to null during
     * logout.
     */
    private UserProfile mUserProfileData;
    private LinearLayout mLinearLayoutStickerShop;

    /* Variable store picture path from camera */
    private Uri mPhotoCameraPath;
    /**
     * Starts as the temporary crop target handed to the picker, then is replaced by the Uri the
     * picker returns before the upload reads its path.
     */
    private Uri mPhotoCroppedPath;
    private OnClickDialogListener mOnClickDialogListener;
    /**
     * Filled only when logout is confirmed, just before the unsubscribe request.
     */
    String deviceIdentifier;

    /*
     * get Service Handler from Egg library
     */
    private EGServiceHandler mServiceHandler = new EGServiceHandler() {
        // Array responses are ignored; only object responses drive this screen.
        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
            // After a successful upload, user info is requested again, so the new photo URL
            // arrives through the getUserInfo branch of this same handler. Operation names are
            // compared ignoring case.
            if (operation.equalsIgnoreCase("uploadProfilePhoto")) {
                Globals.getClient().getUserInfo();
            } else if (operation.equalsIgnoreCase("getUserInfo")) {
                // Redraws from the current profile and closes the loading dialog opened by
                // updateProfilePicture before the slower save-and-load chain runs.
                setDefaultValue();
                DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
                // The handler has to be set before saveUserProfile is called below, or
                // saveComplete would have no receiver.
                PhonebookService pd = new PhonebookService();
                pd.setPhonebookServiceHandler(new PhonebookService.PhonebookServiceHandler() {
                    @Override
                    public void saveComplete() {
                        // Re-reads the profile that was just stored, so the id passed to
                        // loadPhoneByEggIdOne is the saved one.
                        mUserProfileData = RealmHelper.getUserProfile(mActivity);
                        DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
                        setDefaultValue();
                        GetPhonebookService getPhonebookService = new GetPhonebookService();
                        getPhonebookService.setOnPhonebookHandler(new GetPhonebookService.OnPhonebookHandler() {
                            @Override
                            public void onSearchComplete(RealmList<PhonebookData> phonebookDatas, String check) {

                            }

                            @Override
                            public void onCompleteProfile(PhonebookData result) {

                                // Fields of a Realm-managed object may only change inside a write
                                // transaction, so the profile is fetched and edited between
                                // beginTransaction and commitTransaction.
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();

                                UserProfile userProfile = RealmHelper.getUserProfile(mActivity);
                                // Only the first mobile entry becomes the phone number; an empty
                                // list leaves the stored phone as it was.
                                if (result.getPhonebookMobileDatas().size() != 0) {
                                    userProfile.setPhone(result.getPhonebookMobileDatas().get(0).getNumber());
                                }
                                userProfile.setBirthDate(result.getBirthday());
                                userProfile.setEmail(result.getPersonalEmail());
                                userProfile.setPosition(result.getPosition());

                                userProfile.setFirstName(result.getName());
                                userProfile.setLastName(result.getSurname());
                                userProfile.setDepartmentId(result.getDepartmentId());

                                // The phonebook image only fills an empty photo URL, so a URL that
                                // is already set, such as one from a fresh upload, is kept.
                                if (userProfile.getPhotoUrl().equalsIgnoreCase("")) {
                                    userProfile.setPhotoUrl(result.getImageUrl());
                                }
                                realm.commitTransaction();
                                // The committed profile is also handed to
                                // RealmHelper.saveUserProfile, and the views are redrawn before
                                // this Realm instance is closed.
                                RealmHelper.saveUserProfile(mActivity, userProfile);
                                setDefaultValue();
                                realm.close();
                            }

                            @Override
                            public void onCompleteRequest(String result, String load) {

                            }

                            @Override
                            public void onComplete(String result, String load) {

                            }

                            @Override
                            public void onFail(String result) {

                            }

                            @Override
                            public void onFinishedLoad() {

                            }
                        });
                        // Runs once the save has finished; the matching entry comes back through
                        // onCompleteProfile above.
                        getPhonebookService.loadPhoneByEggIdOne(mUserProfileData.get_id());
                    }
                });
                pd.saveUserProfile(responseObj.toString(), mActivity);
            }
        }

        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
            // An upload failure closes the spinner, shows the server message and logs the status
            // code. A getUserInfo failure only closes the spinner, so the cached values stay on
            // screen.
            if (operation.equalsIgnoreCase("uploadProfilePhoto")) {
                DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
                DialogUtils.warningDialog(IOTalkSettingActivity.this, errMessage);
                Log.e(TAG, "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
            } else if (operation.equalsIgnoreCase("getUserInfo")) {
                DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        alertDialog = new AlertDialog.Builder(this);
        // initLayout must run first: initValue attaches listeners to the views it finds, and
        // initCache writes text into them.
        initLayout();
        initValue();
        final String[] sizes = getResources().getStringArray(
                R.array.font_sizes_arr);

        // The tapped index is shown and also stored as "font_size". setDefaultValue reads it back,
        // defaulting to 1, as an index into the same array, so the array order defines the stored
        // values; for example, tapping the third entry stores 2.
        alertDialog.setItems(sizes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                tvFontSize.setText(sizes[which]);
                SharedPrefs.setPreference(getApplicationContext(),
                        "font_size", which);
                dialog.dismiss();
            }
        });
        // Routes results of calls on the shared client, such as uploadProfilePhoto and
        // getUserInfo, to this screen's handler; onResume registers it again.
        Globals.getClient().setServiceHandler(mServiceHandler);
    }


    private void initValue() {
        // Listener passed to the logout confirmation dialog. Natural and cancel only close the
        // loading dialog; confirm starts the unsubscribe.
        mOnClickDialogListener = new OnClickDialogListener() {
            @Override
            public void onClickDialogNatural() {
                DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
            }

            @Override
            public void onClickDialogConfirm() {
                // Uses the telephony device id and falls back to Build.SERIAL when that is null,
                // so the request always carries an identifier string.
                TelephonyManager tm = (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
                deviceIdentifier = tm.getDeviceId();
                if (deviceIdentifier == null)
                    deviceIdentifier = Build.SERIAL;
                unSubscription(deviceIdentifier, "android", SharedInfo.PUSH_NOTI_APP_ID);
            }

            @Override
            public void onClickDialogCancel() {
                DialogUtils.dismissLoadingDialog(IOTalkSettingActivity.this);
            }
        };
        // Only rows registered here reach onClick; a tap on any other row does nothing.
        llChangePassword.setOnClickListener(this);
        llBottom.setOnClickListener(this);
        llSettingSound.setOnClickListener(this);
        llLogout.setOnClickListener(this);
        llTheam.setOnClickListener(this);
        llFont.setOnClickListener(this);
        llPhoneNumber.setOnClickListener(this);
        llDisplayName.setOnClickListener(this);
        mLinearLayoutStickerShop.setOnClickListener(this);
        btProfilePicture.setOnClickListener(this);
        ivProfilePictureInfo.setOnClickListener(this);
        llBlock.setOnClickListener(this);

        // Called last, because it fills the views that initLayout has just bound.
        initCache();
    }

    private void initLayout() {
        // The layout must be inflated before any findViewById call, or the lookups return null.
        setContentView(R.layout.setting_iotalk);
        ivProfilePictureInfo = (ImageView) findViewById(R.id.iv_profile_picture_info);
        btProfilePicture = (Button) findViewById(R.id.bt_add_profile_pic);
        tvDisplayNameInfo = (ASTextView) findViewById(R.id.tv_display_name_info);
        tvPositionInfo = (ASTextView) findViewById(R.id.tv_position_info);

        llFirstName = (LinearLayout) findViewById(R.id.ll_first_name);
        llChangePassword = (LinearLayout) findViewById(R.id.ll_setting_changepassword);
        tvNameInfo = (ASTextView) findViewById(R.id.tv_name_info);
        llLastName = (LinearLayout) findViewById(R.id.ll_last_name);
        tvLastname = (ASTextView) findViewById(R.id.tv_last_name);
        tvTelephone = (TextView) findViewById(R.id.tv_phone_number);
        tvEmail = (TextView) findViewById(R.id.tv_email);

        llDisplayName = (LinearLayout) findViewById(R.id.ll_display_name);
        tvDisplayName = (TextView) findViewById(R.id.tv_display_name);
        tvFirstname = (ASTextView) findViewById(R.id.tv_first_name);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);

        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llSettingSound = (LinearLayout) findViewById(R.id.ll_setting_sound);
        llLogout = (LinearLayout) findViewById(R.id.ll_logout);
        llTheam = (LinearLayout) findViewById(R.id.ll_theme);
        llFont = (LinearLayout) findViewById(R.id.ll_font_size);
        llBlock = (LinearLayout) findViewById(R.id.ll_setting_block);

        llPhoneNumber = (LinearLayout) findViewById(R.id.ll_phone_number);
        mLinearLayoutStickerShop = (LinearLayout) findViewById(R.id.ll_sticker_shop);
        tvFontSize = (TextView) findViewById(R.id.tv_font_size);

        // The theme row is hidden when the app id equals "6", compared ignoring case.
        if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("6"))
            llTheam.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // Dispatches on the id of the tapped view; ids not listed fall through without effect.
        switch (v.getId()) {
            case R.id.ll_display_name:
                Intent intentDisplayName = new Intent(this, SettingChangeProfileInfoActivity.class);
                intentDisplayName.putExtra("title", getResources().getString(R.string.setting_display_name));
                startActivityForResult(intentDisplayName, RQ_UPDATE_USERPROFILE);
                break;
            // The picture and the add-picture button open the same picker.
            case R.id.iv_profile_picture_info:
                showImagePickerDialog();
                break;
            case R.id.bt_add_profile_pic:
                showImagePickerDialog();
                break;
            case R.id.ll_phone_number:
                // The phone row acts only when the app id is "8"; otherwise the tap does nothing.
                // The current phone and email are passed to the change screen.
                if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8")) {
                    Intent i = new Intent(this, ChangePhoneNumberActivity.class);
                    i.putExtra("phone_number", mUserProfileData.getPhone());
                    i.putExtra("email", mUserProfileData.getEmail());
                    // RQ_CHANGE_PHONE is matched in onActivityResult to store and show the new
                    // number.
                    startActivityForResult(i, ConstantsUtil.RQ_CHANGE_PHONE);
                }
                break;
            case R.id.ll_setting_block:
                Intent iBlock = new Intent(this, BlockActivity.class);
                iBlock.putExtra("", "");
                startActivity(iBlock);
                break;
            case R.id.ll_setting_changepassword:
                intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("title",
                        getResources().getString(R.string.setting_display_name));
                startActivityForResult(intent, ConstantsUtil.RQ_CHANGE_PASSWORD);
                break;
            case R.id.ll_setting_sound:
                Intent settingSound = new Intent(this, SoundSettingActivity.class);
                startActivity(settingSound);
                break;
            case R.id.ll_sticker_shop: {

                Intent intentStickerShopCampus = new Intent(this, StickerActivity.class);
                startActivity(intentStickerShopCampus);
            }
            break;
            case R.id.ll_theme:
                Intent intentTheam = new Intent(this, ThemeNewActivity.class);
                startActivityForResult(intentTheam, ConstantsUtil.REQUEST_THEAM);
                break;
            case R.id.ll_font_size:
                // Records a page view, then shows the shared font-size dialog built in onCreate.
                SendLog.getInstance(getApplicationContext()).sendView(
                        "Edit Fontsize page");
                alertDialog.show();
                break;
            case R.id.ll_logout:
                // Acts only while the client reports a login. The "date_menus" preference is
                // cleared as soon as the dialog is shown, whether the user later confirms or
                // cancels.
                if (Globals.getClient().isLogin()) {
                    DialogUtils.confirmDialog(this,
                            R.string.msg_logout, R.string.ok, R.string.cancel, mOnClickDialogListener);
                    com.talsaria.iotalk.egg.utils.SharedPrefs.setPreference(this, "date_menus", "");
                }
                break;
        }
    }

    /**
     * Builds a new UserProfile from an EGUserProfile field by field. Each address and lifestyle
     * string is wrapped in its own Realm object, and a null array gives an empty list rather than
     * null.
     */
    private void setUserProfile(EGUserProfile egUserProfile) {
        mUserProfileData = new UserProfile();
        mUserProfileData.set__v(egUserProfile.get__v());
        mUserProfileData.set_id(egUserProfile.get_id());
        mUserProfileData.setPhotoUrl(egUserProfile.getPhotoUrl());
        mUserProfileData.setBirthDate(egUserProfile.getBirthDate());
        mUserProfileData.setCitizenId(egUserProfile.getCitizenId());
        mUserProfileData.setCompany(egUserProfile.getCompany());
        mUserProfileData.setDisplayName(egUserProfile.getDisplayName());
        mUserProfileData.setEmail(egUserProfile.getEmail());
        mUserProfileData.setFirstName(egUserProfile.getFirstName());
        mUserProfileData.setMiddleName(egUserProfile.getMiddleName());
        mUserProfileData.setLastName(egUserProfile.getLastName());
        mUserProfileData.setGender(egUserProfile.getGender());
        mUserProfileData.setIsFavorite(egUserProfile.isFavorite());
        mUserProfileData.setNickName(egUserProfile.getNickName());
        mUserProfileData.setName(egUserProfile.getName());
        mUserProfileData.setPhone(egUserProfile.getPhone());
        mUserProfileData.setPosition(egUserProfile.getPosition());
        mUserProfileData.setProvider(egUserProfile.getProvider());
        mUserProfileData.setRole(egUserProfile.getRole());
        mUserProfileData.setTitle(egUserProfile.getTitle());

        RealmList<Address> addresses = new RealmList<>();
        String[] addressArray = egUserProfile.getAddress();
        if (addressArray != null) {
            for (int i = 0; i < addressArray.length; i++) {
                Address address = new Address();
                address.setAddress(addressArray[i]);
                addresses.add(address);
            }
        }
        mUserProfileData.setAddresses(addresses);

        RealmList<LifeStyles> lifeStylesRealmList = new RealmList<>();
        String[] lifeStylesArray = egUserProfile.getLifeStyles();
        if (lifeStylesArray != null) {
            for (int i = 0; i < lifeStylesArray.length; i++) {
                LifeStyles lifeStyles = new LifeStyles();
                lifeStyles.setLifeStyles(lifeStylesArray[i]);
                lifeStylesRealmList.add(lifeStyles);
            }
        }
        mUserProfileData.setLifeStyles(lifeStylesRealmList);
    }


    private void initCache() {
        // Falls back to an empty UserProfile when nothing is cached, so setDefaultValue always has
        // an object to read.
        mUserProfileData = RealmHelper.getUserProfile(this);
        if (mUserProfileData == null) {
            mUserProfileData = new UserProfile();
        }
        setDefaultValue();
    }

    private void setDefaultValue() {
        // Any exception while filling, such as a string field of an empty profile being null, is
        // printed, and the views not yet reached keep their previous text.
        try {
            tvNameInfo.setText(mUserProfileData.getFirstName() + " " + mUserProfileData.getLastName());
            ImageHelper.loadImage(getApplicationContext(), mUserProfileData.getPhotoUrl(), R.drawable.profile_picture_placeholder, ivProfilePictureInfo);

            // A non-empty display name is shown in parentheses; for example, "Bo" is shown as
            // "(Bo)".
            if (!mUserProfileData.getDisplayName().equals("")) {
                tvDisplayNameInfo.setText("(" + mUserProfileData.getDisplayName() + ")");
            } else {
                tvDisplayNameInfo.setText("");
            }

            tvPositionInfo.setText(mUserProfileData.getPosition());

            tvDisplayName.setText(mUserProfileData.getDisplayName());
            tvFirstname.setText(mUserProfileData.getFirstName());
            tvLastname.setText(mUserProfileData.getLastName());
            tvEmail.setText(mUserProfileData.getEmail());
            // The value "0000-00-00" is skipped, so the birthday view keeps whatever it showed
            // before.
            if (!mUserProfileData.getBirthDate().equalsIgnoreCase("0000-00-00"))
                tvBirthday.setText(mUserProfileData.getBirthDate());
            tvTelephone.setText(mUserProfileData.getPhone());

            // Index 1 is used until the user picks a size; a stored index past the end of the
            // array throws and is caught below.
            int index = SharedPrefs.getPreferenceInt(
                    getApplicationContext(), "font_size", 1);

            final String[] sizes = getResources().getStringArray(
                    R.array.font_sizes_arr);
            tvFontSize.setText(sizes[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the user clicks on the profile picture.
     * Opens the ImagePickerActivity to pick and crop a new picture.
     */
    private void showImagePickerDialog() {
        // Fresh camera and crop URIs are made for every pick, so an earlier picture is not reused.
        mPhotoCameraPath = SavingMedia.getOutputMediaFileUri(this, 1);
        mPhotoCroppedPath = SavingMedia.getTempUri();
        ImagePickerActivity.startImagePicker(mPhotoCameraPath,
                mPhotoCroppedPath, AVATAR_WIDTH, AVATAR_HEIGHT, this, RC_IMAGE_PICKER, true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Setting", requestCode + " " + resultCode + " ");
        // Only a RESULT_OK pick is handled. The Uri from the returned intent replaces the
        // temporary crop target before the upload.
        if (requestCode == RC_IMAGE_PICKER) {
            if (resultCode == RESULT_OK) {
                mPhotoCroppedPath = data.getData();
                updateProfilePicture();
            }
        } else if (requestCode == RQ_UPDATE_USERPROFILE) {
            if (resultCode == RESULT_OK) {
                // Only reloads the profile. onResume, which runs after this callback, calls
                // initCache, and that redraws the views.
                mUserProfileData = RealmHelper.getUserProfile(this);
            }
        } else if (requestCode == ConstantsUtil.RQ_CHANGE_PHONE) {
            if (resultCode == RESULT_OK) {
                String phoneNumber = data.getStringExtra("phone_number");
                mUserProfileData = RealmHelper.getUserProfile(this);
                // Sets the new phone on the stored profile inside a write transaction, then shows
                // the number directly without a full redraw.
                Realm realm = Realm.getDefaultInstance();

                realm.beginTransaction();

                mUserProfileData.setPhone(phoneNumber);
                realm.commitTransaction();
                realm.close();

                tvTelephone.setText(phoneNumber);
                DialogUtils.warningDialog(mActivity, R.string.changephone_success);
            }

            // Zero is RESULT_CANCELED. The failure dialog appears only when the returned intent
            // exists and carries "status" true.
            if (resultCode == 0) {
                if (data != null) {
                    boolean mStatus = data.getBooleanExtra("status", false);
                    if (mStatus) {
                        DialogUtils.warningDialog(mActivity, R.string.changephone_unsuccess);
                    }
                }
            }
        }
    }

    /**
     * Shows the local crop as a preview straight away, then opens a spinner. mServiceHandler
     * closes the spinner on an upload failure or once getUserInfo succeeds.
     */
    private void updateProfilePicture() {
        String path = mPhotoCroppedPath.getPath();
        ImageHelper.loadImage(this, mPhotoCroppedPath.getPath(), R.drawable.default_person, ivProfilePictureInfo);
        DialogUtils.loadingDialog(this, R.string.loading);
        Globals.getClient().uploadProfilePhoto(path);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Profile Setting page");
        // Starts the traffic counters that onStop reads and then ends.
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        // Each interface is reported only when a record exists and some bytes moved; reading 1 and
        // 2 is reported as "cellular" and "wifi".
        if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.receivedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.receivedBytes, "" + trMobile.sentBytes, "cellular");
        }

        if (trWifi != null && (trWifi.sentBytes > 0 || trWifi.receivedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.receivedBytes, "" + trWifi.sentBytes, "wifi");
        }

        NetworkUtility.endTrafficStats();
    }

    private void unSubscription(String imei, String deviceType, String appId) {
        // Posts the device identifier, device type and app id with a 3000 ms timeout. Success runs
        // unsub; failure shows the error text and leaves the user signed in.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(3000);
        RequestParams params = new RequestParams();
        params.put("imei", imei);
        params.put("device_type", deviceType);
        params.put("app_id", appId);
        client.post(this, EndpointInfo.API_NOTI_UNSUBSCRIPTION,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        unsub();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        DialogUtils.warningDialog(mActivity, error.toString());
                        ASLog.d("noti_true", "unSubscription  statusCode: + " + error.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cached profile each time the screen returns, so edits made in other screens
        // appear.
        initCache();
        // The screens opened from here register their own handlers on the shared client.
        Globals.getClient().setServiceHandler(mServiceHandler);

    }

    private void unsub() {
        // Clears the static session, the login-related preferences and the profile, then logs out
        // the client, clears the phonebook data and disconnects the chat socket.
        MainActivity.sEGBasicSession = null;
        SharedPrefs.setPreference(mActivity, "userinapp", "");
        SharedPrefs.setPreference(this, "login", "");
        SharedPrefs.setPreference(this, "enjoy_exclusive_content", "");
        SharedPrefs.setPreference(this, "enjoy_tv", "");
        SharedPrefs.setPreference(this, "enjoy_exclusive_category", "");

        mUserProfileData = null;
        Globals.getClient().logout();

        PhonebookFragmentNew.getInstance().clearAllData();
        ChatSocket.getInstance().disconnect();

        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so Back cannot
        // return to signed-in screens; the "clear_data" extra is passed to the login screen.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("clear_data", "clear");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Calls delete with a null where clause, which removes every row from each of the six listed
     * tables while keeping the tables themselves.
     */
    private void deleteDatabase() {
        DatabaseHelper mDbHelper = new DatabaseHelper(this);
        SQLiteDatabase mDatabase = mDbHelper.getWritableDatabase();
        mDatabase.delete("TB_BOOKMARKS", null, null);
        mDatabase.delete("TB_CHATSOCKET", null, null);
        mDatabase.delete("TB_URL_IMAGE_MANAGER", null, null);
        mDatabase.delete("TB_NEW_CHAT", null, null);
        mDatabase.delete("TB_EG_USER_PROFILE", null, null);
        mDatabase.delete("TB_PHONEBOOK_SOCIAL_EGG", null, null);
    }
}
