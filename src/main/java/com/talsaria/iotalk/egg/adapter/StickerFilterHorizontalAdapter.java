/*
 * Shows a horizontal strip of square sticker thumbnails, each one sixth of the screen width. Each
 * thumbnail is loaded by Glide from the item's thumb string, with a fallback icon if loading
 * fails. Tapping an item marks its view selected and reports its adapter position through
 * StickerFilterCallback, and setData swaps the backing list.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.StickersModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StickerFilterHorizontalAdapter extends RecyclerView.Adapter<StickerFilterHorizontalAdapter.ViewHolder> {

    /**
     * These fields belong to each instance, and the inner ViewHolder reads them from its adapter.
     */
    private Context mContext;
    private ArrayList<StickersModel> mFeedItemList;
    private StickerFilterCallback mStickerCallback;
    /**
     * Stored by the constructor; the thumbnail size is taken from the display metrics instead.
     */
    private int mWidth;

    public interface StickerFilterCallback {
        void selectStickerHorizontal(int pos);
    }

    public StickerFilterHorizontalAdapter(Context context,
                                          ArrayList<StickersModel> feedItemList,
                                          int width,
                                          StickerFilterCallback stickerFilterCallback) {
        this.mFeedItemList = feedItemList;
        this.mContext = context;
        this.mWidth = width;
        this.mStickerCallback = stickerFilterCallback;
    }

    /**
     * Stores the list reference and redraws; a null list gives a count of 0.
     */
    public void setData(ArrayList<StickersModel> mFeedItemList) {
        this.mFeedItemList = mFeedItemList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching (attachToRoot is false) so that RecyclerView can add the view
        // itself while still applying the parent's layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_filter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The thumb string is passed to Glide as is, and ic_add_black is shown if the load fails.
        Glide.with(mContext)
                .load(mFeedItemList.get(position).getThumb())
                .centerCrop()
                .error(R.drawable.ic_add_black)
                .into(holder.mImageViewFilter);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (mFeedItemList != null) ? mFeedItemList.size() : 0;
    }

    /**
     * An inner, non-static class, so each holder reaches its own adapter's mContext and
     * mStickerCallback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView mImageViewFilter;

        public ViewHolder(View view) {
            super(view);
            mImageViewFilter = (ImageView) view.findViewById(R.id.stickerfilter_item_iv);
            // The adapter context must already be set by the constructor when a holder is created.
            // Example: a 1080 px wide screen gives a 180 px square.
            mImageViewFilter.getLayoutParams().width = mContext.getResources().getDisplayMetrics().widthPixels / 6;
            mImageViewFilter.getLayoutParams().height = mContext.getResources().getDisplayMetrics().widthPixels / 6;
            // The whole item view is the tap target, not only the image.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no callback set, a tap neither selects the view nor reports anything.
            if (mStickerCallback != null) {
                v.setSelected(true);
                // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending, and
                // it is forwarded unchanged.
                mStickerCallback.selectStickerHorizontal(getAdapterPosition());
            }
        }
    }

}
