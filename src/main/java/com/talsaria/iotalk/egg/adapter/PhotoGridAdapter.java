/*
 * Shows a list of PhotowallData items as a grid of square thumbnails, each a quarter of the screen
 * wide, with a badge on every item whose content type is not "photo". When the RecyclerView has a
 * GridLayoutManager, a scroll listener asks the OnLoadMoreListener for more items as the last
 * visible item nears the end of the list. It then blocks further requests until setLoaded is
 * called. The caller appends the new page with updateList. Tapping an item passes its adapter
 * position to the PhotoGridCallback.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ViewHolder> {

    // Initializing
    Context mContext;
    /**
     * Static, so it is shared by every instance: each constructor call replaces it, and the static
     * ViewHolder reaches the callback only through this field, so taps go to the callback of the
     * most recently built adapter.
     */
    private static PhotoGridCallback photoGridCallback;
    ArrayList<PhotowallData> photowallDatas;
    /**
     * Number of items left past the last visible one at which a load is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * loading is set once a load-more fires and is cleared only by setLoaded; disableLoad skips
     * the whole check while true.
     */
    private boolean loading, disableLoad;
    private OnLoadMoreListener onLoadMoreListener;

    // Constructor
    public PhotoGridAdapter(Context context, ArrayList<PhotowallData> photoDatas, PhotoGridCallback photoGridCallback, RecyclerView recyclerView) {
        photowallDatas = photoDatas;
        mContext = context;
        PhotoGridAdapter.photoGridCallback = photoGridCallback;

        // Load-more works only with a GridLayoutManager; with any other layout manager no scroll
        // listener is added.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!disableLoad) {
                        totalItemCount = gridLayoutManager.getItemCount();
                        lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                        // With 20 items, last visible position 15 and threshold 5, 20 <= 20 holds
                        // and a load starts; at last visible position 14 it does not.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so no later scroll triggers
                            // a load until setLoaded is called.
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    // Interface
    public interface PhotoGridCallback {
        void openMenu(int position);
    }

    // Interface
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after new items arrive, or the scroll listener never requests another page.
     */
    public void setLoaded() {
        loading = false;
    }

    public void disableLoad() {
        disableLoad = true;
    }

    public void enableLoad() {
        disableLoad = false;
    }

    /* **********************************************
     * Initialization --- ViewHolder
     * ****************************************** */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mystuffphoto_item, parent, false);

        // Create ViewHolder
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Case-sensitive match: only exactly "photo" hides the video badge, and any other content
        // type shows it.
        if (photowallDatas.get(position).getContentType().equals("photo")) {
            holder.mVdo.setVisibility(View.GONE);
        } else {
            holder.mVdo.setVisibility(View.VISIBLE);
        }
        // Load the item image into the ViewHolder.
        Glide.with(mContext).load(photowallDatas.get(position).getDataUrl())
                .centerCrop()
                .fallback(R.drawable.default_feed_m)
                .error(R.drawable.default_feed_m)
                .into(holder.mIcon);
    }

    @Override
    public int getItemCount() {
        return photowallDatas.size();
    }

    /* **********************************************
      * Update Adapter
      * ****************************************** */
    public void updateList(ArrayList<PhotowallData> photowallDataNew){
        // Appends to the same list the adapter reads from, keeping the order of the new items
        // after the existing ones.
        for (int i = 0; i < photowallDataNew.size(); i++){
            photowallDatas.add(photowallDataNew.get(i));
        }
    }

    // ViewHolder for one photo item
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        // Views of the item
        public ImageView mIcon, mVdo;

        public ViewHolder(View view) {
            super(view);
            mIcon = (ImageView) view.findViewById(R.id.icon);
            mVdo = (ImageView) view.findViewById(R.id.iv_vdo);

            // set image view with one quarter of screen width
            int width = view.getContext().getResources().getDisplayMetrics().widthPixels / 4;
            mIcon.getLayoutParams().width = width;
            mIcon.getLayoutParams().height = width;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // open menu when the item is pressed
            photoGridCallback.openMenu(getAdapterPosition());
        }

    }

}
