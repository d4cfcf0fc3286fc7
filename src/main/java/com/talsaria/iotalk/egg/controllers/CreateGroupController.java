/*
 * Drives the screen that creates a new chat group or edits an existing one, chosen by the "mode"
 * intent extra, and also sends leave-group and clear-history requests for that group. initValue
 * reads the extras and, in edit mode, asks the server for the group; jsonParser turns the reply
 * into groupInfo and fills listFriendMl with the other members, which the view then draws. The
 * friend finder and the image picker come back through onActivityResult, which updates the member
 * list and the photo preview. Saving builds a comma-separated id list from listFriendMl and sends
 * it with the name and any picked photo through the shared GroupHttpService. Each request method
 * installs its own response handler on that service before making its call.
 */
package com.talsaria.iotalk.egg.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.IOTalkFindFriendActivity;
import com.talsaria.iotalk.egg.activities.ImagePickerActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.datamodels.GroupInfoData;
import com.talsaria.iotalk.egg.datamodels.GroupInfoItemData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.CreateGroup;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GroupHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SavingMedia;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.views.CreateGroupView;
import com.google.gson.Gson;
import com.mi.socialconnect.service.EGServiceResponseParser;
import com.mi.socialconnect.session.EGBasicSession;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so onTextChanged can keep the group name length counter current.
 */
public class CreateGroupController extends ASCoreController implements
        TextWatcher {

    /**
     * Built in initView with this controller passed in; every screen update goes through it.
     */
    CreateGroupView mView;
    /**
     * Static, so a photo path picked on one screen instance stays set until a save succeeds or the
     * screen is closed, and clears it. The exists() checks before upload drop a path whose file is
     * gone.
     */
    private static Uri sPhotoPathCreateGroup;
    /**
     * Friends picked in the friend finder, replaced as a whole on each return from it; null until
     * the first return, and trimmed by deleteFriend.
     */
    private ArrayList<MemberGroupData> mListNewFriends;
    /**
     * Group id from the "group_id" extra; it keys the local Realm updates and the leave and
     * clear-history requests.
     */
    private String mGroupId;
    /**
     * deleteFriend overwrites this with the view's value before using it.
     */
    private String mFriendId = "";
    /**
     * One service object serves every request here; each method replaces its response handler just
     * before calling it.
     */
    GroupHttpService service;
    /**
     * Filled by jsonParser from the group details reply; postUpdateGroup sends its group id to the
     * server.
     */
    private GroupInfoData groupInfo;
    /**
     * Member list sent on save; edit mode seeds it with the existing members marked "old".
     */
    private ArrayList<MemberGroupData> listFriendMl;
    /**
     * Value of the "mode" extra; "edit" after trimming selects update, and any other value selects
     * create.
     */
    private String mode;
    /**
     * Session decoded from the stored login in decodeLogin; it stays null when no login is stored
     * or decoding fails. The requests in this class take the user id from
     * MainActivity.sEGBasicSession or the Globals client session instead.
     */
    EGBasicSession sEGBasicSession;

    public CreateGroupController(ASCoreActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mView = new CreateGroupView(this);
    }

    @Override
    protected void initValue() {
        decodeLogin();
        service = new GroupHttpService();
        groupInfo = new GroupInfoData();
        listFriendMl = new ArrayList<MemberGroupData>();
        Bundle bundle = act.getIntent().getExtras();
        if (bundle != null) {
            mGroupId = bundle.getString("group_id");
            // Without extras, mGroupId and mode keep their null defaults.
            mode = bundle.getString("mode");
        }

        // check mode
        if (mode.trim().equals("edit")) {
            // The details load asynchronously; the title is set right away and the form fills in
            // when the reply arrives.
            getDisplayDetail();
            mView.setTitle("Edit Group");
        } else {
            mView.setTitle("Create Group");
            // The clear-history and leave buttons apply only to an existing group.
            mView.hideButtonClearAndLeave();
        }
    }

    @Override
    public void cleanUp() {
        clearPathPicture();
    }

    private View.OnClickListener onClickItemGridListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both grid listeners open the same friend finder with an empty "activity_from" extra.
            Intent intent = new Intent(act, IOTalkFindFriendActivity.class);
            intent.putExtra("activity_from", "");
            // REQUEST_FIND_FRIENDS is matched in onActivityResult to read "friend_list".
            act.startActivityForResult(intent, ConstantsUtil.REQUEST_FIND_FRIENDS);

        }
    };

    private View.OnClickListener onClickRemoveFriendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(act, IOTalkFindFriendActivity.class);
            intent.putExtra("activity_from", "");
            act.startActivityForResult(intent, ConstantsUtil.REQUEST_FIND_FRIENDS);
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_save:
                // The single save button updates in edit mode and creates otherwise, using the
                // mode read in initValue.
                if (mode.trim().equals("edit")) {
                    postUpdateGroup();
                } else {
                    ASLog.d("findfriend", "postCreateGroup()");
                    postCreateGroup();
                }
                break;

            case R.id.bt_cancel:
                act.finish();
                break;

            case R.id.iv_group_chat_display_picture:
            case R.id.bt_add_group_pic:
                showCameraOrGalleryDialog();
                break;
            // Leave and clear-history only ask for confirmation here; the request code tags which
            // confirm dialog an answer belongs to.
            case R.id.bottom_frame:
                act.showConfirmDialog(act.getString(R.string.app_name), act
                        .getString(R.string.msg_leavegroup), "Yes", "No",
                        null, ConstantsUtil.REQUEST_LEAVE_GROUP, true);
                break;
            case R.id.bt_clear_group:
                act.showConfirmDialog(act.getString(R.string.app_name), act
                        .getString(R.string.msg_cleargroup), "Yes", "No",
                        null, ConstantsUtil.REQUEST_CLEARHISTORY, true);
                break;

            default:
                break;
        }
    }

    private void showCameraOrGalleryDialog() {
        // Both uris go to the picker with request code 1 and a 768 by 768 size; only the temp uri
        // is kept in the static field for upload.
        Uri myUri = SavingMedia.getOutputMediaFileUri(act, 1);

        sPhotoPathCreateGroup = SavingMedia.getTempUri();
        ImagePickerActivity.startImagePicker(myUri, sPhotoPathCreateGroup, 768, 768, act, 1, true, true);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the image picker's result. The returned path only updates the preview, while
        // both save methods upload from the static temp uri set when the picker was opened.
        if (requestCode == 1 && resultCode == act.RESULT_OK) {
            String path = data.getData().getPath();
            setGroupPhoto(path);
        } else if (requestCode == ConstantsUtil.REQUEST_FIND_FRIENDS
                && resultCode == act.RESULT_OK) { // activity from add member
            mListNewFriends = (ArrayList<MemberGroupData>) data.getSerializableExtra("friend_list");
            // Drops every entry whose status is "new", ignoring case, and keeps members loaded
            // from the server, which are marked "old"; e.g. [A old, B new] becomes [A]. The picked
            // friends reach the view separately through setNewFriend.
            for (Iterator<MemberGroupData> iterator = listFriendMl.iterator(); iterator.hasNext(); ) {
                MemberGroupData value = iterator.next();
                if (value.getStatus().equalsIgnoreCase("new")) {
                    iterator.remove();
                }
            }

            mView.setNewFriend(mListNewFriends);
            mView.setLayout(listFriendMl);
            // The count shown is listFriendMl's size after the removal, so it does not include the
            // newly picked friends.
            mView.setAmountFriend(listFriendMl.size());
        }
    }

    public void setGroupPhoto(String photoPathCreateGroup) {
        mView.setGroupPhoto(photoPathCreateGroup);
    }

    /**
     * Only stores the id; deleteFriend reads the id from the view again and replaces this value.
     */
    public void setFriendIdForDelete(String strfriendId) {
        mFriendId = strfriendId;
    }

    public void deleteFriend() {
        mFriendId = mView.getFriendIdForDelete();
        if (mFriendId != null) {
            // Removes only the first picked friend whose user id matches. A null id skips both
            // removals but still refreshes the view below.
            for (int i = 0; i < mListNewFriends.size(); i++) {
                if (mFriendId.equals(mListNewFriends.get(i).getUserId())) {
                    mListNewFriends.remove(i);
                    break;
                }
            }
            // As in onActivityResult, entries marked "new" are dropped from listFriendMl.
            for (Iterator<MemberGroupData> iterator = listFriendMl.iterator(); iterator.hasNext(); ) {
                MemberGroupData value = iterator.next();
                if (value.getStatus().equalsIgnoreCase("new")) {
                    iterator.remove();
                }
            }

        }
        mView.setNewFriend(mListNewFriends);
        mView.setLayout(listFriendMl);
        mView.setAmountFriend(listFriendMl.size());
    }

    private void postCreateGroup() {

        // A stored photo path whose file no longer exists is sent as no image.
        File imgFile = null;
        if (sPhotoPathCreateGroup != null) {
            imgFile = new File(sPhotoPathCreateGroup.getPath());

            //check existing file
            if (!imgFile.exists()) {
                imgFile = null;
            }
        }

        int sizeFriendsMl = listFriendMl.size();

        // An empty name shows an error dialog and sends nothing.
        if (mView.getGroupName().length() < 1) {
            act.showConfirmDialog(act.getString(R.string.app_name), act
                    .getString(R.string.msg_err_inputgroupname), "OK", "", "",
                    0, true);
        } else {

            String friendList = "";
            String mobileList = "";
            // At least one entry in listFriendMl is required; with none, an error dialog is shown
            // and no request is sent.
            if(sizeFriendsMl == 0){
                act.showConfirmDialog(act.getString(R.string.app_name), act
                        .getString(R.string.msg_err_inputgroupname_err), "OK", "", "",
                        0, true);
            } else {
                // Every id is followed by a comma, so ids a and b give "a,b," with a trailing
                // comma, while postUpdateGroup gives "a,b".
                for (int i = 0; i < sizeFriendsMl; i++) {
                    friendList += listFriendMl.get(i).getUserId() + ",";
                }
                // A missing stored profile is replaced by an empty one so the name lookups below
                // run on an object.
                UserProfile mUserProfile = RealmHelper.getUserProfile(act);
                if (mUserProfile == null) {
                    mUserProfile = new UserProfile();
                }
                String displayName = "";
                try {
                    // The profile name is URL-encoded as UTF-8; when it is null, the first and
                    // last names are joined with a space and sent unencoded. If encoding throws,
                    // displayName stays empty.
                    if (mUserProfile.getName() != null) {
                        displayName = URLEncoder.encode(mUserProfile.getName(), "UTF-8");
                    } else {
                        displayName = mUserProfile.getFirstName() + " " + mUserProfile.getLastName();
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                service.setServiceResponseHandler(new OnHttpResponse() {

                    @Override
                    public void onComplete(String jsonStr) {
                    }

                    @Override
                    public void onCompleteBindKey(String bindKey,
                                                  String jsonString) {
                        super.onCompleteBindKey(bindKey, jsonString);
                        // Replies are matched by bind key; only "createGroup" is handled, and
                        // onComplete does nothing.
                        if (bindKey.equalsIgnoreCase("createGroup")) {
                            act.dismissProgressDialog();
                            Gson gson = new Gson();
                            CreateGroup _vOut = gson.fromJson(jsonString, CreateGroup.class);

                            // Only code 200 saves the group locally, using the typed name and the
                            // server's photo and group id, then closes with result 300. Any other
                            // code only dismisses the progress dialog and leaves the screen open.
                            if (_vOut.getCode() == 200) {
                                // Save group
                                ItemGroupData mItemData = new ItemGroupData();
                                mItemData.setGroup_name(mView.getGroupName());
                                mItemData.setPhoto(_vOut.getPhoto());
                                mItemData.setGroup_id("" + _vOut.getGroup_id());

                                RealmHelper.saveGroup(act, mItemData);

                                clearPathPicture();
                                act.setResult(300);
                                act.finish();
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable, String jsonString) {
                        // Failure hides the progress dialog and shows the create error.
                        act.dismissProgressDialog();
                        act.showConfirmDialog(act.getString(R.string.app_name), act
                                .getString(R.string.creategroup_err), "OK", "", "",
                                0, true);
                    }
                });

                // mobileList is sent as an empty string.
                service.createGroup(Globals.getClient().getSession().getUserId(), mView.getGroupName(), displayName,
                        imgFile, friendList, mobileList);
                act.showProgressDialog(null, act.getString(R.string.saving_create_group), false);
            }

        }
    }

    private void postUpdateGroup() {
        // Same photo check as postCreateGroup: a missing file means no image is sent.
        File imgFile = null;
        if (sPhotoPathCreateGroup != null) {
            imgFile = new File(sPhotoPathCreateGroup.getPath());

            //check existing file
            if (!imgFile.exists()) {
                imgFile = null;
            }
        }

        int sizeFriendsMl = listFriendMl.size();
        String friendList = "";

        // Joins the ids with commas and no trailing comma, e.g. a, b, c gives "a,b,c". An empty
        // list gives "", which is still sent, unlike create, which stops at an empty list.
        for (int i = 0; i < sizeFriendsMl; i++) {
            if (i == sizeFriendsMl - 1) {
                friendList += listFriendMl.get(i).getUserId();
            } else {
                friendList += listFriendMl.get(i).getUserId() + ",";
            }
        }

        act.showProgressDialog(null, act.getString(R.string.loading), false);

        UserProfile mUserProfile = RealmHelper.getUserProfile(act);
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }

        service.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onComplete(String jsonStr) {
            }

            @Override
            public void onFail(Throwable throwable, String jsonString) {
                // Failure shows the update error and reports the throwable and body through
                // SendLog.
                act.dismissProgressDialog();
                act.showConfirmDialog(act.getString(R.string.app_name), act
                                .getString(R.string.creategroup_err2), "OK", "", "", 0,
                        true);

                SendLog.getInstance(act.getApplicationContext())
                        .sendError("postUpdateGroup",
                                "throwable : " + throwable + " , content : " + jsonString);
            }

            @Override
            public void onCompleteBindKey(String bindKey, String jsonString) {
                super.onCompleteBindKey(bindKey, jsonString);
                if (bindKey.equalsIgnoreCase("updateGroup")) {
                    act.dismissProgressDialog();
                    // code starts at 0, so an unparseable reply counts as a failure and shows the
                    // error dialog.
                    int code = 0;
                    try {
                        code = new JSONObject(jsonString).getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code != 200) {
                        act.showConfirmDialog(act.getString(R.string.app_name), act
                                        .getString(R.string.creategroup_err2), "OK", "", "", 0,
                                true);
                        return;
                    }
                    // On success the photo path is cleared, and the local group gets the new name
                    // and member count as text, e.g. three members give "3". mGroupId from the
                    // intent keys this Realm update.
                    clearPathPicture();
                    RealmHelper.updateGroup(act, mGroupId,
                            mView.getGroupName(), Integer.toString(listFriendMl.size()));
                    Intent intent = new Intent();
                    intent.putExtra("update_title", mView.getGroupName());
                    // RESULT_UPDATE_GROUP carries the new name under "update_title".
                    act.setResult(ConstantsUtil.RESULT_UPDATE_GROUP, intent);
                    act.finish();
                }
            }
        });

        String display;
        // Unlike create, the profile name is sent without URL encoding.
        if (mUserProfile.getName() == null) {
            display = mUserProfile.getFirstName()+" "+mUserProfile.getLastName();
        } else {
            display = mUserProfile.getName();
        }

        // The server group id comes from groupInfo, which is set when the edit-mode details reply
        // parses. The remaining empty strings fill the service's other parameters.
        service.updateGroup(Globals.getClient().getSession().getUserId(), display,
                "", groupInfo.getGroupId(),
                mView.getGroupName(), "", imgFile, friendList, "", "");

    }

    private void getDisplayDetail() {

        // The loading dialog is dismissed by the failure handler or by the reply handlers below.
        DialogUtils.loadingDialog(act, R.string.loading);

        service.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onFail(Throwable throwable, String jsonString) {
                DialogUtils.dismissLoadingDialog(act);

                SendLog.getInstance(act.getApplicationContext())
                        .sendError("getDisplayDetail",
                                "throwable : " + throwable + " , content : " + jsonString);
            }

            @Override
            public void onComplete(String jsonStr) {
                // The plain and bind-key callbacks parse the reply the same way: only code "200",
                // compared as text, reaches jsonParser, and any other code is reported through
                // SendLog.
                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    String statusCode = jObject.getString("code");

                    if (statusCode.equalsIgnoreCase("200")) {
                        jsonParser(jsonStr);
                    } else {
                        SendLog.getInstance(act.getApplicationContext())
                                .sendError("getDisplayDetail",
                                        "statusCode : " + statusCode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed even when the code is not 200 or the JSON fails to parse.
                DialogUtils.dismissLoadingDialog(act);
            }

            @Override
            public void onCompleteBindKey(String bindKey, String jsonString) {
                super.onCompleteBindKey(bindKey, jsonString);
                // Only the "getGroupInfo" bind key is handled here.
                if (bindKey.equalsIgnoreCase("getGroupInfo")) {
                    try {
                        JSONObject jObject = new JSONObject(jsonString);
                        String statusCode = jObject.getString("code");

                        if (statusCode.equalsIgnoreCase("200")) {
                            jsonParser(jsonString);
                        } else {
                            SendLog.getInstance(act.getApplicationContext())
                                    .sendError("getDisplayDetail",
                                            "statusCode : " + statusCode);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogUtils.dismissLoadingDialog(act);
                }

            }
        });

        // Uses MainActivity's session user id and the group id from the intent.
        service.groupInfo(MainActivity.sEGBasicSession.getUserId(), mGroupId);
    }

    private void jsonParser(String jsonStr) {
        JSONArray jArray = null;
        ArrayList<GroupInfoItemData> mListFriends = new ArrayList<GroupInfoItemData>();
        String items;
        String members;
        try {
            // Each field is read with getString, so a missing key throws JSONException and stops
            // the parse there, leaving later fields and the member array unset.
            JSONObject jObj = new JSONObject(jsonStr);

            groupInfo.setCode(jObj.getString("code"));
            groupInfo.setDescription(jObj.getString("description"));
            groupInfo.setGroupId(jObj.getString("group_id"));
            groupInfo.setGroupName(jObj.getString("group_name"));
            groupInfo.setPhoto(jObj.getString("photo"));
            groupInfo.setOwnerId(jObj.getString("owner_id"));
            groupInfo.setNumMembers(jObj.getString("num_members"));
            groupInfo.setGroupCreate(jObj.getString("group_create"));
            groupInfo.setPermission(jObj.getString("permission"));
            groupInfo.setMethod(jObj.getString("method"));
            groupInfo.setExecuteTime(jObj.getString("execute_time"));
            groupInfo.setMembers(jObj.getString("members"));

            // members holds a nested JSON object, read as text and parsed again; its "item" array
            // has one entry per member, each turned into a GroupInfoItemData.
            members = jObj.getString("members");
            JSONObject mmObject = new JSONObject(members);
            items = mmObject.getString("item");
            jArray = new JSONArray(items);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jItem = jArray.getJSONObject(i);
                GroupInfoItemData items_ = new GroupInfoItemData();
                items_.setUserId(jItem.getString("user_id"));
                items_.setDisplayName(jItem.getString("displayname"));
                items_.setUserType(jItem.getString("user_type"));
                items_.setStatus(jItem.getString("status"));
                items_.setJoinDate(jItem.getString("join_date"));
                mListFriends.add(items_);
            }

            groupInfo.setArrayMembers(mListFriends);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, using whatever groupInfo holds by then.
        addContractsFriendMyLife(groupInfo);
        setGroupName(groupInfo.getGroupName());
        mView.setCoverGroup(groupInfo.getPhoto());
        mView.setLayout(listFriendMl);
        mView.setAmountFriend(listFriendMl.size());

    }

    /**
     * Turns each server member other than the signed-in user, with user ids compared ignoring
     * case, into a MemberGroupData marked "old" and appends it through mapNameMemberGroup.
     * listFriendMl is not cleared first, and the view is refreshed again at the end.
     */
    private void addContractsFriendMyLife(GroupInfoData groupInfo) {

        int size_list = groupInfo.getArrayMembers().size();
        for (int i = 0; i < size_list; i++) {
            // check eggId
            if (!((GroupInfoItemData) groupInfo.getArrayMembers().get(i)).getUserId().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId())){
                MemberGroupData memberGroupData = new MemberGroupData();
                memberGroupData.setDisplayName(((GroupInfoItemData) groupInfo.getArrayMembers().get(i)).getDisplayName());
                memberGroupData.setUserId(((GroupInfoItemData) groupInfo.getArrayMembers().get(i)).getUserId());
                memberGroupData.setStatus("old");
                mapNameMemberGroup(memberGroupData);
            }
        }

        mView.setCoverGroup(groupInfo.getPhoto());
        mView.setLayout(listFriendMl);
        mView.setAmountFriend(listFriendMl.size());
    }

    /**
     * Only code 200 removes the local group and its chat, then returns RESULT_LEAVEGROUP. Other
     * codes and parse errors leave the screen open with no message.
     */
    public void postLeaveGroup() {

        service.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onFail(Throwable throwable, String jsonString) {
                // Failure dismisses the progress dialog, shows the leave error and reports the
                // throwable and body through SendLog.
                act.dismissProgressDialog();
                act.showConfirmDialog(act.getString(R.string.app_name), act
                                .getString(R.string.creategroup_err3), "OK", "", "", 0,
                        true);
                SendLog.getInstance(act.getApplicationContext())
                        .sendError("postLeavegroup",
                                "throwable : " + throwable + " , content : " + jsonString);
            }

            @Override
            public void onComplete(String jsonStr) {
            }

            @Override
            public void onCompleteBindKey(String bindKey, String jsonString) {
                super.onCompleteBindKey(bindKey, jsonString);
                if (bindKey.equalsIgnoreCase("leaveGroup")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            // The local group row and its chat history are deleted under the same
                            // group id before the result is set.
                            RealmHelper.deleteGroup(act, mGroupId);
                            RealmHelper.deleteChat(act, mGroupId);

                            act.setResult(ConstantsUtil.RESULT_LEAVEGROUP);
                            act.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        service.leaveGroup(Globals.getClient().getSession().getUserId(), mGroupId);
    }

    public void postDeleteMsgGroup() {

        act.showProgressDialog(null, act.getString(R.string.loading), false);

        service.setServiceResponseHandler(new OnHttpResponse() {

            @Override
            public void onFail(Throwable throwable, String jsonString) {
                act.dismissProgressDialog();
                SendLog.getInstance(act.getApplicationContext())
                        .sendError("DeleteMsgGroup",
                                "throwable : " + throwable + " , content : " + jsonString);
                Toast.makeText(act, "Delete message fail.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(String jsonStr) {
                // Only onComplete handles this request. The progress dialog is dismissed before
                // the code is checked, and a code other than "200" leaves the screen open.
                act.dismissProgressDialog();
                try {
                    JSONObject jObject = new JSONObject(jsonStr);
                    if (jObject.getString("code").toString().equals("200")) {
                        // Clears the preference stored under the group id, then returns result
                        // RESULT_CLEARHISTORY.
                        SharedPrefs.setPreference(act, mGroupId, "");
                        act.setResult(ConstantsUtil.RESULT_CLEARHISTORY);
                        act.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses MainActivity's session user id.
        service.deleteGroupMsg(MainActivity.sEGBasicSession.getUserId(), mGroupId);
    }

    private void setGroupName(String group_name) {
        // Fills the name field with the server's group name in edit mode.
        mView.getEditTextGroupName().setText(group_name);
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before,
                              int count) {
        // Only the current length is passed on, e.g. typing "Team" shows 4; the other two watcher
        // callbacks do nothing.
        mView.setGroupNameAmount(sequence.length());
    }

    /**
     * Cleared after a successful save, and when the screen closes, so a later screen does not
     * upload the same photo again.
     */
    private void clearPathPicture() {
        sPhotoPathCreateGroup = null;
    }

    private void decodeLogin() {
        // Reads the stored "login" preference, Base64-decodes it to UTF-8 JSON and parses it into
        // a session. An empty preference leaves sEGBasicSession unchanged, and encoding or JSON
        // errors are only printed.
        String strResult = com.talsaria.iotalk.egg.utils.SharedPrefs.getPreferenceString(act, "login", "");
        if (!strResult.isEmpty()) {
            byte[] resultBytes = Base64.decode(strResult, Base64.DEFAULT);
            try {
                String decodeBase64 = new String(resultBytes, "UTF-8");

                JSONObject resJson = new JSONObject(decodeBase64);
                sEGBasicSession = EGServiceResponseParser.parse_loginWithToken(resJson);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void mapNameMemberGroup(MemberGroupData memberGroupData) {

        // Members with an empty user id are skipped and never added to listFriendMl.
        if (!memberGroupData.getUserId().isEmpty()) {
            PhonebookData phonebookDataTemp = RealmHelper.getPhoneBookByEggId(act, memberGroupData.getUserId());

            // A phonebook match replaces the server display name with the contact's name and
            // surname joined by a space and adds the contact's image url. Without a match, the
            // server name stays.
            if (phonebookDataTemp != null) {
                memberGroupData.setDisplayName(phonebookDataTemp.getName()+" "+phonebookDataTemp.getSurname());
                memberGroupData.setImageUrl(phonebookDataTemp.getImageUrl());
            }

            listFriendMl.add(memberGroupData);
        }
    }
}
