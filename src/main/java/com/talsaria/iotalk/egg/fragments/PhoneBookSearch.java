/*
 * Runs a full-screen phonebook search dialog that fills its list from local Realm data after a
 * chain of server calls. With a query, it first asks the shared client from Globals for the friend
 * relation list, stores it through GetPhonebookService, then runs a paged name search. A non-empty
 * result goes on to in-app users, then sent requests, received requests and blocked users, each
 * loaded under its own friend type. The lastAction, getF and mStatusLoad fields carry this chain
 * between the client's EGServiceHandler callbacks and the service's OnPhonebookHandler callbacks.
 * After each load, a rebuild path re-reads Realm, buckets rows, sorts them by name and hands them
 * to PhonebookAdapter, while PbCallBack reports closes and favourite changes to the host.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.PhonebookAdapter;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.gson.SocialFriendsObject;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GetPhonebookService;
import com.talsaria.iotalk.egg.models.PhoneBookGet;
import com.talsaria.iotalk.egg.utils.CacheQueue;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedPrefs;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.aprilapps.switcher.Switcher;

/**
 * Passed to every PhonebookAdapter as its listener argument; the listener methods it implements
 * are onReloadPhonebook, updatePhonebookRow and setServiceHand.
 */
public class PhoneBookSearch extends DialogFragment implements
		ProfileDialog.ProfileDialogDismissListener {
    /**
     * Set to the live instance in onCreate; getInstance hands it out, or builds a new one from the
     * static query, header and type when none has been created yet.
     */
    public static PhoneBookSearch sFragment = null;
	private TextView mTitle;
	private GetPhonebookService getPhonebookService;
	/**
	 * Query, header and type live in static fields, so they are shared by every instance and hold
	 * the values of the most recent newInstance call; only the query is also kept in the argument
	 * bundle.
	 */
	private static String dataSearch;
	private static String mHeader;
	private static int mType;
	private LayoutInflater mInflater;
	private Activity mActivty;
	private ASButton btCreateGroup;
	private PullToRefreshExpandableListView mLvPhonebook;
    /**
     * Groups whose name matches the current query. Searches replace this reference with a fresh
     * list from RealmHelper, so the adapter only sees the new groups when setGroupList is called
     * with it.
     */
    private ArrayList<ItemGroupData> mGroupList = new ArrayList<ItemGroupData>();
	private RealmList<OfficialAccountData> mOfficialAccountDatas;

	private RealmList<PhonebookData> mFavouriteDatas = new RealmList<PhonebookData>();
	private RealmList<PhonebookData> mRequestLists = new RealmList<PhonebookData>();
	private PhonebookAdapter mPhonebookAdapter;
	/**
	 * The list the adapter renders. Each rebuild clears it and refills it by appending the scratch
	 * buckets below in order 1, 2, 3, each sorted by lower-cased name where that path sorts.
	 */
	private RealmList<PhonebookData> mPhonebookDatas = new RealmList<PhonebookData>();
	/**
	 * Scratch buckets for the rebuild paths; which rows land in which bucket differs per path, but
	 * bucket 1 is placed before bucket 2, and bucket 2 before bucket 3.
	 */
	private RealmList<PhonebookData> mPhonebookDatasBackup1 = new RealmList<PhonebookData>();
	private RealmList<PhonebookData> mPhonebookDatasBackup2 = new RealmList<PhonebookData>();
	private RealmList<PhonebookData> mPhonebookDatasBackup3 = new RealmList<PhonebookData>();
	private EGServiceHandler mServiceHandler;
	private EditText etSearch;
	private PbCallBack pbCallBack;
	private ImageView iconSearch;
	private View emptyView;
	/**
	 * Paging state for searchFriendByNameorPosition: offset is the first row requested and count
	 * the page size. A pull-up adds count, so pages start at 0, 100, 200; Enter and
	 * afterSetFriends reset it to 0, and a nodata failure resets it too.
	 */
	private int offset = 0;
	private int count = 100;
	/**
	 * True while a name search is in flight. Enter and the search icon do nothing while it is set;
	 * onComplete, onCompleteRequest, onSearchComplete, showData and a nodata failure clear it.
	 */
	private boolean phoneSearch = false;
	/**
	 * Pipe-joined columns used by getUserInApp and saveGetFriends: entry i of list, bool, display,
	 * image and block describes the same user. The onSuccess handlers declare local strings of the
	 * same names instead of using these.
	 */
	private String list = "", listCheck, bool, image = "", display, block;
	private Switcher mSwitcher;
	private UserProfile userProfile;
	private Gson gson;
	/**
	 * Remembers which load was started last so its completion knows the next request: 5 after
	 * in-app users, 3 and 4 after sent and received requests, 1 after a batched relation load.
	 * Each handler that acts on it sets it back to 0.
	 */
	private int lastAction = 0;
    /**
     * Egg ids seen in in-app user and request responses. Until a name search has run, the rebuild
     * paths show only phonebook rows whose first egg id is a key here; entries are only ever
     * added.
     */
    private HashMap<String, PhoneBookGet> map = new HashMap<>();
    /**
     * Becomes true once a name search is started from Enter or afterSetFriends. It switches the
     * rebuild in onCompleteRequest and showData from the map filter with department grouping to
     * grouping by friend type.
     */
    private boolean mStatusLoad = false;

	/**
	 * Package-private; the host must set this before the dialog closes, or searchAgain and
	 * updateData are not delivered.
	 */
	void setPbCallBack(PbCallBack pbCallBack) {
        this.pbCallBack = pbCallBack;
    }

    /**
     * Creates a search dialog for the given query, header and type.
     *
     * @param data
     * @param header
     * @param type
     */
    @Nullable
    public static PhoneBookSearch newInstance(String data, String header, int type) {

        // The statics are written before the fragment exists, so a later newInstance call changes
        // the header and type that any later onViewCreated reads.
        dataSearch = data;
        mHeader = header;
        mType = type;
        PhoneBookSearch frag = new PhoneBookSearch();
        Bundle args = new Bundle();
        args.putString("data", data);
        // Only the query goes into the arguments; onCreate reads it back from here.
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns the instance registered in onCreate. When none exists it builds one from the
     * statics; that fragment only registers itself once the system calls its onCreate, so
     * sFragment stays null until then.
     */
    public static PhoneBookSearch getInstance() {
        if (sFragment == null) sFragment = newInstance(dataSearch, mHeader, mType);
        return sFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate, before the dialog is built, so the frameless style and app theme
		// apply to it.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        sFragment = this;
        // The default turns a missing or null query into an empty string, which every later
        // equalsIgnoreCase check on dataSearch relies on.
        dataSearch = getArguments().getString("data", "");
		// newInstance puts no "user" entry; onViewCreated replaces this with the profile stored in
		// Realm before it is used.
		userProfile = (UserProfile) getArguments().getSerializable("user");
		gson = new Gson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mInflater = inflater;

		View mFragmentView = mInflater.inflate(R.layout.tab_phonebook_search,
				container);

		// Captured once here; the handlers and Realm helpers below use this Activity rather than
		// calling getActivity() again.
		mActivty = getActivity();
		getPhonebookService = new GetPhonebookService(mActivty);
		etSearch = (EditText) mFragmentView.findViewById(R.id.et_search);
		iconSearch=(ImageView)mFragmentView.findViewById(R.id.iconSearch);
		btCreateGroup = (ASButton) mFragmentView.findViewById(R.id.bt_creat_group);
		mTitle = (TextView) mFragmentView.findViewById(R.id.tv_nav_title);
		emptyView = mInflater.inflate(R.layout.empty_view, container);
		mLvPhonebook = (PullToRefreshExpandableListView) mFragmentView
				.findViewById(R.id.search_lv_phonebook);
		// Does nothing unless the Activity already has a focused view.
		hideSoftKeyboard(getContext(), etSearch);
        // Installs the client handler before onViewCreated issues any getFriends or getUserInApp
        // request, so their responses reach this fragment.
        getSocialConnect();

		Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TLight.ttf");
		etSearch.setTypeface(type);

		// The no-data view serves as both error and empty view. onViewCreated shows the progress
		// view while the relation list loads, and completion handlers switch back to the content
		// view.
		mSwitcher = new Switcher.Builder(mActivty)
				.addContentView(mFragmentView.findViewById(R.id.search_lv_phonebook))
				.addErrorView(mFragmentView.findViewById(R.id.search_nodata))
				.addEmptyView(mFragmentView.findViewById(R.id.search_nodata))
				.addProgressView(mFragmentView.findViewById(R.id.ll_for_progress_load_friends)).build();

        return mFragmentView;

	}

	/**
	 * The handler is built on first use and then kept; each call sets it on the shared client
	 * again, which is how setServiceHand restores this fragment's handler.
	 */
	private void getSocialConnect() {
        
        if (mServiceHandler == null) {
            mServiceHandler = new EGServiceHandler() {
                @Override
                public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {

                    // Every failure closes the loading dialog first, whatever the operation.
                    DialogUtils.dismissLoadingDialog(mActivty);

                    // Only three operations get extra handling. A failed relation list still runs
                    // afterSetFriends, so the name search goes ahead on what the local phonebook
                    // already holds; after a failed request or block list nothing further is
                    // requested.
                    switch (operation) {
                        case "getUserInApp":
							mLvPhonebook.onRefreshComplete();
							SendLog.getInstance(mActivty).sendEvent("API","API: SocialConnectGetNotFriendsAPI",errMessage);
                            break;
                        case "getWaitingForRequestFriends":
							SendLog.getInstance(mActivty).sendEvent("API","API: SocialConnectGetRequestingFriendsAPI",errMessage);
                            break;
                        case "getRelationList":
                            afterSetFriends();
                            break;
                    }


                }

                @Override
                public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

                    switch (operation) {
                        case "getUserInApp":
                            // Parses the array into the same friend object type used by every
                            // other response here.
                            SocialFriendsObject[] sf = gson.fromJson(responseObj.toString(), SocialFriendsObject[].class);

                            if (sf!=null) {

                                // The raw array is saved for reuse; the cached branch of
                                // getUserInApp parses data of this same shape.
                                SharedPrefs.setPreference(mActivty, "userinapp", responseObj.toString());
                                // Local strings shadow the fields of the same names, so this
                                // response does not touch the columns getUserInApp or
                                // saveGetFriends build.
                                String list = "", bool = "", display = "", image = "";


								// Each user adds one id, a "false" flag, a name and a photo, each
								// followed by a pipe, so the four strings stay index-aligned.
								for (SocialFriendsObject sData : sf) {
									list = list + sData.get_id() + "|";
									bool = bool + "false" + "|";

									// An empty name or photo is replaced by a fixed token so no
									// field is empty: String.split drops trailing empty fields,
									// and a blank last entry would leave displayx shorter than
									// listx.
									if (sData.getDisplayName().equalsIgnoreCase("")) {
										display = display + "x123" + "|";
									} else
										display = display + sData.getDisplayName() + "|";
									if (sData.getPhoto().equalsIgnoreCase("")) {
										image = image + "x123" + "|";
									} else
										image = image + sData.getPhoto() + "|";

									// The map entry carries a blank name and photo and a false
									// flag; the rebuild paths only test whether the id is present.
									PhoneBookGet phoneBookGet = new PhoneBookGet();
									phoneBookGet.setmBoolean(false);
									phoneBookGet.setmId(sData.get_id());
									phoneBookGet.setmImage("");
									phoneBookGet.setmDisplay("");
									map.put(sData.get_id(), phoneBookGet);
								}

								// Drop users already stored as type 1, 4 or 7
								String[] listx = list.split("\\|");
								String[] displayx = display.split("\\|");
								String[] imagex = image.split("\\|");
								list = "";
								bool = "";
								display = "";
								image = "";
								// Walks the split columns together. Example: list "a|b|" splits to
								// [a, b] because the trailing empty field is dropped; if b is
								// stored with friend type 1, only "a|" and one "false|" are
								// carried forward.
								for(int i=0;i<listx.length;i++) {
									PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(mActivty, listx[i]);
									if (phonebookData != null && phonebookData.getTypeFriends() == 4) {
										continue;
									}
									if (phonebookData != null && phonebookData.getTypeFriends() == 1) {
										continue;
									}
									if (phonebookData != null && phonebookData.getTypeFriends() == 7) {
										continue;
									}
									// Skips empty ids so a blank entry does not reach the load
									// request.
									if (listx[i].length() != 0) {
										list = list + listx[i] + "|";
										bool = bool + "false" + "|";
										display = display + displayx[i] + "|";
										image = image + imagex[i] + "|";
									}
								}

								// Only list loses its final pipe, e.g. "a|b|" becomes "a|b"; bool,
								// image and display are passed with theirs.
								if (list.length() != 0) {
									mLvPhonebook.setVisibility(View.VISIBLE);
									list = list.substring(0, list.length() - 1);
									// Marks the type 5 load so its completion requests the
									// waiting-for-request list next.
									lastAction = 5;
									getPhonebookService.loadPhoneBookByEggId(list, bool, image, display, 5);
								} else {
									// With nobody left after filtering, the refresh indicator ends
									// and the chain skips straight to the request lists.
									Toast.makeText(mActivty,"incoming2",Toast.LENGTH_SHORT).show();
									mLvPhonebook.onRefreshComplete();
									// The request lists still follow.
									Globals.getClient().getWaitingForRequestFriends();
								}

							} else {
								// A null parse result also moves on to the request lists.
								Toast.makeText(mActivty, "incoming", Toast.LENGTH_SHORT).show();
								Globals.getClient().getWaitingForRequestFriends();
							}

                            break;
                        case "getWaitingForRequestFriends":
                        case "getIncomingRequestFriends":
                            // Requests sent load as type 3, then those received as type 4; the
                            // block list follows them.
                            int requestType = operation.equals("getWaitingForRequestFriends") ? 3 : 4;
                            try {
                                SocialFriendsObject[] sf2 = gson.fromJson(responseObj.toString(), SocialFriendsObject[].class);
								String list = "";
								String bool = "";
								String display = "";
								String image = "";
								if(sf2!=null) {

									for (SocialFriendsObject sData : sf2) {
										list = list + sData.get_id() + "|";
										bool = bool + "false" + "|";

										if (sData.getDisplayName().equalsIgnoreCase("")) {
											display = display + "x123" + "|";
										} else
											display = display + sData.getDisplayName() + "|";
										if (sData.getPhoto().equalsIgnoreCase("")) {
											image = image + "x123" + "|";
										} else
											image = image + sData.getPhoto() + "|";

										PhoneBookGet phoneBookGet = new PhoneBookGet();
										phoneBookGet.setmBoolean(false);
										phoneBookGet.setmId(sData.get_id());
										phoneBookGet.setmImage("");
										phoneBookGet.setmDisplay("");
										map.put(sData.get_id(), phoneBookGet);

									}
								// A non-empty list is loaded under its own type and lastAction
								// records that type, so the completion handler requests the next
								// list: 3 leads to received requests, 4 to the block list.
								if(list.length()!=0) {
									list = list.substring(0, list.length() - 1);
									lastAction = requestType;
									getPhonebookService.loadPhoneBookByEggId(list, bool, image, display, requestType);
								} else if (requestType == 3) {
									Globals.getClient().getIncomingRequestFriends();
								} else {
									// An empty received-requests list sets lastAction to 3 before
									// showData, which then requests the block list and resets it
									// to 0. Trace: no sent and no received requests gives
									// getIncomingRequestFriends, then showData, then getBlockList.
									lastAction = 3;
									mLvPhonebook.onRefreshComplete();
									showData();
								}
								} else {
									// A null parse result takes the same path: showData rebuilds
									// the list and requests the block list.
									lastAction = 3;
									mLvPhonebook.onRefreshComplete();
									showData();

								}


                            } catch (Exception e) {
                                e.printStackTrace();
                                // On any exception the list is treated as empty: lastAction 3
                                // makes showData request the block list.
                                lastAction = 3;
                                mLvPhonebook.onRefreshComplete();
                                showData();
                            }
                            break;
						case "getRelationList":
							// The relation list answers the getFriends request that onViewCreated
							// and the search icon send.
							saveGetFriends(responseObj);
							break;
						case "blockList": {

							String list = "";
							String bool = "";
							String image = "";
							String display = "";
							// Keeps only entries flagged as blocked and loads them as type 7.
							// lastAction is left as is, so no further list follows; when nobody is
							// blocked showData runs, and on the paths that lead here lastAction is
							// already 0, so the block list is not requested again.
							SocialFriendsObject[] sf3 = gson.fromJson(responseObj.toString(), SocialFriendsObject[].class);
							for (int is = 0; is < sf3.length; is++) {
								SocialFriendsObject sData3 = sf3[is];
								if(sData3.isBlock()){
								list = list + sData3.get_id() + "|";
								bool = bool + "false" + "|";

								if (sData3.getDisplayName().equalsIgnoreCase("")) {
									display = display + "x123" + "|";
								} else
									display = display + sData3.getDisplayName() + "|";
								if (sData3.getPhoto().equalsIgnoreCase("")) {
									image = image + "x123" + "|";
								} else
									image = image + sData3.getPhoto() + "|";

							}}
							if(list.length()!=0) {
								list = list.substring(0, list.length() - 1);
								getPhonebookService.loadPhoneBookByEggId(list, bool, image, display, 7);
							}else {
								showData();
							}
							break;
						}
                    }

                }


                // Operations answered with a JSON object are not acted on; every handled operation
                // arrives as an array.
                @Override
                public void onSuccess(int statusCode, String operation, JSONObject responseObj) {

                }
            };

			Globals.getClient().setServiceHandler(mServiceHandler);
        }else {
			Globals.getClient().setServiceHandler(mServiceHandler);
        }

    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The stored profile supplies the department id that the rebuild paths compare against and
		// the user's own id that saveGetFriends skips.
		userProfile = RealmHelper.getUserProfile(mActivty);

		if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8")||IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")){
			mLvPhonebook.setMode(PullToRefreshBase.Mode.DISABLED);

		}
		// The header comes from the static set by newInstance, not from the arguments.
		mTitle.setText(mHeader);


		btCreateGroup.setVisibility(View.GONE);
		mLvPhonebook.setEmptyView(emptyView);
		mFavouriteDatas = new RealmList<PhonebookData>();


		// An empty query keeps the initially empty group list.
		if (!(dataSearch.equalsIgnoreCase(""))) {
			mGroupList.clear();
			mGroupList = RealmHelper.getGroupByName(mActivty, dataSearch);
		}

		// Type 2 passes 2 to the adapter and any other type passes 3; Enter and afterSetFriends
		// later rebuild the adapter with 3 whatever the type.
		if(mType==2) {
			mPhonebookAdapter = new PhonebookAdapter(mActivty, mPhonebookDatas, userProfile, mGroupList, mInflater, mOfficialAccountDatas, mFavouriteDatas, mRequestLists, PhoneBookSearch.this, 2, 1);
			mPhonebookAdapter.InteractType(1);
		}else {
			mPhonebookAdapter = new PhonebookAdapter(mActivty, mPhonebookDatas, userProfile, mGroupList, mInflater, mOfficialAccountDatas, mFavouriteDatas, mRequestLists, PhoneBookSearch.this,3, 1);
			mPhonebookAdapter.InteractType(1);
		}

		mPhonebookAdapter.InteractType(1);
		// initAdapter, called next, sets the search state to true, so false here lasts only until
		// that call.
		mPhonebookAdapter.setSearchState(false);
		mLvPhonebook.setAdapter(mPhonebookAdapter);
		initAdapter();
		// Within this class only the client's onFailure dismisses this loading dialog.
		DialogUtils.loadingDialog(mActivty, R.string.loading);
		// Pull-down does nothing; pull-up asks for the next page.
		mLvPhonebook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Advances by one page before the request, e.g. offset 0 becomes 100 for the
				// second page. The search uses dataSearch, the query the dialog opened with, not
				// the current text field.
				offset += count;
				getPhonebookService.searchFriendByNameorPosition(dataSearch,
						offset, count);

			}
		});


				// Registered before the first request below is sent, so no completion arrives
				// without a handler.
				getPhonebookService.setOnPhonebookHandler(new GetPhonebookService.OnPhonebookHandler() {
					@Override
					public void onCompleteRequest(String result, String load) {

						// A completion after the in-app user load continues the chain with the
						// waiting-for-request list.
						if (lastAction == 5) {
							Globals.getClient().getWaitingForRequestFriends();
							lastAction = 0;
						}
						initAdapter();
						etSearch.setFocusableInTouchMode(true);
						etSearch.setFocusable(true);
						etSearch.setEnabled(true);
						etSearch.setSelection(etSearch.getText().length());
						mLvPhonebook.onRefreshComplete();
						RealmList<PhonebookData> phonebookTemps;
						// An empty field rebuilds from the whole phonebook; otherwise from
						// RealmHelper's search for the typed text.
						if (etSearch.getText().toString().equals("")) {
							phonebookTemps = RealmHelper.getPhoneBook(mActivty);
						} else {
							phonebookTemps = RealmHelper.getPhoneBookByTypeSearch(mActivty, 0, 0, etSearch.getText().toString());
						}

						mPhonebookDatas.clear();
						mFavouriteDatas.clear();
						mPhonebookDatasBackup1.clear();
						mPhonebookDatasBackup2.clear();
						// After a name search, rows are split into friend type 1 first and every
						// other type after, in Realm order and unfiltered. Before it, only rows
						// whose first egg id is in map are kept, split by department and sorted by
						// name.
						if (mStatusLoad) {
							for (int i = 0; i < phonebookTemps.size(); i++) {
								if (phonebookTemps.get(i).isFavourite()) {
									mFavouriteDatas.add(phonebookTemps.get(i));
								}
								if (phonebookTemps.get(i).getTypeFriends() == 1) {
									mPhonebookDatasBackup1.add(phonebookTemps.get(i));
								} else {
									mPhonebookDatasBackup2.add(phonebookTemps.get(i));
								}
							}

							for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
							}

							for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
							}
						} else {
							PhoneBookGet pg;
							for (int i = 0; i < phonebookTemps.size(); i++) {
								// Rows are matched through the first egg id of their social data,
								// so each row here needs at least one egg entry.
								pg = map.get(phonebookTemps.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId());
								if (phonebookTemps.get(i).isFavourite() && pg != null) {
									mFavouriteDatas.add(phonebookTemps.get(i));
								}

								if (pg != null) {
									// Rows in the signed-in profile's department go to bucket 1,
									// which is listed first. Example: with profile department D,
									// rows in D come before rows in E.
									if (phonebookTemps.get(i).getDepartmentId().equalsIgnoreCase(userProfile.getDepartmentId())) {
										mPhonebookDatasBackup1.add(phonebookTemps.get(i));
									} else {
										mPhonebookDatasBackup2.add(phonebookTemps.get(i));
									}
								}
							}

							// Sorts by lower-cased name, so "alice" comes before "Bob" even though
							// uppercase letters sort first in plain String order.
							Collections.sort(mPhonebookDatasBackup1, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});

							for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
							}

							Collections.sort(mPhonebookDatasBackup2, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});

							for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
							}

						}

						// Groups are refreshed only for a non-empty field; the new list must be
						// pushed to the adapter because mGroupList now points to it.
						if (!(etSearch.getText().toString().equalsIgnoreCase(""))) {
							mGroupList.clear();
							mGroupList = RealmHelper.getGroupByName(mActivty, etSearch.getText().toString());
							mPhonebookAdapter.setGroupList(mGroupList);
						}
						mPhonebookAdapter.InteractType(1);
						mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
						mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
						mPhonebookAdapter.notifyDataSetChanged();
						phonebookTemps.clear();
						phoneSearch = false;
						mSwitcher.showContentView();
					}

					@Override
					public void onSearchComplete(RealmList<PhonebookData> phonebookDatas, String check) {
						mLvPhonebook.setVisibility(View.VISIBLE);
						initAdapter();
						etSearch.setFocusableInTouchMode(true);
						etSearch.setFocusable(true);
						etSearch.setEnabled(true);
						etSearch.setSelection(etSearch.getText().length());
						mLvPhonebook.onRefreshComplete();
						// An empty result switches to the content view here because no further
						// load is started for it.
						if (phonebookDatas.size() == 0) {
							mSwitcher.showContentView();
						}
						phoneSearch = false;

						// A check value of "not" turns off pull-up paging.
						if (check.equals("not")) {
							mLvPhonebook.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						if(phonebookDatas.size()!=0) {
							getUserInApp();
						}
					}

					@Override
					public void onCompleteProfile(PhonebookData result) {
						mLvPhonebook.onRefreshComplete();
						initAdapter();
					}

					@Override
					public void onComplete(String result, String load) {
						// getF marks the completion of the relation load started by
						// saveGetFriends; it is cleared and the name search starts, skipping the
						// rebuild below.
						if (getF){
							getF=false;
							afterSetFriends();
                            return;
						}

						// lastAction chains the background loads. A type 5 load (in-app users) is
						// followed by the waiting-for-request list, and a type 3 load (waiting
						// requests) by the incoming-request list, and a type 4 load by the block
						// list. Each check resets it to 0 first, so one completion never fires two
						// requests.
						if (lastAction == 5) {
							Globals.getClient().getWaitingForRequestFriends();
							lastAction = 0;
						}

						if (lastAction == 3) {
							Globals.getClient().getIncomingRequestFriends();
							lastAction = 0;
						}

						if (lastAction == 4) {
							Globals.getClient().getBlockList();
							lastAction = 0;
						}

						initAdapter();
						etSearch.setFocusableInTouchMode(true);
						etSearch.setFocusable(true);
						etSearch.setEnabled(true);
						etSearch.setSelection(etSearch.getText().length());
						mLvPhonebook.onRefreshComplete();
						RealmList<PhonebookData> phonebookTemps;
						if (etSearch.getText().toString().equals("")) {
							// With an empty field the rows come from getPhoneBookByType3 with 3, 5
							// and 4; with text, from RealmHelper's search.
							phonebookTemps = RealmHelper.getPhoneBookByType3(mActivty, 3, 5, 4);
						} else {
							phonebookTemps = RealmHelper.getPhoneBookByTypeSearch(mActivty, 0, 0, etSearch.getText().toString());
						}

						mPhonebookDatas.clear();
						mFavouriteDatas.clear();
						mPhonebookDatasBackup1.clear();
						mPhonebookDatasBackup2.clear();
						mPhonebookDatasBackup3.clear();

						// With an empty field, types 3, 4, 5 and 7 are split by department into
						// buckets 1 and 2; type 2 rows go to bucket 3, which this branch does not
						// append, and other types are dropped.
						if (etSearch.getText().toString().equalsIgnoreCase("")) {
							for (int i = 0; i < phonebookTemps.size(); i++) {
								if (phonebookTemps.get(i).isFavourite()) {
									mFavouriteDatas.add(phonebookTemps.get(i));
								}
								switch (phonebookTemps.get(i).getTypeFriends()) {
									case 2:
										mPhonebookDatasBackup3.add(phonebookTemps.get(i));
										break;
									case 3:
									case 4:
									case 5:
									case 7:
										if (phonebookTemps.get(i).getDepartmentId().equalsIgnoreCase(userProfile.getDepartmentId())) {
											mPhonebookDatasBackup1.add(phonebookTemps.get(i));
										} else {
											mPhonebookDatasBackup2.add(phonebookTemps.get(i));
										}
										break;

									default:
										break;
								}
							}

							Collections.sort(mPhonebookDatasBackup1, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});
							for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
							}

							Collections.sort(mPhonebookDatasBackup2, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});

							for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
							}

						} else {
							// With text, type 1 rows come first, then types 3, 4, 5 and 7, then
							// type 2, each group sorted by name; any other type is left out.
							for (int i = 0; i < phonebookTemps.size(); i++) {
								if (phonebookTemps.get(i).isFavourite()) {
									mFavouriteDatas.add(phonebookTemps.get(i));
								}
								if (phonebookTemps.get(i).getTypeFriends() == 1) {
									mPhonebookDatasBackup1.add(phonebookTemps.get(i));
								} else {
									switch (phonebookTemps.get(i).getTypeFriends()) {
										case 2:
											mPhonebookDatasBackup3.add(phonebookTemps.get(i));
											break;
										case 3:
										case 4:
										case 5:
										case 7:
											mPhonebookDatasBackup2.add(phonebookTemps.get(i));
											break;

										default:
											break;
									}
								}
							}

							Collections.sort(mPhonebookDatasBackup1, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});

							for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
							}

							Collections.sort(mPhonebookDatasBackup2, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});
							for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
							}

							Collections.sort(mPhonebookDatasBackup3, new Comparator<PhonebookData>() {
								@Override
								public int compare(PhonebookData lhs, PhonebookData rhs) {

									return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
								}
							});

							for (int i = 0; i < mPhonebookDatasBackup3.size(); i++) {
								mPhonebookDatas.add(mPhonebookDatasBackup3.get(i));
							}


						}

						if (!(etSearch.getText().toString().equalsIgnoreCase(""))) {
							mGroupList.clear();
							mGroupList = RealmHelper.getGroupByName(mActivty, etSearch.getText().toString());
							mPhonebookAdapter.setGroupList(mGroupList);
						}
						mPhonebookAdapter.InteractType(1);
						mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
						mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
						mPhonebookAdapter.notifyDataSetChanged();
						if (mPhonebookDatas.size() == 0) {
						}
						phoneSearch = false;
				// After a pull-up page, the list jumps to the first row of that page, e.g. row 100
				// for the second page.
				if (offset != 0) {
					mLvPhonebook.getRefreshableView().setSelection(offset);
				}

					}

					@Override
					public void onFail(String result) {
						initAdapter();
						if (result.equals("nodata")) {
							phoneSearch = false;
							offset = 0;
							mPhonebookAdapter.InteractType(1);
							mPhonebookDatas.clear();
							mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
							mPhonebookAdapter.notifyDataSetChanged();
							mLvPhonebook.setMode(PullToRefreshBase.Mode.DISABLED);
							etSearch.setFocusableInTouchMode(true);
							etSearch.setFocusable(true);
							etSearch.setEnabled(true);
							etSearch.setSelection(etSearch.getText().length());
							etSearch.requestFocus();
							mLvPhonebook.setVisibility(View.GONE);
						}
						mLvPhonebook.onRefreshComplete();

						// Visibility then follows the list size: an empty list is hidden behind
						// the empty view, a filled one is shown.
						if (mPhonebookDatas.size() == 0) {
							mLvPhonebook.setEmptyView(emptyView);
							mLvPhonebook.setVisibility(View.GONE);
						} else {
							mLvPhonebook.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFinishedLoad() {
					}
				});

		// With a query, the relation list is fetched first and the chain runs from saveGetFriends;
		// without one, it starts directly with the in-app users.
		if (!dataSearch.equalsIgnoreCase("")) {
			mSwitcher.showProgressView();
			Globals.getClient().getFriends();
		} else {
			getUserInApp();
		}
		// The field shows the query but cannot take focus until a completion handler makes it
		// focusable again.
		etSearch.setText(dataSearch);
		etSearch.setFocusable(false);

		// Disables pull-to-refresh for all app ids, not only those checked above.
		mLvPhonebook.setMode(PullToRefreshBase.Mode.DISABLED);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Enter key starts a new search
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					// onKey fires for both key down and key up; phoneSearch, set below, makes the
					// second event do nothing beyond being consumed.
					if (!phoneSearch) {
						etSearch.setFocusableInTouchMode(true);
						etSearch.setFocusable(true);
						etSearch.setEnabled(true);
						etSearch.setSelection(etSearch.getText().length());
						hideSoftKeyboard(getContext(), etSearch);
						phoneSearch = true;
						offset = 0;
						// The group list and adapter are rebuilt from the typed text before the
						// search, and the new adapter replaces the old one on the list.
						mGroupList.clear();
						mGroupList = RealmHelper.getGroupByName(mActivty, etSearch.getText().toString());
						mPhonebookAdapter = new PhonebookAdapter(mActivty, mPhonebookDatas, userProfile, mGroupList, mInflater, mOfficialAccountDatas, mFavouriteDatas, mRequestLists, PhoneBookSearch.this, 3, 1);
						mPhonebookAdapter.InteractType(1);
						mLvPhonebook.setAdapter(mPhonebookAdapter);
						getPhonebookService.searchFriendByNameorPosition(
								etSearch.getText().toString(),
								offset, count);
                        // Set after the request is sent; the rebuild paths then group by friend
                        // type.
                        mStatusLoad = true;
					}

					// Enter events are consumed here whether or not a search started; other keys
					// pass through.
					return true;
				}

				return false;
			}
		});

		iconSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon only re-fetches the relation list; the chain ends in afterSetFriends,
				// which resets the field to dataSearch and searches for that.
				if (!phoneSearch && !etSearch.getText().toString().equals("")) {
					Globals.getClient().getFriends();
				}
			}
		});




	}
    @Override
    public void onReloadPhonebook(String id, boolean isFav) {

        if (pbCallBack != null) {
            pbCallBack.updateData(id, isFav);
        }

    }

	/**
	 * Reapplies which adapter groups are open: 1 and 5 expanded, 0, 2 and 3 collapsed, and 4
	 * expanded only when matching groups exist. Each completion handler and showData call it
	 * first, so the layout follows the current group list.
	 */
	private void initAdapter() {

		mLvPhonebook.setScrollingWhileRefreshingEnabled(true);
		mLvPhonebook.collapseGroup(0);
		mLvPhonebook.expandGroup(5);
		mLvPhonebook.collapseGroup(2);
		mLvPhonebook.collapseGroup(3);
		mLvPhonebook.expandGroup(1);
        if (mGroupList != null && mGroupList.size() > 0) {
            mLvPhonebook.expandGroup(4);
        }
		mPhonebookAdapter.InteractType(1);
		// Leaves the adapter in search state; it runs after the one setSearchState(false) in
		// onViewCreated.
		mPhonebookAdapter.setSearchState(true);
	}

	private boolean mCancelled = false;

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel is followed by a dismiss, which then skips searchAgain, so the host gets it once per close.
		super.onCancel(dialog);
		mCancelled = true;
		if (pbCallBack != null) {
			pbCallBack.searchAgain();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (pbCallBack != null && !mCancelled) {
			pbCallBack.searchAgain();
		}
		// Cleared after each dismiss so the next close is reported again.
		mCancelled = false;
	}

	/**
	 * Callback to the host when the search dialog closes or a favourite changes.
	 */
	interface PbCallBack {

		/**
		 * Called once when the dialog closes, whether by cancel or by dismiss.
		 */
		void searchAgain();

		/**
		 * Carries a row id and its new favourite flag from onReloadPhonebook.
		 */
		void updateData(String id, boolean isFav);
	}

	/**
	 * Checks the Activity's focus but hides the keyboard through the given view's window token;
	 * flag 0 requests no extra hide behaviour.
	 */
	public void hideSoftKeyboard(Context context, View v) {
		if (mActivty.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void updatePhonebookRow(int action, int position, int type) {

		switch (type) {
			case 1:
			case 5:
			case 10:
				mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
				mPhonebookAdapter.notifyDataSetChanged();
				mPhonebookAdapter.notifyDataSetInvalidated();
				break;
			default:
				break;
		}
	}

	@Override
	public void setServiceHand() {
		getSocialConnect();
	}

	/**
	 * Asks CacheQueue for cached in-app users at the current time. An empty answer records that
	 * time under userinapp_timestamp and asks the server, whose response is handled in the
	 * client's getUserInApp case; otherwise the cached array is processed here the same way.
	 */
	private void getUserInApp() {
		CacheQueue cacheQueue = new CacheQueue();
		long time = System.currentTimeMillis();
		String data = cacheQueue.checkCache(mActivty, time);
		if (data.equals("")) {
			SharedPrefs.setPreference(mActivty, "userinapp_timestamp", "" + time);
			Globals.getClient().getUserInApp();
		}else {
			SocialFriendsObject[] sf = gson.fromJson(data.toString(), SocialFriendsObject[].class);

			if (sf!=null) {

				// Unlike the live handler, this branch builds into the fields list, bool, display
				// and image, resetting them first so earlier values are not appended to.
				list = "";
				bool = "";
				display = "";
				image = "";
				for (SocialFriendsObject sData : sf) {
					list = list + sData.get_id() + "|";
					bool = bool + "false" + "|";

					if (sData.getDisplayName().equalsIgnoreCase("")) {
						display = display + "x123" + "|";
					} else
						display = display + sData.getDisplayName() + "|";
					if (sData.getPhoto().equalsIgnoreCase("")) {
						image = image + "x123" + "|";
					} else
						image = image + sData.getPhoto() + "|";

					PhoneBookGet phoneBookGet = new PhoneBookGet();
					phoneBookGet.setmBoolean(false);
					phoneBookGet.setmId(sData.get_id());
					phoneBookGet.setmImage("");
					phoneBookGet.setmDisplay("");
					map.put(sData.get_id(), phoneBookGet);
				}

				// Same filter as the live response: ids stored as type 1, 4 or 7 are removed from
				// list. As there, an empty result ends the refresh and goes on to the request lists.
				String[] listx = list.split("\\|");
				String[] displayx = display.split("\\|");
				String[] imagex = image.split("\\|");
				list = "";
				bool = "";
				display = "";
				image = "";
				for(int i=0;i<listx.length;i++) {
					PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(mActivty, listx[i]);
					if (phonebookData != null && phonebookData.getTypeFriends() == 4) {
						continue;
					}
					if (phonebookData != null && phonebookData.getTypeFriends() == 1) {
						continue;
					}
					if (phonebookData != null && phonebookData.getTypeFriends() == 7) {
						continue;
					}
					if (listx[i].length() != 0) {
						list = list + listx[i] + "|";
						bool = bool + "false" + "|";
						display = display + displayx[i] + "|";
						image = image + imagex[i] + "|";
					}
				}

				if (list.length() != 0) {
					mLvPhonebook.setVisibility(View.VISIBLE);
					list = list.substring(0, list.length() - 1);
					lastAction = 5;
					getPhonebookService.loadPhoneBookByEggId(list, bool, image, display, 5);
				} else {
					// Unlike the live response path, no toast is shown before moving on to the
					// request lists.
					mLvPhonebook.onRefreshComplete();
					Globals.getClient().getWaitingForRequestFriends();
				}
			}
		}
	}



	/**
	 * Shows the content view, continues the chain with the block list after the request lists,
	 * then rebuilds the list from Realm. It is the only rebuild path that places friend type 6
	 * rows last.
	 */
	public void showData(){


		mSwitcher.showContentView();

		if (lastAction == 3) {
			Globals.getClient().getBlockList();
			lastAction = 0;
		}

		initAdapter();
		etSearch.setFocusableInTouchMode(true);
		etSearch.setFocusable(true);
		etSearch.setEnabled(true);
		etSearch.setSelection(etSearch.getText().length());
		mLvPhonebook.onRefreshComplete();
		RealmList<PhonebookData> phonebookTemps;
		// An empty field reads the whole phonebook; otherwise RealmHelper's search for the typed
		// text.
		if (etSearch.getText().toString().equals("")) {
			phonebookTemps = RealmHelper.getPhoneBook(mActivty);
		} else {
			phonebookTemps = RealmHelper.getPhoneBookByTypeSearch(mActivty, 0, 0, etSearch.getText().toString());
		}

		mLvPhonebook.setVisibility(View.VISIBLE);
		mPhonebookDatas.clear();
		mFavouriteDatas.clear();
		mPhonebookDatasBackup1.clear();
		mPhonebookDatasBackup2.clear();
		mPhonebookDatasBackup3.clear();
		// After a name search: type 1 first, type 6 last, every other type between, each sorted by
		// name.
		if (mStatusLoad) {
			for (int i = 0; i < phonebookTemps.size(); i++) {
				if (phonebookTemps.get(i).isFavourite()) {
					mFavouriteDatas.add(phonebookTemps.get(i));
				}
				if (phonebookTemps.get(i).getTypeFriends() == 1) {
					mPhonebookDatasBackup1.add(phonebookTemps.get(i));
				} else {
					switch (phonebookTemps.get(i).getTypeFriends()){
						case 6:
							System.out.println(phonebookTemps.get(i).getTypeFriends()+"dataja"+phonebookTemps.get(i).getName()+"not friends");
							mPhonebookDatasBackup3.add(phonebookTemps.get(i));
							break;
						default:
							mPhonebookDatasBackup2.add(phonebookTemps.get(i));
							break;
					}


				}
			}


			Collections.sort(mPhonebookDatasBackup1, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
			}

			Collections.sort(mPhonebookDatasBackup2, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
			}

			Collections.sort(mPhonebookDatasBackup3, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup3.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup3.get(i));
			}

		} else {
			// Before a name search, only rows whose first egg id is in map are kept.
			// Same-department rows go first regardless of type; the rest split into type 6 last
			// and all others between.
			PhoneBookGet pg;
			for (int i = 0; i < phonebookTemps.size(); i++) {
				pg = map.get(phonebookTemps.get(i).getPhonebookSocialData().getEggDatas().get(0).getEggId());
				if (phonebookTemps.get(i).isFavourite() && pg != null) {
					mFavouriteDatas.add(phonebookTemps.get(i));
				}

				if (pg != null) {
					if (phonebookTemps.get(i).getDepartmentId().equalsIgnoreCase(userProfile.getDepartmentId())) {
						mPhonebookDatasBackup1.add(phonebookTemps.get(i));
					} else {
						switch (phonebookTemps.get(i).getTypeFriends()){
							case 6:
								System.out.println(phonebookTemps.get(i).getTypeFriends()+"dataja"+phonebookTemps.get(i).getName()+"not friends");
								mPhonebookDatasBackup3.add(phonebookTemps.get(i));
								break;
							default:
								mPhonebookDatasBackup2.add(phonebookTemps.get(i));
								break;
						}
					}
				}
			}

			Collections.sort(mPhonebookDatasBackup1, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup1.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup1.get(i));
			}

			Collections.sort(mPhonebookDatasBackup2, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup2.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup2.get(i));
			}

			Collections.sort(mPhonebookDatasBackup3, new Comparator<PhonebookData>() {
				@Override
				public int compare(PhonebookData lhs, PhonebookData rhs) {

					return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
				}
			});

			for (int i = 0; i < mPhonebookDatasBackup3.size(); i++) {
				mPhonebookDatas.add(mPhonebookDatasBackup3.get(i));
			}
		}

		if (!(etSearch.getText().toString().equalsIgnoreCase(""))) {
			mGroupList.clear();
			mGroupList = RealmHelper.getGroupByName(mActivty, etSearch.getText().toString());
			mPhonebookAdapter.setGroupList(mGroupList);
		}

		mPhonebookAdapter.InteractType(1);
		mPhonebookAdapter.setFavouriteList(mFavouriteDatas);
		mPhonebookAdapter.setPhoneBookList(mPhonebookDatas);
		mPhonebookAdapter.notifyDataSetChanged();
		// phoneSearch ends false either way; a non-empty query result is also cleared.
		if (phonebookTemps.size() == 0) {
			phoneSearch = false;
		} else {
			phonebookTemps.clear();
			phoneSearch = false;
		}
	}


	/**
	 * Set while the relation load started by saveGetFriends is pending, so onComplete can tell its
	 * completion apart and start the name search.
	 */
	private boolean getF = false;

    // Stores the friend relations and marks local friends missing from the response as type 2
    private void saveGetFriends(JSONArray responseObj) {
        // Set first so the onComplete answering this load is recognised.
        getF = true;
        // Replaces the shared parser; later responses parsed through gson use this instance too.
        gson = new GsonBuilder().serializeNulls().create();
        SocialFriendsObject[] sf = gson.fromJson(responseObj.toString(), SocialFriendsObject[].class);
        if (responseObj != null) {
            String listCheck = "";
            // Very large responses are sent in batches: after every 99 entries counted, the
            // columns built so far are loaded with lastAction 1 and cleared.
            if (sf.length > 100000) {
                int y = 0;
                int iLoop = 0;
                while (y < sf.length) {
                    SocialFriendsObject s = sf[y];
                    // The signed-in user's own entry is skipped but still counts toward the batch.
                    if (!s.get_id().equals(userProfile.get_id())) {

                        // Unlike the other response handlers, these columns carry the favourite
                        // and block flags from the response.
                        block = block + s.isBlock() + "|";
                        listCheck = listCheck + s.get_id() + "|";
                        list = list + s.get_id() + "|";
                        bool = bool + s.isFavorite() + "|";

                        if (!s.getPhoto().equalsIgnoreCase(""))
                            image = image + s.getPhoto() + "|";
                        else image = image + "x123" + "|";
                        if (!s.getDisplayName().equalsIgnoreCase(""))
                            display = display + s.getDisplayName() + "|";
                        else display = display + "x123" + "|";
                    }
                    iLoop++;
                    if (iLoop == 99 || sf.length - y == 0) {
                        iLoop = 0;

                        if (!list.equals("")) {
                            list = list.substring(0, list.length() - 1);

                            String[] listx = list.split("\\|");
                            String[] mFav = bool.split("\\|");
                            String[] mBlock = block.split("\\|");
                            String[] mDisplay = display.split("\\|");
                            String[] mImage = image.split("\\|");
                            // A local map holding each id's favourite flag, name, photo and block
                            // flag; it shadows the field map, which stays unchanged.
                            HashMap<String, PhoneBookGet> map = new HashMap<>();

                            for (int m = 0; m < listx.length; m++) {

                                PhoneBookGet phonebookGet = new PhoneBookGet();
                                phonebookGet.setmBoolean(Boolean.valueOf(mFav[m]));
                                phonebookGet.setmDisplay(mDisplay[m]);
                                phonebookGet.setmId(listx[m]);
                                phonebookGet.setmImage(mImage[m]);
                                phonebookGet.setmBlock(Boolean.valueOf(mBlock[m]));
                                map.put(listx[m], phonebookGet);

                            }
                            lastAction = 1;
                            getPhonebookService.loadPhoneBookByEggIdNew(list, map, 1);
                            list = "";
                            bool = "";
                            display = "";
                            image = "";
                            block = "";
                        }
                    }

                    y++;
                }
            } else {

                // Ordinary responses reset all five columns, build them in one pass and send one
                // load.
                list = "";
                bool = "";
                display = "";
                image = "";
                block = "";
                for (int j = 0; j < sf.length; j++) {
                    SocialFriendsObject s = sf[j];
                    if (!s.get_id().equals(userProfile.get_id())) {

                        block = block + s.isBlock() + "|";
                        listCheck = listCheck + s.get_id() + "|";
                        list = list + s.get_id() + "|";
                        bool = bool + s.isFavorite() + "|";

                        if (!s.getPhoto().equalsIgnoreCase(""))
                            image = image + s.getPhoto() + "|";
                        else image = image + "x123" + "|";
                        if (!s.getDisplayName().equalsIgnoreCase(""))
                            display = display + s.getDisplayName() + "|";
                        else display = display + "x123" + "|";
                    }
                }
                // With any friends, one load sends the ids and their details; its completion in
                // onComplete sees getF and runs afterSetFriends. With none, getF is cleared and
                // the name search starts at once.
                if (!list.equals("")) {
                    list = list.substring(0, list.length() - 1);
                    String[] listx = list.split("\\|");
                    String[] mFav = bool.split("\\|");
                    String[] mBlock = block.split("\\|");
                    String[] mDisplay = display.split("\\|");
                    String[] mImage = image.split("\\|");
                    HashMap<String, PhoneBookGet> map = new HashMap<>();

                    for (int m = 0; m < listx.length; m++) {

                        PhoneBookGet phonebookGet = new PhoneBookGet();
                        phonebookGet.setmBoolean(Boolean.valueOf(mFav[m]));
                        phonebookGet.setmDisplay(mDisplay[m]);
                        phonebookGet.setmId(listx[m]);
                        phonebookGet.setmImage(mImage[m]);
                        phonebookGet.setmBlock(Boolean.valueOf(mBlock[m]));
                        map.put(listx[m], phonebookGet);

                    }
                    getPhonebookService.loadPhoneBookByEggIdNew(list, map, 1);
                } else {
                    getF = false;
                    afterSetFriends();
                }

                // Reconciles local data: each type 1 row whose first egg id is absent from this
                // response is set to type 2. Example: local type 1 rows A, B, C and response A, C
                // turn B into type 2.
                RealmList<PhonebookData> phonebookTemps = null;
                if (listCheck != null) {
                    String[] listx = listCheck.split("\\|");

                    try {
                        phonebookTemps = RealmHelper.getPhoneBookByType(mActivty, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int ii = 0; ii < phonebookTemps.size(); ii++) {
                        final PhonebookData phonebookData = phonebookTemps.get(ii);
                        if (!Arrays.asList(listx).contains(phonebookTemps.get(ii).getPhonebookSocialData().getEggDatas().get(0).getEggId())) {
                            // Each changed row gets its own transaction on the default Realm
                            // instance, closed right after.
                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    phonebookData.setTypeFriends(2);
                                }
                            });
                            realm.close();
                        }

                    }
                }

            }

        } else {
            // Without a response array, every local type 1 row is set to type 2.
            RealmList<PhonebookData> phonebookTemps = null;
            try {
                phonebookTemps = RealmHelper.getPhoneBookByType(mActivty, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int ii = 0; ii < phonebookTemps.size(); ii++) {
                final PhonebookData phonebookData = phonebookTemps.get(ii);
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        phonebookData.setTypeFriends(2);
                    }
                });

            }

        }
    }

	/**
	 * Starts the name search for the query the dialog opened with, first page, with a freshly
	 * built group list and adapter. phoneSearch stays set until onSearchComplete or a nodata
	 * failure clears it, and mStatusLoad switches rebuilds to grouping by type.
	 */
	private void afterSetFriends(){
		etSearch.setText(dataSearch);
		etSearch.setFocusableInTouchMode(true);
		etSearch.setFocusable(true);
		etSearch.setEnabled(true);
		etSearch.setSelection(etSearch.getText().length());
		hideSoftKeyboard(getContext(), etSearch);
		phoneSearch = true;
		offset = 0;
		mGroupList.clear();
		mGroupList = RealmHelper.getGroupByName(mActivty, dataSearch);
		mPhonebookAdapter = new PhonebookAdapter(mActivty, mPhonebookDatas, userProfile, mGroupList, mInflater, mOfficialAccountDatas, mFavouriteDatas, mRequestLists, PhoneBookSearch.this, 3,1);
		mPhonebookAdapter.InteractType(1);
		mLvPhonebook.setAdapter(mPhonebookAdapter);
		getPhonebookService.searchFriendByNameorPosition(
				etSearch.getText().toString(),
				offset, count);
		mStatusLoad = true;
	}


}
