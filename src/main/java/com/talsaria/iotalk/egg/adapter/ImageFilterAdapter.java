/*
 * Shows a row of filter choices, each a square thumbnail with a title, and passes taps to an
 * ImageFilterCallback. The list and the callback sit in static fields, so every instance and every
 * ViewHolder uses whatever the latest constructor or setData call stored. The highlight comes only
 * from each FeedItem's isSelected() at bind time.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.FeedItem;

import java.util.ArrayList;

public class ImageFilterAdapter extends RecyclerView.Adapter<ImageFilterAdapter.ViewHolder>{
    /**
     * Static so the static ViewHolder's onClick can reach it without an adapter reference.
     */
    private static ImageFilterCallback mImageFilterCallback;
    private static ArrayList<FeedItem> mFeedItemList;
    private Context mContext;
    /**
     * Reference width in pixels that thumbnail size is derived from in onBindViewHolder.
     */
    private int mWidth;
    public ImageFilterAdapter(Context context, ArrayList<FeedItem> feedItemList, int width, ImageFilterCallback callback){
        this.mFeedItemList = feedItemList;
        this.mContext = context;
        this.mWidth = width;
        this.mImageFilterCallback = callback;

    }

    /**
     * Replaces the shared list for all instances and rebinds every row; a null list makes
     * getItemCount report zero.
     */
    public void setData(ArrayList<FeedItem> data){
        mFeedItemList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_filter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Drawable d = new BitmapDrawable(mContext.getResources(), mFeedItemList.get(position).getThumbnail());
        holder.mTextViewFilter.setText(mFeedItemList.get(position).getTitle());
        holder.mImageViewFilter.setImageDrawable(d);
        // Thumbnail side is 18% of mWidth, truncated by intValue: a width of 1080 gives 194.4, so
        // a 194 px square.
        Double dWidth = mWidth * 0.18;
        holder.mImageViewFilter.getLayoutParams().width = dWidth.intValue();
        holder.mImageViewFilter.getLayoutParams().height = dWidth.intValue();
        // Both branches set state and colour because a recycled holder keeps whatever the previous
        // item left.
        if(mFeedItemList.get(position).isSelected()){
            holder.itemView.setSelected(true);
            holder.mTextViewFilter.setSelected(true);
            holder.mTextViewFilter.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else{
            holder.itemView.setSelected(false);
            holder.mTextViewFilter.setSelected(false);
            holder.mTextViewFilter.setTextColor(Color.parseColor("#767676"));
        }

    }

    @Override
    public int getItemCount() {
        return (mFeedItemList != null ? mFeedItemList.size() : 0);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextViewFilter;
        public ImageView mImageViewFilter;


        public ViewHolder(View view) {
            super(view);
            mTextViewFilter = (TextView) view.findViewById(R.id.tv_filter);
            mImageViewFilter = (ImageView) view.findViewById(R.id.iv_filter);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Without a callback a tap does nothing, not even marking the view selected.
            if (mImageFilterCallback != null) {
                v.setSelected(true);
                // Both calls get the same position, selectFilter first; it can be
                // RecyclerView.NO_POSITION (-1) if the item was removed before layout ran.
                mImageFilterCallback.selectFilter(getAdapterPosition());
                mImageFilterCallback.updateFilter(getAdapterPosition());
            }
        }
    }

    public interface ImageFilterCallback {
        public void selectFilter(int position);
        public void updateFilter(int position);

    }

}
