/*
 * Lists menu entries, each with a text title and an icon, and reports the tapped row's position to
 * the MoreCallback given to the constructor. The callback is copied into each holder as it is
 * created, and binding fills the holder from the MoreModel at the same position.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MoreModel;
import com.talsaria.iotalk.egg.widgets.ASImageView;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {
    /**
     * Each adapter's callback is handed to the view holders it creates. onClick does not check
     * it for null.
     */
    private MoreCallback moreCallback;
    List<MoreModel> feedItemList;
    Context mContext;

    public MoreAdapter(Context context, List<MoreModel> moreModels, MoreCallback callback){
        this.feedItemList = moreModels;
        this.mContext = context;
        this.moreCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Holders are static and have no link to the adapter, so the callback must be handed over
        // here before any tap arrives.
        vh.callback = moreCallback;
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(feedItemList.get(position).getText());
        // Runs on every bind, recycled holders included, before the new icon is set and the view
        // updated.
        holder.mIcon.clearImageState();
        holder.mIcon.setImage(mContext,feedItemList.get(position).getIcon(),0);
        holder.mIcon.updateView();
        // The icon value is also kept as the view's tag so it can be read back from the view.
        holder.mIcon.setTag(feedItemList.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        // The list must not be null; a null list throws here.
        return feedItemList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mTextView;
        public ASImageView mIcon;
        private MoreCallback callback;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.text_title);
            mIcon = (ASImageView) view.findViewById(R.id.icon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, which follows inserts and removals made
            // since binding.
            callback.openMenu(getAdapterPosition());
        }
    }

    public interface MoreCallback{
        public void openMenu(int position);
    }
}
