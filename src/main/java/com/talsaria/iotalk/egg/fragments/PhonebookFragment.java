/*
 * Shows the signed-in user's directory as a pull-to-refresh expandable list with sections for the
 * profile, official accounts, favourites, groups and the phonebook, filled first from the Realm
 * cache and then from the network. A load, from onViewCreated or a pull in either direction, runs
 * callAlls. callAlls resets the page offset, registers serviceHandler on the client from
 * Globals.getClient() and asks for the user info, the groups and the official accounts. The
 * user-info success requests the phonebook; its handler parses the reply and starts UpdateDbTask,
 * which stores the rows in Realm and then asks the client for friends, and serviceHandler's
 * relation branch rebuilds the phonebook and favourite lists for the adapter. The list fields are
 * read by PhonebookAdapter, so code that assigns a new list instead of changing one in place must
 * also pass it to the adapter.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.CreateGroupActivity;
import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.adapter.PhonebookAdapter;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.datamodels.Address;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.helper.PhonebookComparator;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.PhonebookHttpService;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASEditText;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mi.socialconnect.Utilities.EGLogging;
import com.mi.socialconnect.domain.EGRelationship;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.service.EGServiceHandler;
import com.mi.socialconnect.service.EGServiceResponseParser;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ProfileDialog listener, taking favourite changes through onReloadPhonebook;
 * sFragment holds the instance that getInstance hands out.
 */
public class PhonebookFragment extends Fragment implements ProfileDialog.ProfileDialogDismissListener {

    public static final String TAG = "PhonebookFragment";
    ArrayList<String> as = new ArrayList<>();
    private PullToRefreshExpandableListView mLvPhonebook;
    private PhonebookAdapter mPhonebookAdapter;
    private LayoutInflater mInflater;
    /**
     * Phonebook rows in display order. The adapter reads this same list, so rebuilds use clear and
     * add; where a new list is assigned instead, setPhoneBookList is what points the adapter at
     * it.
     */
    private RealmList<PhonebookData> mPhonebookDatas;
    /**
     * Handles the paged phonebook request that the user-info success sends; built in onViewCreated
     * before the first callAlls.
     */
    private AsyncHttpResponseHandler mPhonebookHandler;
    private TextWatcher mSearchTw;

    private LinearLayout llDummy;

    private InputMethodManager imm;
    private ArrayList<ItemGroupData> mGroupList;
    private UserProfile mUserProfile;
    private RealmList<OfficialAccountData> mOfficialAccountDatas;
    private AsyncHttpResponseHandler mOfficailAccountHandler;
    /**
     * Set to the fragment in onCreate, and by getInstance when it is still null.
     */
    public static PhonebookFragment sFragment;
    /**
     * Favourite friends for their own section; the same list object is passed to the adapter
     * twice, and rebuilds clear and refill it.
     */
    private RealmList<PhonebookData> mFavouriteDatas;
    /**
     * Indexes of the five top-level groups of the list, which initAdapter expands in this order.
     */
    private final int GROUP_PROFILE = 0x0;
    private final int GROUP_OFFICIAL_ACCOUNT = 0x01;
    private final int GROUP_FAVORITES = 0x02;
    private final int GROUP_GROUPS = 0x03;
    private final int GROUP_EGGPHONEBOOK = 0x04;
    /**
     * Created in onCreate; callAlls, first run from onViewCreated, depends on it already existing.
     */
    private PhonebookHttpService mPhonebookHttpService;
    private ASEditText etSearch;
    private ASButton btClearSearch;
    private Gson gson;
    private OnClickDialogListener mOnClickDialogListener;
    private ArrayList<EGUserProfile> mEgUserFavoriteDatas;
    private EGServiceHandler serviceHandler;
    private int offset = 0;

    /**
     * serviceHandler is built here, not in a lifecycle method, so it exists before callAlls hands
     * it to the client; its callbacks use mLvPhonebook and the adapter, which are only set in
     * onViewCreated.
     */
    public PhonebookFragment() {
        serviceHandler = new EGServiceHandler() {
            // Client failures are told apart by operation name: a failed relation request still
            // writes the current rows to Realm, while user-info and favourite failures are only
            // logged.
            @Override
            public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
                if (operation.equalsIgnoreCase("getUserInfo")) {
                    EGLogging.logI("EG", "Status Code: " + Integer.toString(statusCode) + "/ Error: " + errMessage);
                    Log.e(TAG, "friend fail " + errMessage);

                }
                else if(operation.equalsIgnoreCase("getRelationList") || operation.equalsIgnoreCase("parse_getAddableFacebookFriendsByIgnoreExistingFriend") || operation.equalsIgnoreCase("getWaitingForRequestFriends") || operation.equalsIgnoreCase("getIncomingRequestFriends") || operation.equalsIgnoreCase("getFriendsOfFriend") || operation.equalsIgnoreCase("searchUserWithKeyword")) {
                    Log.e(TAG, "" + errMessage);
                    // Saves whatever mPhonebookDatas holds at this moment, so the last parsed or
                    // cached rows are kept in Realm even though the friend data did not arrive.
                    updatePhonebookDB();

                }
                else if (operation.equalsIgnoreCase("addFavoriteFriendByUserId")) {
                    Log.d(TAG, "fav friend fail " + errMessage);

                }
                // Stops the pull spinner for every failed operation, including ones that no branch
                // above matches.
                mLvPhonebook.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, String operation, org.json.JSONObject responseObj) {
                // The phonebook request starts only here, after the user profile has loaded, so a
                // failed getUserInfo means no phonebook fetch. Each success asks for 200 entries
                // from offset and then moves offset forward by 100; callAlls sets it back to 0, so
                // every load (the first, or a pull) reads the phonebook from its start.
                if (operation.equalsIgnoreCase("getUserInfo")) {
                    ASLog.d("koko", "profile " + responseObj);
                    // setUserProfile copies the parsed profile into mUserProfile inside a Realm
                    // transaction; the profile is then stored and given to the adapter for the
                    // profile section.
                    EGUserProfile mEGUserProfile = EGServiceResponseParser.parse_getUserInfo(responseObj);
                    setUserProfile(mEGUserProfile);
                    mEGUserProfile.setPosition("");
                    RealmHelper.saveUserProfile(getActivity(), mUserProfile);
                    mPhonebookAdapter.setUserProfile(mUserProfile);
                    mPhonebookAdapter.notifyDataSetChanged();

                    // Needs mPhonebookHandler, which onViewCreated builds before it calls
                    // callAlls.
                    mPhonebookHttpService.getPhonebook(mPhonebookHandler, offset, 200);
                    offset = offset + 100;

                }
                else if (operation.equalsIgnoreCase("getRelationList") || operation.equalsIgnoreCase("parse_getAddableFacebookFriendsByIgnoreExistingFriend") || operation.equalsIgnoreCase("getWaitingForRequestFriends") || operation.equalsIgnoreCase("getIncomingRequestFriends") || operation.equalsIgnoreCase("getFriendsOfFriend") || operation.equalsIgnoreCase("searchUserWithKeyword")) {
                    ASLog.d("koko", "get friends " + responseObj);
                    // Favourites are rebuilt from scratch on each relation result; an existing
                    // list object is reused and emptied rather than replaced.
                    if (mFavouriteDatas != null) {
                        mFavouriteDatas.clear();
                    } else {
                        mFavouriteDatas = new RealmList<>();
                    }
                    // A null parse result takes the else branch below, which rebuilds the lists
                    // from the flags already stored in Realm.
                    EGRelationship mFriend = EGServiceResponseParser.parse_getFriends(responseObj);
                    if (mFriend != null) {
                        ArrayList<PhonebookData> phonebookFriendDatas= new ArrayList<>();
                        // Only relations with a cached phonebook entry for their id are shown; a
                        // relation with no entry is skipped.
                        if (mFriend.getNumberOfRelation() > 0) {
                            for (int j = 0; j < mFriend.getRelationList().size(); j++) {
                                PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(getActivity(), mFriend.getRelationProfile(j).get_id());
                                if (phonebookData != null) {
                                    // Each matched entry is changed in its own write transaction
                                    // on the default Realm, opened and closed per entry.
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    phonebookData.setIsFriend(true);
                                    // The profile card and the full profile offer a friend's actions by type 1.
                                    phonebookData.setTypeFriends(1);

                                    // A blank photo or name from the relation keeps the cached
                                    // value, so a friend with no photo keeps the phonebook
                                    // picture.
                                    if (mFriend.getRelationList().get(j).getPhotoUrl().trim().length() != 0) {
                                        phonebookData.setImageUrl(mFriend.getRelationList().get(j).getPhotoUrl());
                                    }
                                    if (mFriend.getRelationList().get(j).getDisplayName().trim().length() != 0) {
                                        phonebookData.setDisplayName(mFriend.getRelationList().get(j).getDisplayName());
                                    }
                                    // The favourite flag is copied from the relation whether true
                                    // or false, so a matched entry marked favourite before loses
                                    // the mark when the relation says false.
                                    phonebookData.setIsFavourite(mFriend.getRelationList().get(j).isFavorite());
                                    if (mFriend.getRelationList().get(j).isFavorite()) {
                                        mFavouriteDatas.add(phonebookData);
                                    }
                                    phonebookFriendDatas.add(phonebookData);
                                    realm.commitTransaction();
                                    realm.close();
                                }
                            }

                        }

                        // The friends are sorted before they are copied into mPhonebookDatas, so
                        // they sit at the top in comparator order.
                        Collections.sort(phonebookFriendDatas, new PhonebookComparator());
                        Collections.sort(mPhonebookDatas, new PhonebookComparator());
                        Collections.sort(mFavouriteDatas, new PhonebookComparator());
                        // Rebuild: sorted friends first, then each cached entry that is not a
                        // friend, appended in the order getPhoneBook returns them.
                        RealmList<PhonebookData> phonebookTemps = RealmHelper.getPhoneBook(getActivity());
                        mPhonebookDatas.clear();
                        mPhonebookDatas.addAll(phonebookFriendDatas);
                        for (int i = 0; i < phonebookTemps.size(); i++) {
                            if (!phonebookTemps.get(i).isFriend()) {
                                // A colleague in the app is offered Add (type 5), one not in it Invite (6).
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                // The first egg record decides the type: a blank id there gives 6,
                                // any other gives 5.
                                phonebookTemps.get(i).setTypeFriends(phonebookTemps.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().trim().isEmpty() ? 6 : 5);
                                realm.commitTransaction();
                                realm.close();
                                mPhonebookDatas.add(phonebookTemps.get(i));
                            }
                            else {
                                // contains checks against the friends found above; a cached entry
                                // still flagged as a friend that this relation result no longer
                                // lists has the flag cleared in Realm.
                                if (!phonebookFriendDatas.contains(phonebookTemps.get(i))) {
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    ((PhonebookData) phonebookTemps.get(i)).setIsFriend(false);
                                    realm.commitTransaction();
                                    realm.close();
                                }
                            }
                        }

                        // Both lists are handed over again because mFavouriteDatas may have been
                        // created new above.
                        mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
                        mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
                        mPhonebookAdapter.notifyDataSetChanged();
                    }
                    else {
                        // Without a parsed relation the stored flags are used as they are:
                        // favourite and friend entries come from Realm, then the non-friends
                        // follow.
                        RealmList<PhonebookData> phonebookTemps = RealmHelper.getPhoneBook(getActivity());
                        mPhonebookDatas.clear();
                        ArrayList<PhonebookData> phonebookFriendDatas= new ArrayList<>();
                        for (int i = 0; i < phonebookTemps.size(); i++) {
                            if ( phonebookTemps.get(i).isFavourite()) {
                                mFavouriteDatas.add(phonebookTemps.get(i));
                            }
                            if ( phonebookTemps.get(i).isFriend()) {
                                phonebookFriendDatas.add(phonebookTemps.get(i));
                            }

                        }
                        mPhonebookDatas.addAll(phonebookFriendDatas);
                        for (int i = 0; i < phonebookTemps.size(); i++) {
                            if (!phonebookTemps.get(i).isFriend()) {
                                mPhonebookDatas.add(phonebookTemps.get(i));
                            }

                        }

                        Collections.sort(phonebookFriendDatas, new PhonebookComparator());
                        // Sorting the whole list here orders friends and non-friends together by
                        // the comparator, unlike the branch above, where non-friends stay after
                        // the friends.
                        Collections.sort(mPhonebookDatas, new PhonebookComparator());
                        Collections.sort(mFavouriteDatas, new PhonebookComparator());
                        mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
                        mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
                        mPhonebookAdapter.notifyDataSetChanged();
                    }
                    // The chat screen is told to update after each relation result, whichever
                    // branch ran; the loading dialog is closed only while an activity is attached.
                    ChatFragment.getInstance().updateChat();
                    if (getActivity() != null) {
                        DialogUtils.dismissLoadingDialog(getActivity());
                    }
                }
                else if (operation.equalsIgnoreCase("addFavoriteFriendByUserId")) {
                   ASLog.d("addfav", "fav friend success " + statusCode);
                }
                // The end of each onSuccess call stops the pull spinner, whatever the operation.
                mLvPhonebook.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
                // The SDK hands the relation lists over as arrays; they are read as {"friends": [...]}.
                onSuccess(statusCode, operation, new JSONObject(Collections.singletonMap("friends", responseObj)));
            }
        };
    }

    /**
     * Registers this instance as sFragment and creates the HTTP service before the view exists,
     * because onViewCreated runs callAlls, which uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sFragment = this;
        mPhonebookHttpService = new PhonebookHttpService();
    }

    /**
     * Creates a fragment with no arguments; sFragment is set only once onCreate runs or
     * getInstance stores it.
     */
    @Nullable
    public static PhonebookFragment newInstance() {
        PhonebookFragment fragment = new PhonebookFragment();
        return fragment;
    }

    /**
     * Returns the stored instance or creates one; a fragment created here has no view, and its
     * view fields stay null until it is added and onViewCreated runs.
     */
    public static PhonebookFragment getInstance() {
        if (sFragment == null) {
            sFragment = newInstance();
        }

        return sFragment;
    }

    /**
     * Keeps the inflater for the adapters built later; with a null parent the inflater does not
     * apply the root's layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        return inflater.inflate(R.layout.tab_phonebook, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvPhonebook = (PullToRefreshExpandableListView) view.findViewById(R.id.lv_phonebook);

        // Both pull directions do the same full reload: show the loading dialog, re-expand the
        // groups and run callAlls, which restarts the phonebook at offset 0.
        mLvPhonebook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                DialogUtils.loadingDialog(getActivity(), R.string.loading);
                initAdapter();
                callAlls();


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                DialogUtils.loadingDialog(getActivity(), R.string.loading);
                initAdapter();
                callAlls();


            }
        });

        // Empty lists are made first so the first adapter gets non-null lists and initCache can
        // clear mPhonebookDatas.
        mPhonebookDatas = new RealmList<>();
        mUserProfile = new UserProfile();
        mGroupList = new ArrayList<>();
        mOfficialAccountDatas = new RealmList<>();
        mFavouriteDatas = new RealmList<>();


        // This adapter is replaced by initCache below, which reassigns the profile, group and
        // official-account fields and builds a new adapter on them.
        mPhonebookAdapter = new PhonebookAdapter(getActivity(), mPhonebookDatas, mUserProfile, mGroupList, mInflater, mOfficialAccountDatas,
                mFavouriteDatas, mFavouriteDatas, this, 1, 0);

        mLvPhonebook.setAdapter(mPhonebookAdapter);

        initAdapter();
        etSearch = (ASEditText) view.findViewById(R.id.et_search);
        ASButton mButtonCreateGroup = (ASButton) view.findViewById(R.id.bt_creat_group);
        // Used by the search action to hide the keyboard.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mButtonCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.putExtra("group_id", "1");
                intent.putExtra("mode", "create");
                // REQUEST_CREATE_GROUP is matched in onActivityResult to reload groups.
                startActivityForResult(intent, ConstantsUtil.REQUEST_CREATE_GROUP);

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search hides the cursor and the keyboard and opens the directory search.
                // Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    etSearch.setCursorVisible(false);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    showSearch();
                    return true;
                }
                return false;
            }
        });
        // The search icon opens the same search as the keyboard action but leaves the cursor and
        // keyboard as they are.
        view.findViewById(R.id.iconSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        // Cached data is shown before any request goes out, so the list is filled while callAlls
        // waits for the server.
        initCache();

        // The search box starts unfocused with no cursor; a tap turns the cursor on and the search
        // action turns it off.
        etSearch.setCursorVisible(false);
        etSearch.clearFocus();

        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setCursorVisible(true);
            }
        });

        mPhonebookHandler = new AsyncHttpResponseHandler() {

            // Expects {"status":{"code":"200"},"data":[...]}; a code other than 200, or any
            // exception, ends the refresh and closes the loading dialog.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String jsonPhonebookRes = new String(responseBody);
                try {
                    JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                    if (phonebookObj.has("status")) {
                        if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {

                            if (phonebookObj.has("data")) {
                                // The parsed list replaces the field, so until
                                // UpdateDbTask.onPostExecute calls setPhoneBookList the adapter
                                // keeps showing the list it had.
                                mPhonebookDatas = IOTalkParser.phonebookParser(getActivity(), phonebookObj.getJSONArray("data"));
                                boolean isYourSelf = true;
                                RealmList<PhonebookData> mNotFriends = new RealmList<>();
                                RealmList<PhonebookData> mFriends = new RealmList<>();
                                // Favourites are rebuilt from the cached copies of friends marked
                                // favourite in the loop below.
                                mFavouriteDatas.clear();
                                for (int i = 0; i < mPhonebookDatas.size(); i++) {

                                    // The entry whose first egg id equals the session's user id is
                                    // the signed-in user: it fills the profile and is taken out of
                                    // the list.
                                    if (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().size() > 0
                                            && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().trim()
                                            .equals(MainActivity.sEGBasicSession.getUserId().trim())) {
                                        Realm realm = Realm.getDefaultInstance();
                                        realm.beginTransaction();

                                        // Each field is filled only when the profile's value is
                                        // blank after trimming, so values already set, such as
                                        // those from the user-info call, are kept; position and
                                        // department are overwritten below in any case.
                                        if (mUserProfile.getFirstName().trim().length() == 0) {
                                            mUserProfile.setFirstName(mPhonebookDatas.get(i).getName());
                                        }
                                        if (mUserProfile.getLastName().trim().length() == 0) {
                                            mUserProfile.setLastName(mPhonebookDatas.get(i).getSurname());
                                        }
                                        if (mUserProfile.getPosition().trim().length() == 0) {
                                            mUserProfile.setPosition(mPhonebookDatas.get(i).getPosition());
                                        }
                                        if (mUserProfile.getPhotoUrl().trim().length() == 0) {
                                            mUserProfile.setPhotoUrl(mPhonebookDatas.get(i).getImageUrl());
                                        }
                                        if (mUserProfile.getBirthDate().trim().length() == 0) {
                                            mUserProfile.setBirthDate(mPhonebookDatas.get(i).getBirthday());
                                        }
                                        // Takes the first number whose type is "mobile", ignoring
                                        // case; with no such number the phone stays blank.
                                        if (mUserProfile.getPhone().trim().length() == 0) {
                                            for (int j = 0; j < mPhonebookDatas.get(i).getPhonebookMobileDatas().size(); j++) {
                                                if (mPhonebookDatas.get(i).getPhonebookMobileDatas().get(j).getNumberType().equalsIgnoreCase("mobile")) {
                                                    mUserProfile.setPhone(mPhonebookDatas.get(i).getPhonebookMobileDatas().get(j).getNumber());
                                                    break;
                                                }
                                            }
                                        }

                                        mUserProfile.setPosition(mPhonebookDatas.get(i).getPosition());
                                        mUserProfile.setDepartmentId(mPhonebookDatas.get(i).getDepartmentId());

                                        realm.commitTransaction();
                                        realm.close();
                                        // remove(i--) steps back so the entry that slides into
                                        // slot i is still checked: with [A, self, B] and i = 1,
                                        // self is removed, i becomes 0, and the loop goes on to B
                                        // at index 1.
                                        mPhonebookDatas.remove(i--);
                                        RealmHelper.saveUserProfile(getActivity(), mUserProfile);
                                    } else {
                                        // Other entries take the friend flag, photo and favourite
                                        // state from their cached copy found by egg id; the
                                        // favourite list receives the cached object, not the
                                        // parsed one.
                                        PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(getActivity(), mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                        // An entry with no cached copy goes into neither the
                                        // friends nor the non-friends list.
                                        if (phonebookData != null) {
                                            mPhonebookDatas.get(i).setIsFriend(phonebookData.isFriend());
                                            if (!phonebookData.isFriend()) {
                                                mNotFriends.add(mPhonebookDatas.get(i));
                                            } else {
                                                mPhonebookDatas.get(i).setImageUrl(phonebookData.getImageUrl());
                                                if (phonebookData.isFavourite()) {
                                                    mFavouriteDatas.add(phonebookData);
                                                }
                                                mFriends.add(mPhonebookDatas.get(i));
                                            }
                                        }

                                    }

                                }

                                // When the cache holds rows, the list becomes sorted friends then
                                // sorted non-friends, which leaves out entries with no cached
                                // copy; with an empty cache nothing is cleared and the two sorted
                                // lists are appended after the parsed rows.
                                RealmList<PhonebookData> phonebookDatas = RealmHelper.getPhoneBook(getActivity());
                                if (!phonebookDatas.isEmpty()) {
                                    mPhonebookDatas.clear();
                                }
                                Collections.sort(mFriends, new PhonebookComparator());
                                Collections.sort(mNotFriends, new PhonebookComparator());
                                Collections.sort(mFavouriteDatas, new PhonebookComparator());

                                mPhonebookDatas.addAll(mFriends);
                                mPhonebookDatas.addAll(mNotFriends);


                                mPhonebookAdapter.notifyDataSetChanged();

                                // isYourSelf starts true here and nothing changes it, so this
                                // handler does not show the no-account dialog; AddPhonebook, where
                                // it starts false, does.
                                if (!isYourSelf) {
                                    if (Globals.getClient().isLogin()) {
                                        DialogUtils.normalDialog(getActivity(), R.string.no_account, mOnClickDialogListener);
                                        SharedPrefs.setPreference(getActivity(), "date_menus", "");
                                    }
                                }
                                // UpdateDbTask saves the rows off the UI thread, then on the UI
                                // thread gives the new list to the adapter and asks the client for
                                // friends.
                                new UpdateDbTask().execute();

                            }

                        } else {
                            // A status code other than 200 stops the spinner and closes the
                            // dialog; a body with no status key skips both steps.
                            mLvPhonebook.onRefreshComplete();
                            DialogUtils.dismissLoadingDialog(getActivity());
                        }
                    }
                } catch (Exception ex) {
                    // A parse error, a missing key or any other exception from the block above
                    // ends the refresh the same way.
                    ex.printStackTrace();
                    mLvPhonebook.onRefreshComplete();
                    DialogUtils.dismissLoadingDialog(getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The spinner and dialog are cleared on every failure.
                if (error != null) {
                    Log.e(TAG,"onFailure phone book: " + error.getMessage());
                }
                mLvPhonebook.onRefreshComplete();
                DialogUtils.dismissLoadingDialog(getActivity());
            }
        };
        mOfficailAccountHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body is ignored, and a body without data changes nothing, the spinner
                // included.
                String response = new String(responseBody);
                try {
                    if (!response.equals("")) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {

                            // The parsed list replaces the field; Realm is then made to match it,
                            // with stale rows deleted below and each parsed account saved.
                            mOfficialAccountDatas = IOTalkParser.parseOfficialAccount(getActivity(), jsonObject);
                            RealmList<OfficialAccountData> mOldOfficialAccount = RealmHelper.getOfficialAccount(getActivity());
                            // Drop cached accounts that are no longer returned by the server
                            for (int i = 0; i < mOldOfficialAccount.size(); i++) {
                                if (!mOfficialAccountDatas.contains(mOldOfficialAccount.get(i))) {
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    mOldOfficialAccount.get(i).deleteFromRealm();
                                    realm.commitTransaction();
                                    realm.close();
                                }
                            }

                            for (int i = 0; i < mOfficialAccountDatas.size(); i++) {
                                RealmHelper.saveOfficialAccount(getActivity(), mOfficialAccountDatas.get(i));
                            }
                            mLvPhonebook.onRefreshComplete();
                            // Sorted by lower-cased name, so "beta" comes before "Gamma" because
                            // "beta" < "gamma"; the sorted list then goes to the adapter.
                            Collections.sort(mOfficialAccountDatas, new Comparator<OfficialAccountData>() {
                                @Override
                                public int compare(OfficialAccountData lhs, OfficialAccountData rhs) {
                                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                                }
                            });
                            mPhonebookAdapter.setOfficialAccountList(mOfficialAccountDatas);
                            mPhonebookAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, and the spinner is not stopped on this path.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure is only logged; this handler does not stop the spinner or close the
                // dialog.
                if (responseBody != null) {
                    Log.e(TAG,"onFailure Official Account: " + new String(responseBody));
                }
            }
        };

        // First network load, made once both handlers exist; mOnClickDialogListener is assigned
        // after this call and is read only inside response handlers.
        callAlls();

        mOnClickDialogListener = new OnClickDialogListener() {

            @Override
            public void onClickDialogNatural() {
                // Sign-out: clears the stored login, theme and content preferences and
                // SharedInfo.theme_name, logs the client out, deletes the Realm data and the named
                // SQLite database, unsubscribes this device from push, then opens login.
                SharedPrefs.setPreference(getActivity(), "login", "");
                SharedPrefs.setPreference(getActivity(), "theam_name", "");
                SharedPrefs.setPreference(PhonebookFragment.this.getActivity(), "loadtheam", false);
                SharedInfo.theme_name = "";

                SharedPrefs.setPreference(getActivity(), "enjoy_exclusive_content", "");
                SharedPrefs.setPreference(getActivity(), "enjoy_tv", "");
                SharedPrefs.setPreference(getActivity(), "enjoy_exclusive_category", "");
                Globals.getClient().logout();
                RealmHelper.deleteAllData(getActivity());

                getActivity().getApplicationContext().deleteDatabase("DB_IOTALK_EGG");

                // getDeviceId can return null, in which case Build.SERIAL is sent as the device id
                // to the unsubscribe call.
                TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                if (imei == null){
                    imei = android.os.Build.SERIAL;
                }
                // Sent before the activity finishes, while getActivity still has a value; its
                // result is only logged.
                unsubscription(imei, "android", SharedInfo.PUSH_NOTI_APP_ID);

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the existing task, so Back from the login
                // screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();

            }

            @Override
            public void onClickDialogConfirm() {
                // The confirm and cancel buttons only close the loading dialog.
                DialogUtils.dismissLoadingDialog(getActivity());
            }

            @Override
            public void onClickDialogCancel() {
                DialogUtils.dismissLoadingDialog(getActivity());
            }
        };


    }

    /**
     * The directory search: an empty query lists the people in the app with their relation
     * (suggestions, requests sent and received, blocks), a query searches the phonebook.
     */
    private void showSearch() {
        String query = etSearch.getText().toString().trim();
        PhoneBookSearch.newInstance(query, getString(query.isEmpty() ? R.string.phonebook_suggest_title : R.string.phonebook_search_title),
                query.isEmpty() ? 2 : 3).show(getFragmentManager(), "PhoneBookSearch");
    }

    /**
     * Order matters for the phonebook: offset goes to 0 and serviceHandler is registered before
     * getUserInfo, whose success requests the first page; the group and official-account requests
     * do not wait for it.
     */
    private void callAlls() {
        offset = 0;
        Globals.getClient().setServiceHandler(serviceHandler);
        Globals.getClient().getUserInfo();
        getGroups();
        mPhonebookHttpService.getOfficialAccount(mOfficailAccountHandler, "");
    }

    /**
     * Fills the fields from Realm and builds a new adapter on them, so mPhonebookDatas and
     * mFavouriteDatas must already exist and mLvPhonebook must be found.
     */
    private void initCache() {
        mUserProfile = RealmHelper.getUserProfile(getActivity());
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }

        mGroupList = RealmHelper.getGroup(getActivity());
        // Case-insensitive by group name, so "alpha" sorts before "Beta".
        Collections.sort(mGroupList, new Comparator<ItemGroupData>() {
            @Override
            public int compare(ItemGroupData lhs, ItemGroupData rhs) {
                return lhs.getGroup_name().toLowerCase().compareTo(rhs.getGroup_name().toLowerCase());
            }
        });
        // Friends first, then non-friends, each in cache order; favourites are appended without
        // clearing, so the list must be empty on entry to avoid repeats.
        RealmList<PhonebookData> phonebookTemps = RealmHelper.getPhoneBook(getActivity());
        mPhonebookDatas.clear();
        for (int i = 0; i < phonebookTemps.size(); i++) {
            if (phonebookTemps.get(i).isFriend()) {
                mPhonebookDatas.add(phonebookTemps.get(i));
            }

            if (phonebookTemps.get(i).isFavourite()) {
                mFavouriteDatas.add(phonebookTemps.get(i));
            }
        }

        for (int i = 0; i < phonebookTemps.size(); i++) {
            if (!phonebookTemps.get(i).isFriend()) {
                mPhonebookDatas.add(phonebookTemps.get(i));
            }
        }
        mOfficialAccountDatas = RealmHelper.getOfficialAccount(getActivity());
        Collections.sort(mOfficialAccountDatas, new Comparator<OfficialAccountData>() {
            @Override
            public int compare(OfficialAccountData lhs, OfficialAccountData rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });

        // Replaces the adapter built in onViewCreated, since the profile, group and
        // official-account fields now point to new objects.
        mPhonebookAdapter = new PhonebookAdapter(getActivity(), mPhonebookDatas, mUserProfile, mGroupList, mInflater, mOfficialAccountDatas,
                mFavouriteDatas, mFavouriteDatas, this, 1, 0);

        mLvPhonebook.setAdapter(mPhonebookAdapter);
        initAdapter();
    }

    /**
     * Does initCache's Realm reads and sorting in doInBackground, without building the adapter;
     * the adapter and group expansion are kept in onPostExecute().
     */
    private class InitCacheData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mUserProfile = RealmHelper.getUserProfile(getActivity());
            if (mUserProfile == null) {
                mUserProfile = new UserProfile();
            }


            mGroupList = RealmHelper.getGroup(getActivity());
            Collections.sort(mGroupList, new Comparator<ItemGroupData>() {
                @Override
                public int compare(ItemGroupData lhs, ItemGroupData rhs) {
                    return lhs.getGroup_name().toLowerCase().compareTo(rhs.getGroup_name().toLowerCase());
                }
            });
            RealmList<PhonebookData> phonebookTemps = RealmHelper.getPhoneBook(getActivity());
            mPhonebookDatas.clear();
            for (int i = 0; i < phonebookTemps.size(); i++) {
                if (phonebookTemps.get(i).isFriend()) {
                    mPhonebookDatas.add(phonebookTemps.get(i));
                }

                if (phonebookTemps.get(i).isFavourite()) {
                    mFavouriteDatas.add(phonebookTemps.get(i));
                }
            }

            for (int i = 0; i < phonebookTemps.size(); i++) {
                if (!phonebookTemps.get(i).isFriend()) {
                    mPhonebookDatas.add(phonebookTemps.get(i));
                }
            }
            mOfficialAccountDatas = RealmHelper.getOfficialAccount(getActivity());
            Collections.sort(mOfficialAccountDatas, new Comparator<OfficialAccountData>() {
                @Override
                public int compare(OfficialAccountData lhs, OfficialAccountData rhs) {
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            });
            return null;
        }

        protected void onPostExecute() {
            mPhonebookAdapter = new PhonebookAdapter(getActivity(), mPhonebookDatas, mUserProfile, mGroupList, mInflater, mOfficialAccountDatas,
                    mFavouriteDatas, mFavouriteDatas, PhonebookFragment.this, 1, 0);

            mLvPhonebook.setAdapter(mPhonebookAdapter);
            initAdapter();
        }
    }

    /**
     * Expands all five groups by index so every section shows open; it runs after each setAdapter
     * and on each pull.
     */
    private void initAdapter() {

        mLvPhonebook.setScrollingWhileRefreshingEnabled(true);
        mLvPhonebook.expandGroup(GROUP_PROFILE);
        mLvPhonebook.expandGroup(GROUP_OFFICIAL_ACCOUNT);
        mLvPhonebook.expandGroup(GROUP_FAVORITES);
        mLvPhonebook.expandGroup(GROUP_GROUPS);
        mLvPhonebook.expandGroup(GROUP_EGGPHONEBOOK);
    }

    /**
     * Writes each row of mPhonebookDatas to Realm, then posts the end of the refresh to the list
     * view, which runs it on the UI thread even when this method is called from UpdateDbTask's
     * background thread.
     */
    private void updatePhonebookDB() {
        for (int i = 0; i < mPhonebookDatas.size(); i++) {
            PhonebookData phonebookData = (PhonebookData) mPhonebookDatas.get(i);
            RealmHelper.savePhoneBook(getActivity(), phonebookData);
        }
        mLvPhonebook.post(new Runnable() {
            @Override
            public void run() {
                mLvPhonebook.onRefreshComplete();
            }
        });
    }

    /**
     * Saves the rows in doInBackground; the adapter and client calls are in onPostExecute, which
     * AsyncTask runs on the UI thread.
     */
    private class UpdateDbTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            updatePhonebookDB();
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
            mPhonebookAdapter.notifyDataSetChanged();
            // Asks the client for the friend list; callAlls registered serviceHandler to receive
            // the client's results.
            Globals.getClient().getFriends();
            ChatFragment.getInstance().updateChat();
        }
    }

    /**
     * ProfileDialogDismissListener callbacks that this screen does not act on.
     */
    @Override
    public void updatePhonebookRow(int action, int position, int type) {
    }

    @Override
    public void setServiceHand() {


    }

    /**
     * Only a successful create-group result reloads the groups; other request codes and cancelled
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsUtil.REQUEST_CREATE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                getGroups();
            }
        }

    }

    private void setUserProfile(EGUserProfile egUserProfile) {

        // One write transaction covers the whole copy and is committed in finally, so it is closed
        // even if a copy throws, with the fields set before the throw kept.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.beginTransaction();
            mUserProfile.set__v(egUserProfile.get__v());
            mUserProfile.set_id(egUserProfile.get_id());
            // An empty photo URL keeps the photo already stored; every other field is copied as it
            // comes, empty values included.
            if (!egUserProfile.getPhotoUrl().isEmpty()) {
                mUserProfile.setPhotoUrl(egUserProfile.getPhotoUrl());
            }
            mUserProfile.setBirthDate(egUserProfile.getBirthDate());
            mUserProfile.setCitizenId(egUserProfile.getCitizenId());
            mUserProfile.setCompany(egUserProfile.getCompany());
            mUserProfile.setDisplayName(egUserProfile.getDisplayName());
            mUserProfile.setEmail(egUserProfile.getEmail());
            mUserProfile.setFirstName(egUserProfile.getFirstName());
            mUserProfile.setMiddleName(egUserProfile.getMiddleName());
            mUserProfile.setLastName(egUserProfile.getLastName());
            mUserProfile.setGender(egUserProfile.getGender());
            mUserProfile.setIsFavorite(egUserProfile.isFavorite());
            mUserProfile.setNickName(egUserProfile.getNickName());
            mUserProfile.setName(egUserProfile.getName());
            mUserProfile.setPhone(egUserProfile.getPhone());
            mUserProfile.setPosition(egUserProfile.getPosition());
            mUserProfile.setProvider(egUserProfile.getProvider());
            mUserProfile.setRole(egUserProfile.getRole());
            mUserProfile.setTitle(egUserProfile.getTitle());
            // Address and lifestyle strings become new lists of wrapper objects, one per string;
            // ["a","b"] gives two Address rows, and a null array gives an empty list.
            RealmList<Address> addresses = new RealmList<>();
            String[] addressArray = egUserProfile.getAddress();
            if (addressArray != null) {
                for (int i = 0; i < addressArray.length; i++) {
                    Address address = new Address();
                    address.setAddress(addressArray[i]);
                    addresses.add(address);
                }
            }
            mUserProfile.setAddresses(addresses);

            RealmList<LifeStyles> lifeStylesRealmList = new RealmList<>();
            String[] lifeStylesArray = egUserProfile.getLifeStyles();
            if (lifeStylesArray != null) {
                for (int i = 0; i < lifeStylesArray.length; i++) {
                    LifeStyles lifeStyles = new LifeStyles();
                    lifeStyles.setLifeStyles(lifeStylesArray[i]);
                    lifeStylesRealmList.add(lifeStyles);
                }
            }
            mUserProfile.setLifeStyles(lifeStylesRealmList);

        }catch (Exception e){
            e.printStackTrace();
        }finally{
            realm.commitTransaction();
            realm.close();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SendLog.getInstance(getActivity()).sendView("Phonebook page");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the groups cached in Realm at once, sorted by name, when the adapter exists, then asks
     * the server; the reply goes to parserGroupListData, and a failed request leaves the cached
     * groups on screen.
     */
    public void getGroups() {
        mGroupList = RealmHelper.getGroup(getActivity());

       if (mPhonebookAdapter != null) {
           Collections.sort(mGroupList, new Comparator<ItemGroupData>() {
                @Override
                public int compare(ItemGroupData lhs, ItemGroupData rhs) {
                    return lhs.getGroup_name().toLowerCase().compareTo(rhs.getGroup_name().toLowerCase());
                }
            });
            mPhonebookAdapter.setGroupList(mGroupList);
            mPhonebookAdapter.notifyDataSetChanged();
        }

        // Built from the session's user id, so MainActivity.sEGBasicSession must be set before
        // this runs.
        String url = EndpointInfo.URL_GET_GROUPS_IOTALK(MainActivity.sEGBasicSession.getUserId(), "1");
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.toString() != null) {
                    String strJson = new String(responseBody);
                    parserGroupListData(strJson);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Expects {"groups":{"item":[{...}]}}; a reply without "groups" changes nothing, and a missing
     * item array throws JSONException, caught below, which keeps the current list.
     */
    private void parserGroupListData(String response) {
        ArrayList<ItemGroupData> listGroup = new ArrayList<ItemGroupData>();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("groups")) {

                JSONObject obj = json.getJSONObject("groups");
                JSONArray arr = obj.getJSONArray("item");

                for (int i = 0; i < arr.length(); i++) {
                    ItemGroupData itemGroup = new ItemGroupData();
                    JSONObject iObj = arr.getJSONObject(i);

                    // Each field is read in its own try, so a missing key leaves only that field
                    // unset and the group is still added.
                    try {
                        itemGroup.setGroup_id(iObj.getString("group_id"));
                    } catch (Exception e) {
                    }

                    try {
                        itemGroup.setGroup_create(iObj.getString("group_create"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setGroup_name(iObj.getString("group_name"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setDatetime(iObj.getString("datetime"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setMsg(iObj.getString("msg"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setNum_members(iObj.getString("num_members"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setOwner_id(iObj.getString("owner_id"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setPhoto(iObj.getString("photo"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setSender(iObj.getString("sender"));
                    } catch (Exception e) {
                    }
                    try {
                        itemGroup.setStatus(iObj.getString("status"));
                    } catch (Exception e) {
                    }
                    listGroup.add(itemGroup);
                }
                // The parsed groups replace mGroupList; an empty item array gives an empty list,
                // which the adapter then shows.
                mGroupList = new ArrayList<>(listGroup);
                Collections.sort(mGroupList, new Comparator<ItemGroupData>() {
                    @Override
                    public int compare(ItemGroupData lhs, ItemGroupData rhs) {
                        return lhs.getGroup_name().toLowerCase().compareTo(rhs.getGroup_name().toLowerCase());
                    }
                });
                for (int i = 0; i < mGroupList.size(); i++) {
                    RealmHelper.saveGroup(getActivity(), mGroupList.get(i));
                }
                if (mPhonebookAdapter != null) {
                    mPhonebookAdapter.setGroupList(mGroupList);
                    mPhonebookAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourite change callback: true adds the first phonebook row whose trimmed first egg id
     * equals eggId, false removes the first matching favourite; no match changes nothing. A row
     * stored as " 42" matches eggId "42" because only the stored id is trimmed.
     */
    @Override
    public void onReloadPhonebook(String eggId, boolean isFav) {

        if (isFav) {
            for (int i = 0; i < mPhonebookDatas.size(); i++) {
                if (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().trim().equals(eggId)) {
                    mFavouriteDatas.add(mPhonebookDatas.get(i));
                    break;
                }
            }
        } else {
            int position = -1;
            for (int i = 0; i < mFavouriteDatas.size(); i++) {
                if (mFavouriteDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().trim().equals(eggId)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mFavouriteDatas.remove(position);
            }

        }

        // The adapter is given the list again and redrawn whether or not anything changed.
        mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
        mPhonebookAdapter.notifyDataSetChanged();

    }

    public void toastSocket(String msg) {

    }

    /**
     * Posts the device id, device type and app id as form fields to the push unsubscribe endpoint
     * with a 20 second timeout; the outcome is only logged. Sign-out calls it with the device id
     * chosen there.
     */
    private void unsubscription(String imei, String deviceType, String appId) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("imei", imei);
        params.put("device_type", deviceType);
        params.put("app_id", appId);

        client.post(getActivity(), EndpointInfo.API_NOTI_UNSUBSCRIPTION, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ASLog.d("noti_true", "unsubscription success : + " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ASLog.d("noti_true", "unsubscription  statusCode: + " + error.toString());
            }
        });
    }
    /**
     * Parses a phonebook reply off the UI thread much as mPhonebookHandler does, and saves the
     * rows to Realm itself. Here isYourSelf starts false, so a reply without the signed-in user's
     * entry, while the client is logged in, shows the no-account dialog.
     */
    private class AddPhonebook extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Needs the raw response body as the first argument.
            String jsonPhonebookRes = params[0];
            try {
                JSONObject phonebookObj = new JSONObject(jsonPhonebookRes);
                if (phonebookObj.has("status")) {
                    if (phonebookObj.getJSONObject("status").getString("code").trim().equalsIgnoreCase("200")) {

                        if (phonebookObj.has("data")) {
                            mPhonebookDatas = IOTalkParser.phonebookParser(getActivity(), phonebookObj.getJSONArray("data"));
                            boolean isYourSelf = false;
                            RealmList<PhonebookData> mNotFriends = new RealmList<>();
                            RealmList<PhonebookData> mFriends = new RealmList<>();
                            mFavouriteDatas.clear();
                            for (int i = 0; i < mPhonebookDatas.size(); i++) {

                                Log.d("email", mPhonebookDatas.get(i).getName() + ":" + mPhonebookDatas.get(i).getName());

                                if (mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().size() > 0
                                        && mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId().trim()
                                        .equals(MainActivity.sEGBasicSession.getUserId().trim())) {
                                    Realm realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();

                                    // Marks that the signed-in user's own entry was found, which
                                    // keeps the no-account dialog from showing below.
                                    isYourSelf = true;

                                    if (mUserProfile.getFirstName().trim().length() == 0) {
                                        mUserProfile.setFirstName(mPhonebookDatas.get(i).getName());
                                    }
                                    if (mUserProfile.getLastName().trim().length() == 0) {
                                        mUserProfile.setLastName(mPhonebookDatas.get(i).getSurname());
                                    }
                                    if (mUserProfile.getPosition().trim().length() == 0) {
                                        mUserProfile.setPosition(mPhonebookDatas.get(i).getPosition());
                                    }
                                    if (mUserProfile.getPhotoUrl().trim().length() == 0) {
                                        mUserProfile.setPhotoUrl(mPhonebookDatas.get(i).getImageUrl());
                                    }
                                    if (mUserProfile.getBirthDate().trim().length() == 0) {
                                        mUserProfile.setBirthDate(mPhonebookDatas.get(i).getBirthday());
                                    }
                                    if (mUserProfile.getPhone().trim().length() == 0) {
                                        for (int j = 0; j < mPhonebookDatas.get(i).getPhonebookMobileDatas().size(); j++) {
                                            if (mPhonebookDatas.get(i).getPhonebookMobileDatas().get(j).getNumberType().equalsIgnoreCase("mobile")) {
                                                mUserProfile.setPhone(mPhonebookDatas.get(i).getPhonebookMobileDatas().get(j).getNumber());
                                                break;
                                            }
                                        }
                                    }

                                    mUserProfile.setPosition(mPhonebookDatas.get(i).getPosition());
                                    mUserProfile.setDepartmentId(mPhonebookDatas.get(i).getDepartmentId());

                                    realm.commitTransaction();
                                    realm.close();
                                    mPhonebookDatas.remove(i);
                                    RealmHelper.saveUserProfile(getActivity(), mUserProfile);
                                } else {
                                    PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(getActivity(), mPhonebookDatas.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                    if (phonebookData != null) {
                                        mPhonebookDatas.get(i).setIsFriend(phonebookData.isFriend());
                                        if (!phonebookData.isFriend()) {
                                            mNotFriends.add(mPhonebookDatas.get(i));
                                        } else {
                                            mPhonebookDatas.get(i).setImageUrl(phonebookData.getImageUrl());
                                            if (phonebookData.isFavourite()) {
                                                mFavouriteDatas.add(phonebookData);
                                            }
                                            mFriends.add(mPhonebookDatas.get(i));
                                        }
                                    }

                                }

                            }

                            RealmList<PhonebookData> phonebookDatas = RealmHelper.getPhoneBook(getActivity());
                            if (!phonebookDatas.isEmpty()) {
                                mPhonebookDatas.clear();
                            }
                            Collections.sort(mFriends, new PhonebookComparator());
                            Collections.sort(mNotFriends, new PhonebookComparator());
                            Collections.sort(mFavouriteDatas, new PhonebookComparator());

                            mPhonebookDatas.addAll(mFriends);
                            mPhonebookDatas.addAll(mNotFriends);

                            // Shows the no-account dialog and clears the stored date_menus value;
                            // the dialog's main button runs the sign-out in
                            // mOnClickDialogListener.
                            if (!isYourSelf) {
                                if (Globals.getClient().isLogin()) {
                                    DialogUtils.normalDialog(getActivity(), R.string.no_account, mOnClickDialogListener);
                                    SharedPrefs.setPreference(getActivity(), "date_menus", "");
                                }
                            }

                            // Rows are saved here, in the task's background thread, rather than
                            // through UpdateDbTask.
                            for (int i = 0; i < mPhonebookDatas.size(); i++) {
                                PhonebookData phonebookData = (PhonebookData) mPhonebookDatas.get(i);
                                RealmHelper.savePhoneBook(getActivity(), phonebookData);
                            }

                        }

                    }  else {
                        // A status code other than 200 only closes the loading dialog; the spinner
                        // is stopped in onPostExecute.
                        DialogUtils.dismissLoadingDialog(getActivity());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DialogUtils.dismissLoadingDialog(getActivity());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPhonebookAdapter.notifyDataSetChanged();
                }
            });

            // Stops the pull spinner after every run, whether the parse succeeded or not.
            mLvPhonebook.onRefreshComplete();
        }
    }
}
