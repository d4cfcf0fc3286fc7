/*
 * Lets the user edit their display name. The field is filled from the locally stored profile. Save
 * writes the new name into the Realm record and then asks the shared client to push it to the
 * server. The server's reply comes back through serviceHandler, which onCreate registers on the
 * global client. When "updateUserInfo" succeeds, the entered text goes back to the caller as the
 * "result" extra with RESULT_OK and the screen closes. Traffic counting starts in onStart, and
 * onStop reports and ends it.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.Address;
import com.talsaria.iotalk.egg.datamodels.LifeStyles;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.mi.socialconnect.domain.EGUserProfile;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;
import io.realm.RealmList;

import net.zalralia.library.utils.ASLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingChangeProfileInfoActivity extends Activity {
	
	EditText etChangeInfo;
	ASTextView tvNavTitle;
	/**
	 * Loaded from Realm in onCreate. When no profile is stored it is null, the field stays empty
	 * and Save does nothing.
	 */
	private UserProfile userProfile;
	private String mTitle;
	Button btSave;
	/**
	 * Registered as the global client's handler in onCreate, so it gets the replies for requests
	 * that client sends while it is registered. Only the "updateUserInfo" operation is acted on,
	 * and other operations are ignored.
	 */
	private EGServiceHandler serviceHandler = new EGServiceHandler() {

		@Override
		public void onSuccess(int statusCode, String operation, JSONArray responseObj) {

		}

		@Override
		public void onSuccess(int statusCode, String operation, JSONObject responseObj) {

			// This and onFailure are the only places the loading dialog opened by Save is closed.
			// The returned text is read from the field when the reply arrives, not when Save was
			// tapped.
			if (operation
					.equalsIgnoreCase("updateUserInfo")) {
				DialogUtils.dismissLoadingDialog(SettingChangeProfileInfoActivity.this);
				ASLog.d("koko"," update " + responseObj);
				Toast.makeText(getApplicationContext(), "Profile updated", Toast.LENGTH_SHORT).show();

				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", etChangeInfo.getText().toString());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, String operation,
				String errMessage, boolean isServerError) {

			// On failure the dialog closes but the activity stays open. The Realm record keeps the
			// new name that Save wrote before sending the request.
			DialogUtils.dismissLoadingDialog(SettingChangeProfileInfoActivity.this);
			ASLog.d("koko"," update faile " + errMessage);
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_profile_info);
		etChangeInfo = (EditText) findViewById(R.id.et_change_info);
		tvNavTitle = (ASTextView) findViewById(R.id.tv_nav_title);
		btSave = (Button) findViewById(R.id.bt_save);
		// The "title" extra sets both the nav title and the field hint. With no extras at all it
		// becomes an empty string. If extras exist but have no "title", getString gives null.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			mTitle = "";
		} else {
			mTitle = extras.getString("title");
		}
		userProfile = RealmHelper.getUserProfile(this);
		tvNavTitle.setText(mTitle);
		etChangeInfo.setHint(mTitle);
		if (userProfile != null) {
			etChangeInfo.setText(userProfile.getDisplayName());
			// Puts the cursor after the filled-in name, so a 5-letter name leaves the cursor at
			// index 5.
			etChangeInfo.setSelection(userProfile.getDisplayName().length());
		}
		// Has to happen before Save can be tapped so that the update reply reaches serviceHandler.
		Globals.getClient().setServiceHandler(serviceHandler);
		btSave.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				if(userProfile !=null){
					// The setter runs inside a write transaction on the default Realm, and that
					// instance is closed right after the commit. The local change comes before the
					// server request and does not wait for its outcome.
					Realm realm = Realm.getDefaultInstance();
					realm.beginTransaction();
					userProfile.setDisplayName(etChangeInfo.getText().toString());
					realm.commitTransaction();
					realm.close();
					toEGUserProfile(userProfile);
					Globals.getClient().updateUserProfileDisplay(etChangeInfo.getText().toString());
					// Stays visible until serviceHandler's onSuccess or onFailure dismisses it.
					DialogUtils.loadingDialog(SettingChangeProfileInfoActivity.this, R.string.loading);
				}
				
			}
			
		});
	}
	
	/**
	 * Copies the profile's fields one by one into the SDK's EGUserProfile. The Realm lists of
	 * Address and LifeStyles become String arrays of the same length and order, so two stored
	 * addresses give a 2-element array. Both lists are read without null checks, so the profile
	 * must have them set.
	 */
	private EGUserProfile toEGUserProfile(UserProfile userProfile){
		
		EGUserProfile egUserProfile = new EGUserProfile();
		// set Uesr Profile Data
		egUserProfile.set__v(userProfile.get__v()) ;
		egUserProfile.set_id(userProfile.get_id());
		egUserProfile.setPhoto(userProfile.getPhotoUrl());
		egUserProfile.setBirthDate(userProfile.getBirthDate());
		egUserProfile.setCitizenId(userProfile.getCitizenId());
		egUserProfile.setCompany(userProfile.getCompany());
		egUserProfile.setDisplayName(userProfile.getDisplayName());
		egUserProfile.setEmail(userProfile.getEmail());
		egUserProfile.setFirstName(userProfile.getFirstName());
		egUserProfile.setMiddleName(userProfile.getMiddleName());
		egUserProfile.setLastName(userProfile.getLastName());
		egUserProfile.setGender(userProfile.getGender());
		egUserProfile.setIsFavorite(userProfile.isFavorite());
		egUserProfile.setNickName(userProfile.getNickName());
		egUserProfile.setName(userProfile.getName());
		egUserProfile.setPhone(userProfile.getPhone());
		egUserProfile.setPosition(userProfile.getPosition());
		egUserProfile.setProvider(userProfile.getProvider());
		egUserProfile.setRole(userProfile.getRole());
		egUserProfile.setTitle(userProfile.getTitle());
		RealmList<Address> addressArray = userProfile.getAddresses(); 
		String[] addresses = new String[addressArray.size()];
		for(int i=0; i< addressArray.size() ; i++){
			Address address = addressArray.get(i);
			addresses[i] = address.getAddress();
		}
		egUserProfile.setAddress(addresses);
		RealmList<LifeStyles> lifeStylesRealmList = userProfile.getLifeStyles();
		String[] lifeStylesArray = new String[lifeStylesRealmList.size()];
		for(int i=0; i< lifeStylesArray.length; i++){
			
			lifeStylesArray[i] = lifeStylesRealmList.get(i).getLifeStyles();
		}
		egUserProfile.setLifeStyles(lifeStylesArray);
		
		
		return egUserProfile ;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logged on each start, so coming back to this screen counts as another view.
		SendLog.getInstance(getApplicationContext()).sendView("Edit Profile page");

		NetworkUtility.startTrafficStats(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interfaces 1 and 2 are reported under the labels "cellular" and "wifi". A record is sent
		// only if it is non-null and moved at least one byte in either direction, with the
		// received count first and the sent count second, both turned into strings.
		// endTrafficStats then closes the window that onStart opened.
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		if (trMobile != null && (trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)) {
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trMobile.recievedBytes, "" + trMobile.sentBytes, "cellular");
		}
		if(trWifi != null && (trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)){
			SendLog.getInstance(getApplicationContext()).dataUsage("" + trWifi.recievedBytes, "" + trWifi.sentBytes, "wifi");
		}
		NetworkUtility.endTrafficStats();
	}
}
