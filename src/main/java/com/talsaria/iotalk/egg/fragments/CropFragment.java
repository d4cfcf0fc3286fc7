/*
 * Builds its layout in code: a square image area the width of the screen, then a Cancel and an OK
 * button. The photo path and place arrive as arguments from newInstance and are read again in
 * crop(), which makes the file and reports back by calling the target fragment's onActivityResult
 * directly. The target must be set with setTargetFragment before showing, or no result is
 * delivered.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square crop of a photo for the photo wall: the user moves and zooms the photo in a square
 * frame. Done writes the square to a new file next to the photo and returns its path, with the
 * photo's place, to the target fragment; Cancel just closes.
 */
public class CropFragment extends DialogFragment {

    private GestureImageView mImageView;

    public static CropFragment newInstance(Activity activity, String imagePath, String lat, String lng) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", imagePath);
        args.putString("lat", lat);
        args.putString("lng", lng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The screen width is used for both sides, which keeps the crop frame square.
        int side = getResources().getDisplayMetrics().widthPixels;
        mImageView = new GestureImageView(getActivity());
        // Fit OUTSIDE makes the photo cover the whole square at minimum zoom, so the crop never
        // has empty edges; zoom is capped at 4x.
        mImageView.getController().getSettings().setFitMethod(Settings.Fit.OUTSIDE).setMaxZoom(4f);
        // Decodes the file at full size; BitmapFactory returns null if it cannot read it, which
        // leaves the view empty.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("imagePath")));
        root.addView(mImageView, new LinearLayout.LayoutParams(side, side));

        LinearLayout buttons = new LinearLayout(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        Button done = new Button(getActivity());
        done.setText(android.R.string.ok);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        return root;
    }

    private void crop() {
        String imagePath = getArguments().getString("imagePath");
        // Takes the area visible in the square; if that gives null, the uncropped photo is used
        // instead.
        Bitmap cropped = mImageView.crop();
        if (cropped == null) {
            cropped = BitmapFactory.decodeFile(imagePath);
        }
        // If neither bitmap could be produced, the dialog closes without sending any result.
        if (cropped == null) {
            dismiss();
            return;
        }
        File source = new File(imagePath);
        // Writes into the photo's own folder, with the current time in milliseconds in the name,
        // so repeated crops get different files and the source is left untouched.
        File target = new File(source.getParentFile(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(target);
            // Saves as JPEG at quality 90.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            dismiss();
            return;
        }
        Intent data = new Intent();
        data.putExtra("imagePath", target.getAbsolutePath());
        data.putExtra("lat", getArguments().getString("lat"));
        data.putExtra("lng", getArguments().getString("lng"));
        // lat and lng are passed through unchanged from the arguments; they are not read from the
        // image.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        dismiss();
    }
}
