/*
 * Shows one contact's profile, loaded from the local Realm phonebook by the "user_id" extra, and
 * offers friend actions whose label, colour and click behaviour depend on the stored relationship
 * code (1 to 7). Button clicks send requests through the shared Globals client. Replies come back
 * to the single EGServiceHandler registered in onCreate, which rewires the buttons for the new
 * code and writes that code into Realm asynchronously. It also sets an activity result carrying
 * the list position, a status flag and, when asked, the action code. onBackPressed sets a similar
 * result, and onStart and onStop bracket a traffic measurement whose mobile and wifi totals are
 * logged.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.datamodels.PhonebookMobileNumberData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendProfileActivity extends Activity {
    private Activity mActivity;
    private ASTextView tvEmail;
    private ASTextView tvTel;
    private ASTextView tvBirthday;
    private ASTextView tvGender;
    private ASTextView tvPosition;
    private ASTextView tvName;
    private ASTextView tvDisplayName;
    /**
     * Egg id of the contact's first egg data entry; the async Realm write uses it to find the
     * stored record again.
     */
    private String mEggId;
    private PhonebookData mPhonebookData;
    private Button tvButtonLeft;
    private Button tvButtonRight;
    private View viewButton;
    private ImageView imgProfile;
    private ImageView imgFav;
    /**
     * Current relationship code, shared by the service handler, the async Realm write and
     * onBackPressed; it starts from the stored record and changes with each successful reply.
     */
    private int typeFriends;
    /**
     * Copied from the "list_position" extra and sent back unchanged in every result so the caller
     * knows which row to refresh.
     */
    private int mPosition;
    private int mType;
    /**
     * Only when this equals 1 does the handler's result include an "action" extra.
     */
    private int mInteract;
    /**
     * Becomes true once a server reply has been written to Realm; it is returned as "status" in
     * both result paths.
     */
    private boolean mStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);
        mActivity = this;
        // initLayout must run first, because initValue sets text, backgrounds and listeners on the
        // views it binds.
        initLayout();
        initValue();
        // Read only after initValue, because initValue is where mPhonebookData is assigned; the
        // egg data list must have at least one entry.
        mEggId = ((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId();
        // Replies to every request started from this screen, including the favourite toggle,
        // arrive through this handler.
        Globals.getClient().setServiceHandler(new EGServiceHandler() {

            @Override
            public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
                // Stays 0 for favoriteFriendByUserId and for any operation not listed, so those
                // results carry action 0 when mInteract is 1.
                int getType = 0;
                switch (operation) {
                    // A sent friend request moves the code to 3 and shows the same cancel button
                    // that initValue builds for case 3.
                    case "addFriendByUserId": {
                        getType = 3;
                        typeFriends = 3;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_cancel));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().cancelRequestById(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // A cancelled request moves the code to 5, matching the add button of
                    // initValue's case 5.
                    case "cancelRequestByFriendId": {
                        getType = 5;
                        typeFriends = 5;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_add));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().addFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // An accepted request moves the code to 1; the new unfriend button calls the
                    // server directly, without the confirm dialog used in initValue's case 1.
                    case "acceptFriendRequestByUserId": {
                        getType = 1;
                        typeFriends = 1;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_unfriend));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_unfriend_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().unFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // A rejected request moves the code to 5 and offers adding the contact again.
                    case "rejectRequestByFriendId": {
                        getType = 5;
                        typeFriends = 5;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_add));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().addFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // Unfriending moves the code to 5 and offers adding the contact again.
                    case "unFriendByUserId": {
                        getType = 5;
                        typeFriends = 5;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_add));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().addFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // Reached after the unblock confirm in initValue's case 7, which passes false;
                    // the code becomes 1 and the unfriend button is shown.
                    case "blockFriendByUserId": {
                        getType = 1;
                        typeFriends = 1;
                        tvButtonLeft.setText(getString(R.string.phonebook_button_unfriend));
                        tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_unfriend_full));
                        tvButtonRight.setVisibility(View.GONE);
                        tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Globals.getClient().unFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }
                        });
                    }
                    break;
                    // Dismisses the loading dialog opened by the star click, flips the stored
                    // favourite flag inside a transaction on the default instance, then redraws
                    // the star from the new value; typeFriends is left as it was.
                    case "favoriteFriendByUserId": {
                        DialogUtils.dismissLoadingDialog(mActivity);
                        boolean oldValue = mPhonebookData.isFavourite();
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // Equivalent to negating the old value, e.g. true becomes false.
                        mPhonebookData.setIsFavourite((oldValue) ? false : true);
                        realm.commitTransaction();
                        realm.close();
                        if (mPhonebookData.isFavourite()) {
                            imgFav.setImageResource(R.drawable.bt_favorite_profile_selected);
                        } else {
                            imgFav.setImageResource(R.drawable.bt_favorite_profile_normal);
                        }
                    }
                }
                // Runs after every operation handled above, including the favourite toggle; this
                // instance is separate from the one closed in the favourite case and is closed in
                // the success or error callback.
                Realm realm = Realm.getDefaultInstance();
                // Effectively final copy of getType so the anonymous OnSuccess callback can read
                // it.
                int finalGetType = getType;
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        try {
                            // The dotted path matches any record whose nested egg data list
                            // contains mEggId; only the first match is updated.
                            RealmQuery<PhonebookData> queryEgg = realm.where(PhonebookData.class)
                                    .equalTo("phonebookSocialData.eggDatas.eggId", mEggId);
                            RealmResults<PhonebookData> resultEgg = queryEgg.findAll();
                            PhonebookData phonebookData = null;
                            if (!resultEgg.isEmpty()) {
                                phonebookData = resultEgg.get(0);
                            }
                            // The block flag is set only for code 7 and cleared for every other
                            // code.
                            if (typeFriends == 7) {
                                phonebookData.setmBlock(true);
                            } else {
                                phonebookData.setmBlock(false);
                            }
                            phonebookData.setTypeFriends(typeFriends);
                            realm.copyToRealmOrUpdate(phonebookData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // Builds the result for the caller, e.g. mInteract 1 after an unfriend
                        // reply gives action 5, the original position and status true.
                        Intent returnIntent = new Intent();
                        mStatus = true;
                        if (mInteract == 1) {
                            returnIntent.putExtra("action", finalGetType);
                        }
                        returnIntent.putExtra("position", mPosition);
                        returnIntent.putExtra("status", mStatus);
                        setResult(RESULT_OK, returnIntent);
                        // Closes the instance opened before executeTransactionAsync, once the
                        // write has finished; OnError closes it the same way.
                        realm.close();
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        realm.close();
                    }
                });

            }

            // Array replies carry nothing this screen uses.
            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
            }

            @Override
            public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
                // On failure the loading dialog is dismissed and the server message is shown;
                // buttons, typeFriends and the result are left unchanged.
                DialogUtils.dismissLoadingDialog(mActivity);
                Toast.makeText(mActivity, errMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds every view field; all later setup depends on these being assigned.
     */
    private void initLayout() {
        tvEmail = (ASTextView) findViewById(R.id.tv_email);
        tvTel = (ASTextView) findViewById(R.id.tv_tel);
        tvBirthday = (ASTextView) findViewById(R.id.tv_bd);
        tvName = (ASTextView) findViewById(R.id.tv_name);
        tvDisplayName = (ASTextView) findViewById(R.id.tv_displayname);
        tvPosition = (ASTextView) findViewById(R.id.tv_position);
        tvGender = (ASTextView) findViewById(R.id.tv_gender);
        tvButtonLeft = (Button) findViewById(R.id.tv_view_textleft);
        tvButtonRight = (Button) findViewById(R.id.tv_view_textright);
        viewButton = findViewById(R.id.vw_view_center);
        imgFav = (ImageView) findViewById(R.id.iv_profile_box_favorite);
        imgProfile = (ImageView) findViewById(R.id.iv_profile_box_profile);
    }

    private void initValue() {
        // The star asks the server for the opposite of the current flag after showing a loading
        // dialog; the local flag and icon change only when the favoriteFriendByUserId reply
        // arrives.
        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.loadingDialog(mActivity, R.string.loading);
                if (mPhonebookData.isFavourite()) {
                    Globals.getClient().favoriteFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId(), false);
                } else {
                    Globals.getClient().favoriteFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId(), true);
                }
            }
        });

        // getExtras() must not be null; a missing int key reads as 0.
        mPosition = getIntent().getExtras().getInt("list_position");
        mType = getIntent().getExtras().getInt("profile_type");
        mInteract = getIntent().getExtras().getInt("profile_interact");
        String friendId = getIntent().getExtras().getString("user_id");
        // typeFriends is copied from the loaded record so the handler and onBackPressed start from
        // the stored code.
        mPhonebookData = RealmHelper.getPhoneBookById(this, friendId);
        typeFriends = mPhonebookData.getTypeFriends();
        // Each code sets the left button's label, colour and action and usually hides the right
        // button; a code outside 1 to 7 leaves both buttons as the layout defines them.
        switch (mPhonebookData.getTypeFriends()) {
            // Code 1 offers unfriend behind a confirm dialog; the natural and cancel choices only
            // dismiss the loading dialog.
            case 1: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_unfriend));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_unfriend_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.confirmDialog(mActivity, R.string.confirm_un_friend, R.string.phonebook_button_unfriend, R.string.cancel, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }

                            @Override
                            public void onClickDialogConfirm() {
                                Globals.getClient().unFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }

                            @Override
                            public void onClickDialogCancel() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }
                        });
                    }
                });
            }
            break;
            // Codes 2 and 5 set up the same add button.
            case 2: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_add));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globals.getClient().addFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                    }
                });
            }
            break;
            // Code 3 offers cancelling the sent request.
            case 3: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_cancel));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globals.getClient().cancelRequestById(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                    }
                });
            }
            break;
            // Code 4 is the only case that keeps the right button: accept is sent directly and
            // reject goes through a confirm dialog.
            case 4: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_accept));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                tvButtonRight.setText(getString(R.string.phonebook_button_reject));
                tvButtonRight.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_full));
                tvButtonRight.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_full));
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globals.getClient().acceptFriendRequestByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());

                    }
                });
                tvButtonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.confirmDialog(mActivity, R.string.confirm_reject, R.string.ok, R.string.cancel, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }

                            @Override
                            public void onClickDialogConfirm() {
                                Globals.getClient().rejectRequestById(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                            }

                            @Override
                            public void onClickDialogCancel() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }
                        });
                    }
                });
            }
            break;
            case 5: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_add));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_green_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Globals.getClient().addFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                    }
                });
            }
            break;
            // Code 6 sends no server request; it opens an SMS view addressed to the first stored
            // number with a preset invite text, so at least one number entry must exist.
            case 6: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_invite));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_yellow_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String mPhonenumber = ((PhonebookMobileNumberData) mPhonebookData.getPhonebookMobileDatas().get(0)).getNumber();
                        sendIntent.setData(Uri.parse("sms:" + mPhonenumber));
                        sendIntent.putExtra("sms_body", getResources().getString(R.string.msg_send_invite));
                        startActivity(sendIntent);
                    }
                });
            }
            break;
            // Code 7 offers unblock behind a confirm dialog.
            case 7: {
                tvButtonLeft.setText(getString(R.string.phonebook_button_unblock));
                tvButtonLeft.setBackground(getResources().getDrawable(R.drawable.bt_capsule_gray_full));
                tvButtonRight.setVisibility(View.GONE);
                tvButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.confirmDialog(mActivity, R.string.chat_menu3, R.string.ok, R.string.cancel, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }

                            @Override
                            public void onClickDialogConfirm() {
                                // The server's reply is handled under blockFriendByUserId in the
                                // service handler.
                                Globals.getClient().blockFriendByUserId(((PhonebookEggData) mPhonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId(), false);
                            }

                            @Override
                            public void onClickDialogCancel() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }
                        });
                    }
                });
            }
            break;
        }

        // Tapping the profile picture opens it full screen when an image URL is stored.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFriendPics();
            }
        });
        // Runs after the switch so the fields are filled from the record just loaded.
        setUpUi();
    }

    /**
     * Fills the profile fields from the record; a null or empty value shows "-", except the
     * display name, whose view is hidden instead.
     */
    private void setUpUi() {
        if (mPhonebookData != null) {
            // Given name and surname joined by one space, e.g. "Ann" and "Lee" give "Ann Lee".
            String name = mPhonebookData.getName() + " " + mPhonebookData.getSurname();
            tvName.setText(name);
            if (mPhonebookData.getDisplayName() != null) {
                if (!mPhonebookData.getDisplayName().isEmpty()) {
                    tvDisplayName.setText(mPhonebookData.getDisplayName());
                } else {
                    tvDisplayName.setVisibility(View.GONE);
                }
            } else {
                tvDisplayName.setVisibility(View.GONE);
            }
            // The star is shown only for code 1; INVISIBLE keeps its space in the layout.
            if (mPhonebookData.getTypeFriends() == 1) {
                if (mPhonebookData.isFavourite()) {
                    imgFav.setImageResource(R.drawable.bt_favorite_profile_selected);
                } else {
                    imgFav.setImageResource(R.drawable.bt_favorite_profile_normal);
                }
            } else {
                imgFav.setVisibility(View.INVISIBLE);
            }

            ImageHelper.loadImage(this, mPhonebookData.getImageUrl(), R.drawable.profile_picture_placeholder, imgProfile);
            if (mPhonebookData.getPosition() != null) {
                if (!mPhonebookData.getPosition().isEmpty()) {
                    tvPosition.setText(mPhonebookData.getPosition());
                } else {
                    tvPosition.setText("-");
                }
            } else {
                tvPosition.setText("-");
            }
            if (mPhonebookData.getPersonalEmail() != null) {
                if (!mPhonebookData.getPersonalEmail().isEmpty()) {
                    tvEmail.setText(mPhonebookData.getPersonalEmail());
                } else {
                    tvEmail.setText("-");
                }
            } else {
                tvEmail.setText("-");
            }

            if (mPhonebookData.getGender() != null) {
                // A gender of "none" in any letter case and with surrounding spaces counts as
                // missing, e.g. " NONE " shows "-".
                if (!mPhonebookData.getGender().isEmpty() && !mPhonebookData.getGender().toLowerCase().trim().equals("none")) {
                    tvGender.setText(mPhonebookData.getGender());
                } else {
                    tvGender.setText("-");
                }
            } else {
                tvGender.setText("-");
            }

            if (mPhonebookData.getBirthday() != null) {
                // The all-zero date counts as no birthday and shows "-".
                if (!mPhonebookData.getBirthday().isEmpty() && !mPhonebookData.getBirthday().equals("0000-00-00")) {
                    tvBirthday.setText(mPhonebookData.getBirthday());
                } else {
                    tvBirthday.setText("-");
                }
            } else {
                tvBirthday.setText("-");
            }

            // Entries are scanned in order; the first with type "mobile" (ignoring case) and a
            // non-empty number is shown and ends the loop, while every other entry writes "-". So
            // [home 111, mobile 222] shows 222, and [mobile "", work 333] shows "-".
            try {
                if (mPhonebookData.getPhonebookMobileDatas() != null) {
                    if (mPhonebookData.getPhonebookMobileDatas().size() > 0) {
                        for (int i = 0; i < mPhonebookData.getPhonebookMobileDatas().size(); i++) {
                            if (((PhonebookMobileNumberData) mPhonebookData.getPhonebookMobileDatas().get(i)).getNumberType().equalsIgnoreCase("mobile")) {
                                if (!((PhonebookMobileNumberData) mPhonebookData.getPhonebookMobileDatas().get(i)).getNumber().isEmpty()) {
                                    tvTel.setText(((PhonebookMobileNumberData) mPhonebookData.getPhonebookMobileDatas().get(i)).getNumber());
                                    break;
                                } else {
                                    tvTel.setText("-");
                                }
                            } else {
                                tvTel.setText("-");
                            }
                        }
                    } else {
                        tvTel.setText("-");
                    }
                } else {
                    tvTel.setText("-");
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStart() {
        // Logs the page view and starts the traffic counters that onStop reads.
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("View Profile page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Interface 1 is reported as cellular and interface 2 as wifi; each is logged only when it
        // sent or received at least one byte, received count first.
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);

        if (trMobile != null && (trMobile.sentBytes > 0L || trMobile.recievedBytes > 0L)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
        }
        if (trWifi != null && (trWifi.sentBytes > 0L || trWifi.recievedBytes > 0L)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
        }

        // Ends the measurement started in onStart.
        NetworkUtility.endTrafficStats();
    }

    /**
     * Opens SaveMediaActivity with the profile image URL; nothing happens when the URL is empty.
     */
    private void viewFriendPics() {
        if (mPhonebookData != null && !mPhonebookData.getImageUrl().isEmpty()) {
            Intent saveMedia = new Intent(this, SaveMediaActivity.class);
            saveMedia.putExtra("picture", "picture");
            saveMedia.putExtra("profile", true);
            saveMedia.putExtra("url", mPhonebookData.getImageUrl());
            startActivity(saveMedia);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the handler's result, this always includes "action" with the current code; status
        // stays false unless a reply was written. The result is set before super.onBackPressed
        // finishes the activity.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("action", typeFriends);
        returnIntent.putExtra("position", mPosition);
        returnIntent.putExtra("status", mStatus);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
