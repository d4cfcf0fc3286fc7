/*
 * One page of the tutorial pager: it shows the image and text passed in its arguments, scales the
 * image to the screen width, and when the footer is tapped it opens LoginActivity and finishes the
 * host activity.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.LoginActivity;

public class TutorialItemFragment extends Fragment {

    private int position;
    private String mText;
    private int mImage;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "page", "text" and "image" arguments are read once here; "image" must be a drawable
        // resource id, as onCreateView loads it with getDrawable.
        position = getArguments().getInt("page");
        mText = getArguments().getString("text");
        mImage = getArguments().getInt("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.item_tutorial, container, false);
        mActivity = getActivity();
        ImageView img = (ImageView) rootView.findViewById(R.id.img_tutoial);
        TextView tv = (TextView) rootView.findViewById(R.id.tutorial_title);

        String PACKAGE_NAME = mActivity.getPackageName();
        // Builds under this one package name get a smaller fixed title size; all others keep the
        // layout's size.
        if(PACKAGE_NAME.equals("com.eggdigital.mjucloud")){
            tv.setTextSize(17);
        }
        tv.setText(mText);
        // Scale the image to full screen width, keeping a 720x869 aspect ratio
        double dH = Double.parseDouble("869");
        double dW = Double.parseDouble("720");
        // Height is width times 869/720, so a 1080-pixel-wide screen gives 1303.5, which intValue
        // truncates to 1303.
        Double h = (dH / dW)* Double.parseDouble("" + getResources().getDisplayMetrics().widthPixels);

        int height = h.intValue();
        Drawable d = mActivity.getResources().getDrawable(mImage);
        img.getLayoutParams().height = height;
        img.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        img.setBackground(d);

        RelativeLayout foot = (RelativeLayout) rootView.findViewById(R.id.tutorial_footer);
        RelativeLayout head = (RelativeLayout) rootView.findViewById(R.id.head_tutoial);
        // The header is given the image's height so the footer starts below the picture.
        head.getLayoutParams().height = height;
        // Integer division happens first, so a 1920-pixel screen gives 19 * 20 = 380 pixels,
        // slightly under a true 20 percent of 384.
        foot.getLayoutParams().height = (getResources().getDisplayMetrics().heightPixels / 100) * 20;
        foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, LoginActivity.class);
                startActivity(i);
                // Finishing the host keeps Back from returning to the tutorial after login opens.
                mActivity.finish();

            }
        });
        return rootView;
    }


}
