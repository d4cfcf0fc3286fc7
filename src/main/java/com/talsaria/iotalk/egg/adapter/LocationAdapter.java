/*
 * Lists places by name in a RecyclerView, one row per LocationModel. Each row's holder listens for
 * taps and passes the row's current adapter position to LocationACallback.openMenu. The
 * constructor keeps the given list itself, so edits to that list show up after the adapter is
 * notified.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.LocationModel;

import java.util.ArrayList;

/**
 * Rows of places in the location picker; a tap reports the row's position to the callback.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<LocationModel> mLocations;
    private LocationACallback mCallback;

    /**
     * Receives the tapped row's position, which indexes the list passed to the constructor.
     */
    public interface LocationACallback {
        void openMenu(int position);
    }

    public LocationAdapter(Activity activity, ArrayList<LocationModel> locations, LocationACallback callback) {
        mActivity = activity;
        mLocations = locations;
        mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_location_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextViewName.setText(mLocations.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextViewName;

        ViewHolder(View view) {
            super(view);
            mTextViewName = (TextView) view.findViewById(R.id.tv_location_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while a row is being removed or is awaiting layout, so
            // such a tap is dropped and openMenu never receives -1.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mCallback.openMenu(getAdapterPosition());
            }
        }
    }
}
