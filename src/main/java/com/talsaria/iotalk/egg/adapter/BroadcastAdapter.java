/*
 * Shows group members as rows with a display name, an avatar that falls back to a default person
 * image, and a remove button. Each ViewHolder made in onCreateViewHolder is given the callback
 * passed to the constructor, and a button tap reports that row's adapter position to it; the
 * adapter removes nothing itself. setFriendList swaps in a new list and redraws all rows.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.widgets.roundimage.RoundedImageView;

import java.util.ArrayList;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.ViewHolder> {

    private ArrayList<MemberGroupData> mItemList;

    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView mTextView;
        public RoundedImageView mIcon;
        public Button mButton;
        private BroadcastCallback mBroadcastCallback;


        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_displayname);
            mIcon = (RoundedImageView) view.findViewById(R.id.iv_profile_friend);
            mButton = (Button) view.findViewById(R.id.bt_remove_friend);
            mButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row's position is not
            // settled, and that value reaches the callback as it is.
            mBroadcastCallback.removeItem(this.getAdapterPosition());

        }
    }

    /**
     * Handed to each ViewHolder when it is created, so removals go to the adapter that owns the row.
     */
    private BroadcastCallback mBroadcastCallback;

    public interface BroadcastCallback {
        void removeItem(int adapterPosition);
    }

    /**
     * Keeps the given list itself; removals made by the callback's owner show only after this
     * adapter is notified.
     */
    public BroadcastAdapter(Context context, ArrayList<MemberGroupData> feedItemList, BroadcastAdapter.BroadcastCallback broadcastCallback) {

        mItemList = feedItemList;

        mContext = context;

        mBroadcastCallback = broadcastCallback;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.mTextView.setText(mItemList.get(position).getDisplayName());

        ImageHelper.loadImage(mContext, mItemList.get(position).getImageUrl(),R.drawable.default_person,holder.mIcon);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_choose_friend, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // Set here, since the ViewHolder constructor takes only the view.
        vh.mBroadcastCallback = mBroadcastCallback;

        return vh;

    }

    @Override
    public int getItemCount() {

        return mItemList.size();

    }

    /**
     * Replaces the list and redraws every row, as no finer change is known.
     */
    public void setFriendList(ArrayList<MemberGroupData> friendList){

        mItemList = friendList;

        notifyDataSetChanged();



    }

}
