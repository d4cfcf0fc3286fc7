/*
 * Runs a one-to-one chat on top of BaseChatActivity and adds blocking and abuse reporting for the
 * other party. initValue reads the friend_id extra. setData then loads the phonebook entry, the
 * chat item, the user profile and any official account from Realm, chooses the title and builds
 * the shared room key. onStart works out blockStatus from the phonebook entry and turns the input
 * box on or off. The settings button opens a menu whose confirmation dialogs call blockUser or
 * reportAbuser. blockUser flips blockStatus only when the server reports success, and the menu
 * labels and the next dialog depend on that value.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.ReportHttpService;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPMActivity extends BaseChatActivity {
    /**
     * Id taken from the intent. It is the key for the phonebook, chat and official-account lookups
     * and the target of block and report requests.
     */
    String friend_id;
    private ItemChatData mItemChat;
    /**
     * Value of the "comeFrom" extra, 0 when absent. When it is 33, blockUser returns the new block
     * state to the caller through setResult.
     */
    private int comeFrom;
    /**
     * Set to true when the settings menu opens. Set back to false when the menu is dismissed or
     * any confirmation button is pressed.
     */
    private boolean mShow;
    private boolean mIsNoti;
    private Activity mActivity;
    /**
     * Current block state. onStart recomputes it from mPhonebookData, and blockUser flips it after
     * the server confirms.
     */
    private boolean blockStatus = false;
    PhonebookData mPhonebookData;

    @Override
    protected void onStart() {
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Personal Chat page");
        // Starts traffic counting, which onStop reads and then ends, so each visible period is
        // measured on its own.
        NetworkUtility.startTrafficStats(this);
        // friend type 7 also counts as blocked
        if (mPhonebookData != null){
            blockStatus = mPhonebookData.ismBlock() || mPhonebookData.getTypeFriends() == 7;
        }
        // Without a phonebook entry the input box is left in whatever state the base class gave
        // it.
        if (mPhonebookData != null) {
            if (blockStatus){
                enableChatEditText(false);
            } else {
                enableChatEditText(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The record for interface 1 is reported as "cellular" and the one for interface 2 as
        // "wifi".
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        // Only non-zero counters are logged. Byte counts are sent as strings, received bytes
        // first.
        if (null != trMobile && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(trMobile.recievedBytes + "", trMobile.sentBytes + "", "cellular");
        }
        if (null != trWifi && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(trWifi.recievedBytes + "", trWifi.sentBytes + "", "wifi");
        }
        // Stopping must come after both reads, or the counters read above would be lost.
        NetworkUtility.endTrafficStats();
    }

    @Override
    public void initValue() {
        // Without a friend_id extra nothing is set here. An empty friend_id only sets the title
        // from "room_name", so no ids or room key are built.
        if (getIntent().hasExtra("friend_id")) {
            friend_id = getIntent().getStringExtra("friend_id");
            if (!friend_id.equalsIgnoreCase("")) {
                setData();

            } else {
                setRoomName(getIntent().getStringExtra("room_name"));
            }
        }
        // Runs after the fields above are filled, so the base class sees the chat ids.
        super.initValue();
    }

    public void setData() {
        mActivity = this;
        // Either lookup can return null. A null phonebook entry skips the block logic in onStart
        // and suppresses the settings menu.
        mPhonebookData = RealmHelper.getPhoneBookByEggId(this, friend_id);
        mItemChat = RealmHelper.getChatByFriendId(this, friend_id);
        isNoti = getIntent().getBooleanExtra("is_noti", false);
        // The stored profile must exist, because get_id is called on it here and in the
        // official-account branches.
        UserProfile userProfile = RealmHelper.getUserProfile(this);
        mUserId = userProfile.get_id();
        mFriendId = friend_id;
        // A private chat always has an empty group id and mIsGroup false.
        mGroupId = "";
        mIsGroup = false;
        // Title priority: stored display name first, then phonebook name plus surname, then the
        // "room_name" extra when opened from a notification. If the phonebook entry is needed and
        // missing, the exception is caught and mRoomName keeps its earlier value.
        try {
            if (mItemChat == null || mItemChat.getDisplayname() == null) {
                mRoomName = mPhonebookData.getName() + " " + mPhonebookData.getSurname();
            } else {
                mRoomName = mItemChat.getDisplayname();
            }
            if (isNoti) {
                mRoomName = getIntent().getStringExtra("room_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsOfficial = getIntent().getBooleanExtra("official", false);
        comeFrom = getIntent().getIntExtra("comeFrom", 0);
        // Both branches look the friend up as an official account and, when a record is found,
        // address the chat to its account id and title it with its name. The "official" extra only
        // decides whether the settings button is enabled even without such a record.
        if (mIsOfficial) {
            enableSettingButton(true);
            OfficialAccountData officialAccountData = RealmHelper.getOfficialAccountById(this, friend_id);
            if (officialAccountData != null) {
                mFriendId = officialAccountData.getOfficialAccountId();
                mUserId = userProfile.get_id();
                mRoomName = officialAccountData.getName();
            }
        } else {
            OfficialAccountData officialAccountData = RealmHelper.getOfficialAccountById(this, friend_id);
            if (officialAccountData != null) {
                enableSettingButton(true);
                mFriendId = officialAccountData.getOfficialAccountId();
                mUserId = userProfile.get_id();
                mRoomName = officialAccountData.getName();
            } else {
                enableSettingButton(false);
            }
        }


        // Orders the two ids by String comparison so both participants build the same key. For
        // example, user "b7" and friend "a3" give compare > 0 and "a3,b7", and the reverse pairing
        // gives the same result.
        int compare = mUserId.compareTo(mFriendId);
        if (compare > 0) {
            mRefRoom = mFriendId + "," + mUserId;
        } else {
            mRefRoom = mUserId + "," + mFriendId;
        }

        // An empty title leaves the current one in place. mRoomName must be non-null by this
        // point.
        if (mRoomName.length() > 0) {
            setRoomName(mRoomName);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // Only the settings button is handled here; other clicks are left to the superclass call
        // above.
        switch (v.getId()) {
            case R.id.bt_setting:
                mShow = true;
                showDialogReport();
                break;

        }
    }


    public void blockUser() {
        // The handler is installed before the request below is sent, so the reply can reach it.
        Globals.getClient().setServiceHandler(new EGServiceHandler() {
            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

            }

            @Override
            public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
                // Only replies for the blockFriendByUserId operation change any state.
                if (operation.equalsIgnoreCase("blockFriendByUserId")) {
                    // The request asked for the opposite of blockStatus, so a successful reply
                    // means the state has flipped.
                    final boolean newBlockStatus = !blockStatus;
                    blockStatus = newBlockStatus;
                    final Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm bgRealm) {
                            // Reloads the entry and writes the flag together with typeFriends.
                            // Blocked gets 7 and unblocked gets 1, which matches the rule onStart
                            // uses.
                            PhonebookData pd = RealmHelper.getPhoneBookByEggId(mActivity, friend_id);
                            pd.setmBlock(newBlockStatus);
                            if (newBlockStatus) {
                                pd.setTypeFriends(7);
                            } else {
                                pd.setTypeFriends(1);
                            }
                            bgRealm.copyToRealmOrUpdate(pd);
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            // Refreshes the field so the next onStart reads the stored state.
                            mPhonebookData = RealmHelper.getPhoneBookByEggId(mActivity, friend_id);
                            realm.close();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            realm.close();
                        }
                    });
                    realm.commitTransaction();
                    // Both branches return "CHAT_PM_BLOCK" with the new state when comeFrom is 33,
                    // then show a confirmation.
                    if (blockStatus) {
                        if (comeFrom == 33) {
                            Bundle b = new Bundle();
                            b.putBoolean("CHAT_PM_BLOCK", blockStatus);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtras(b);
                            setResult(RESULT_OK, returnIntent);
                        }
                        DialogUtils.warningDialog(mActivity, "Block success");
                    } else {
                        if (comeFrom == 33) {
                            Intent returnIntent = new Intent();
                            Bundle b = new Bundle();
                            b.putBoolean("CHAT_PM_BLOCK", blockStatus);
                            returnIntent.putExtras(b);
                            setResult(RESULT_OK, returnIntent);
                        }
                        DialogUtils.warningDialog(mActivity, "Unblock success");
                    }


                }

            }

            @Override
            public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
                if (operation.equalsIgnoreCase("blockFriendByUserId")) {
                    // blockStatus has not changed on failure, so this resets the input box that
                    // the dialog button toggled before the reply arrived.
                    enableChatEditText(!blockStatus);
                }
            }
        });
        // Sends true to block and false to unblock, the opposite of the current state.
        Globals.getClient().blockFriendByUserId(friend_id, !blockStatus);

    }

    public void reportAbuser() {
        ReportHttpService reportHttpService = new ReportHttpService();
        // The body is parsed as JSON, and only status.code 200 counts as success. Any other code
        // or a parse error shows the failure text, and a transport failure shows the error's
        // message.
        reportHttpService.sendReport(friend_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                try {
                    JSONObject response = new JSONObject(jsonData);
                    JSONObject objStatus = response.getJSONObject("status");
                    if (objStatus.getInt("code") == 200) {
                        Toast.makeText(ChatPMActivity.this, "" + getString(R.string.report_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatPMActivity.this, "" + getString(R.string.report_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ChatPMActivity.this, "" + getString(R.string.report_fail), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ChatPMActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showDialogReport() {
        // Entry 0 is unblock (chat_menu6) or block (chat_menu5), depending on blockStatus, and
        // entry 1 is report (chat_menu4). No menu appears without a phonebook entry.
        String[] menuItems = new String[2];
        if (mPhonebookData != null) {
            if (mPhonebookData != null) {
                if (blockStatus) {
                    menuItems[0] = getString(R.string.chat_menu6);
                    menuItems[1] = getString(R.string.chat_menu4);
                } else {
                    menuItems[1] = getString(R.string.chat_menu4);
                    menuItems[0] = getString(R.string.chat_menu5);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Entry 0 opens the block-side confirmation with chat_menu3 when
                            // blocked and chat_menu2 otherwise. Entry 1 opens the report
                            // confirmation with chat_menu1.
                            if (blockStatus) {
                                showDialogReport(getString(R.string.chat_menu3));
                            } else {
                                showDialogReport(getString(R.string.chat_menu2));
                            }
                            break;
                        case 1:
                            showDialogReport(getString(R.string.chat_menu1));
                            break;
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mShow = false;
                }
            });
            builder.create();
            builder.show();
        }
    }

    private void showDialogReport(String type) {
        AlertDialog.Builder builder;
        // The text decides only between report and block. Whether the block dialog offers "Block"
        // or "Unblock" comes from blockStatus, not from the text.
        if (type.equalsIgnoreCase(getString(R.string.chat_menu1))) {
            builder = new AlertDialog.Builder(this)
                    .setMessage(type).setCancelable(true)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mShow = false;
                        }
                    }).setPositiveButton("Report", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mShow = false;
                            reportAbuser();
                        }
                    });
        } else {
            if (blockStatus) {
                builder = new AlertDialog.Builder(this)
                        .setMessage(type).setCancelable(true)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mShow = false;
                            }
                        }).setPositiveButton("Unblock", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mShow = false;
                                blockUser();
                                // The input box changes at once, before the server replies. The
                                // failure callback in blockUser resets it if the request fails.
                                enableChatEditText(true);
                            }
                        });
            } else {
                builder = new AlertDialog.Builder(this)
                        .setMessage(type).setCancelable(true)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mShow = false;
                            }
                        }).setPositiveButton("Block", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mShow = false;
                                blockUser();
                                enableChatEditText(false);
                            }
                        });
            }

        }
        AlertDialog alert11 = builder.create();
        // Show the Alert Dialog box
        alert11.show();
    }
}
