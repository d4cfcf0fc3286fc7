/*
 * Backs the about screen: it creates an AboutView, shows the installed app's version name, and
 * turns taps on the view's rows into intents that open a web address, compose an email, open the
 * dialler or launch in-app pages. initValue reads mView, so initView must have created it first.
 */
package com.talsaria.iotalk.egg.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.SocialActivity;
import com.talsaria.iotalk.egg.activities.WebView2Activity;
import com.talsaria.iotalk.egg.views.AboutView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;

public class AboutController extends ASCoreController {
	AboutView mView;

	public AboutController(ASCoreActivity act) {
		super(act);
	}

	@Override
	protected void initView() {
		mView = new AboutView(this);
	}

	@Override
	protected void initValue() {
		// The shown value can be null when the version lookup fails.
		mView.setVersion(getVersionName());
	}

	@Override
	public void cleanUp() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_appname:
			String url = mView.getUrl();
			// prefix a scheme only when the address has none
			if(!url.contains("http://") && !url.contains("https://")) {
				url = "http://"+url;
			}
			
			Intent intentUrl = new Intent(Intent.ACTION_VIEW);
			intentUrl.setData(Uri.parse(url));
			act.startActivity(intentUrl);
			break;
		case R.id.ll_email:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mView.getEmail() });
			// The subject is prefilled as empty, and the chooser lets the user pick which mail app
			// handles the message.
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

			act.startActivity(Intent.createChooser(emailIntent, "Email:"));
			break;
		case R.id.ll_care_center:
			try {
				// ACTION_DIAL only fills in the number in the dialler without placing a call; if
				// no activity can handle it, the catch below shows a toast instead.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + act.getString(R.string.about_care_center_tel)));
				act.startActivity(callIntent);
			} catch (ActivityNotFoundException activityException) {
				Toast.makeText(act, act.getString(R.string.no_phone), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_mylifebytrue:
			// SocialActivity is given the page address and screen title under the extras "url" and
			// "title"; the privacy case below reuses the same keys.
			Intent inMylifeByTrue = new Intent(act, SocialActivity.class);
			inMylifeByTrue.putExtra("url", act.getString(R.string.about_url_mylifebytrue));
			inMylifeByTrue.putExtra("title", act.getString(R.string.about));
			act.startActivity(inMylifeByTrue);
			break;
			case R.id.ll_privacy:
				Intent inPrivacy = new Intent(act, SocialActivity.class);
				inPrivacy.putExtra("url", act.getString(R.string.about_url_privacy));
				inPrivacy.putExtra("title", act.getString(R.string.nav_title_privacy));
				act.startActivity(inPrivacy);
				break;
			case R.id.ll_feedback:
					Intent inFeedback = new Intent(getAct(), WebView2Activity.class);
					getAct().startActivity(inFeedback);
					// Finishing the current activity means pressing back from the feedback page
					// does not return to this screen.
					getAct().finish();
				break;
		default:
			break;
		}
	}
	
	/**
	 * Reads versionName for this app's own package; a NameNotFoundException is only printed, and
	 * null is returned.
	 */
	private String getVersionName() {
		PackageManager packageManager = act.getPackageManager();
		PackageInfo packageInfo;
		String app_ver = null;
		try {
			packageInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
			app_ver = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		return app_ver;
	}

}
