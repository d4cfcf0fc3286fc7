/*
 * Lets the user pick a place. On opening it fetches locations within distance 5 of the lat and lng
 * given to newInstance, and the search icon or the Enter key replaces them with matches for the
 * typed name. Both requests use one AsyncHttpClient and clear the list first. They turn
 * Gson-parsed responses into LocationModel rows, and the progress bar stays visible until the
 * reply. Tapping a row reports id, name and coordinates to LocationDialogCallback and dismisses. A
 * search whose status code isn't 200 adds one row with id 99, which opens AddNewLocationDialog;
 * its result returns through onActivityResult.
 */
package com.talsaria.iotalk.egg.fragments.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.AddNewLocationDialog;
import com.talsaria.iotalk.egg.adapter.LocationAdapter;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.LocationModel;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;
import com.talsaria.iotalk.egg.gson.LocationObject;
import com.talsaria.iotalk.egg.gson.LocationObject2;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class LocationDialog extends DialogFragment {

    /**
     * Static, so every instance shares it; the latest newInstance call sets it.
     */
    private static Context mContext;
    private View mView;
    private ImageView mIconSearch;
    private EditText mEditTextSearch;
    private AsyncHttpClient client = new AsyncHttpClient();
    private RequestParams requestParams;
    private String mLat, mLng;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LocationAdapter mLocationAdapter;

    /**
     * Backing list given to LocationAdapter; rows are added and removed here, and the adapter is
     * told about each change.
     */
    private ArrayList<LocationModel> mLocationLists = new ArrayList<>();

    /**
     * Set when a search starts and cleared when its response or failure arrives, so only one
     * search is in flight at a time.
     */
    private boolean phoneSearch = false;
    private Activity mActivity;
    private Gson mGson;
    private EditText mLocation;
    /**
     * The current endpoint. searchLocation switches it to the search URL, and the nearby-request
     * handler compares against it to drop its reply once a search has begun.
     */
    private String mUrl = IOTalkConstants.URL_IOTALK_DEBUG + EndpointInfo.URL_NEARBY_LOCATION;
    private LocationObject mLocationObject;
    private LocationObject2 mLocationObject2;
    private ProgressBar mProgressBar;
    private LocationDialogCallback mListener;
    private InputMethodManager mImm;

    public LocationDialog() {

    }

    /**
     * The coordinates travel as arguments under lat and lng and are read back in onCreateView,
     * with empty-string defaults.
     */
    public static LocationDialog newInstance(Context context, String lat, String lng) {
        LocationDialog locationDialog = new LocationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        locationDialog.setArguments(bundle);
        mContext = context;
        return locationDialog;
    }


    /**
     * A listener set here before the dialog attaches is replaced in onAttach, which casts the host
     * context.
     */
    public void setCallback(LocationDialogCallback locationDialogCallback) {
        this.mListener = locationDialogCallback;

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host context must implement LocationDialogCallback; otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            mListener = (LocationDialogCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LocationDialogCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Removes the title bar and applies the Holo Light theme; setStyle has to run before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the keyboard setting on the dialog's own window, which exists only once the
        // dialog has been created.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.location_layout, container, false);
        mGson = new Gson();
        mImm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLat = getArguments().getString("lat", "");
        mLng = getArguments().getString("lng", "");
        mUrl = IOTalkConstants.URL_IOTALK;
        mUrl += EndpointInfo.URL_NEARBY_LOCATION;
        mEditTextSearch = (EditText) mView.findViewById(R.id.et_search);
        mIconSearch = (ImageView) mView.findViewById(R.id.iconSearch);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.location_recyclerview);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pg_bar);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLocationAdapter = new LocationAdapter(mActivity, mLocationLists, new LocationAdapter.LocationACallback() {
            // Rows are reported by adapter position, which indexes mLocationLists directly.
            @Override
            public void openMenu(int position) {
                // id "99" marks the entry for adding a new location
                if (mLocationLists.get(position).getId().equalsIgnoreCase("99")) {
                    // Passes the typed text as the proposed name along with the current
                    // coordinates; the reply arrives in onActivityResult under
                    // PhotowallFragment.ADD_LOCATION.
                    Intent i = new Intent(mActivity, AddNewLocationDialog.class);
                    i.putExtra("name", mEditTextSearch.getText().toString());
                    i.putExtra("lat", mLat);
                    i.putExtra("lng", mLng);
                    startActivityForResult(i, PhotowallFragment.ADD_LOCATION);
                } else {
                    if (mListener != null) {
                        // Latitude and longitude become strings by concatenation with an empty
                        // string before being reported.
                        mListener.getLocation(mLocationLists.get(position).getId(), mLocationLists.get(position).getName(), "" + mLocationLists.get(position).getLatitude(), "" + mLocationLists.get(position).getLongtitude());
                        dismiss();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mLocationAdapter);
        mUrl = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_NEARBY_LOCATION;

        mIconSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the field is empty or a search is running.
                if (!mEditTextSearch.getText().toString().equalsIgnoreCase("") && !phoneSearch) {
                    phoneSearch = true;
                    searchLocation();
                }
            }
        });

        mEditTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The key action isn't checked, so both the down and up events of Enter arrive
                // here. phoneSearch, set by the first event, keeps the second from starting
                // another request. Enter is consumed even when no search starts.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mImm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
                    handled = true;
                    if (!phoneSearch) {
                        if (!mEditTextSearch.getText().toString().equalsIgnoreCase("")) {
                            phoneSearch = true;
                            searchLocation();
                        }
                    }


                }

                return handled;
            }
        });

        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/TLight.ttf");
        mEditTextSearch.setTypeface(type);
        // The cursor stays hidden until the field is tapped; the tap shows it, centres the text
        // and sets the hint again.
        mEditTextSearch.setHint("");
        mEditTextSearch.setHint(getString(R.string.search_bar_location_hint));
        mEditTextSearch.setCursorVisible(false);
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditTextSearch.setCursorVisible(true);
                mEditTextSearch.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mEditTextSearch.setHint(getString(R.string.search_bar_location_hint));
            }
        });
        // Starts the nearby request as soon as the view exists.
        getLocation();
        // Socket and connect timeouts are both 60000 ms, that is 60 seconds.
        client.setTimeout(60000);
        client.setConnectTimeout(60000);
        return mView;
    }

    public void clearData() {
        // Removes from the front size times. For example, 4 rows give four removals at index 0 and
        // one range notice (0, 4); the full refresh after it runs even when the list was empty.
        int size = mLocationLists.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mLocationLists.remove(0);
            }
            mLocationAdapter.notifyItemRangeRemoved(0, size);
        }
        mLocationAdapter.notifyDataSetChanged();
    }

    private void getLocation() {
        mImm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
        mProgressBar.setVisibility(View.VISIBLE);
        clearData();
        requestParams = new RequestParams();
        // Nearby query: app credentials, coordinates and distance 5, with no name.
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("lat", mLat);
        requestParams.add("long", mLng);
        requestParams.add("distance", "5");
        client.get(mUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A search started after this request changes mUrl, so this late reply is dropped
                // and the search's own handler hides the progress bar.
                if (!mUrl.equals(IOTalkConstants.URL_IOTALK + EndpointInfo.URL_NEARBY_LOCATION)) {
                    return;
                }
                String jsonPhonebookRes = new String(responseBody);
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(jsonPhonebookRes);
                    // Rows are added only when status.code is 200. Any other body, a parse error
                    // or a missing field leaves the list as it is, and the progress bar is hidden
                    // either way.
                    if (dataObj.has("status")) {
                        if (dataObj.getJSONObject("status").getInt("code") == 200) {
                            mLocationObject = mGson.fromJson(jsonPhonebookRes, LocationObject.class);
                            for (int i = 0; i < mLocationObject.getData().size(); i++) {
                                LocationObject.DataEntity mData = (LocationObject.DataEntity) mLocationObject.getData().get(i);
                                LocationModel l = new LocationModel();
                                l.setName(mData.getName());
                                l.setId(mData.getId());
                                l.setAppId(mData.getApp_id());
                                l.setLatitude(mData.getLatitude());
                                l.setLongtitude(mData.getLongitude());
                                l.setDistance(mData.getDistance());
                                mLocationLists.add(l);

                            }
                            // Notifies from where the new rows begin; for example, an empty list
                            // receiving 3 rows notifies range (0, 3).
                            mLocationAdapter.notifyItemRangeInserted(mLocationLists.size() - mLocationObject.getData().size(), mLocationObject.getData().size());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void searchLocation() {
        mProgressBar.setVisibility(View.VISIBLE);
        clearData();
        requestParams = new RequestParams();
        requestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        requestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        requestParams.add("lat", mLat);
        requestParams.add("long", mLng);
        requestParams.add("distance", "5");
        // Same parameters as the nearby query, plus the typed name.
        requestParams.add("name", mEditTextSearch.getText().toString());
        mUrl = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_SEARCH_LOCATION;
        client.get(mUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonPhonebookRes = new String(responseBody);
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(jsonPhonebookRes);
                    if (dataObj.has("status")) {
                        if (dataObj.getJSONObject("status").getInt("code") == 200) {
                            mLocationObject2 = mGson.fromJson(jsonPhonebookRes, LocationObject2.class);
                            for (int i = 0; i < mLocationObject2.getData().size(); i++) {
                                LocationObject2.DataEntity mData = (LocationObject2.DataEntity) mLocationObject2.getData().get(i);
                                LocationModel l = new LocationModel();
                                l.setName(mData.getName());
                                l.setId(mData.getId());
                                l.setAppId(mData.getApp_id());
                                // Latitude comes from coordinates index 0 and longitude from index
                                // 1. Search rows carry no distance, so 0.0 is stored.
                                l.setLatitude((Double) mData.getLocation().getCoordinates().get(0));
                                l.setLongtitude((Double) mData.getLocation().getCoordinates().get(1));
                                l.setDistance(0.0);
                                mLocationLists.add(l);

                            }
                            mLocationAdapter.notifyItemRangeInserted(mLocationLists.size() - mLocationObject2.getData().size(), mLocationObject2.getData().size());
                        } else {
                            // No match: a single row with id 99, named from the add_new_location
                            // string and the typed text; tapping it opens the add-location screen.
                            LocationModel l = new LocationModel();
                            l.setName(getResources().getString(R.string.add_new_location, mEditTextSearch.getText().toString()));
                            l.setId("99");
                            l.setAppId("");
                            l.setLatitude(0.0);
                            l.setLongtitude(0.0);
                            l.setDistance(0.0);
                            mLocationLists.add(l);
                            mLocationAdapter.notifyItemInserted(mLocationLists.size() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProgressBar.setVisibility(View.GONE);
                // Cleared on every outcome, whether or not parsing succeeded, and in onFailure
                // too, so a new search can start.
                phoneSearch = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                phoneSearch = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads id, name, lat and lng from the returned extras; without data nothing happens and
        // the dialog stays open.
        if (requestCode == PhotowallFragment.ADD_LOCATION && data != null) {
            Bundle res = data.getExtras();
            if (mListener != null) {
                mListener.getLocation(res.getString("id"), res.getString("name"), res.getString("lat"), res.getString("lng"));
                dismiss();
            }

        }
    }


    public interface LocationDialogCallback {
        /**
         * Receives the id and name, plus latitude and longitude as strings.
         */
        void getLocation(String id, String name, String lat, String lng);
    }

    public void hideSoftKeyboard(Context context, View v) {
        // Hides the keyboard for v's window only when the activity currently has a focused view.
        if (mActivity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
