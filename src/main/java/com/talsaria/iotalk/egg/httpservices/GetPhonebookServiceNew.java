/*
 * Loads and searches phonebook entries from the IOTalk server and hands them to an AsyncTask that
 * marks friends and favourites. Unlike its sibling services, it sends with its own AsyncHttpClient
 * rather than through HTTPService.send. A search parses the response, stores the total count, sets
 * action to "search" and runs AddPhonebookData, which reports through onSearchComplete without
 * saving. A load by egg id splits its pipe-joined favourite, image and name strings by position,
 * clears action, and runs the same task, which saves each entry through RealmHelper and reports
 * onComplete. The action, total and split arrays are instance fields shared between the request
 * callbacks and the task.
 */
package com.talsaria.iotalk.egg.httpservices;

import android.app.Activity;
import android.os.AsyncTask;

import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.gson.PhonebookDataGson2;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.models.PhonebookModels;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.RealmList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetPhonebookServiceNew extends HTTPService {

    /**
     * AddPhonebookData reads this flag: "search" means results are not saved and go to
     * onSearchComplete. A search sets it, and a load by egg id clears it before saving.
     */
    private String action = "";
    /**
     * Last list parsed from a response; it is passed to AddPhonebookData as the task's input.
     */
    private RealmList<PhonebookData> mPhonebookDatas;
    private ArrayList<PhonebookModels> mPhonebookDataMs;
    /**
     * Gson result of the last loadPhoneByEggIdOne response.
     */
    private PhonebookDataGson2 phonebookDataGson2;
    /**
     * Per-instance client used by all three requests here; its timeouts are set again before every
     * call.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    Activity activity;
    Gson gson;

    OnPhonebookHandler onPhonebookHandler;
    /**
     * total_result from the last successful search; onPostExecute compares it with 100 to choose
     * "can" or "not".
     */
    int total;
    /**
     * summary_count from the last successful search.
     */
    int sum;
    /**
     * Pipe-split favourite flags, image URLs and display names from loadPhoneBookByEggId; entry i
     * of each array applies to parsed entry i.
     */
    String[] boo;
    String[] image;
    String[] display;

    /**
     * The activity is the context for the parser and RealmHelper. With the no-arg constructor it
     * stays null, so the task's loop skips every entry but the completion callback still fires.
     */
    public GetPhonebookServiceNew(Activity activity) {
        this.activity = activity;
    }

    public GetPhonebookServiceNew() {

    }

    /**
     * onFail receives "nodata", "error" or a network error message; the second argument of the
     * completion callbacks is "can" when total is at least 100, otherwise "not".
     */
    public interface OnPhonebookHandler {
        void onComplete(String status, String can);

        void onSearchComplete(RealmList<PhonebookData> phonebookDatas, String can);

        void onCompleteProfile(PhonebookModels models);

        void onFail(String message);
    }

    public void setOnPhonebookHandler(OnPhonebookHandler onPhonebookHandler) {
        this.onPhonebookHandler = onPhonebookHandler;
    }

    /**
     * page is sent unchanged as offset, so page 2 with limit 20 sends offset=2 and limit=20.
     */
    public void searchFriendByNameorPosition(String filter, int page, int limit) {
        gson = new Gson();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("search_text", filter);
        requestParams.add("limit", limit + "");
        requestParams.add("offset", page + "");
        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_SEARCH;

        // Both the socket and the connect timeout are 60000 ms.
        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.get(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);

                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        JSONObject statusObj = phonebookObj.getJSONObject("status");
                        if (statusObj.getInt("code") == 200) {
                            JSONObject resultPage = phonebookObj.getJSONObject("result_page");
                            // Both counts arrive as strings. A missing result_page or a
                            // non-numeric count throws into the catch below, and the handler then
                            // gets onFail.
                            total = Integer.parseInt(resultPage.getString("total_result"));
                            sum = Integer.parseInt(resultPage.getString("summary_count"));

                            if (statusObj.getString("code").trim().equalsIgnoreCase("200")) {

                                mPhonebookDatas = new RealmList<>();
                                // The parser turns the data array into PhonebookData entries; a
                                // missing data key throws into the catch.
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                // Without a handler the results are parsed but no task runs and
                                // nothing is reported.
                                if (onPhonebookHandler != null) {
                                    // action must be set before execute, because the task reads it
                                    // while deciding whether to save and which callback to call.
                                    action = "search";
                                    new AddPhonebookData().execute(mPhonebookDatas);
                                }
                            }
                        } else {
                            // A status code other than 200 is reported as "nodata", unlike the
                            // "error" used by the other requests.
                            if (onPhonebookHandler != null) {
                                onPhonebookHandler.onFail("nodata");

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (onPhonebookHandler != null) {
                        onPhonebookHandler.onFail("error");
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (onPhonebookHandler != null) {
                    // Network failures pass the throwable's localized message to the handler.
                    onPhonebookHandler.onFail(error.getLocalizedMessage());
                }
            }
        });

    }

    public void loadPhoneByEggIdOne(String egg_id) {
        gson = new Gson();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", egg_id);

        String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;

        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The whole body is parsed with Gson here, unlike the JSONObject parsing of the
                // other two requests.
                phonebookDataGson2 = gson.fromJson(new String(responseBody), PhonebookDataGson2.class);
                if (phonebookDataGson2.getStatus().getCode() == 200) {
                    // With status 200 and an empty data list, no callback is made.
                    if (phonebookDataGson2.getData().size() > 0) {
                        if (onPhonebookHandler != null && mPhonebookDataMs.size() != 0) {
                            // The profile delivered is the first element of mPhonebookDataMs, not
                            // an element of the parsed response.
                            onPhonebookHandler.onCompleteProfile(mPhonebookDataMs.get(0));
                        } else {
                            onPhonebookHandler.onFail("error");
                        }

                    }
                } else {
                    onPhonebookHandler.onFail("error");
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (onPhonebookHandler != null) {
                    onPhonebookHandler.onFail("error");
                }
            }

        });

    }

    public void loadPhoneBookByEggId(String egg_id, String boolFev, String imageurl, String diplayname) {
        gson = new Gson();
        final RequestParams requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("egg_id", egg_id);
        // The pipe is escaped because split takes a regex. String.split drops trailing empty
        // strings, so "true|false|" gives two flags and entry 2 gets none.
        boo = boolFev.split("\\|");
        image = imageurl.split("\\|");
        display = diplayname.split("\\|");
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
                        // The code is compared as trimmed text, so both 200 and "200" in the JSON
                        // pass.
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {
                            mPhonebookDatas = new RealmList<>();
                            // When status is 200 but data is absent, no task runs and no callback
                            // is made.
                            if (phonebookObj.has("data")) {
                                mPhonebookDatas = IOTalkParser.phonebookParser(activity, phonebookObj.getJSONArray("data"));
                                // Clearing action makes the task apply the split arrays, save
                                // every entry and report through onComplete.
                                action = "";
                                new AddPhonebookData().execute(mPhonebookDatas);

                            }
                        } else {
                            if (onPhonebookHandler != null) {
                                onPhonebookHandler.onFail("error");
                            }
                        }
                    }

                } catch (Exception e) {
                    // Parse errors on this path are only printed; the handler gets no callback.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (onPhonebookHandler != null) {
                    onPhonebookHandler.onFail("error");
                }
            }

        });

    }


    // Marks friends and favourites in the parsed entries and saves them unless this is a search.
    public class AddPhonebookData extends AsyncTask<RealmList<PhonebookData>, Void, Void> {
        /**
         * Holds the list given to execute, separate from the outer field, and is the list passed
         * to onSearchComplete.
         */
        private RealmList<PhonebookData> mPhonebookDatas;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(RealmList<PhonebookData>... datas) {
            mPhonebookDatas = datas[0];
            try {
                if (mPhonebookDatas != null) {
                    for (int i = 0; i < mPhonebookDatas.size(); i++) {
                        if (activity != null && mPhonebookDatas.get(i) != null) {
                            // An entry counts as a friend when it has social data whose first egg
                            // id is not empty. An empty egg list throws here, and the catch then
                            // ends the whole loop.
                            if (mPhonebookDatas.get(i).getPhonebookSocialData() != null && !(mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().equals(""))) {
                                mPhonebookDatas.get(i).setIsFriend(true);

                                if (action.equals("search")) {
                                    // In search mode the favourite flag is copied from the stored
                                    // record with the same egg id, if there is one.
                                    PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(activity, mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                    if (phonebookData != null) {
                                        if (phonebookData.isFavourite()) {
                                            mPhonebookDatas.get(i).setIsFavourite(true);
                                        }
                                    }
                                } else {
                                    // The index checks let the split arrays be shorter than the
                                    // list; entries beyond an array's length keep their parsed
                                    // values.
                                    if (i < boo.length && boo[i].equalsIgnoreCase("true")) {
                                        mPhonebookDatas.get(i).setIsFavourite(true);
                                    }
                                    if (i < image.length) {
                                        mPhonebookDatas.get(i).setImageUrl(image[i]);
                                    }
                                    if (i < display.length) {
                                        mPhonebookDatas.get(i).setDisplayName(display[i]);
                                    }
                                }
                            }
                            // Outside search mode every non-null entry is saved, whether or not it
                            // was marked as a friend.
                            if (!action.equals("search")) {
                                RealmHelper.savePhoneBook(activity, mPhonebookDatas.get(i));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop; entries saved before it stay saved and
                // onPostExecute still runs.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. An empty action means a load and gives onComplete; any
            // other value gives onSearchComplete with this task's list, so a total of 150 reports
            // "can" and 40 reports "not".
            super.onPostExecute(aVoid);

            if (onPhonebookHandler != null) {
                if (action.equals("")) {
                    if (total < 100) {
                        onPhonebookHandler.onComplete("complete", "not");
                    } else {
                        onPhonebookHandler.onComplete("complete", "can");
                    }

                } else {
                    if (total < 100) {
                        onPhonebookHandler.onSearchComplete(mPhonebookDatas, "not");
                    } else {
                        onPhonebookHandler.onSearchComplete(mPhonebookDatas, "can");
                    }
                }
            }
        }


    }

}
