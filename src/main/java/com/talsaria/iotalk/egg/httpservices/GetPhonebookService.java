/*
 * Fetches phonebook entries from a remote HTTP API, either by search text or by a pipe-separated
 * list of egg ids, and parses the JSON into PhonebookData lists with IOTalkParser. Most requests
 * then start the inner AsyncTask AddPhonebookData, which gives each entry a friend type from the
 * action field and from any stored Realm row with the same egg id. It also merges in
 * caller-supplied favourite, image and name values from the shared map, then writes the list with
 * copyToRealmOrUpdate. After the write commits, the registered handler gets one callback chosen by
 * mStatusPb and action. These fields, along with total and mPhonebookDatas, are shared by all
 * requests on one instance and are read when the task runs, so the values in effect are those left
 * by the most recent call that set them.
 */
package com.talsaria.iotalk.egg.httpservices;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.models.PhoneBookGet;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Every request method below builds apiKey and app_id parameters from IOTalkConstants and reports
 * through the single OnPhonebookHandler held in onPhonebookHandler.
 */
public class GetPhonebookService extends HTTPService {

    private Gson gson;
    private Activity activity;
    private RealmList<PhonebookData> mPhonebookDatas;
    private OnPhonebookHandler onPhonebookHandler;
    /**
     * Selects how AddPhonebookData assigns friend types and which callback follows the write.
     * Search sets 50, the photowall load sets 99, and the egg-id loads copy their actions
     * argument. Any value outside 1 to 7 and 99, such as 50, falls to the default branches: the
     * stored type is copied or 2 is used, and onSearchComplete is called.
     */
    private int action = 50;
    /**
     * When true, the post-write callback is onFinishedLoad whatever the action. Only
     * loadPhoneBookByEggIdFirst sets it true, and only loadPhoneBookByEggId and
     * loadPhoneBookByEggIdNew reset it. Search, photowall and single-profile loads leave it as it
     * was.
     */
    private boolean mStatusPb = false;
    /**
     * Index-aligned with the egg ids in the list string: element i of boo, image and display
     * belongs to the id at position i.
     */
    String[] boo;
    String[] image;
    String[] display;

    /**
     * Keyed by egg id and read in doInBackground to merge caller values into matching entries. It
     * is rebuilt by loadPhoneBookByEggId and loadPhoneBookByEggIdFirst, and replaced by the
     * caller's own map in loadPhoneBookByEggIdNew. Search and photowall loads use whatever it last
     * held.
     */
    HashMap<String, PhoneBookGet> map = new HashMap<>();

    /**
     * One client serves every request on this instance; timeouts are set again before each call.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    public GetPhonebookService() {
    }

    /**
     * The activity is handed to IOTalkParser and RealmHelper; the no-argument constructor leaves
     * it null.
     */
    public GetPhonebookService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be set before search or photowall loads for their results to be persisted, since those
     * start AddPhonebookData only when a handler exists. With no handler, every callback is
     * skipped.
     */
    public void setOnPhonebookHandler(OnPhonebookHandler onPhonebookHandler) {
        this.onPhonebookHandler = onPhonebookHandler;
    }

    /**
     * Set only from a search response. After the write, a total below 100 yields "not" and
     * anything else "can" (42 gives "not", 150 gives "can"). Egg-id loads reuse the last search's
     * value, or 0 if no search has run.
     */
    int total = 0;
    int sum;


    /**
     * Sends a GET with search_text, limit and offset and sets action to 50. For example, offset 20
     * and limit 20 go out as the strings "20" and "20". A successful result passes through
     * AddPhonebookData and, through action 50's default branch, reaches onSearchComplete with the
     * processed list.
     */
    public void searchFriendByNameorPosition(String data, int offset, int limit) {

        gson = new Gson();
        this.action = 50;
        String appId = IOTalkConstants.APP_ID_IOTALK;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", appId);
        requestParams.add("search_text", data);
        requestParams.add("limit", limit + "");
        requestParams.add("offset", offset + "");


        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_SEARCH;

        // Both timeouts are 60000 milliseconds, that is 60 seconds.
        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);

                    // A response without a status object produces no callback at all.
                    if (phonebookObj.has("status")) {

                        JSONObject statusObj = phonebookObj.getJSONObject("status");

                        // A code other than 200 reports "nodata"; a 200 code still passes through
                        // the string comparison below before data is parsed.
                        if (statusObj.getInt("code") == 200) {

                            JSONObject resultPage = phonebookObj.getJSONObject("result_page");

                            // Both counts arrive as strings. A non-numeric value throws
                            // NumberFormatException, which the catch reports through onFail.
                            total = Integer.parseInt(resultPage.getString("total_result"));
                            sum = Integer.parseInt(resultPage.getString("summary_count"));

                            if (statusObj.getString("code").trim().equalsIgnoreCase("200")) {
                                mPhonebookDatas = new RealmList<>();
                                // The parser result replaces the empty list created on the
                                // previous line, and the outer field keeps it for the background
                                // task.
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));

                                if (onPhonebookHandler != null) {
                                    new AddPhonebookData().execute(mPhonebookDatas);
                                }

                            }
                        } else {
                            if (onPhonebookHandler != null) {
                                onPhonebookHandler.onFail("nodata");
                            }
                        }

                    }


                } catch (Exception e) {
                    // JSON errors, a missing result_page or data key, and parser exceptions all
                    // end here and report "nodata".
                    e.printStackTrace();
                    if (onPhonebookHandler != null) {
                        onPhonebookHandler.onFail("nodata");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (onPhonebookHandler != null) {
                    // Unlike the other requests, a network failure here passes the error's own
                    // localized message to onFail.
                    onPhonebookHandler.onFail(error.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * POSTs the egg_id string and sets action 99 only when the response carries data, so a
     * successful write ends in onComplete with two empty strings. If an earlier
     * loadPhoneBookByEggIdFirst left mStatusPb true, onFinishedLoad is called instead. The map is
     * not rebuilt. Exceptions while handling the response are only printed and produce no
     * callback.
     */
    public void loadPhoneByEggPhotowall(String list) {

        gson = new Gson();

        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", list);


        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            if (phonebookObj.has("data")) {
                                // Action must be set before execute, because doInBackground and
                                // the success callback read the field when they run.
                                action = 99;
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                if (onPhonebookHandler != null)
                                    new AddPhonebookData().execute(mPhonebookDatas);
                            }
                        } else {
                            if (onPhonebookHandler != null)
                                onPhonebookHandler.onFail("error");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (onPhonebookHandler != null)
                    onPhonebookHandler.onFail("error");
            }
        });
    }

    /**
     * Fetches one profile without writing to Realm. The first parsed entry goes to
     * onCompleteProfile when the first data object has an id and the parsed list is not empty; an
     * empty parsed list gives no callback. Every other failure path reports "errorprofile".
     */
    public void loadPhoneByEggIdOne(String list) {

        gson = new Gson();

        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", list);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            if (phonebookObj.has("data")) {
                                // For an empty data array, getJSONObject(0) throws a
                                // JSONException, which the catch below reports as "errorprofile".
                                if (phonebookObj.getJSONArray("data").getJSONObject(0).has("id")) {
                                    mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                    if (onPhonebookHandler != null && mPhonebookDatas.size() != 0) {
                                        onPhonebookHandler.onCompleteProfile(mPhonebookDatas.get(0));
                                    }
                                } else {
                                    onPhonebookHandler.onFail("errorprofile");
                                }
                            } else {
                                onPhonebookHandler.onFail("errorprofile");
                            }
                        } else {
                            if (onPhonebookHandler != null)
                                onPhonebookHandler.onFail("errorprofile");
                        }
                    }
                } catch (Exception e) {
                    onPhonebookHandler.onFail("errorprofile");
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (onPhonebookHandler != null)
                    onPhonebookHandler.onFail("errorprofile");
            }
        });
    }

    /**
     * Uses the caller's map instead of building one, resets mStatusPb and copies actions into the
     * action field only once a response with data arrives. AddPhonebookData is started without
     * checking for a handler. A network failure produces no handler callback, and exceptions while
     * handling the response are only printed.
     */
    public void loadPhoneBookByEggIdNew(String list, HashMap<String, PhoneBookGet> datas, final int actions) {
        gson = new Gson();
        mStatusPb = false;
        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", list);

        // This stores a reference to the caller's object, so doInBackground sees any later changes
        // the caller makes to it. A later map.clear() in loadPhoneBookByEggId or
        // loadPhoneBookByEggIdFirst empties that same object.
        map = datas;

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            if (phonebookObj.has("data")) {
                                Log.d("TAGKA", "This case");
                                action = actions;
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                new AddPhonebookData().execute(mPhonebookDatas);
                            }
                        } else {
                            Log.d("TAGKA", "This case1");
                            if (onPhonebookHandler != null)
                                onPhonebookHandler.onFail("error");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Builds the map from four pipe-separated strings aligned by index, then POSTs the ids. For
     * example, list "a|b", bool "true|false", image "x123|u" and display "n|x123" give a→(true,
     * x123, n) and b→(false, u, x123). Each of bool, image and display needs at least as many
     * parts as list, or an ArrayIndexOutOfBoundsException is thrown here before any request is
     * sent.
     */
    public void loadPhoneBookByEggId(String list, String bool, String image, String display, final int actions) {

        gson = new Gson();
        mStatusPb = false;

        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", list);

        // split takes a regular expression, so the pipe is escaped. Trailing empty parts are
        // dropped, so "a|b|" yields two elements.
        boo = bool.split("\\|");
        String[] listx = list.split("\\|");
        this.image = image.split("\\|");
        this.display = display.split("\\|");

        // Entries from an earlier request are removed first. If loadPhoneBookByEggIdNew ran
        // before, this empties the caller's map object.
        map.clear();
        for (int i=0; i<listx.length; i++) {
            PhoneBookGet phoneBookGet = new PhoneBookGet();
            // Boolean.valueOf yields true only for "true", ignoring case; any other text gives
            // false.
            phoneBookGet.setmBoolean(Boolean.valueOf(boo[i]));
            phoneBookGet.setmId(listx[i]);
            phoneBookGet.setmImage(this.image[i]);
            phoneBookGet.setmDisplay(this.display[i]);
            // If an id repeats in the list, the entry with the later index replaces the earlier
            // one.
            map.put(listx[i], phoneBookGet);
        }

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            if (phonebookObj.has("data")) {
                                action = actions;
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                new AddPhonebookData().execute(mPhonebookDatas);
                            }
                        } else {
                            if (onPhonebookHandler != null)
                                onPhonebookHandler.onFail("error");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                
                if (onPhonebookHandler != null)
                    onPhonebookHandler.onFail("error");
            }
        });

    }


    /**
     * Same request and map building as loadPhoneBookByEggId, but it sets mStatusPb so the
     * successful write ends in onFinishedLoad instead of an action-based callback. A network
     * failure produces no callback.
     */
    public void loadPhoneBookByEggIdFirst(String list, String bool, String image, String display, final int actions) {

        // The flag stays true until loadPhoneBookByEggId or loadPhoneBookByEggIdNew resets it, so
        // later search or photowall completions on this instance also end in onFinishedLoad.
        this.mStatusPb = true;
        gson = new Gson();

        RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", list);

        boo = bool.split("\\|");
        String[] listx = list.split("\\|");
        this.image = image.split("\\|");
        this.display = display.split("\\|");

        map.clear();
        for (int i=0; i<listx.length; i++) {
            PhoneBookGet phoneBookGet = new PhoneBookGet();
            phoneBookGet.setmBoolean(Boolean.valueOf(boo[i]));
            phoneBookGet.setmId(listx[i]);
            phoneBookGet.setmImage(this.image[i]);
            phoneBookGet.setmDisplay(this.display[i]);
            map.put(listx[i], phoneBookGet);
        }

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            if (phonebookObj.has("data")) {
                                action = actions;
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                new AddPhonebookData().execute(mPhonebookDatas);
                            }
                        } else {
                            if (onPhonebookHandler != null)
                                onPhonebookHandler.onFail("error");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }


    /**
     * An inner class, so it reads the outer action, map, activity, total and onPhonebookHandler
     * fields directly. Its own list field shadows the outer one and holds the list passed to
     * execute.
     */
    public class AddPhonebookData extends AsyncTask<RealmList<PhonebookData>, Void, Void> {
        private RealmList<PhonebookData> mPhonebookDatas = null;
        /**
         * Set only in the action-5 branch with a stored row, and cleared again right after the
         * entry is removed.
         */
        private boolean mRemove = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(RealmList<PhonebookData>... params) {

            // This is the same list object the outer field held at execute time, so removals and
            // type changes here are visible through both references.
            mPhonebookDatas = params[0];
            try {
                if (mPhonebookDatas != null) {
                    // The size is re-read on every pass because entries are removed inside the
                    // loop.
                    for (int i = 0; i < mPhonebookDatas.size(); i++) {

                        // Drop the signed-in user's own entry
                        if(mPhonebookDatas.get(i).getPhonebookSocialData() != null && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas() != null && ((PhonebookEggData)(mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId().equals(Globals.getClient().getSession().getUserId())) {
                            mPhonebookDatas.remove(i);
                        }

                        // Entries are matched to stored rows by the egg id of their first egg
                        // data. Whether a row is found decides whether the stored or the
                        // caller-supplied image and name are used. People not in the app have
                        // no egg id, which matches no one.
                        String eggId = ((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId();
                        // The stored-row lookup runs on the task's background thread. An empty egg
                        // id skips it and goes to the no-row branch.
                        PhonebookData phonebookData = eggId.isEmpty() ? null : RealmHelper.getPhoneBookByEggId(activity, eggId);
                        if (phonebookData != null) {
                            // With a stored row, actions 1, 2, 6 and 7 force that type. Actions 3
                            // and 4 keep a stored 1, 2, 4, 6 or 7 and otherwise use the action's
                            // own number. Action 5 is handled separately below, and every other
                            // action copies the stored type.
                            switch (action) {
                                case 1:
                                    mPhonebookDatas.get(i).setTypeFriends(1);
                                    break;
                                case 2:
                                    mPhonebookDatas.get(i).setTypeFriends(2);
                                    break;
                                case 3:
                                    // For example, action 3 with a stored type 5 falls to the
                                    // default and becomes 3, while a stored type 6 stays 6.
                                    switch (phonebookData.getTypeFriends()) {
                                        case 1:mPhonebookDatas.get(i).setTypeFriends(1);break;
                                        case 2:mPhonebookDatas.get(i).setTypeFriends(2);break;
                                        case 4:mPhonebookDatas.get(i).setTypeFriends(4);break;
                                        case 6:mPhonebookDatas.get(i).setTypeFriends(6);break;
                                        case 7:mPhonebookDatas.get(i).setTypeFriends(7);break;
                                        default:mPhonebookDatas.get(i).setTypeFriends(3);break;
                                    }
                                    if (mPhonebookDatas.get(i).getPhonebookSocialData() != null && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas() != null && !((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId().equals("")) {

                                    }
                                    break;
                                case 4:

                                    // For example, action 4 with a stored type 3 becomes 4, while
                                    // a stored type 1 stays 1.
                                    switch (phonebookData.getTypeFriends()) {
                                        case 1:mPhonebookDatas.get(i).setTypeFriends(1);break;
                                        case 2:mPhonebookDatas.get(i).setTypeFriends(2);break;
                                        case 4:mPhonebookDatas.get(i).setTypeFriends(4);break;
                                        case 6:mPhonebookDatas.get(i).setTypeFriends(6);break;
                                        case 7:mPhonebookDatas.get(i).setTypeFriends(7);break;
                                        default:mPhonebookDatas.get(i).setTypeFriends(4);break;
                                    }

                                    break;
                                // With action 5, a stored type of 1, 4 or 7 sets mRemove, which drops the
                                // entry at the check after this switch instead of merging the
                                // caller's values.
                                case 5:
                                    // For example, a stored type 2 becomes 5, and a stored 6 stays
                                    // 6 and is kept.
                                    switch (phonebookData.getTypeFriends()) {
                                        case 1:mPhonebookDatas.get(i).setTypeFriends(1);mRemove=true;break;
                                        case 4:mPhonebookDatas.get(i).setTypeFriends(4);mRemove=true;break;
                                        case 6:mPhonebookDatas.get(i).setTypeFriends(6);break;
                                        case 7:mPhonebookDatas.get(i).setTypeFriends(7);mRemove=true;break;
                                        default:mPhonebookDatas.get(i).setTypeFriends(5);break;
                                    }
                                    if (mPhonebookDatas.get(i).getPhonebookSocialData() != null && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas() != null && !((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId().equals("")) {

                                    }
                                    break;
                                case 6:
                                    mPhonebookDatas.get(i).setTypeFriends(6);
                                    break;
                                case 7:
                                    mPhonebookDatas.get(i).setTypeFriends(7);
                                    break;
                                default:
                                    // Reached for actions such as 50 from search and 99 from
                                    // photowall, so the stored row decides the type.
                                    mPhonebookDatas.get(i).setTypeFriends(phonebookData.getTypeFriends());
                                    break;
                            }

                            // Decrementing i makes the next pass revisit index i, which now holds
                            // the entry that followed the removed one.
                            if(mRemove) {
                                mPhonebookDatas.remove(i);
                                mRemove = false;
                                i--;
                            } else
                            if (mPhonebookDatas.get(i).getPhonebookSocialData() != null && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas() != null && !((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId().equals("")) {

                                // The lookup is null when the caller supplied nothing for this egg
                                // id, including every search and photowall load whose ids are not
                                // in the current map.
                                PhoneBookGet pg = map.get(((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId());
                                if (pg != null) {
                                    // The favourite flag is only ever set to true here, so a false
                                    // entry leaves the parser's value unchanged.
                                    if (pg.ismBoolean()) {
                                        mPhonebookDatas.get(i).setIsFavourite(true);
                                    }

                                    // loadPhoneBookByEggId and loadPhoneBookByEggIdFirst set no
                                    // block flag on the entries they build, so for their entries
                                    // this depends on PhoneBookGet's default. A block overrides
                                    // whatever type was chosen above with 7.
                                    if (pg.ismBlock()) {
                                        mPhonebookDatas.get(i).setTypeFriends(7);
                                        mPhonebookDatas.get(i).setmBlock(true);
                                    }


                                    // "x123" marks an image the caller has no value for
                                    if (!pg.getmImage().equalsIgnoreCase("x123")) {
                                        // When a stored row exists, any caller image other than
                                        // the marker selects the stored row's image, not the
                                        // caller's string; with the marker, the parsed server
                                        // image is kept.
                                        mPhonebookDatas.get(i).setImageUrl(phonebookData.getImageUrl());
                                    } else {
                                        mPhonebookDatas.get(i).setImageUrl(mPhonebookDatas.get(i).getImageUrl());
                                    }
                                    // With a stored row, "nullx123" and the plain marker both give
                                    // an empty name, and any other caller value selects the stored
                                    // row's name. For example, "Ana" gives the stored name, not
                                    // "Ana".
                                    if (!pg.getmDisplay().equalsIgnoreCase("x123")) {
                                        if (pg.getmDisplay().equalsIgnoreCase("nullx123")){
                                            mPhonebookDatas.get(i).setDisplayName("");
                                        } else
                                        mPhonebookDatas.get(i).setDisplayName(phonebookData.getDisplayName());
                                    } else {
                                        mPhonebookDatas.get(i).setDisplayName("");
                                    }
                                } else {
                                    // When the caller supplied nothing, the image, name and
                                    // favourite flag all come from the stored row.
                                    mPhonebookDatas.get(i).setImageUrl(phonebookData.getImageUrl());
                                    mPhonebookDatas.get(i).setDisplayName(phonebookData.getDisplayName());
                                    mPhonebookDatas.get(i).setIsFavourite(phonebookData.isFavourite());
                                }
                            }
                        } else {
                            // With no stored row, actions 1 to 7 become the type directly, and any
                            // other action, such as 50 or 99, becomes 2.
                            switch (action) {
                                case 1:
                                    mPhonebookDatas.get(i).setTypeFriends(1);
                                    break;
                                case 2:
                                    mPhonebookDatas.get(i).setTypeFriends(2);
                                    break;
                                case 3:
                                    mPhonebookDatas.get(i).setTypeFriends(3);
                                    break;
                                case 4:
                                    mPhonebookDatas.get(i).setTypeFriends(4);
                                    break;
                                case 5:
                                    mPhonebookDatas.get(i).setTypeFriends(5);
                                    break;
                                case 6:
                                    mPhonebookDatas.get(i).setTypeFriends(6);
                                    break;
                                case 7:
                                    mPhonebookDatas.get(i).setTypeFriends(7);
                                    break;
                                default:
                                    mPhonebookDatas.get(i).setTypeFriends(2);
                                    break;
                            }
                            // For entries with a non-empty egg id, the type chosen here matches
                            // the one set just above for the same action; the map entry may still
                            // change it to 7 through a block.
                            if (mPhonebookDatas.get(i).getPhonebookSocialData() != null && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas() != null) {
                                if (!((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId().equals("")) {
                                    if (action == 1) {
                                        mPhonebookDatas.get(i).setTypeFriends(1);
                                    } else {
                                        switch (action) {
                                            case 1:
                                                mPhonebookDatas.get(i).setTypeFriends(1);
                                                break;
                                            case 2:
                                                mPhonebookDatas.get(i).setTypeFriends(2);
                                                break;
                                            case 3:
                                                mPhonebookDatas.get(i).setTypeFriends(3);
                                                break;
                                            case 4:
                                                mPhonebookDatas.get(i).setTypeFriends(4);
                                                break;
                                            case 5:
                                                mPhonebookDatas.get(i).setTypeFriends(5);
                                                break;
                                            case 6:
                                                mPhonebookDatas.get(i).setTypeFriends(6);
                                                break;
                                            case 7:
                                                mPhonebookDatas.get(i).setTypeFriends(7);
                                                break;
                                            default:
                                                mPhonebookDatas.get(i).setTypeFriends(2);
                                                break;
                                        }
                                    }

                                    // Without a stored row, the caller's own image and name are
                                    // used directly. For example, image "u" and display "Ana" give
                                    // "u" and "Ana", while a display of "nullx123" or the marker
                                    // gives an empty name.
                                    PhoneBookGet pg = map.get(((PhonebookEggData) (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas()).get(0)).getEggId());
                                    if (pg != null) {
                                        if (pg.ismBoolean()) {
                                            mPhonebookDatas.get(i).setIsFavourite(true);
                                        }


                                        if (pg.ismBlock()) {
                                            mPhonebookDatas.get(i).setTypeFriends(7);
                                            mPhonebookDatas.get(i).setmBlock(true);
                                        }


                                        if (pg.getmImage().equalsIgnoreCase("x123")) {
                                            mPhonebookDatas.get(i).setImageUrl(mPhonebookDatas.get(i).getImageUrl());
                                        } else {
                                            mPhonebookDatas.get(i).setImageUrl(pg.getmImage());
                                        }
                                        if (!pg.getmDisplay().equalsIgnoreCase("x123") && !pg.getmDisplay().equalsIgnoreCase("nullx123")) {
                                            mPhonebookDatas.get(i).setDisplayName(pg.getmDisplay());

                                        } else {
                                            mPhonebookDatas.get(i).setDisplayName("");
                                        }
                                    }
                                } else {
                                    // Entries with an empty egg id become type 1 under action 1
                                    // and type 6 under every other action; for example, a search
                                    // with action 50 gives 6.
                                    if (action == 1) {
                                        mPhonebookDatas.get(i).setTypeFriends(1);
                                    } else {
                                        mPhonebookDatas.get(i).setTypeFriends(6);
                                    }

                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An exception stops processing of the remaining entries. Those already handled
                // keep their changes, and onPostExecute still writes the whole list.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the thread that started the task. executeTransactionAsync performs the write
            // on Realm's own background thread and delivers OnSuccess or OnError afterwards.
            Realm realm = Realm.getDefaultInstance();
            Log.d("TAGJA", mStatusPb + ":" + action);
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The exception is rethrown so the transaction is cancelled and OnError
                    // reports the failure.
                    try {
                        // Realm inserts each object or replaces the stored object that has the
                        // same primary key, so repeated loads update rows rather than duplicating
                        // them.
                        realm.copyToRealmOrUpdate(mPhonebookDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {

                    // mStatusPb is checked before action, so a load started by
                    // loadPhoneBookByEggIdFirst always ends in onFinishedLoad, whatever its
                    // action.
                    if (onPhonebookHandler != null) {
                        if (mStatusPb) {
                            onPhonebookHandler.onFinishedLoad();
                        } else switch (action) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                                // For example, a total of 99 sends "not" and exactly 100 sends
                                // "can".
                                if (total < 100)
                                    onPhonebookHandler.onComplete("complete", "not");
                                else
                                    onPhonebookHandler.onComplete("complete", "can");
                                break;
                            case 5:
                                if (total < 100)
                                    onPhonebookHandler.onCompleteRequest("complete", "not");
                                else
                                    onPhonebookHandler.onCompleteRequest("complete", "can");
                                break;
                            case 7:
                                if (total < 100)
                                    onPhonebookHandler.onCompleteRequest("complete", "not");
                                else
                                    onPhonebookHandler.onCompleteRequest("complete", "can");
                                break;
                            // Reached only through loadPhoneByEggPhotowall, whose completion
                            // carries no data strings.
                            case 99:
                                onPhonebookHandler.onComplete("", "");
                                break;
                            // Reached by search's action 50 and by any other unlisted action,
                            // which gets the processed list together with "not" or "can" from
                            // total.
                            default: {
                                Log.d("TAGKA", "This case default");
                                if (total < 100)
                                    onPhonebookHandler.onSearchComplete(mPhonebookDatas, "not");
                                else
                                    onPhonebookHandler.onSearchComplete(mPhonebookDatas, "can");

                            }
                        }
                    }
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (onPhonebookHandler != null) {
                        // Any Realm write failure, including the rethrown exception above, is
                        // reported as "error".
                        onPhonebookHandler.onFail("error");
                    }
                }
            });
        }
    }



    /**
     * Callbacks for every request in this class. Which one fires depends on the request type,
     * mStatusPb and action; onFail receives "nodata", "error", "errorprofile" or a network error's
     * localized message.
     */
    public interface OnPhonebookHandler {

        /**
         * Called after the write for actions 1, 2, 3, 4 and 6 with "complete" and "not" or "can",
         * and by the photowall load with two empty strings.
         */
        void onComplete(String data, String more);

        /**
         * Receives the processed list itself after the write, for unlisted actions such as
         * search's 50.
         */
        void onSearchComplete(RealmList<PhonebookData> mPhonebookDatas, String data);

        /**
         * Called after the write for actions 5 and 7, with the same "not" or "can" rule based on
         * total.
         */
        void onCompleteRequest(String data, String more);

        /**
         * Called only by loadPhoneByEggIdOne, with the first parsed entry, which is not written to
         * Realm.
         */
        void onCompleteProfile(PhonebookData phonebookData);

        /**
         * Called after the write whenever mStatusPb is true, with no data.
         */
        void onFinishedLoad();

        void onFail(String message);

    }
}
