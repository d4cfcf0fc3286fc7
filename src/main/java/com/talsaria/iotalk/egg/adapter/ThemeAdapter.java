/*
 * Shows one row per theme, with its name, a preview image scaled to a fixed size, and a single
 * action button. onBindViewHolder derives the button's label, colour and tag from the theme's
 * active and downloaded flags and its name. The adapter hands its callback to each holder when the
 * holder is created, because the static holder cannot reach adapter fields. The holder then sends
 * every button tap to that callback as a position.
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
import com.talsaria.iotalk.egg.models.ThemeModel;
import com.talsaria.iotalk.egg.widgets.ASImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * List of themes, each with a preview and one button. The button label reflects the theme's state:
 * "In Used" for the active theme, "Apply" for a downloaded theme or the built-in "Default",
 * and "Download" otherwise.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    /**
     * Callback that handles button taps from this adapter's rows.
     */
    private ThemeCallback mThemeCallback;
    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private ArrayList<ThemeModel> mThemeList;
    private Context mContext;
    /**
     * Target size passed to Glide's override for every preview image.
     */
    private int mWidth, mHeight;

    public interface ThemeCallback {
        public void downLoad(int pos);
    }

    public ThemeAdapter(Context context, ArrayList<ThemeModel> feedItemList, int width, int height, ThemeCallback moreCallback) {
        this.mThemeList = feedItemList;
        this.mContext = context;
        this.mWidth = width;
        this.mHeight = height;
        this.mThemeCallback = moreCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The static ViewHolder cannot read adapter fields, so the callback is copied into each
        // holder when it is created.
        vh.mCallback = mThemeCallback;
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTextView.setText(mThemeList.get(position).getThemeName());
        // The active flag is checked first, so a theme that is both downloaded and active shows
        // "In Used".
        if (mThemeList.get(position).isThemeStatus()) {
            holder.mButton.setText("In Used");
            holder.mButton.setSelected(true);
            holder.mButton.setTextColor(mContext.getResources().getColor(R.color.theme_color_inused));
        } else {
            if (mThemeList.get(position).isThemeDownload()) {
                holder.mButton.setTextColor(mContext.getResources().getColor(R.color.theme_color_apply));
                holder.mButton.setText("Apply");
            } else if (mThemeList.get(position).getThemeName().equalsIgnoreCase("Default")) {
                holder.mButton.setTextColor(mContext.getResources().getColor(R.color.theme_color_apply));
                holder.mButton.setText("Apply");
            } else {
                holder.mButton.setTextColor(mContext.getResources().getColor(R.color.theme_color_apply));
                holder.mButton.setText("Download");
            }
        }
        // The button's tag carries the theme name.
        holder.mButton.setTag(mThemeList.get(position).getThemeName());
        // The literal "preview", in any letter case, selects the bundled preview drawable; any
        // other value is loaded by Glide as a URL.
        if (mThemeList.get(position).getThemeImageUrl().equalsIgnoreCase("preview")) {
            Glide.with(mContext)
                    .load(R.drawable.preview)
                    .override(mWidth, mHeight)
                    .into(holder.mIcon);
        } else {
            Glide.with(mContext)
                    .load(mThemeList.get(position).getThemeImageUrl())
                    .override(mWidth, mHeight)
                    .into(holder.mIcon);
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null; there is no empty-list fallback here.
        return mThemeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView mTextView;
        public ASImageView mIcon;
        public Button mButton;
        /**
         * Set by the adapter in onCreateViewHolder, not by this constructor.
         */
        private ThemeCallback mCallback;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.theme_item_textview);
            mIcon = (ASImageView) view.findViewById(R.id.theme_item_imageview);
            mButton = (Button) view.findViewById(R.id.theme_item_button);
            // Only the button listens for taps, not the whole row.
            mButton.setOnClickListener(this);
        }

        /**
         * Every button tap reports the position to downLoad, whatever the label says. There is no
         * null check, so a callback must be supplied. Taps during a pending layout change are ignored.
         */
        @Override
        public void onClick(View v) {
            // Theme call back
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                mCallback.downLoad(pos);
            }
        }
    }

}
