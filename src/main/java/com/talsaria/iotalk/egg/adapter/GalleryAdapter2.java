package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One full-width page per PhotowallParcelable. Glide loads each image into a zoomable
 * GestureImageView.
 */
public class GalleryAdapter2 extends RecyclerView.Adapter<GalleryAdapter2.ViewHolder> {
    /**
     * Each adapter instance holds its own list and context. ViewHolder takes its context from
     * its view.
     */
    ArrayList<PhotowallParcelable> data;
    Context mContext;

    public GalleryAdapter2(Context con, ArrayList<PhotowallParcelable> da) {
        data = da;
        mContext = con;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item_data, parent, false);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int windowsWidth = display.getWidth();
        // Each page is exactly one screen width wide and matches the parent height (-1 is
        // MATCH_PARENT).
        v.setLayoutParams(new RecyclerView.LayoutParams(windowsWidth, -1));
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // There is no bounds or null check, so position must index into data.
        Glide.with(mContext)
                .load(data.get(position).dataUrl)
                .into(holder.mIcon);
    }

    @Override
    public int getItemCount() {
        // data must not be null here, or this throws.
        return data.size();
    }

    /**
     * This replaces this adapter's list, then redraws.
     */
    public void setData(ArrayList<PhotowallParcelable> da) {
        data = da;
        notifyDataSetChanged();
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public GestureImageView mIcon;
        int originalPosition;
        Bitmap bitmap;
        RelativeLayout.LayoutParams params;
        int width , height;

        public ViewHolder(View view) {
            super(view);
            Context mContext = view.getContext();
            // Sets the view and the declared image size to a square the width of the screen. With
            // Fit.INSIDE and CENTER gravity, the image starts fitted and centred. Zoom can go to
            // 20x plus 2x overzoom.
            mIcon = (GestureImageView) view.findViewById(R.id.iv_gallery);

            ((GestureImageView)mIcon).getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels;
            ((GestureImageView)mIcon).getLayoutParams().height = mContext.getResources().getDisplayMetrics().widthPixels;
            ((GestureImageView)mIcon).getController().getSettings()
                    // Zoom settings
                    .setMaxZoom(20f)
                    // Pan settings
                    .setPanEnabled(true)
                    // Zoom settings
                    .setZoomEnabled(true)
                    // Double tap enabled
                    .setDoubleTapEnabled(true)
                    // Rotation enabled
                    .setRotationEnabled(false)
                    // Rotation restriction
                    .setRestrictRotation(false)
                    // Over scroll distances
                    .setOverscrollDistance(0f, 0f)
                    // Over zoom
                    .setOverzoomFactor(2f)
                    // Fill viewport
                    .setFillViewport(false)
                    // Image size
                    .setImage(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().widthPixels)
                    // Fit method
                    .setFitMethod(Settings.Fit.INSIDE)
                    // Gravity
                    .setGravity(Gravity.CENTER);
            mIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can return -1 (NO_POSITION) while an update is pending.
            Toast.makeText(v.getContext(),getAdapterPosition()+"",Toast.LENGTH_SHORT).show();
        }
    }
}
