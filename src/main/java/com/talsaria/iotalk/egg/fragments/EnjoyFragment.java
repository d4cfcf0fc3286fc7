/*
 * Hosts a three-tab screen: a music view (a web view child, or a Muze YouTube child when
 * SharedInfo.MUZE_PLAYER is set), a native TV channel list and an exclusive content list that can
 * be narrowed by category. Each list is first filled from a JSON string cached in SharedPrefs and
 * then refreshed from its HTTP service. Cache and network data go through the same parsing
 * methods. Each list keeps a source list (the Tmp and All fields) apart from the list its adapter
 * shows, and category choices and text filters replace the shown one. Loading categories always
 * goes on to load exclusive content, because parsingExclusiveCategory calls
 * displayCachingExclusive in its finally block.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.ChatEXActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.TvInfoActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveCategoryData;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.datamodels.IOExclusiveSubCategoryData;
import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.fragments.dialog.CategoryDialog;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.IOExclusiveCategoryHttpService;
import com.talsaria.iotalk.egg.httpservices.IOExclusiveTvHttpService;
import com.talsaria.iotalk.egg.httpservices.IOTvNativeHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.parsers.IOTalkParser;
import com.talsaria.iotalk.egg.utils.FilterContentExclusive;
import com.talsaria.iotalk.egg.utils.FilterContentTV;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASImageButton;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.muze.musicplayer.fragments.MuzeYouTubeViewFragment;
import com.muze.youtube.search.activities.MuzeYouTubeSearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import net.zalralia.library.ASCoreFragmentActivity;
import net.zalralia.library.utils.ASLog;
import net.zalralia.library.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifestyle tab: displays HMusic, TV feed and exclusive content. Exclusive
 * content categories are loaded from the server and can be used to filter
 * the exclusive list.
 */
public class EnjoyFragment extends Fragment implements View.OnClickListener,
	WebViewFragment.WebViewFragmentListener, CategoryDialog.CategoryListener {
    
    /**
     * Shared instance returned by getInstance; onCreate sets it to the newest created fragment and
     * onDestroy sets it back to null.
     */
    private static EnjoyFragment sFragment;
    
    private LayoutInflater inflater;
    
    private ASTextView title;
    
    private FrameLayout flWebViews, flTvView, flExclusiveView;
    
    // HMUSIC
    private WebViewFragment hMusicFragment;

    private FragmentManager fm;

    private ASCoreFragmentActivity fragAct;
    
    private RelativeLayout rlHMusic, rlHTv, rlHContent;

    /**
     * True only while the TV tab is showing; onBackPressed returns false at once when it is set.
     */
    boolean isTvShowing;
    
    private ImageView btnArrow;
    
    
    
    private EditText mEditTextFilterContent;
    private ASButton mButtonCancel;
    private RelativeLayout mLayoutResultFilterTV;
    private ASTextView mTextViewResultFilterTV;
    private RelativeLayout mLayoutCategory;
    private RelativeLayout frameSelectCategory,grayLine;
    private TextView tvCategorySelect;
    private TextView tvHintExclusive;
    private ArrayList<String> listCategoryName;
    private Map<String, ArrayList<String>> mArrayGroupId;
    
    /**
     * Last text typed in the filter box; both adapters' setTextResult write it into the result
     * line, and TvExclusiveAdapter.setArrayDatas reruns the filter with it.
     */
    private String mStringTextFilter = "";
    
    /**
     * Set when the search icon opens the filter box and cleared when the music or exclusive tab is
     * chosen; while it is set, choosing the TV tab leaves the filter box open.
     */
    private boolean isSearchTv = false;
    
    // TV 
    // NATIVE
    private ASImageButton btTabHTv;
    
    private PullToRefreshListView lvTvNative;
    private TvNativeAdapter tvNativeAdapter;
    private IOTvNativeHttpService tvNativeService;
    /**
     * tvContentsDataList is what TvNativeAdapter shows; tvContentsDataListTmp is the source handed
     * to the TV filter. Both point at the same list after each parse, until setArrayDatas replaces
     * the shown one.
     */
    private ArrayList<TVContentData> tvContentsDataList;
    private ArrayList<TVContentData> tvContentsDataListTmp;
    
    // EXCLUSIVE
    private ASImageButton btTabExclusive;
    private PullToRefreshListView lvExclusiveContent;
    private IOExclusiveTvHttpService ioExclusiveTvHttpService;
    private IOExclusiveCategoryHttpService ioExclusiveCategoryHttpService;
    private TvExclusiveAdapter tvExclusiveAdapter;
    /**
     * exclusiveContentListAll holds every parsed item sorted by title, exclusiveContentListTmp is
     * the category-narrowed source for the text filter, and exclusiveContentList is what
     * TvExclusiveAdapter shows. With no category chosen all three point at one list object.
     */
    private ArrayList<IOExclusiveContentData> exclusiveContentList;
    private ArrayList<IOExclusiveContentData> exclusiveContentListAll;
    private ArrayList<IOExclusiveContentData> exclusiveContentListTmp;

    /**
     * Index-aligned with listCategoryName: entry i in both is the same category and is row i + 1
     * of CategoryAdapter, since row 0 is the all-categories row.
     */
    private ArrayList<IOExclusiveCategoryData> listCategroy;
    
    private UserProfile mUserProfile; 
    
    private ImageView btTabHMusic;
    
    private boolean isShowCategory = false;
    
    /**
     * selectCategory is the highlighted row of the inline category list, 0 meaning all;
     * selectedCategory is the index CategoryDialog returns through onActivityResult and is passed
     * back to it as category_index.
     */
    private int selectCategory = 0;
    
    private int selectedCategory;
    
    private CategoryAdapter categoryAdapter;
    
    private ListView lvCategory;
    
    ProgressBar progBar;
    
    
    /**
     * new Instance of EnjoyFragment
     * @return fragment
     */
    public static EnjoyFragment newInstance() {
	EnjoyFragment f = new EnjoyFragment();
	return f;
    }
    
    /**
     * Get instance of EnjoyFragment
     * @return fragment
     */
    public static EnjoyFragment getInstance() {
	// Creates and stores a fragment when none is stored; after onDestroy the field is null again,
	// so the next call makes a new one.
	if (sFragment == null) {
	    sFragment = newInstance();
	}
	return sFragment;
    }
    
    /**
     * The host must be an ASCoreFragmentActivity or the cast throws ClassCastException; fragAct is
     * the Context used for SharedPrefs, Realm, toasts and intents throughout.
     */
    @Override
    public void onAttach(Context activity) {
	super.onAttach(activity);
	this.fragAct = (ASCoreFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	sFragment = this;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	// The tab views exist only after onCreateView, so before that only the base class is updated.
	// On the music or TV tab the filter box is closed and the title shown again; the exclusive tab
	// keeps its filter state.
	if(btTabHMusic != null || btTabExclusive != null){	    
	    if(btTabHMusic.isSelected()){
		mEditTextFilterContent.setVisibility(View.GONE);
		mLayoutResultFilterTV.setVisibility(View.GONE);
		mButtonCancel.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
	    }
	    
	    if(btTabHTv.isSelected()){
		mButtonCancel.setVisibility(View.GONE);
		mEditTextFilterContent.setVisibility(View.GONE);
		mLayoutResultFilterTV.setVisibility(View.GONE);
		mLayoutCategory.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
	    }    
	}
	
	
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	this.inflater = inflater;
	
	// Views are only looked up and wired here; adapters, services and list listeners that need the
	// activity are set up in onActivityCreated.
	View view = inflater.inflate(R.layout.tab_enjoy, container, false);

	title = (ASTextView) view.findViewById(R.id.tv_nav_title);

	// HMUSIC
	flWebViews = (FrameLayout) view.findViewById(R.id.fl_webviews);
	flTvView = (FrameLayout) view.findViewById(R.id.fl_tv_view);
	flExclusiveView = (FrameLayout) view.findViewById(R.id.fl_exclusive_view);
	flMuzeYouTubeViews = (FrameLayout) view.findViewById(R.id.fl_MuzeYouTubeViews);
	imViewMuzeYouTubeSearch = (ImageView) view.findViewById(R.id.muze_youtube_search_icon);
	imMuzeNowPlaying = (ImageView) view.findViewById(R.id.muze_youtube_playing);
	
	mEditTextFilterContent = (EditText) view.findViewById(R.id.tv_filter_content);
	mButtonCancel = (ASButton) view.findViewById(R.id.bt_cancel_filter);
	mButtonCancel.setOnClickListener(this);
	
	mLayoutResultFilterTV = (RelativeLayout) view.findViewById(R.id.result_filter);
	mTextViewResultFilterTV = (ASTextView) view.findViewById(R.id.tv_result_filter);
	
	mLayoutCategory = (RelativeLayout) view.findViewById(R.id.layout_category_exclusive);
	lvCategory = (ListView) view.findViewById(R.id.lv_category);
	btnArrow = (ImageView) view.findViewById(R.id.btn_arrow);
	frameSelectCategory = (RelativeLayout) view.findViewById(R.id.category);
	tvCategorySelect = (TextView) view.findViewById(R.id.tv_cat);
	grayLine = (RelativeLayout) view.findViewById(R.id.gray_line);
	tvHintExclusive = (TextView) view.findViewById(R.id.tv_hint_exclusive);

	
	// bottom tab
	rlHMusic = (RelativeLayout) view.findViewById(R.id.rl_lifestyle_tab1);
	rlHTv = (RelativeLayout) view.findViewById(R.id.rl_lifestyle_tab2);
	rlHContent = (RelativeLayout) view.findViewById(R.id.rl_lifestyle_tab3);
	rlHMusic.setOnClickListener(this);
	rlHTv.setOnClickListener(this);
	rlHContent.setOnClickListener(this);
	
	// Runs on every edit: the result line is shown and the adapter of the selected tab is
	// filtered, and once the text is empty the result line is hidden again. On the music tab
	// neither adapter is filtered and the text is only stored.
	mSearchTw = new TextWatcher() {
	     
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		mLayoutResultFilterTV.setVisibility(View.VISIBLE);
		if(btTabHTv.isSelected()){    
		    tvNativeAdapter.getFilter().filter(s);
		}else if(btTabExclusive.isSelected()){
		    tvExclusiveAdapter.getFilter().filter(s);
		}
		
		mStringTextFilter = s.toString();
		
		if(mStringTextFilter.equals("")){
		    mLayoutResultFilterTV.setVisibility(View.GONE);
		}
	    }
	     
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         
	    }
	     
	    @Override
	    public void afterTextChanged(Editable s) {
	         
	    }
	};
	mEditTextFilterContent.addTextChangedListener(mSearchTw);
	
	btTabHTv = (ASImageButton) view.findViewById(R.id.bt_htv);
	btTabHTv.setOnClickListener(this);
	
	btTabHMusic = (ImageView) view.findViewById(R.id.bt_hmusic);
	btTabHMusic.setOnClickListener(this);
	
	btTabExclusive = (ASImageButton) view.findViewById(R.id.bt_enjoy_exclusive);
	btTabExclusive.setOnClickListener(this);
	
	frameSelectCategory.setOnClickListener(this);
	frameSelectCategory.setVisibility(View.GONE);
	
	// Search icon: opens YouTube search on the music tab, otherwise toggles the filter box
	imViewMuzeYouTubeSearch.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// On the music tab the icon opens YouTube search. Elsewhere it toggles the filter box, and
		// closing the box empties its text first, which fires the watcher with an empty query.
		if(btTabHMusic.isSelected()){
		    Intent i = new Intent(getActivity(), MuzeYouTubeSearchActivity.class);
		    getActivity().startActivity(i);
		}else if(mEditTextFilterContent.isShown()){
		    mEditTextFilterContent.setText("");
		    mEditTextFilterContent.setVisibility(View.GONE);
		    mLayoutResultFilterTV.setVisibility(View.GONE);
		    mButtonCancel.setVisibility(View.GONE);
		    title.setVisibility(View.VISIBLE);
		    hideKeyboardFilter();
		}else{
		    mEditTextFilterContent.setVisibility(View.VISIBLE);
		    title.setVisibility(View.GONE);
		    mButtonCancel.setVisibility(View.VISIBLE);
		    mEditTextFilterContent.requestFocus();
		    isSearchTv = true;
		    showKeyboardFilter();
		}
	    }
	});
	
	// TV Native
	lvTvNative = (PullToRefreshListView) view.findViewById(R.id.lv_tv_native);
	
	// TV Exclusive	
	lvExclusiveContent = (PullToRefreshListView) view.findViewById(R.id.lv_exclusive_content);


	return view;
    }
    
    /**
     * Sets up the HMusic web view, the TV and exclusive lists and the
     * category list, then shows the TV tab.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	SendLog.getInstance(getActivity()).sendView("Lifestyle page");
	
	// HMUSIC
        WebViewFragment hMusicFragment = new WebViewFragment();
        this.fm = this.getChildFragmentManager();
        FragmentTransaction transaction = this.fm.beginTransaction();
        transaction.add(this.flWebViews.getId(), hMusicFragment, "hmusic");
        transaction.commit();
        this.fm.executePendingTransactions();

        mUserProfile = RealmHelper.getUserProfile(fragAct);
        
        // Only without the Muze player does the web view child get this fragment as listener,
        // which is what leads to onFragmentViewCreated loading its URL.
        if(!SharedInfo.MUZE_PLAYER){
        this.hMusicFragment = (WebViewFragment) fm.findFragmentByTag("hmusic");
        this.hMusicFragment.setListener(this);
        this.setupURLs();
        }
        // TV Native
        this.tvContentsDataList = new ArrayList<TVContentData>();
        // Both fields start as the same empty list until the first parse.
        this.tvContentsDataListTmp = this.tvContentsDataList;
    	tvNativeService = new IOTvNativeHttpService();
    	tvNativeAdapter = new TvNativeAdapter();
    	
    	lvTvNative.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    	    @Override
		    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		    	// Only a pull from the top reloads the feed; other modes do nothing here.
		    	if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
		    	    EnjoyFragment.this.refreshTVview();
		    	}
		    }
		});
    	
    	lvTvNative.setAdapter(tvNativeAdapter);

        // TV Exclusive
    	this.exclusiveContentList = new ArrayList<IOExclusiveContentData>();
    	exclusiveContentListTmp = new ArrayList<IOExclusiveContentData>();
    	exclusiveContentListAll = new ArrayList<IOExclusiveContentData>();
    	
    	ioExclusiveTvHttpService = new IOExclusiveTvHttpService();
    	ioExclusiveCategoryHttpService = new IOExclusiveCategoryHttpService();
    	tvExclusiveAdapter = new TvExclusiveAdapter();
    	
    	lvExclusiveContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads the categories, and that load goes on to show cached
				// exclusive content and request fresh content.
				displayCachingExclusiveCategory();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
    	
    	lvExclusiveContent.setAdapter(tvExclusiveAdapter);
    	

        imViewMuzeYouTubeSearch.setVisibility(View.VISIBLE);
        
        this.categoryAdapter = new CategoryAdapter(getActivity());
        
        this.lvCategory.setAdapter(categoryAdapter);
        
        this.lvCategory.setOnItemClickListener(onClickExclusiveCategory);
        
	    // All tabs are deselected first; showHTv then selects the TV tab, and displayCaching shows
	    // the cached feed before requesting a fresh one.
	    this.btTabExclusive.setSelected(false);
	    this.btTabHMusic.setSelected(false);
	    this.btTabHTv.setSelected(false);
	
        this.showHTv();
        
        this.displayCaching();
        

    }
    
    @Override
    public void onPause() {
	super.onPause();
    }

    /**
     * Clears the shared instance.
     */
    @Override
    public void onDestroy(){
	super.onDestroy();
	sFragment = null;
        
    }
 
    /**
     * This method use refresh feed tv
     */
    public void refreshTVview() {
    	// The handler is set before the request so it gets this request's result. On failure the
    	// cached feed is shown again if there is one; on success the response is cached under
    	// enjoy_tv before parsing, even if it then fails to parse. Both paths end the
    	// pull-to-refresh spinner.
    	tvNativeService.setServiceResponseHandler(new OnHttpResponse() {
			
			@Override
			public void onFail(Throwable error, String content) {
				ASLog.d("feed", "tv feed faild : " + content + content + "thoow : " + error.getMessage());
				SendLog.getInstance(fragAct.getApplicationContext()).sendError("getTVFeed", "throwable : " + error + " , content : " + content);
				
				// get data from cache
				String jsonTemp = SharedPrefs.getPreferenceString(fragAct, "enjoy_tv", "");
				if (jsonTemp.trim().length() == 0) {
					//no cache data
				} else {
					// has cache, display now
					parsingFeedAdded(jsonTemp);
				}
				
				lvTvNative.onRefreshComplete();
			}
			
			@Override
			public void onComplete(String result) {
				SharedPrefs.setPreference(fragAct, "enjoy_tv", result); 
				parsingFeedAdded(result);
				lvTvNative.onRefreshComplete();
			}
		});
        // The session token is read from MainActivity.sEGBasicSession at call time.
        tvNativeService.getIOTVFeed(IOTalkConstants.APP_ID_IOTALK_KEY, IOTalkConstants.APP_ID_IOTALK, MainActivity.sEGBasicSession.getToken());
    }


    /**
     * This method use refresh exclusive tv
     */
    public void refreshExclusive() {
	
	ASLog.d("feed", "call refresh exclusive : ");
	    ioExclusiveTvHttpService.setServiceResponseHandler(new OnHttpResponse() {
		
		@Override
		public void onFail(Throwable error, String content) {
		    ASLog.d("feed", "exclusive fail : " + content + " throw : " + error.getMessage());
			SendLog.getInstance(fragAct.getApplicationContext()).sendError("getTVFeed", "throwable : " + error + " , content : " + content);

		   
		    String jsonTempExclusive = SharedPrefs.getPreferenceString(fragAct, "enjoy_exclusive_content", "");
		    // Unlike the other cache checks this one does not trim, so a cache of only spaces
		    // reaches parsingDataExclusive, whose JSONException path clears the lists and shows
		    // the hint.
		    if (jsonTempExclusive.length() == 0) {
			//clear recource
			clearExclusiveData();
			showTextHintExclusiveContent();
		    } else {
			
			// display cache data
			parsingDataExclusive(jsonTempExclusive);
		    }
		    
		    lvExclusiveContent.onRefreshComplete();
		}
		
		@Override
		public void onComplete(String result) {
		    // The response is cached inside parsingDataExclusive, and only when its status code is
		    // 200.
		    parsingDataExclusive(result);
		    lvExclusiveContent.onRefreshComplete();
		}
	    });
	    
	    // With no department id on the held profile, the profile is read from Realm again and its
	    // id, which may still be null, is sent.
	    if(mUserProfile.getDepartmentId() != null) {
	    	ioExclusiveTvHttpService.getExclusiveContent(IOTalkConstants.APP_ID_IOTALK, "", mUserProfile.getDepartmentId());
	    }else{
		mUserProfile = RealmHelper.getUserProfile(fragAct);
		ioExclusiveTvHttpService.getExclusiveContent(IOTalkConstants.APP_ID_IOTALK, "", mUserProfile.getDepartmentId());
	    }
    }
    

    public void refreshExclusiveCategory(){
	
	ASLog.d("feed", "call refresh exclusive : ");
	
	ioExclusiveCategoryHttpService.setServiceResponseHandler(new OnHttpResponse() {
	    
	    @Override
	    public void onFail(Throwable error, String content) {
		ASLog.d("feed", "exclusive category faild : " + content + "thoow : " + error.getMessage());
			SendLog.getInstance(fragAct.getApplicationContext()).sendError("getExclusiveCategory", "throwable : " + error + " , content : " + content);

		    String jsonTemp = SharedPrefs.getPreferenceString(fragAct, "enjoy_exclusive_category", "");
		    if (jsonTemp.trim().length() == 0) {
			//no cache data
		    } else {
			// has cache, display now
			parsingExclusiveCategory(jsonTemp);
		    }
		    categoryAdapter.notifyDataSetChanged();
	    }
	    
	    @Override
	    public void onComplete(String result) {
		// Every response that reaches onComplete is cached here, and parsingExclusiveCategory
		// caches it again.
		SharedPrefs.setPreference(fragAct, "enjoy_exclusive_category", result);
		parsingExclusiveCategory(result);
		categoryAdapter.notifyDataSetChanged();
		
		// parsingExclusiveCategory already ends with displayCachingExclusive, which calls
		// refreshExclusive, so a successful category response starts two exclusive content
		// requests.
		refreshExclusive();
	    }
	});
	    // With a null department id no request is sent, so neither callback runs.
	    if(mUserProfile.getDepartmentId() != null){
		ioExclusiveCategoryHttpService.getExclusiveCategory(IOTalkConstants.APP_ID_IOTALK, "",mUserProfile.getDepartmentId());
	    }
		
    }
    
    /**
     * Parsing list channel of tv.
     */
    protected void parsingFeedAdded(String data){
    	// A new list object replaces the old one, so an earlier list, which a filter may still
    	// hold, keeps its items.
    	tvContentsDataList = new ArrayList<TVContentData>();
    	tvContentsDataList.clear();
    	
    	try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonDataArray = json.getJSONArray("data");
			for (int i = 0; i < jsonDataArray.length(); i++) {
				JSONObject jsonData = jsonDataArray.getJSONObject(i);
				// content_id and view must be numeric strings. Integer.parseInt's
				// NumberFormatException ends the parse as a JSONException does.
				int contentID = Integer.parseInt(jsonData.getString("content_id"));
				String thumbnail = jsonData.getString("thumbnail");
				String thubnailApp = jsonData.getString("thumbnail_app");
				String channelName = jsonData.getString("channel_name");
				String category = jsonData.getString("category");
				String rating = jsonData.getString("rating");
				int view = Integer.parseInt(jsonData.getString("view"));
				String channelInfo = jsonData.getString("channel_info");
				String shareUrl = jsonData.getString("share_url");
				String isBlock = jsonData.getString("is_block");
				
				TVContentData tvContentData = new TVContentData(contentID, thumbnail,thubnailApp, channelName, category, rating, view, channelInfo, shareUrl, isBlock);
				tvContentsDataList.add(tvContentData);
				
			}
			
		} catch (JSONException | NumberFormatException e) {
			ASLog.d("feed", "parser error : " + e.toString());
			e.printStackTrace();
		}
		// Tmp keeps the full parsed list, or what parsed before an error, as the filter's source.
		// setArrayDatas can later swap the shown list for a filtered one without losing it.
		tvContentsDataListTmp = tvContentsDataList;
		tvNativeAdapter.notifyDataSetChanged();
    	
    }
    
    /**
     * Parsing exclusive content of tv.
     */
    protected void parsingDataExclusive(String data) {
    	
	 try {
	     JSONObject json = new JSONObject(data);
	     // Status
	     JSONObject status = json.getJSONObject("status");

	     int code = status.getInt("code");
	     // Only code 200 responses are cached, so an error response never replaces the cached
	     // content.
	     if (code == 200) {
	    	 SharedPrefs.setPreference(fragAct, "enjoy_exclusive_content", data);
	    	 exclusiveContentListAll = IOTalkParser.parseSpecialVdo(data);
	    	 
	    	 // String.compareTo is case-sensitive: "Zebra" sorts before "apple" because uppercase
	    	 // letters have lower char values.
	    	 Collections.sort(exclusiveContentListAll , new Comparator<IOExclusiveContentData>() {
				
	    		 @Override
	    		 public int compare(IOExclusiveContentData s1, IOExclusiveContentData s2) {
	    			 return s1.getTitle().compareTo(s2.getTitle());
	    			 
	    		 }
	    	 });
	    	 
        	 // All three fields share the sorted list, which drops any category narrowing, and the
        	 // inline list highlight returns to row 0.
        	 exclusiveContentListTmp = exclusiveContentListAll;
        	 exclusiveContentList = exclusiveContentListAll;
        	 selectCategory = 0;
        	 categoryAdapter.notifyDataSetChanged();
        	 tvExclusiveAdapter.notifyDataSetChanged();
        	 
        	 // An empty result gets fresh empty lists and the hint in place of the category
        	 // selector; otherwise the hint goes and the selector is shown.
        	 if(exclusiveContentList.isEmpty()){
        	     this.clearExclusiveData();
        	     this.showTextHintExclusiveContent();
        	     
        	 }else{
        	     hideTextHintExclusive();
        	 }
	     } else {
	    	// error
	    	JSONObject error = json.getJSONObject("error");
	    	Toast.makeText(fragAct, error.getString("msg"), Toast.LENGTH_SHORT).show();
	    	
	    	this.clearExclusiveData();
	    	this.showTextHintExclusiveContent();
	     }

	 } catch (JSONException e) {
	     e.printStackTrace();
	     this.clearExclusiveData();
	     this.showTextHintExclusiveContent();
	 }

    }
    

    /**
     * Parsing category content of tv.
     */
    protected void parsingExclusiveCategory(String data){
	
	// The data is cached whatever its status code, unlike exclusive content, which is cached only
	// on code 200.
	SharedPrefs.setPreference(fragAct, "enjoy_exclusive_category", data);
	
	// The old lists are emptied in place before new ones are built, so any other holder of the old
	// objects sees them empty.
	if(listCategoryName != null){
	    listCategoryName.clear();
	}
	
	if(listCategroy != null){
	    listCategroy.clear();
	}
	
	listCategroy = new ArrayList<IOExclusiveCategoryData>();
	listCategoryName = new ArrayList<String>();
	
	try{
	    JSONObject json = new JSONObject(data);
	    JSONObject jStatus = json.getJSONObject("status");
	    
	    int code = jStatus.getInt("code");
	    
	    if(code == 200){
		JSONArray jDataArray = json.getJSONArray("data");
		for(int i = 0; i < jDataArray.length(); i++){
		    JSONObject jsonData =  jDataArray.getJSONObject(i);
		    // These ids arrive as strings; a NumberFormatException is not caught here, so it
		    // leaves the method after the finally block has run.
		    int id = Integer.parseInt(jsonData.getString("id"));
		    String name = jsonData.getString("name");
		    int app_id = Integer.parseInt(jsonData.getString("app_id"));
		    ArrayList<IOExclusiveSubCategoryData> subCategoryList = new ArrayList<IOExclusiveSubCategoryData>();
		    // subcategories is optional; without it the category gets an empty subcategory list.
		    if(jsonData.has("subcategories")){
		    	JSONArray jArrSubCat = jsonData.getJSONArray("subcategories");
		    	for(int j = 0;j < jArrSubCat.length(); j++){
		    		JSONObject jSubCat = jArrSubCat.getJSONObject(j);
		    		int s_id = Integer.parseInt(jSubCat.getString("id"));
		    	    String s_name = jSubCat.getString("name");
		    	    int parent_id = Integer.parseInt(jSubCat.getString("parent_id"));
		    	    int s_app_id = Integer.parseInt(jSubCat.getString("app_id"));
		    		IOExclusiveSubCategoryData subCat = new IOExclusiveSubCategoryData(s_id, s_name, parent_id, s_app_id);
		    		subCategoryList.add(subCat);
		    	}
		    }
		    IOExclusiveCategoryData catData = new IOExclusiveCategoryData(id, name, app_id, subCategoryList);
		    listCategroy.add(catData);
		    listCategoryName.add(name);
		}
	    }else{
		//error
		JSONObject error = json.getJSONObject("error");
		Toast.makeText(fragAct, error.getString("msg"), Toast.LENGTH_SHORT).show();
	    }
	    
	}catch(JSONException e){
	    e.printStackTrace();
	}finally{
	    // Runs after success, an error status or a JSONException, so every category load, cached
	    // or remote, also shows cached exclusive content and requests fresh content.
	    this.displayCachingExclusive();
	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	
	case R.id.bt_cancel_filter:
	    // Emptying the text fires the watcher, which hides the result line and refilters with an
	    // empty query.
	    mEditTextFilterContent.setText("");
	    mEditTextFilterContent.setVisibility(View.GONE);
	    mLayoutResultFilterTV.setVisibility(View.GONE);
	    mButtonCancel.setVisibility(View.GONE);
	    title.setVisibility(View.VISIBLE);
	    this.hideKeyboardFilter();
	    break;
	case R.id.rl_lifestyle_tab1:
	case R.id.bt_hmusic:
	    
	    mButtonCancel.setVisibility(View.GONE);
	    mEditTextFilterContent.setVisibility(View.GONE);
	    mLayoutResultFilterTV.setVisibility(View.GONE);
	    mLayoutCategory.setVisibility(View.GONE);
	    title.setVisibility(View.VISIBLE);
	    
	    // The keyboard is hidden only when one of these flags is set.
	    if(SharedInfo.FILTER_TV || SharedInfo.CATEGORY_EXCLUSIVE){
		this.hideKeyboardFilter();
		mLayoutCategory.setVisibility(View.GONE);
	    }
	    
	    isSearchTv = false;
	    
	    // With the Muze player the YouTube view is shown first; showHMusic then sets the tab
	    // states and shows the web view frame, and it does not hide the Muze frame.
	    if(SharedInfo.MUZE_PLAYER){  	    	
		showMuzeYouTubeView();
	    }
	    this.showHMusic();
	break;
	case R.id.rl_lifestyle_tab2:
	case R.id.bt_htv:
	    // While the filter box was opened by the search icon, tapping the TV tab keeps it open.
	    // Either way the TV tab is shown and the feed is loaded from the cache, then from the
	    // server.
	    if(!isSearchTv){	    
		mEditTextFilterContent.setVisibility(View.GONE);
		mLayoutResultFilterTV.setVisibility(View.GONE);
		mButtonCancel.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		
	    if(SharedInfo.CATEGORY_EXCLUSIVE){
		this.hideKeyboardFilter();
		mLayoutCategory.setVisibility(View.GONE);
	    }
	    
	}
	    
	    this.showHTv();
	    this.displayCaching();
	break;
	case R.id.rl_lifestyle_tab3:
	case R.id.bt_enjoy_exclusive:
	    // Coming from a TV search, the filter box is hidden and its text is left in it.
	    // showExclusive loads exclusive content, and the category load after it loads exclusive
	    // content again.
	    if(isSearchTv){
		mEditTextFilterContent.setVisibility(View.GONE);
		mLayoutResultFilterTV.setVisibility(View.GONE);
		mButtonCancel.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		
	    if(SharedInfo.FILTER_TV){	
			this.hideKeyboardFilter();
		    }
	    }

	    isSearchTv = false;
	    
	    this.showExclusive();
	    this.displayCachingExclusiveCategory();
	    
	break;
	case R.id.category:
		
	    fragAct.getFragmentManager(); 
	    // With no category chosen yet the dialog gets the all-categories label. It is built with
	    // this fragment as its CategoryListener, and the request code lets onActivityResult match
	    // its result.
	    if(mCategory.isEmpty())
	    	mCategory = getActivity().getString(R.string.all_category);
	    Bundle bundle = new Bundle();
	    bundle.putString("category", mCategory);
	    bundle.putString("sub_category", mSubCategory);
	    bundle.putInt("category_index", selectedCategory);
	    bundle.putSerializable("list_category", listCategroy);
	    CategoryDialog categoryDialog = new CategoryDialog(this);
	    categoryDialog.setArguments(bundle);
	    categoryDialog.setTargetFragment(this, REQ_SELECT_INDEX);
	    categoryDialog.show(getFragmentManager(), "CategoryDialog");
	    
	    break;
	default:
	break;
	}
    }  
    
    /**
     * Request code for CategoryDialog's target-fragment result, matched in onActivityResult.
     */
    public static final int REQ_SELECT_INDEX = 111;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);	
    	// Only RESULT_OK for this request code updates selectedCategory; a missing extra gives 0.
    	if (requestCode == REQ_SELECT_INDEX) {
    		if (resultCode == Activity.RESULT_OK) {
    		    selectedCategory = data.getIntExtra("selectCategory",0);
	    	}
    	}
    }
    
    /**
     * Row 0 restores the full list and re-enables pulling from the top; row p uses listCategroy
     * entry p - 1 and keeps the items with that category id. With categories [id 5, id 9], tapping
     * row 2 keeps only items whose category id is 9. Pulling is disabled while narrowed; a refresh
     * would reset all lists to the full content.
     */
    AdapterView.OnItemClickListener onClickExclusiveCategory = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
		long id) {
	    selectCategory = position; 
	    categoryAdapter.notifyDataSetChanged();
	    
	    if (position== 0){	 
	    		exclusiveContentList = exclusiveContentListAll;
	    		exclusiveContentListTmp = exclusiveContentListAll;
	    		tvCategorySelect.setText(getActivity().getString(R.string.all_category));
				lvExclusiveContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    	}else{   	    		
	    		int catId = listCategroy.get(position-1).getId();
	    		tvCategorySelect.setText(listCategoryName.get(position-1));    		
	    		
	    		ArrayList<IOExclusiveContentData> filterTemp = new ArrayList<IOExclusiveContentData>();
	    		for (int i=0; i < exclusiveContentListAll.size(); i++){
	    			if(exclusiveContentListAll.get(i).getCategoryId() == catId){
	    				filterTemp.add(exclusiveContentListAll.get(i));
	    			}
	    		}
	    		exclusiveContentList = filterTemp;
	    		exclusiveContentListTmp = filterTemp;
	    		lvExclusiveContent.setMode(PullToRefreshBase.Mode.DISABLED);
	    	}
	    tvExclusiveAdapter.notifyDataSetChanged();
	    isShowCategory= false;
	    showCategory(isShowCategory);
	    
	}
    };
    
    class CategoryAdapter extends BaseAdapter {
    	
    	Context context;
    	LayoutInflater inflater;
    	
    	public CategoryAdapter(Context context) {
    	    this.context = context;
    	    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
    	}

    	public int getCount() {
    	    // The extra row is the all-categories entry, so before any categories are parsed the
    	    // list still shows that one row.
    	    return listCategoryName != null ? listCategoryName.size() + 1 : 1;
    	}

    	public Object getItem(int position) {
    	    return position;
    	}

    	public long getItemId(int position) {
    	    return position;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) {
    	    
    	    // A new row is inflated on every call and convertView is not reused.
    	    View v = inflater.inflate(R.layout.item_category, null);	
    	    TextView tvPosition = (TextView) v.findViewById(R.id.tv_position);
    	    ImageView view = (ImageView) v.findViewById(R.id.iv_select_position);
    	    
    	    int index = position - 1;
    	    
    	    if(position == 0){
    	    	tvPosition.setText(context.getResources().getString(R.string.all_category));
    	    }else{
    	    	tvPosition.setText(listCategoryName.get(index));  
    	    }
    	    
    	    if(selectCategory == position){
    	    	tvPosition.setTextColor(context.getResources().getColor(R.color.color_20));
    	    }else{
    	    	tvPosition.setTextColor(context.getResources().getColor(R.color.color_70));
    	    }
    	    
    	    return v;
    	}
      }
    
    /**
     * Only the navigation title is set here; the URL is loaded in onFragmentViewCreated once the
     * web view exists.
     */
    private void setupURLs() {
	hMusicFragment.setNavTitle(fragAct.getString(R.string.nav_title_enjoy));
    }


    /**
     * Function : Hide HMusic and exclusive content. Show the TV view
     */
    public void showHTv() {
	// Both the bottom tab layouts and the tab buttons carry selection; the click handlers, the
	// watcher and the search icon test the buttons, so both must be changed together.
	rlHTv.setSelected(true);
	rlHContent.setSelected(false);
	rlHMusic.setSelected(false);
	btTabExclusive.setSelected(false);
	btTabHTv.setSelected(true);
	btTabHMusic.setSelected(false);
	
	grayLine.setVisibility(View.GONE);
	mLayoutCategory.setVisibility(View.GONE);
	flExclusiveView.setVisibility(View.GONE);
	flTvView.setVisibility(View.VISIBLE);
	flWebViews.setVisibility(View.GONE);
	
	isShowCategory = false;
	showCategory(isShowCategory);
	
	frameSelectCategory.setVisibility(View.GONE);
	
	// On the TV tab the search icon appears only when SharedInfo.FILTER_TV is set.
	if(SharedInfo.FILTER_TV){
	    imViewMuzeYouTubeSearch.setVisibility(View.VISIBLE);
	}else{
	    imViewMuzeYouTubeSearch.setVisibility(View.GONE);
	}
	flMuzeYouTubeViews.setVisibility(View.GONE);
	
	isTvShowing = true;
    }
    
    
    /**
     * Function : Hide HMusic, HTV. Show exclusive content
     */
    public void showExclusive() {
	btTabExclusive.setSelected(true);
	btTabHTv.setSelected(false);
	btTabHMusic.setSelected(false);
	
	rlHTv.setSelected(false);
	rlHContent.setSelected(true);
	rlHMusic.setSelected(false);
	
	grayLine.setVisibility(View.VISIBLE);
	
	mLayoutCategory.setVisibility(View.GONE);
	flMuzeYouTubeViews.setVisibility(View.GONE);
	flTvView.setVisibility(View.GONE);
	flWebViews.setVisibility(View.GONE);
	flExclusiveView.setVisibility(View.VISIBLE);
	
	frameSelectCategory.setVisibility(View.VISIBLE);
	
	isShowCategory = false;
	showCategory(isShowCategory);
	
	// Shows cached exclusive content and requests fresh content each time the tab is shown.
	this.displayCachingExclusive();
	
	isTvShowing = false;
    }

    /**
     * Function : Hide HTV and exclusive content, show hmusic web view
     */
    public void showHMusic() {
	
	// The Muze frame, the category layout and the search icon are not changed here and keep
	// whatever the previous tab set.
	btTabExclusive.setSelected(false);
	btTabHMusic.setSelected(true);
	btTabHTv.setSelected(false);

	rlHTv.setSelected(false);
	rlHContent.setSelected(false);
	rlHMusic.setSelected(true);
	
	grayLine.setVisibility(View.GONE);
	frameSelectCategory.setVisibility(View.GONE);
	flExclusiveView.setVisibility(View.GONE);
	flWebViews.setVisibility(View.VISIBLE);
	flTvView.setVisibility(View.GONE);
	
	isShowCategory = false;
	showCategory(isShowCategory);
	
	isTvShowing = false;

    }
    
    // Muze player: adds the Muze YouTube view once and shows it with the search icon
    ImageView imViewMuzeYouTubeSearch;
    public ImageView imMuzeNowPlaying;
    MuzeYouTubeViewFragment hMuzeMusicFragment;
    FrameLayout flMuzeYouTubeViews;
    boolean isOneTimeReloading = false;
    public void showMuzeYouTubeView(){
	btTabHMusic.setSelected(true);
	btTabHTv.setSelected(false);
	flTvView.setVisibility(View.GONE);
        isTvShowing = false;
	// The Muze fragment is added only while the field is null and the flag is false. After the
	// first add the lookup fills the field, so later calls take the else branch, which only resets
	// the flag, and then show the frame and search icon.
	if (hMuzeMusicFragment == null && !isOneTimeReloading) {
	    isOneTimeReloading = true;
	    hMuzeMusicFragment = new MuzeYouTubeViewFragment();
	    fm = this.getChildFragmentManager();
	    FragmentTransaction transaction = fm.beginTransaction();
	    transaction.add(this.flMuzeYouTubeViews.getId(), hMuzeMusicFragment, "hMuzeMusic");
	    transaction.commit();
	    fm.executePendingTransactions();
	    // executePendingTransactions committed the add synchronously, so this lookup finds the
	    // fragment just added.
	    hMuzeMusicFragment = (MuzeYouTubeViewFragment) fm.findFragmentByTag("hMuzeMusic");
	} else {
	    isOneTimeReloading = false;
	}
	imViewMuzeYouTubeSearch.setVisibility(View.VISIBLE);
	flMuzeYouTubeViews.setVisibility(View.VISIBLE);
    }
    

    /**
     * The cached feed is parsed first so the list is filled before the network answers;
     * refreshTVview then replaces it on success or shows the cache again on failure.
     */
    private void displayCaching(){
        // get data from cache
		String jsonTemp = SharedPrefs.getPreferenceString(fragAct, "enjoy_tv", "");
		if (jsonTemp.trim().length() == 0) {
		    //no cache data
		} else {
		    // has cache, display now
		    parsingFeedAdded(jsonTemp);
		}
	// get data from server
	this.refreshTVview();
    }
    
    /**
     * Same cache-then-server order; with an empty cache nothing new is shown until
     * refreshExclusive answers.
     */
    private void displayCachingExclusive() {
		// get data from cache
		    String jsonTempExclusive = SharedPrefs.getPreferenceString(fragAct, "enjoy_exclusive_content", "");
		    if (jsonTempExclusive.trim().length() == 0) {
			//no cache data
		    } else {
			// has cache, display now
			parsingDataExclusive(jsonTempExclusive);
		    }
		    
		// get data from server
		    this.refreshExclusive();
    }
    
    /**
     * A non-empty category cache is parsed first, and that parse already requests exclusive
     * content before refreshExclusiveCategory sends its own request.
     */
    private void displayCachingExclusiveCategory(){
	// get data from cache
	    String jsonCat = SharedPrefs.getPreferenceString(fragAct, "enjoy_exclusive_category", "");
	    if (jsonCat.trim().length() == 0) {
		//no cache data
	    } else {
		// has cache, display now
		parsingExclusiveCategory(jsonCat);
	    }
	// get data from server
	this.refreshExclusiveCategory();
    }
    
    public boolean onBackPressed() {
	// isTvShowing is false on both the music and exclusive tabs, so outside the TV tab the press
	// goes to the music view. With the Muze player it is passed on when that fragment exists, but
	// false is returned either way; otherwise the web view child's result is returned.
	if (isTvShowing) {
	    return false;
	} else {
	    if(SharedInfo.MUZE_PLAYER){
		if (hMuzeMusicFragment != null) {    
		    hMuzeMusicFragment.onBackPressed();
		}
		return false;
	    }else {
		return hMusicFragment.onBackPressed();
	    }
	}
    }

    @Override
    public void onFragmentViewCreated(String tag) {
	 // The web view child reports that its view exists; only then is its URL loaded.
	 if (tag.equals("hmusic")) {
	     this.hMusicFragment.loadUrl();

	 }
    }

    @Override
    public void onLoadNewPage(String url) {
    }
    

    @Override
    public void onFinishLoadNewPage(String url) {
    }
    /**
     * Last category and subcategory labels from CategoryDialog, passed back to it the next time it
     * opens.
     */
    private String mCategory = "";
    private String mSubCategory = "";
    @Override
    public void onCategory(int idParent, int idChild, String category, String subCategory) {
	// Any exception is caught and printed, leaving whatever fields were already set before it.
	try{
		mCategory = category;
		mSubCategory = subCategory;
		// -1 for both ids means all categories: the full list is restored and pulling from the top
		// re-enabled.
		if(idParent==-1 && idChild==-1) {
			exclusiveContentList = exclusiveContentListAll;
			exclusiveContentListTmp = exclusiveContentListAll;
			tvCategorySelect.setText(getActivity().getString(R.string.all_category));
			lvExclusiveContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// The label shows only the category when the subcategory is empty or the
			// all-categories string, else "category: subcategory".
			if(subCategory.isEmpty()||subCategory.equals(getActivity().getString(R.string.all_category)))
				tvCategorySelect.setText(category);
			else
				tvCategorySelect.setText(String.format("%s: %s",category,subCategory));
			
			// With idParent 4 and idChild -1 every item in category 4 is kept; with idChild 12
			// only items in category 4 whose subcategory id is 12. selectCategory is not changed
			// here.
			ArrayList<IOExclusiveContentData> filterTemp = new ArrayList<IOExclusiveContentData>();
			for (int i=0; i < exclusiveContentListAll.size(); i++){
				if((exclusiveContentListAll.get(i).getCategoryId() == idParent)&&idChild==-1){
					filterTemp.add(exclusiveContentListAll.get(i));
				}else if((exclusiveContentListAll.get(i).getCategoryId() == idParent)&&idChild==exclusiveContentListAll.get(i).getSubCategoryId()){
					filterTemp.add(exclusiveContentListAll.get(i));
				}
			}
			exclusiveContentList = filterTemp;
			exclusiveContentListTmp = filterTemp;
			lvExclusiveContent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		tvExclusiveAdapter.notifyDataSetChanged();
	}catch(Exception ex){
		ex.printStackTrace();
	}
    }
    


	public void getContentCategory() {
	}
	
	public void getExclusive() {
	}
	
	
	/**
	 * INVISIBLE keeps the category list's layout space while it is hidden, unlike GONE.
	 */
	private void showCategory(boolean show){
	    if(show){
		btnArrow.setImageResource(R.drawable.btn_arrow_up);
		lvCategory.setVisibility(View.VISIBLE);
	    }else{
		btnArrow.setImageResource(R.drawable.btn_arrow_down);
		lvCategory.setVisibility(View.INVISIBLE);
	    }
	}
	
	
	
    /**
     * Holds a TV row's views; the watch control is a Button in this layout, while ViewHolderEx
     * holds it as a TextView for the exclusive layout.
     */
    private static class ViewHolder {
        TextView tvDisplayCh;
        ImageView ivDisplayCh;
        Button tvToWatch, tvToInfo;
        RelativeLayout rlToInfo;

    }
    
    private static class ViewHolderEx{
    	TextView tvDisplayCh;
        ImageView ivDisplayCh;
        TextView tvToWatch, tvToInfo;
        RelativeLayout rlToInfo;
    }
    
    
    // TV Native Adapter
    public class TvNativeAdapter extends BaseAdapter implements Filterable{
        
        /**
         * Replaced by a new filter on every getFilter call.
         */
        private Filter filterContent;
        
    	@Override
    	public int getCount() {
    		return tvContentsDataList != null ? tvContentsDataList.size() : 0;
    	}

    	@Override
    	public Object getItem(int position) {
    		return tvContentsDataList != null ? tvContentsDataList.get(position) : null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	/**
    	 * Swaps only the shown list; tvContentsDataListTmp keeps the source, so the next getFilter
    	 * still starts from every parsed channel.
    	 */
    	public void setArrayDatas(ArrayList<TVContentData> arrayList){
    	    tvContentsDataList = arrayList;
    	}
    	
    	public void setFirstVisible(){
    	    lvTvNative.setSelection(0);
    	}
    	
    	/**
    	 * Fills the result_filter format with the current filter text and the given count.
    	 */
    	public void setTextResult(int count){
    	    mTextViewResultFilterTV.setText(String.format(getResources().getString(R.string.result_filter), mStringTextFilter, count));
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		ViewHolder holder;
			// convertView is reused with its holder; the click listeners are set again on each
			// bind so they capture the item now at this position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) fragAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tv_feed_item, null);
				holder = new ViewHolder();
				holder.tvDisplayCh = (TextView) convertView.findViewById(R.id.tv_display_ch_name);
				holder.ivDisplayCh = (ImageView) convertView.findViewById(R.id.iv_display_ch);
				holder.tvToWatch = (Button) convertView.findViewById(R.id.tv_to_watch);
				holder.rlToInfo = (RelativeLayout) convertView.findViewById(R.id.rl_to_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
	
			
			
			final TVContentData tvContentData = tvContentsDataList.get(position);
			
			
			ImageHelper.loadImage(fragAct, tvContentData.getThumbnail(), R.drawable.default_tv_black, holder.ivDisplayCh);
			holder.tvDisplayCh.setText(tvContentData.getChannelName());
	
			holder.rlToInfo.setOnClickListener(new View.OnClickListener() {
			    
			    @Override
			    public void onClick(View v) {
				// Info and watch open the same TvInfoActivity with the item; only the watch extra
				// differs.
				SendLog.getInstance(fragAct).sendEvent("TV", "Info", tvContentData.getChannelName());
				Intent intentSocial = new Intent(fragAct, TvInfoActivity.class);
				intentSocial.putExtra("tv_info", tvContentData);
				intentSocial.putExtra("watch", false);
				fragAct.startActivity(intentSocial);
				}
			});
			
			holder.tvToWatch.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
					SendLog.getInstance(fragAct).sendEvent("TV", "Watch", tvContentData.getChannelName());
					Intent intentSocial = new Intent(fragAct, TvInfoActivity.class);
					intentSocial.putExtra("tv_info", tvContentData);
					intentSocial.putExtra("watch", true);
					fragAct.startActivity(intentSocial);
				}
			});
    		    		
    		
    		return convertView;
    	}

		@Override
		public Filter getFilter() {
		    // A new filter is built on each call from tvContentsDataListTmp and its size at that
		    // moment, not from the shown list.
		    filterContent = new FilterContentTV(tvContentsDataListTmp, tvNativeAdapter , tvContentsDataListTmp.size());
		    return filterContent;
		}
    }
    
    
    // TV Exclusive Adapter
    public class TvExclusiveAdapter extends BaseAdapter implements Filterable{
        
        private Filter filterContent;
        
    	@Override
    	public int getCount() {
    		return exclusiveContentList != null ? exclusiveContentList.size() : 0;
    	}

    	@Override
    	public Object getItem(int position) {
    		return exclusiveContentList != null ? exclusiveContentList.get(position) : null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	public void setArrayDatas(ArrayList<IOExclusiveContentData> arrayList){
    	    // A null list while the filter box is hidden reruns the filter with the last text
    	    // before null is stored; getCount and getItem treat null as empty.
    	    if(arrayList == null && !mEditTextFilterContent.isShown()) {
    	    	getFilter().filter(mStringTextFilter);         
    	    }
    	    exclusiveContentList = arrayList;
    	}
    	
    	public void setFirstVisible(){
    	    lvExclusiveContent.setSelection(0);
    	}
    	
    	public void setTextResult(int count){
    	    mTextViewResultFilterTV.setText(String.format(getResources().getString(R.string.result_filter), mStringTextFilter, count));
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		ViewHolderEx holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) fragAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.exclusive_feed_item, null);
				holder = new ViewHolderEx();
				holder.tvDisplayCh = (TextView) convertView.findViewById(R.id.tv_display_ch_name);
				holder.ivDisplayCh = (ImageView) convertView.findViewById(R.id.iv_display_ch);
				holder.tvToWatch = (TextView) convertView.findViewById(R.id.tv_to_watch);
				holder.rlToInfo = (RelativeLayout) convertView.findViewById(R.id.rl_to_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEx) convertView.getTag();
			}
			
			// Binding follows the TV adapter, but both controls open ChatEXActivity with the item
			// and differ only in the watch extra.
			final IOExclusiveContentData exclusiveContentData = exclusiveContentList.get(position);
			ImageHelper.loadImage(fragAct, exclusiveContentData.getThumbnail(), R.drawable.default_feed_m, holder.ivDisplayCh);
			holder.tvDisplayCh.setText(exclusiveContentData.getTitle());
	
			holder.rlToInfo.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
				    	SendLog.getInstance(fragAct).sendEvent("Special Video", "Info", exclusiveContentData.getTitle());
					Intent intentSocial = new Intent(fragAct, ChatEXActivity.class);
					intentSocial.putExtra("exclusive_info", exclusiveContentData);
					intentSocial.putExtra("watch", false);
					fragAct.startActivity(intentSocial);
					
				}
			});
			
			holder.tvToWatch.setOnClickListener(new View.OnClickListener() {
			    
				@Override
				public void onClick(View v) {
				    	SendLog.getInstance(fragAct).sendEvent("Special Video", "Watch", exclusiveContentData.getTitle());

					Intent intentSocial = new Intent(fragAct, ChatEXActivity.class);
					intentSocial.putExtra("exclusive_info", exclusiveContentData);
					intentSocial.putExtra("watch", true);
					fragAct.startActivity(intentSocial);
					
				}
			});
    		    		
    		return convertView;
    	}

		@Override
		public Filter getFilter() {
		    // Built from exclusiveContentListTmp, so the text filter works within the chosen
		    // category.
		    filterContent = new FilterContentExclusive(exclusiveContentListTmp, tvExclusiveAdapter , exclusiveContentListTmp.size());
		    return filterContent;
		}
    }
    
    
    /**
     * Emptying in place reaches every other holder of these objects, such as a filter built
     * earlier; the fresh lists then leave the three fields as separate objects.
     */
    private void clearExclusiveData(){
	if(exclusiveContentListTmp != null){
	    exclusiveContentListTmp.clear();
	}
	
	if(exclusiveContentListAll != null){
	    exclusiveContentListAll.clear();
	}

	if(exclusiveContentList != null){
	    exclusiveContentList.clear();
	}
	
	exclusiveContentListTmp = new ArrayList<IOExclusiveContentData>();
	exclusiveContentListAll = new ArrayList<IOExclusiveContentData>();
	exclusiveContentList = new ArrayList<IOExclusiveContentData>();
    }
    
    private void hideTextHintExclusive(){
	// The hint and the category selector are always shown opposite each other.
	this.tvHintExclusive.setVisibility(View.GONE);
	this.frameSelectCategory.setVisibility(View.VISIBLE);
    }
    
    private void showTextHintExclusiveContent(){
	this.tvHintExclusive.setVisibility(View.VISIBLE);
	this.frameSelectCategory.setVisibility(View.GONE);
    }
    
    private void showKeyboardFilter(){
    	//Show Keyboard
	InputMethodManager imm = (InputMethodManager) fragAct.getSystemService(Context.INPUT_METHOD_SERVICE);
	// SHOW_IMPLICIT asks for the keyboard without forcing it; the search icon requests focus on
	// the box before calling this.
	imm.showSoftInput(mEditTextFilterContent, InputMethodManager.SHOW_IMPLICIT);
	
    }
    
    private void hideKeyboardFilter(){
    	//Hide keyboard
	InputMethodManager imm = (InputMethodManager) fragAct.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the filter box's window token, so it acts only while the box is attached to a
    	// window.
    	imm.hideSoftInputFromWindow(mEditTextFilterContent.getWindowToken(), 0);
    }
    
    /**
     * Assigned in onCreateView, where it is added to the filter box.
     */
    private TextWatcher mSearchTw;
    

}
