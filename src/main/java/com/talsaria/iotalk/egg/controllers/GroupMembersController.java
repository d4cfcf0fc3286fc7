/*
 * Shows the member list of one group chat. initValue takes groupId from the intent and parses the
 * members JSON cached in shared preferences under "members_group_chat" plus that id.
 * memberListParser fills each member's name and photo from the local phonebook or, for the
 * signed-in user, from the stored profile. Ids found in neither are joined with "|" and fetched by
 * syncDataGroup, whose response appends to the same list. The view can therefore be set twice:
 * first with the local matches, then with the fetched members added.
 */
package com.talsaria.iotalk.egg.controllers;

import android.os.Bundle;
import android.view.View;

import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.gson.PhonebookGet;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.views.GroupMembersView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.utils.SharedPrefs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersController extends ASCoreController {

    private String groupId;

    GroupMembersView mView;
    /**
     * Both the client and gson are replaced on each sync.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    Gson gson = new Gson();
    /**
     * Shared by the parser and the async sync callback, which appends to the list the latest parse
     * created.
     */
    private ArrayList<MemberGroupData> memberGroupDataList;
    public GroupMembersController(ASCoreActivity act) {
        super(act);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initView() {
        mView = new GroupMembersView(this);
    }

    @Override
    protected void initValue() {
        Bundle extras = act.getIntent().getExtras();

        // Without extras the screen is closed.
        if (extras != null) {
            groupId = extras.getString("groupId");
        } else {
            act.finish();
        }
        // The default is "" when nothing is cached; new JSONObject("") throws, the exception is
        // caught in the parser, and the view is left unset.
        String res = SharedPrefs.getPreferenceString(act, "members_group_chat" + groupId,"");
        memberListParser(res);

    }

    @Override
    public void cleanUp() {

    }

    private void memberListParser(String result){
        // Writes the input back under the same key, so from initValue the cached value is stored
        // again unchanged.
        SharedPrefs.setPreference(act, "members_group_chat" + groupId, result);
        String strMembers;
        String item;
        try {
            // Expected shape:
            // {"members":{"item":[{"user_id":..,"user_type":..,"status":..,"join_date":..}]}}.
            // Each level is read with getString and parsed again, so "members" and "item" may be
            // nested JSON or JSON text.
            JSONObject object = new JSONObject(result);
            strMembers = object.getString("members");
            object = new JSONObject(strMembers);
            item = object.getString("item");
            JSONArray jArray = new JSONArray(item);
            memberGroupDataList = new ArrayList<MemberGroupData>(jArray.length());
            // members missing from the local phonebook, joined with "|"
            String egg_id="";

            for (int i = 0; i < jArray.length(); i++) {
                object = jArray.getJSONObject(i);
                MemberGroupData member = new MemberGroupData();
                member.setUserId(object.getString("user_id"));



                // Lookup uses the trimmed id; the own-id check below compares it untrimmed.
                PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(act, member.getUserId().trim());
                if (phonebookData != null) {
                    // A stored name of the literal text "null" is shown as "Admin".
                    if (phonebookData.getName().equals("null"))
                        member.setDisplayName("Admin");
                    else
                        member.setDisplayName(phonebookData.getName() + " " + phonebookData.getSurname());
                    member.setImageUrl(phonebookData.getImageUrl());
                    member.setUserType(object.getString("user_type"));
                    member.setStatus(object.getString("status"));
                    member.setJoinDate(object.getString("join_date"));
                    memberGroupDataList.add(member);
                } else if (member.getUserId().equals(MainActivity.sEGBasicSession.getUserId())) {
                    UserProfile userProfile = RealmHelper.getUserProfile(act);
                    if (userProfile.getFirstName().equals("null"))
                        member.setDisplayName("Admin");
                    else
                        member.setDisplayName(userProfile.getFirstName()+ " " + userProfile.getLastName());
                    member.setImageUrl(userProfile.getPhotoUrl());
                    member.setUserType(object.getString("user_type"));
                    member.setStatus(object.getString("status"));
                    member.setJoinDate(object.getString("join_date"));
                    memberGroupDataList.add(member);
                } else {
                    // Example: unknown ids "a" and "b" build "a|b|", which the trim below turns
                    // into "a|b".
                    egg_id = egg_id + member.getUserId() + "|";
                }
            }
            // The server is asked only when at least one member was not found locally.
            if(!egg_id.equals("")){ egg_id = egg_id.substring(0, egg_id.length() - 1);
                syncDataGroup(egg_id);}
            mView.setMemberList(memberGroupDataList);
            // The title count covers only members resolved so far; fetched ones raise it after
            // sync.
            mView.setTitle(memberGroupDataList.size());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void syncDataGroup(String egg_id) {
        RequestParams requestParams = new RequestParams();
        // Sent as form parameters: the API key, the app id and the "|"-joined ids.
        requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
        requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
        requestParams.add("egg_id", egg_id);
        client = new AsyncHttpClient();
        gson = new Gson();
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;
        client.post(url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String jsonPhonebookRes = new String(responseBody);
                try {
                    PhonebookGet pg = gson.fromJson(jsonPhonebookRes, PhonebookGet.class);

                        // Only entries with a name are added, with empty user type, status and
                        // join date.
                        for (int i = 0; i < pg.getData().size(); i++) {
                            PhonebookGet.DataEntity pd = pg.getData().get(i);
                            MemberGroupData member = new MemberGroupData();
                            member.setUserId(pd.getEggId());
                                if (pd.getName()==null)
                                    member.setDisplayName("Admin");
                                else {
                                    member.setDisplayName(pd.getName() + " " + pd.getSurname());
                                    member.setImageUrl(pd.getImageUrl());
                                    member.setUserType("");
                                    member.setStatus("");
                                    member.setJoinDate("");

                                    memberGroupDataList.add(member);
                                }
                        }
                    // Refreshes the view with the appended list inside the response callback.
                    mView.setMemberList(memberGroupDataList);
                    mView.setTitle(memberGroupDataList.size());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            // Failures are ignored, so the view keeps the locally resolved members.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
