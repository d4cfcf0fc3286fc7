/*
 * Shows the photos and videos passed in the mystuffData extra in a horizontally scrolling list
 * that opens at the index given by the page extra. Each item is loaded with Glide into a zoomable
 * GestureImageView. Items that carry a video URL get an overlay icon and zooming is switched off
 * for them; a single tap opens the video in an external player.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.httpservices.PhotowallHttpService;
import com.talsaria.iotalk.egg.parcels.PhotowallParcelable;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class MyStuffPhotoRecycler extends FragmentActivity {

    private RecyclerView mRecyclerView;

    TextView tvTitle;
    private String type = "photo", dataUrl, videoUrl;
    Button btRight;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    boolean isLoading, isFinalLoading = false, show = false;
    int offset = 0, totalPage, page;
    private int currentPosition, screen;
    public ArrayList<PhotowallParcelable> photowallParcelables = new ArrayList<PhotowallParcelable>();
    PhotowallHttpService photowallHttpService;
    AsyncHttpResponseHandler photoResponse;
    Gson gson;
    Activity mActivity;
    AsyncHttpClient asyncHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystuff_recycler);
        mActivity = this;
        gson = new Gson();

        // The list and start index come from the launching intent; the list must be present, since
        // its size is read at once into totalPage.
        photowallParcelables = getIntent().getParcelableArrayListExtra("mystuffData");
        totalPage = photowallParcelables.size();
        page = getIntent().getIntExtra("page", 0);
        currentPosition = page;
        bindWidget();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MyAdapter(photowallParcelables,this );
        mRecyclerView.setAdapter(mAdapter);
        // Jumps to the item that was tapped; page is expected to be a valid index into the list.
        mRecyclerView.scrollToPosition(page);
    }

    public void bindWidget(){
        mRecyclerView = (RecyclerView) findViewById(R.id.photo_pager);
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        btRight = (Button) findViewById(R.id.bt_choose);
    }

    /**
     * Adapter over the list instance the activity received; each row inflates gallery_item_data,
     * which holds the zoomable image and the video overlay icon.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public ArrayList<PhotowallParcelable> mPhotowallParcelables = new ArrayList<PhotowallParcelable>();
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mIvGallery;
            public GestureImageView gestureImageView;

            public ViewHolder(View view) {
                super(view);
                mIvGallery = (ImageView) view.findViewById(R.id.iv_vdo);
                gestureImageView = (GestureImageView) view.findViewById(R.id.iv_gallery);
            }
        }

        public MyAdapter(ArrayList<PhotowallParcelable> photowallParcelables, Context context) {
            mContext = context;
            mPhotowallParcelables = photowallParcelables;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_item_data, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Settings are reapplied on every bind because holders are recycled: a holder last
            // used for a video had zoom switched off, and this turns it back on before the video
            // check below. Zoom reaches 20x, with double-tap zoom and panning, no rotation, and
            // the image fitted inside and centred.
            holder.gestureImageView.getController().getSettings()
                    .setMaxZoom(20.0f)
                    .setPanEnabled(true)
                    .setZoomEnabled(true)
                    .setDoubleTapEnabled(true)
                    .setRotationEnabled(false)
                    .setRestrictRotation(false)
                    .setOverscrollDistance(0f, 0f)
                    .setOverzoomFactor(2f)
                    .setFillViewport(false)
                    .setImage(screen, screen)
                    .setFitMethod(Settings.Fit.INSIDE)
                    .setGravity(Gravity.CENTER);

            // Glide shows the default_feed_m drawable while loading, when the URL is null and when
            // loading fails.
            Glide.with(mContext).load(mPhotowallParcelables.get(position).dataUrl)
                    .placeholder(R.drawable.default_feed_m)
                    .fallback(R.drawable.default_feed_m)
                    .error(R.drawable.default_feed_m)
                    .into(holder.gestureImageView);

            // A non-empty videoUrl marks a video; photo parcels built by the grid screen carry an
            // empty string here.
            if(!mPhotowallParcelables.get(position).videoUrl.equals("")){
                holder.gestureImageView.getController().getSettings().setZoomEnabled(false);
                holder.mIvGallery.setVisibility(View.VISIBLE);
                holder.gestureImageView.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
                    @Override
                    public void onDown(@NonNull MotionEvent event) {

                    }

                    @Override
                    public void onUpOrCancel(@NonNull MotionEvent event) {

                    }

                    // A single tap hands the video URL to any app that can view video/mp4;
                    // position was captured at this bind, and the listener is replaced on each
                    // rebind, so the tapped item's own URL is used.
                    @Override
                    public boolean onSingleTapUp(@NonNull MotionEvent event) {
                        Uri uri = Uri.parse(mPhotowallParcelables.get(position).videoUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        intent.setDataAndType(uri, "video/mp4");
                        startActivity(intent);
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                        return false;
                    }

                    @Override
                    public void onLongPress(@NonNull MotionEvent event) {

                    }

                    @Override
                    public boolean onDoubleTap(@NonNull MotionEvent event) {
                        return false;
                    }
                });
            } else {
                // Clearing the listener matters for recycled holders that last showed a video;
                // otherwise tapping a photo would still launch that earlier video.
                holder.mIvGallery.setVisibility(View.GONE);
                holder.gestureImageView.getController().setOnGesturesListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mPhotowallParcelables.size();
        }
    }
}
