/*
 * Shows a contact card in a dialog fragment for one phonebook entry, loaded from Realm by the id
 * in its arguments. The entry's friend type decides what its two bottom buttons do: chat and call,
 * add, cancel, accept and reject, invite by SMS, or unblock. Button taps send requests through the
 * shared client from Globals, and the replies come back to the serviceHandler field, which the
 * fragment registers when its activity is created and clears on dismiss. Each handled success
 * writes the new state into Realm, rebuilds the buttons to match and reports the row change
 * through ProfileDialogDismissListener. Results from the chat and profile screens are reported to
 * that listener too.
 */
package com.talsaria.iotalk.egg.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.FriendProfileActivity;
import com.talsaria.iotalk.egg.activities.SaveMediaActivity;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/*Dialog use to show of user information*/

public class ProfileDialog extends DialogFragment implements OnClickListener {

    public static final String TAG = "ProfileDialog";
    private Button mButtonChat;
    private Button mButtonCall;
    private ImageView mImageViewFavorite;
    private ImageView mImageViewProfile;
    private ASTextView mTextViewName;
    private ASTextView mTextViewDisplayName;
    private OnClickDialogListener mOnClickDialogListener;
    //data
    private PhonebookData mPhonebookData;
    private Activity mActivity;
    /**
     * Read from the "user_id" argument and passed into the chat entry built in goToChatRoom.
     */
    private String mUserId;
    /**
     * Row position and type from the arguments, handed back to the listener so the caller can find
     * the row to update; onActivityResult may overwrite mType with 5.
     */
    private int mPosition;
    private int mType;
    /**
     * Read from "profile_interact"; forwarded to the profile screen, and decides whether that
     * screen's "action" or "status" extra is read when it returns.
     */
    private int mInteract;
    /**
     * Containers behind the chat and call buttons; their background and visibility are switched
     * together with the buttons.
     */
    private RelativeLayout mRelLeft;
    private RelativeLayout mRelRight;
    private ProfileDialogDismissListener dismissListener;
    private ASTextView tvViewProfile;

    /**
     * Set by the phonebook lists before the dialog is shown; a group chat's picture shows the card
     * without one. Several success branches call it without a null check.
     */
    public void setOnProfileDialogDismissListener(ProfileDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Requires arguments, since getArguments is used with no null check; a missing
     * "profile_friend" id falls back to an empty string. When no entry is found, an empty
     * PhonebookData takes its place so later calls on mPhonebookData have an object to work on.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        String idFriend = bundle.getString("profile_friend", "");

        mPhonebookData = RealmHelper.getPhoneBookById(getActivity(), idFriend);

        if (mPhonebookData == null) {
            mPhonebookData = new PhonebookData();
        }
        mUserId = bundle.getString("user_id");
        mPosition = bundle.getInt("profile_position");
        mType = bundle.getInt("profile_type");
        mInteract = bundle.getInt("profile_interact");
    }

    /**
     * Inflates the card and sets this fragment as the click handler for the close, chat, call,
     * favourite, picture and view-profile views. The friend type then replaces the look and
     * listeners of the action buttons. Type 1 keeps this fragment as the chat button's handler.
     * Types 2 to 7 each install their own chat listener, and type 4 also replaces the call
     * listener. A type matching no case leaves the layout defaults.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //INIT LAYOUT CUSTOM
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_profile_box, null);


        ImageButton mButtonClose = (ImageButton) view.findViewById(R.id.bt_profile_box_close);
        mButtonChat = (Button)view. findViewById(R.id.bt_profile_box_chat);
        mButtonCall = (Button) view.findViewById(R.id.bt_profile_box_call);
        mImageViewFavorite = (ImageView) view.findViewById(R.id.iv_profile_box_favorite);
        mImageViewProfile = (ImageView)view. findViewById(R.id.iv_profile_box_profile);
        mTextViewName = (ASTextView)view. findViewById(R.id.tv_profile_box_name);
        mTextViewDisplayName = (ASTextView)view. findViewById(R.id.tv_profile_box_display_name);
        tvViewProfile = (ASTextView) view.findViewById(R.id.tv_view_profile);
        mRelLeft = (RelativeLayout)view. findViewById(R.id.profile_rl_left);
        mRelRight = (RelativeLayout)view. findViewById(R.id.profile_rl_right);

        // The font is read from assets each time the dialog is built and is applied only to the
        // two action buttons.
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/TMedium.ttf");
        mButtonChat.setTypeface(typeface);
        mButtonCall.setTypeface(typeface);

        mButtonClose.setOnClickListener(this);

        mButtonChat.setOnClickListener(this);

        mButtonCall.setOnClickListener(this);

        mImageViewFavorite.setOnClickListener(this);

        mImageViewProfile.setOnClickListener(this);

        tvViewProfile.setOnClickListener(this);

        switch (mPhonebookData.getTypeFriends()) {
            case 1: // Friends
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_new, 0, 0, 0);
                mRelLeft.setBackground(mActivity.getResources().getDrawable(R.drawable.bt_alert_chat_left));
                mRelRight.setBackground(mActivity.getResources().getDrawable(R.drawable.bt_alert_chat_right));

                mButtonChat.setEnabled(true);
                mButtonCall.setEnabled(true);
                break;
            // Types 2 and 5 build the same single green add button, except that type 2 also sets
            // white text.
            case 2: // Friends Suggestions
                // SET TEXT ADD FRIENDS
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addfriend, 0, 0, 0);
                mButtonChat.setText(getString(R.string.phonebook_button_add));
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_green));
                mButtonChat.setTextColor(getResources().getColor(R.color.white));
                mButtonCall.setVisibility(View.GONE);
                    mRelRight.setVisibility(View.GONE);
                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The egg id of the first social entry is the user id sent to the client;
                        // a success named "addFriendByUserId" is handled in serviceHandler.
                        Globals.getClient().addFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                    }
                });
                break;
            // Shows one gray cancel button that withdraws the pending request; the call side is
            // hidden.
            case 3: //  Requests Sent
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_add, 0, 0, 0);
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_gray));
                mButtonChat.setText(getString(R.string.phonebook_button_cancel));
                mButtonCall.setVisibility(View.GONE);
                mRelRight.setVisibility(View.GONE);
                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Globals.getClient().cancelRequestById(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                    }
                });
                break;
            // Only this type shows two buttons with new text: accept on the left, and reject on
            // the right behind a confirmation.
            case 4: // Friends requests
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addfriend, 0, 0, 0);
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_left));
                mButtonChat.setEnabled(true);
                mButtonChat.setVisibility(View.VISIBLE);
                mButtonChat.setText(getString(R.string.phonebook_button_accept));

                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Globals.getClient().acceptFriendRequestByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                    }
                });

                mButtonCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_add, 0, 0, 0);
                mRelRight.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_right));
                mButtonCall.setVisibility(View.VISIBLE);
                mButtonCall.setEnabled(true);

                mButtonCall.setText(getString(R.string.phonebook_button_reject));

                mButtonCall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The reject request is sent only after the user confirms; the natural and
                        // cancel choices just close any loading dialog.
                        DialogUtils.confirmDialog(mActivity, R.string.confirm_reject, R.string.phonebook_button_reject, R.string.cancel, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }

                            @Override
                            public void onClickDialogConfirm() {
                                Globals.getClient().rejectRequestById(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                            }

                            @Override
                            public void onClickDialogCancel() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }
                        });

                    }
                });

                break;
            case 5: // Friends Others(is not a friend but is in a phonebook)
                // SET TEXT ADD FRIENDS
                mButtonCall.setVisibility(View.GONE);
                mRelRight.setVisibility(View.GONE);
                mButtonChat.setText(getString(R.string.phonebook_button_add));
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addfriend, 0, 0, 0);
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_green));

                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Globals.getClient().addFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                    }
                });
                break;

            case 6: // Friends not Egg and is in a phonebook
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_invite, 0, 0, 0);
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_yellow));
                mButtonCall.setVisibility(View.GONE);
                mRelRight.setVisibility(View.GONE);
                mButtonChat.setText(getString(R.string.phonebook_button_invite));

                mButtonChat.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // The invite prompt opens only when the first mobile number is non-empty;
                        // with an empty number the tap does nothing.
                        if (!mPhonebookData.getPhonebookMobileDatas().get(0).getNumber().equalsIgnoreCase("")) {

                            smsDialog();

                        }

                    }
                });

                break;

            // Shows one gray unblock button; confirming sends the block request with false.
            case 7: // Blocked Contacts
                mRelRight.setVisibility(View.GONE);
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block, 0, 0, 0);
                mButtonChat.setText(getString(R.string.phonebook_button_unblock));
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_gray));
                mButtonChat.setTextColor(getResources().getColor(R.color.white));
                mButtonCall.setVisibility(View.GONE);
                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        DialogUtils.confirmDialog(mActivity, R.string.chat_menu3, R.string.phonebook_button_unblock, R.string.cancel, new OnClickDialogListener() {
                            @Override
                            public void onClickDialogNatural() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }

                            @Override
                            public void onClickDialogConfirm() {
                                // The success handler treats the result as unblocked.
                                Globals.getClient().blockFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId(), false);
                            }

                            @Override
                            public void onClickDialogCancel() {
                                DialogUtils.dismissLoadingDialog(mActivity);
                            }
                        });
                    }
                });

                break;
        }
        // The dialog uses the CustomDialog style. setUpUi runs after the type switch and fills the
        // name, display name, favourite icon and picture into the views found above.
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        //SETUP UI LAYOUT
        setUpUi();
        return dialog;
    }

    /**
     * Asks for confirmation first. On confirm, it opens a messaging app through an sms: URI for
     * the first mobile number, with the invite text in the "sms_body" extra. For the number
     * 5551234 the URI is "sms:5551234".
     */
    private void smsDialog() {
        mOnClickDialogListener = new OnClickDialogListener() {
            @Override
            public void onClickDialogNatural() {
                DialogUtils.dismissLoadingDialog(mActivity);
            }

            @Override
            public void onClickDialogConfirm() {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                String mPhonenumber = mPhonebookData.getPhonebookMobileDatas().get(0).getNumber();
                sendIntent.setData(Uri.parse("sms:" + mPhonenumber));

                sendIntent.putExtra("sms_body",
                        mActivity.getResources().getString(R.string.msg_send_invite));
                mActivity.startActivity(sendIntent);
            }

            @Override
            public void onClickDialogCancel() {
                DialogUtils.dismissLoadingDialog(mActivity);
            }
        };

        DialogUtils.confirmDialog(mActivity, R.string.msg_confirm_send_invite, R.string.ok, R.string.cancel, mOnClickDialogListener);
    }

    /**
     * Registers serviceHandler on the shared client so replies to this card's requests reach it;
     * onDismiss sets the handler back to null. Also sends a "Profile lightbox" view log.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SendLog.getInstance(getActivity().getApplicationContext()).sendView("Profile lightbox");
        Globals.getClient().setServiceHandler(serviceHandler);
        Globals.getClient().setLastPage("profiledialog");
    }

    /*When user press item on dialog, and the action correspond*/
    @Override
    public void onClick(final View view) {
        // Type 1 keeps this fragment on the chat button, so its chat tap reaches goToChatRoom
        // here, and its call tap reaches callToFriend.
        switch (view.getId()) {
            case R.id.bt_profile_box_close:
                getDialog().dismiss();
                break;
            case R.id.iv_profile_box_profile:
                viewFriendPics();
                break;
            case R.id.iv_profile_box_favorite:
                addFavorite();
                break;
            //view Profile
            case R.id.tv_view_profile: {
                // Request code 1 ties the profile screen's result to the second branch of
                // onActivityResult.
                Intent intent = new Intent(mActivity, FriendProfileActivity.class);
                intent.putExtra("user_id", mPhonebookData.getId());
                intent.putExtra("profile_interact", mInteract);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.bt_profile_box_chat:
                switch (mPhonebookData.getTypeFriends()) {
                    case 1: // FRIENDS
                        goToChatRoom();
                        break;
                    case 4: // FRIENDS REQUEST
                        Globals.getClient().acceptFriendRequestByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());
                        break;
                }
                break;
            case R.id.bt_profile_box_call:
                callToFriend();
                break;
        }

    }

    /*SetUP display of user dialog*/
    private void setUpUi() {
        // The full name is first name, a space and surname, so "Ana" and "Lee" give "Ana Lee". The
        // display name line is hidden when that value is null or empty.
        String name = mPhonebookData.getName() + " " + mPhonebookData.getSurname();
        mTextViewName.setText(name);
        if (mPhonebookData.getDisplayName() != null) {
            if (!mPhonebookData.getDisplayName().isEmpty()) {
                mTextViewDisplayName.setText(mPhonebookData.getDisplayName());
            } else {
                mTextViewDisplayName.setVisibility(View.GONE);
            }
        } else {
            mTextViewDisplayName.setVisibility(View.GONE);
        }

        // The favourite star shows only for friends (type 1). Other types make it INVISIBLE, which
        // keeps its space in the layout.
        if(mPhonebookData.getTypeFriends() == 1){
            if (mPhonebookData.isFavourite()) {
                mImageViewFavorite.setImageResource(R.drawable.bt_favorite_profile_selected);
            }else{
                mImageViewFavorite.setImageResource(R.drawable.bt_favorite_profile_normal);
            }
        }else{
            mImageViewFavorite.setVisibility(View.INVISIBLE);
        }


        // Loads the picture from the entry's URL, with profile_picture_placeholder passed as the
        // fallback drawable.
        ImageHelper.loadImage(getActivity(), mPhonebookData.getImageUrl(), R.drawable.profile_picture_placeholder, mImageViewProfile);
    }


    // goes to new chat room
    private void goToChatRoom() {
        // Proceeds only when the entry has social data with at least one egg entry, because the
        // first one's id is the chat partner. userType is "MOBILE" when there are mobile numbers,
        // "SSO" when that list is empty, and stays empty when the list is null. Only the friend id
        // of the built ItemChatData goes into the intent. Request code 33 is read back in
        // onActivityResult, and the card dismisses itself right after starting the chat.
        if (mPhonebookData != null && mPhonebookData.getPhonebookSocialData() != null && !mPhonebookData.getPhonebookSocialData().getEggDatas().isEmpty()) {
            //create simulate chatData
            String userType = "";
            if (mPhonebookData.getPhonebookMobileDatas() != null) {
                if (!mPhonebookData.getPhonebookMobileDatas().isEmpty()) {
                    userType = "MOBILE";
                } else {
                    userType = "SSO";
                }
            }

            ItemChatData itemChat = new ItemChatData("",
                    mPhonebookData.getName() + " " + mPhonebookData.getSurname(),
                    mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId(),
                    "SSO",
                    "", "", "", "", "", "", "",
                    mUserId,
                    userType,
                    "android");


            Intent intent = new Intent(getActivity(), ChatPMActivity.class);
            intent.putExtra("friend_id", itemChat.getFriend_id());
            intent.putExtra("official", false);
            intent.putExtra("comeFrom", 33);
            startActivityForResult(intent, 33);
            dismiss();
        }
    }

    private void viewFriendPics() {
        // Opens the picture screen only when the entry has a non-empty image URL. It then closes
        // the card and replaces the exit animation with a fade-out.
        if (mPhonebookData != null) {
            if (!mPhonebookData.getImageUrl().isEmpty()) {
                Intent saveMedia = new Intent(getActivity(), SaveMediaActivity.class);
                saveMedia.putExtra("picture", "picture");
                saveMedia.putExtra("profile", true);
                saveMedia.putExtra("url", mPhonebookData.getImageUrl());
                startActivity(saveMedia);
                getDialog().dismiss();
                getActivity().overridePendingTransition(0, R.anim.fade_out);
            }
        }

    }

    private void callToFriend() {

        // ACTION_DIAL opens the dialer with the first mobile number filled in, without placing the
        // call. An entry with no numbers gets a toast instead.
        if(!mPhonebookData.getPhonebookMobileDatas().isEmpty()){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mPhonebookData.getPhonebookMobileDatas().get(0).getNumber()));
            startActivity(intent);
        }else{
            Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.msg_can_not_call),Toast.LENGTH_LONG).show();
        }
    }

    private void addFavorite() {
        // Shows a loading dialog, which serviceHandler closes on both success and failure. It
        // sends the opposite of the current favourite flag, so a favourite entry is sent false.
        DialogUtils.loadingDialog(getActivity(), R.string.loading);
        if (mPhonebookData.isFavourite()) {
            Globals.getClient().favoriteFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId(), false);

        } else {
            Globals.getClient().favoriteFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId(), true);
        }
    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a chat returns OK, a "CHAT_PM_BLOCK" extra of false makes the listener update the
        // row with action 33. A missing extra counts as true and does nothing.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            boolean status = data.getBooleanExtra("CHAT_PM_BLOCK", true);
            if (!status && dismissListener != null) {
                dismissListener.updatePhonebookRow(33, mPosition, mType);
            }
        }

        // For the profile screen with interact 1, the returned "action" (default 0) is forwarded
        // and the row type is forced to 5: action 2 at position 4 gives updatePhonebookRow(2, 4,
        // 5). Otherwise a true "status" reloads the phonebook with "5000" and false. The card
        // closes in both cases, even without a listener.
        if (requestCode == 1) {
            if(dismissListener != null) {
                if (mInteract == 1) {
                    int action = data.getIntExtra("action", 0);
                    mType = 5;
                    dismissListener.updatePhonebookRow(action, mPosition, mType);

                }else{
                    boolean status = data.getBooleanExtra("status", false);
                    if(status) {
                        dismissListener.onReloadPhonebook("5000", false);
                    }
                }
            }

            getDialog().dismiss();
        }
    }

    /**
     * Callbacks to the list that opened the card: a phonebook reload, a request to restore the
     * list's own service handler after this card clears it, and a row update with an action code,
     * row position and type.
     */
    public interface ProfileDialogDismissListener {
        abstract void onReloadPhonebook(final String eggId, final boolean isFriend);

        abstract void setServiceHand();

        abstract void updatePhonebookRow(final int action, final int position, final int type);
    }

    /*EGG HANDLER SERVICE*/

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clearing the client's handler stops replies from reaching this dismissed card; the
        // listener then gets the chance to register its own handler again.
        super.onDismiss(dialog);
        Globals.getClient().setServiceHandler(null);
        if (dismissListener != null) {
            dismissListener.setServiceHand();
        }
    }


    /**
     * Receives replies from the shared client while the card is open. Each operation name is
     * compared case-insensitively in a separate if, and the loading dialog is closed after any
     * success, matched or not.
     */
    private EGServiceHandler serviceHandler = new EGServiceHandler() {
        @Override
        public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
            if (operation.equalsIgnoreCase("favoriteFriendByUserId")) {
                // The flag is flipped inside a default-Realm write transaction, and the star and
                // the listener then follow the stored value. If it was false, it becomes true, the
                // selected star shows, and onReloadPhonebook gets the egg id with true.
                boolean oldValue = mPhonebookData.isFavourite();

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.setIsFavourite(!oldValue);
                realm.commitTransaction();
                realm.close();

                if (mPhonebookData.isFavourite()) {
                    mImageViewFavorite.setImageResource(R.drawable.bt_favorite_profile_selected);
                } else {
                    mImageViewFavorite.setImageResource(R.drawable.bt_favorite_profile_normal);
                }

                if (dismissListener != null) {
                        dismissListener.onReloadPhonebook(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId(), mPhonebookData.isFavourite());
                }
            }
            if (operation.equalsIgnoreCase("blockFriendByUserId")) {

                // Stores the entry as an unblocked friend (type 1) and rebuilds both buttons like
                // the type 1 layout, with chat and call listeners. It then reports action 10 with
                // type 10 and closes the card.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.setmBlock(false);
                mPhonebookData.setTypeFriends(1);
                realm.commitTransaction();
                realm.close();

                mRelLeft.setVisibility(View.VISIBLE);
                mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_new, 0, 0, 0);
                mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_left));
                mButtonChat.setEnabled(true);
                mButtonChat.setVisibility(View.VISIBLE);
                mButtonChat.setText(getString(R.string.phonebook_button_chat));

                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        goToChatRoom();
                    }
                });

                mRelRight.setVisibility(View.VISIBLE);
                mButtonCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                mRelRight.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_right));
                mButtonCall.setVisibility(View.VISIBLE);
                mButtonCall.setEnabled(true);
                mButtonCall.setText(getString(R.string.phonebook_button_call));

                mButtonCall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        callToFriend();

                    }
                });


                if(dismissListener != null)
                    dismissListener.updatePhonebookRow(10, mPosition, 10);

                dismiss();
            }

            if(operation.equalsIgnoreCase("addFriendByUserId")){
                // Marks the request as sent (type 3) and reports action 10 with the original type.
                // The button rebuild runs only while attached to an activity, because the
                // fragment's getResources and getString throw otherwise.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.setTypeFriends(3);
                realm.commitTransaction();
                realm.close();

                if (dismissListener != null) {
                    dismissListener.updatePhonebookRow(10, mPosition, mType);
                }

                    if(getActivity() != null) {
                        mRelRight.setVisibility(View.GONE);
                        mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_add, 0, 0, 0);
                        mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_gray));
                        mButtonChat.setText(getString(R.string.phonebook_button_cancel));
                        mButtonCall.setVisibility(View.GONE);
                        mButtonChat.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Globals.getClient().cancelRequestById(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());

                            }
                        });
                    }

            }

            // Stores type 1 and reports action 7. Only the button texts and listeners change, so
            // the icons and backgrounds of the accept and reject layout stay as they were.
            if(operation.equalsIgnoreCase("acceptFriendRequestByUserId")){
                //accept friends update phonebook adapter

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.setTypeFriends(1);
                realm.commitTransaction();
                realm.close();

                if (dismissListener != null) {
                    dismissListener.updatePhonebookRow(7, mPosition, mType);
                }
                mButtonChat.setText(getString(R.string.phonebook_button_chat));
                mButtonCall.setText(getString(R.string.phonebook_button_call));
                mButtonChat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        goToChatRoom();
                    }
                });

                mButtonCall.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        callToFriend();

                    }
                });


            }

            // Deletes the entry from Realm, then reports action 8 and closes the card;
            // mPhonebookData must not be read after the delete.
            if(operation.equalsIgnoreCase("rejectRequestByFriendId")){
                //reject friends , remove from phonebook
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.deleteFromRealm();
                realm.commitTransaction();
                realm.close();

                dismissListener.updatePhonebookRow(8, mPosition, mType);
                dismiss();
            }

            // Returns the card to the add-friend layout when attached, stores type 5 and reports
            // action 9. The listener call runs inside the open transaction, before the commit.
            if(operation.equalsIgnoreCase("cancelRequestByFriendId")) {

                mButtonCall.setVisibility(View.GONE);
                mRelRight.setVisibility(View.GONE);

                if (getActivity() != null) {
                    mButtonChat.setText(getString(R.string.phonebook_button_add));
                    mButtonChat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_addfriend, 0, 0, 0);
                    mRelLeft.setBackground(getResources().getDrawable(R.drawable.bt_alert_chat_full_green));

                    mButtonChat.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Globals.getClient().addFriendByUserId(mPhonebookData.getPhonebookSocialData().getEggDatas().get(0).getEggId());

                        }
                    });
                }

                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                mPhonebookData.setTypeFriends(5);
                dismissListener.updatePhonebookRow(9, mPosition, mType);
                realm.commitTransaction();
                realm.close();
            }

            DialogUtils.dismissLoadingDialog(getActivity());
        }

        @Override
        public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
            // on Success when sending a JSON Array
        }

        // Only favourite failures are logged, with their status code and message; every failure
        // closes the loading dialog.
        @Override
        public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
            //on Failure
            if (operation.equalsIgnoreCase("favoriteFriendByUserId")) {
                EGLogging.logI("EG", "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
            }
            DialogUtils.dismissLoadingDialog(getActivity());

        }

    };
}
