/*
 * Shows the phonebook tab: it inflates the tab layout, binds its widgets, and asks the shared
 * client for the signed-in user's info. A service handler then turns the getUserInfo reply into a
 * UserProfile, hands it to the adapter, and asks GetPhonebookService to load the phonebook for
 * that user id while the loading view shows. Calls must run in order: onCreate builds the helper
 * services, and onViewCreated binds widgets before initAdapter, because the adapter is attached to
 * the list found there. The userProfile, mPhonebookAdapter and llLoad fields are shared between
 * setup and the later network callbacks.
 */
package com.talsaria.iotalk.egg.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.CreateGroupActivity;
import com.talsaria.iotalk.egg.adapter.PhoneBookAdapterNew;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.httpservices.GetPhonebookService;
import com.talsaria.iotalk.egg.httpservices.PhonebookHttpService;
import com.talsaria.iotalk.egg.services.PhonebookService;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASEditText;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.service.EGServiceHandler;
import com.mi.socialconnect.service.EGServiceResponseParser;

import io.realm.RealmList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneBookFragmentNotRealm extends Fragment {
    /**
     * One fixed id for each of the five phonebook groups, numbered 0 through 4.
     */
    final private int GROUP_PROFILE = 0;
    final private int GROUP_OFFICIAL_ACCOUNT = 1;
    final private int GROUP_FAVORITES = 2;
    final private int GROUP_GROUPS = 3;
    final private int GROUP_EGGPHONEBOOK = 4;

    /**
     * Shared instance that getInstance fills on first use.
     */
    public static PhoneBookFragmentNotRealm sFragment = null;

    private InputMethodManager imm;
    private LayoutInflater mInflater;
    private PhoneBookAdapterNew mPhonebookAdapter;

    private ASButton btClearSearch;
    private ImageView iconSearch;
    private UserProfile userProfile;
    private EGServiceHandler mServiceHandler;
    private AsyncHttpResponseHandler mPhonebookHandler;

    private PhonebookHttpService phonebookHttpService;

    private GetPhonebookService getPhonebookService;

    private PullToRefreshExpandableListView mLvPhonebook;

    private ASEditText etSearch;

    private ProfileDialog profileDialog;

    private PhoneBookSearch phoneBookSearch;

    @Nullable
    public static PhoneBookFragmentNotRealm newInstance() {
        return new PhoneBookFragmentNotRealm();
    }

    /**
     * Later calls return the same fragment until sFragment is set back to null.
     */
    public static PhoneBookFragmentNotRealm getInstance() {
        if (sFragment == null) {
            sFragment = newInstance();
        }
        return sFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPhonebookService = new GetPhonebookService(getActivity());
        phoneBookSearch = new PhoneBookSearch();
        profileDialog = new ProfileDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // With a null parent, the root's own layout_ attributes are not applied from the
        // container.
        View rootView = inflater.inflate(R.layout.tab_phonebook, null);

        return rootView;
    }

    private LinearLayout llLoad;

    /**
     * Must run before initAdapter, which needs mLvPhonebook. It also needs an attached activity
     * for getSystemService.
     */
    public void bindWidget(View view) {
        mLvPhonebook = (PullToRefreshExpandableListView) view.findViewById(R.id.lv_phonebook);
        etSearch = (ASEditText) view.findViewById(R.id.et_search);
        iconSearch = (ImageView) view.findViewById(R.id.iconSearch);
        llLoad = (LinearLayout) view.findViewById(R.id.ll_for_progress_load_friends);
        ASButton mButtonCreateGroup = (ASButton) view.findViewById(R.id.bt_creat_group);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mButtonCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.putExtra("group_id", "1");
                intent.putExtra("mode", "create");
                // REQUEST_CREATE_GROUP identifies this create-group flow when its result returns
                // to the fragment.
                startActivityForResult(intent, ConstantsUtil.REQUEST_CREATE_GROUP);
            }
        });

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindWidget(view);

        getPhonebookService.setOnPhonebookHandler(new GetPhonebookService.OnPhonebookHandler() {
            @Override
            public void onComplete(String values, String check) {

            }

            @Override
            public void onCompleteProfile(PhonebookData profile) {

            }

            @Override
            public void onCompleteRequest(String values, String from) {

            }

            @Override
            public void onSearchComplete(RealmList<PhonebookData> phonebookDatas, String s) {
            }

            @Override
            public void onFinishedLoad() {
            }

            @Override
            public void onFail(String e) {
            }
        });


        phoneBookSearch.setPbCallBack(new PhoneBookSearch.PbCallBack() {
            @Override
            public void updateData(String id, boolean fromAccept) {

            }

            @Override
            public void searchAgain() {
            }
        });

        profileDialog.setOnProfileDialogDismissListener(new ProfileDialog.ProfileDialogDismissListener() {
            @Override
            public void onReloadPhonebook(String from, boolean fromAccept) {
            }

            @Override
            public void updatePhonebookRow(int rowId, int groupId, int mode) {
            }

            @Override
            public void setServiceHand() {
            }
        });

        // Replies are dispatched by API name, and only getUserInfo is acted on. Other names fall
        // through the switch with no effect.
        mServiceHandler = new EGServiceHandler() {
            @Override
            public void onSuccess(int statusCode, String API, JSONObject responseBody) {
                // a reply that comes after the fragment has left its screen is dropped
                if (!isAdded()) return;
                switch (API) {
                    case "getUserInfo":
                        // The reply is parsed into an EGUserProfile, then converted by
                        // PhonebookService into the app's UserProfile, which the adapter redraws
                        // with.
                        EGUserProfile mEGUserProfile = EGServiceResponseParser.parse_getUserInfo(responseBody);
                        PhonebookService pd = new PhonebookService();
                        userProfile = pd.setUserProfile(mEGUserProfile,getActivity());
                        mPhonebookAdapter.setUserProfile(userProfile);
                        mPhonebookAdapter.notifyDataSetChanged();
                        // The phonebook load is keyed by the id of the profile just received, so
                        // it can start only after getUserInfo succeeds.
                        getPhonebookService.loadPhoneByEggIdOne(userProfile.get_id());
                        llLoad.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onSuccess(int statusCode, String API, JSONArray responseBody) {

            }

            @Override
            public void onFailure(int statusCode, String API, String errMsg, boolean toastOut) {
                // The same isAdded guard applies, so getActivity is not null when the toast is
                // built.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        };
        // The pull-to-refresh spinner is stopped on both success and failure, so the list is never
        // left in its refreshing state.
        mPhonebookHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mLvPhonebook.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mLvPhonebook.onRefreshComplete();
                // On failure, the Throwable's localized message is shown as the toast text.
                Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        initAdapter();
        callAllApis();
    }

    private void initAdapter() {
        // The first time the view is created, userProfile is still null. The adapter starts
        // without a profile until the getUserInfo reply calls setUserProfile.
        mPhonebookAdapter = new PhoneBookAdapterNew(getActivity(), userProfile);
        mLvPhonebook.setAdapter(mPhonebookAdapter);
    }


    private void callAllApis() {
        // The handler is registered on the shared client before the request is sent, so the reply
        // is delivered to this fragment's mServiceHandler.
        Globals.getClient().setServiceHandler(mServiceHandler);
        Globals.getClient().getUserInfo();
    }

    /**
     * Counters that begin at zero, with count_load set to 100.
     */
    int offset = 0, count_load = 100, summary_count = 0;

}
