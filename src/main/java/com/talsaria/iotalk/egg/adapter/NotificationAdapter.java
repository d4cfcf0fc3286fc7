/*
 * Shows a notification feed that grows page by page as the user scrolls. A scroll listener on the
 * given RecyclerView calls OnLoadMoreListener.onLoadMore near the end of the list, then sets
 * isLoading, which blocks further calls until setLoaded; disableLoad and enableLoad turn the check
 * off and on. A null entry in the list is drawn as a spinner row. Rows with data get a title
 * picked by their action, an elapsed-time line and a profile photo.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.models.NotificationModel;
import com.talsaria.iotalk.egg.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<NotificationModel> mNotobjs;
    /**
     * isLoading guards against repeated onLoadMore calls while one page is pending; disableLoad
     * skips the check entirely.
     */
    private boolean isLoading = false, disableLoad;
    /**
     * How many items from the end a load starts; with 1 it fires once the last item is visible.
     */
    private int visibleThreshold = 1;
    /**
     * lastVisibleItem and totalItemCount are rewritten by the scroll listener on each scroll.
     */
    private int countAll = 0, lastVisibleItem, totalItemCount;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private NotificationAdapter.OnLoadMoreListener mOnLoadMoreListener;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> mNotObjects, RecyclerView rv) {
        mContext = context;
        mNotobjs = mNotObjects;

        // The listener is attached only for a LinearLayoutManager or a subclass such as
        // GridLayoutManager; with any other layout manager no load-more calls happen.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!disableLoad) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example: with 20 items and the last visible index at 19, 20 <= 19 + 1,
                        // so a load starts; at index 18 it does not.
                        if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so loading stays blocked
                            // until setLoaded is called.
                            isLoading = true;
                        }
                    }
                }
            });
        }
    }

    public void disableLoad() {
        disableLoad = true;
    }

    public void enableLoad() {
        disableLoad = false;
    }

    public void setOnLoadMoreListener(NotificationAdapter.OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page arrives, or onLoadMore never fires again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the spinner row; any other entry is a normal notification.
        return mNotobjs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only the two types handled below.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view;
            view = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
            vh = new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view2 = LayoutInflater.from(mContext).inflate(R.layout.notification_loading_item, parent, false);
            vh = new LoadingViewHolder(view2);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            // The position tag is written at bind time and is not updated if items move without a
            // rebind.
            holder1.mView.setTag(position);
            String contentType = mNotobjs.get(position).getAction();
            // getAction() must not be null, since a switch on a null String throws
            // NullPointerException. An action outside these cases leaves mTextName empty.
            holder1.mTextName.setText("");
            switch (contentType) {
                case "content_like":
                    String title = mContext.getString(R.string.notification_photowall_like,
                            mNotobjs.get(position).getFullName()
                    );
                    holder1.mTextName.setText(title);
                    break;
                case "content_comment":
                    title = mContext.getString(R.string.notification_photowall_comment,
                            mNotobjs.get(position).getFullName()
                    );
                    holder1.mTextName.setText(title);
                    break;
                case "friend_request":
                case "request friend":
                    title = mContext.getString(R.string.notification_request,
                            mNotobjs.get(position).getFullName()
                    );
                    holder1.mTextName.setText(title);
                    break;
                case "broadcast":
                    title = mContext.getString(R.string.notification_broadcast,
                            mNotobjs.get(position).getFullName()
                    );
                    holder1.mTextName.setText(title);
                    break;
            }

            // A new Utils is made on each bind; timeConvert4 turns the item's time into the text
            // shown before " ago".
            Utils mUtils = new Utils();
            String time = mUtils.timeConvert4(mNotobjs.get(position).getTime());

            holder1.mTextDesc.setText(time + " ago");

            // The same placeholder shows while loading and on failure; dontAnimate swaps in the
            // photo without a cross-fade.
            Glide.with(mContext)
                    .load(this.mNotobjs.get(position).getPhoto())
                    .centerCrop()
                    .placeholder(R.drawable.profile_picture_placeholder)
                    .error(R.drawable.profile_picture_placeholder)
                    .dontAnimate()
                    .into(holder1.mImageViewDisplay);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
            loadingViewHolder.mView2.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return mNotobjs.size();
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextName, mTextDesc;
        public ImageView mImageViewDisplay;
        public View mView;

        public ViewHolder(View v) {
            super(v);
            this.mView = v;
            mTextName = (TextView) v.findViewById(R.id.notification_name);
            mTextDesc = (TextView) v.findViewById(R.id.notification_text);
            mImageViewDisplay = (ImageView) v.findViewById(R.id.notification_display);
            // Each text view carries its holder as tag, so the holder can be read back from either
            // view.
            mTextName.setTag(this);
            mTextDesc.setTag(this);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public View mView2;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            this.mView2 = itemView;
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }


    public interface OnLoadMoreListener {
        public void onLoadMore();
    }
}
