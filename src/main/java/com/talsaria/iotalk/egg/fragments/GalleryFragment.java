/*
 * Shows one gallery item from its arguments: the photo at data_url in a zoomable view and, only
 * when video_url is non-empty, a centred play button over it. Tapping that button opens
 * SaveMediaActivity with the video's URL. Pages are built through newInstance so their arguments
 * survive being recreated.
 */
package com.talsaria.iotalk.egg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.SaveMediaActivity;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.TouchImageView;

/**
 * One page of a photo gallery: the photo, zoomable, or for a video its picture with a play
 * button that opens the video.
 */
public class GalleryFragment extends Fragment {

    /**
     * All values go into the arguments Bundle, not fields, because the system rebuilds fragments
     * from their arguments.
     */
    public static Fragment newInstance(String photoWallId, String dataUrl, int screenSize, String videoUrl, int position) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("photo_wall_id", photoWallId);
        args.putString("data_url", dataUrl);
        args.putInt("screen_size", screenSize);
        args.putString("video_url", videoUrl);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        TouchImageView image = new TouchImageView(getActivity());
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The image loads by URL into the TouchImageView, which already fills the frame.
        ImageHelper.loadImage(getActivity(), getArguments().getString("data_url"), image);

        // Declared final so the click listener below can use it.
        final String videoUrl = getArguments().getString("video_url");
        // A null or empty video_url gives a plain photo page with no play button.
        if (videoUrl != null && videoUrl.length() > 0) {
            ImageView play = new ImageView(getActivity());
            play.setImageResource(R.drawable.bt_chat_play_left);
            // Added after the image, so it is drawn on top, centred over the photo.
            root.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SaveMediaActivity.class);
                    // The extra "video" marks the request as a video, and "url" carries the
                    // address SaveMediaActivity will open.
                    intent.putExtra("video", "video");
                    intent.putExtra("url", videoUrl);
                    startActivity(intent);
                }
            });
        }
        return root;
    }
}
