/*
 * Shows an about screen with the app version and a set of tappable rows. bindWidget looks up the
 * views, fills the version from the package manager, and attaches one click handler per row. The
 * app-name row opens a browser on the text shown in the URL view, the email row opens a send
 * chooser addressed to the text shown in the email view, and the care-center row opens the dialer.
 * The remaining rows open in-app web screens with a url and title extra, so the text in the layout
 * is what these links use.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;

public class About2Activity extends FragmentActivity {

    LinearLayout mllAppname, mllMyLifebytrue, mllPrivacy, mllFeedback, mllEmail, mllCareCenter;
    TextView mTvVersion, mTvAppName, mTvUrl, mTvEmail, mTvCareCenter;

    Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        mActivity = this;
        // Must run after setContentView, because every findViewById in it depends on the inflated
        // layout.
        bindWidget();



    }

    private void bindWidget() {
        mllAppname = (LinearLayout)findViewById(R.id.ll_appname);
        mllEmail = (LinearLayout)findViewById(R.id.ll_email);
        mllCareCenter = (LinearLayout)findViewById(R.id.ll_care_center);
        mllMyLifebytrue = (LinearLayout)findViewById(R.id.ll_mylifebytrue);
        mllPrivacy = (LinearLayout)findViewById(R.id.ll_privacy);
        mllFeedback = (LinearLayout)findViewById(R.id.ll_feedback);

        mTvVersion = (TextView)findViewById(R.id.tv_version);
        mTvUrl = (TextView)findViewById(R.id.tv_url);
        mTvEmail = (TextView)findViewById(R.id.tv_email);
        mTvCareCenter = (TextView)findViewById(R.id.tv_care_center);
        mTvAppName = (TextView)findViewById(R.id.tv_appname);



        try {
            // Reads versionName for this package. If the lookup throws, the trace is printed and
            // the version view keeps whatever text the layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mTvVersion.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mllAppname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getUrl();
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }

                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setData(Uri.parse(url));
                startActivity(intentUrl);


            }
        });
        mllEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipient addresses, so the single address is
                // wrapped in a one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmail()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");


                // The chooser lets the user pick which app sends the message, with "Email:" as its
                // title.
                startActivity(Intent.createChooser(emailIntent, "Email:"));

            }
        });
        mllCareCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + getString(R.string.about_care_center_tel)));
                    startActivity(callIntent);
                } catch(ActivityNotFoundException ex) {
                    // Reached on devices with no app that handles dialing, and the long toast
                    // shows the no-phone message instead.
                    Toast.makeText(mActivity, getString(R.string.no_phone), Toast.LENGTH_LONG).show();
                }
            }
        });
        mllMyLifebytrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inMylifeByTrue = new Intent(mActivity, SocialActivity.class);
                // The target screen receives the page address and its title as the "url" and
                // "title" extras.
                inMylifeByTrue.putExtra("url", getString(R.string.about_url_mylifebytrue));
                inMylifeByTrue.putExtra("title", getString(R.string.about));
                startActivity(inMylifeByTrue);

            }
        });
        mllPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inMylifeByTrue = new Intent(mActivity, WebView3Activity.class);
                inMylifeByTrue.putExtra("url", getString(R.string.about_url_privacy));
                inMylifeByTrue.putExtra("title", getString(R.string.nav_title_privacy));
                startActivity(inMylifeByTrue);

            }
        });
        mllFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inFeedback = new Intent(mActivity, WebView2Activity.class);
                // Only a title is passed here; no "url" extra is set for this screen.
                inFeedback.putExtra("title", "Feedback");
                startActivity(inFeedback);

            }
        });

    }

    /**
     * Returns the text currently shown in the URL view, which the app-name click handler opens.
     */
    public String getUrl() {
        return mTvUrl.getText().toString();
    }

    public String getEmail() {
        return mTvEmail.getText().toString();
    }


}
