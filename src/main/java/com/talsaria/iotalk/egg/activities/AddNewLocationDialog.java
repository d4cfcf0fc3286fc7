/*
 * Lets the user name a place and save it at the map position they choose. The incoming "lat",
 * "lng" and "name" extras set the starting camera and the name field. Saving posts the name and
 * the current camera centre to the add-location endpoint. On a response whose status code is 200,
 * the activity returns RESULT_OK with name, id, lat and lng, then finishes. An HTTP 401 restarts
 * the app at the splash screen.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.SplashAlroVioActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.gson.LocationAdd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddNewLocationDialog extends FragmentActivity implements OnMapReadyCallback {

    private AsyncHttpClient mClient;
    private RequestParams mRequestParams;
    private GoogleMap mMap;
    private TextView mButton;
    private Gson mGson;
    private String mName, mLat, mLng, mUrl;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        mGson = new Gson();
        // getExtras() is dereferenced directly, so the starting intent must carry extras. "lat"
        // and "lng" must hold numeric text, because onMapReady parses them as doubles.
        mLat = getIntent().getExtras().getString("lat", "");
        mLng = getIntent().getExtras().getString("lng", "");
        mName = getIntent().getExtras().getString("name", "");


        mClient = new AsyncHttpClient();
        mButton = (TextView) findViewById(R.id.tv_nav_save);
        mEditText = (EditText) findViewById(R.id.addlocation_name);
        mUrl = IOTalkConstants.URL_IOTALK;
        // The endpoint path is appended to the base URL to form the full POST address.
        mUrl += EndpointInfo.URL_ADD_LOCATION;

        mEditText.setText(mName);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank name is ignored: comparing with "" here behaves like an emptiness check.
                if (!mEditText.getText().toString().equalsIgnoreCase("")) {
                    addNewLocation();
                }

            }
        });
        mEditText.setMaxLines(1);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    // Enter hides the soft keyboard, and returning true consumes the key so the
                    // single-line field gets no newline.
                    AddNewLocationDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Move the camera to the given location.
        LatLng sydney = new LatLng(Double.parseDouble(mLat), Double.parseDouble(mLng));

        // Zoom level 12 centres the camera on the incoming coordinates.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 12f));
        // Enabling the my-location layer needs a location permission granted at runtime; without
        // it the map API throws a SecurityException.
        mMap.setMyLocationEnabled(true);

    }

    /**
     * Does nothing until onMapReady has run, since mMap is dereferenced. Overwrites mLat and mLng with
     * the camera centre, so the result reports where the user panned, not the incoming
     * coordinates.
     */
    public void addNewLocation() {
        if (mMap == null) {
            return;
        }
        mRequestParams = new RequestParams();

        mLat = "" + mMap.getCameraPosition().target.latitude;
        mLng = "" + mMap.getCameraPosition().target.longitude;

        mRequestParams.add("apiKey", IOTalkConstants.APP_ID_IOTALK_KEY);
        mRequestParams.add("app_id", IOTalkConstants.APP_ID_IOTALK);
        mRequestParams.add("lat", mLat);
        mRequestParams.add("long", mLng);
        // Longitude is sent under the key "long". The name is read from the field when the request
        // is built, not from the incoming extra.
        mRequestParams.add("name", mEditText.getText().toString());

        mClient.post(mUrl, mRequestParams, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                JSONObject dataObj;
                // The body is decoded with the platform default charset before the JSON is parsed.
                String jsonPhonebookRes = new String(responseBody);
                try {
                    dataObj = new JSONObject(jsonPhonebookRes);
                    if (dataObj.has("status")) {
                        JSONObject status = dataObj.getJSONObject("status");
                        int code = status.getInt("code");
                        // Only status.code 200 produces a result. Any other code, or a body
                        // without "status", leaves the screen open with no message.
                        if (code == 200) {
                            LocationAdd locationAdd = mGson.fromJson(jsonPhonebookRes, LocationAdd.class);
                            Bundle b = new Bundle();
                            b.putString("name", mEditText.getText().toString());
                            // The new location's id comes from the response's data field, parsed
                            // by Gson into LocationAdd.
                            b.putString("id", locationAdd.getData());
                            // These are the camera-centre values set in addNewLocation, not the
                            // coordinates the screen started with.
                            b.putString("lat", mLat);
                            b.putString("lng", mLng);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtras(b);
                            setResult(Activity.RESULT_OK, returnIntent);
                            AddNewLocationDialog.this.finish();
                        }
                    }
                } catch (Exception e) {
                    // A malformed body is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // Only 401 is handled; any other failure status is ignored and the user stays on
                // this screen.
                if (statusCode == 401) {
                    Intent i = new Intent(getApplicationContext(), SplashAlroVioActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so the splash screen
                    // becomes its only activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    AddNewLocationDialog.this.finish();
                }

            }
        });
    }

}
