/*
 * Builds the about screen from R.layout.about, keeps references to its rows and text views, and
 * sends every row click to the shared controller. The controller reads the shown url, email and
 * care-center text back through the getters and pushes the version string in through setVersion.
 * When MainActivity has no session, the feedback row is hidden and the row above it is restyled as
 * the bottom of the group.
 */
package com.talsaria.iotalk.egg.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class AboutView extends ASCoreView {
    /**
     * Clickable rows; all share the controller as their listener, so the controller has to tell
     * them apart by view id.
     */
    LinearLayout llAppname, llEmail, llCareCenter, llMyLifebytrue, llPrivacy, llFeedback;
    /**
     * Nothing in this class writes tvUrl, tvEmail or tvCareCenter, so their getters return
     * whatever text is already in the views.
     */
    TextView tvUrl, tvEmail, tvCareCenter, tvVersion, tvAppName;

    public AboutView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        act.setContentView(R.layout.about);

        llAppname = (LinearLayout) act.findViewById(R.id.ll_appname);
        llEmail = (LinearLayout) act.findViewById(R.id.ll_email);
        llCareCenter = (LinearLayout) act.findViewById(R.id.ll_care_center);
        llMyLifebytrue = (LinearLayout) act.findViewById(R.id.ll_mylifebytrue);
        llPrivacy = (LinearLayout) act.findViewById(R.id.ll_privacy);
        llFeedback = (LinearLayout) act.findViewById(R.id.ll_feedback);

        tvVersion = (TextView) act.findViewById(R.id.tv_version);
        tvUrl = (TextView) act.findViewById(R.id.tv_url);
        tvEmail = (TextView) act.findViewById(R.id.tv_email);
        tvCareCenter = (TextView) act.findViewById(R.id.tv_care_center);
        tvAppName = (TextView) act.findViewById(R.id.tv_appname);

        // Without a session there is no feedback entry, so the row above becomes the last one
        if (MainActivity.sEGBasicSession == null) {
            llFeedback.setVisibility(View.GONE);
            llMyLifebytrue.setBackgroundResource(R.drawable.bt_round_white_bottom);
        }
    }

    @Override
    protected void initValue() {
        // Needs initLayout to have filled these fields first, or this throws on null; the feedback
        // row gets a listener even when it is hidden.
        llAppname.setOnClickListener(controller);
        llEmail.setOnClickListener(controller);
        llCareCenter.setOnClickListener(controller);
        llMyLifebytrue.setOnClickListener(controller);
        llPrivacy.setOnClickListener(controller);
        llFeedback.setOnClickListener(controller);
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Returns the text as currently shown, so the controller acts on exactly what the user sees.
     */
    public String getUrl() {
        return tvUrl.getText().toString();
    }

    public String getEmail() {
        return tvEmail.getText().toString();
    }

    public String getCareCenter() {
        return tvCareCenter.getText().toString();
    }

    /**
     * tvVersion stays null until initLayout runs, so this must be called after the layout is in
     * place.
     */
    public void setVersion(String version) {
        tvVersion.setText(version);
    }

}
