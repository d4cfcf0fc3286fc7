/*
 * Binds a list of PhotowallData to a ListView as two kinds of row, chosen by each item's view
 * type. Type 0 rows show a post with title, avatar, like and comment counts, caption, time, a
 * square image and a like icon that reflects the user's own like. Taps on the like, image, comment
 * and more icons go to PhotowallCallback with the item's id and position. Type 1 rows show an
 * upload, with a video thumbnail and a progress bar that switches to a completed view at 100. The
 * first time such a row is bound, a FileUploadCallback is created that marks the item done and
 * asks PhotowallCallback to remove the row. setPhotowallDatas swaps the whole list and refreshes,
 * and the callback may stay null, in which case taps do nothing.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.PhotowallData;
import com.talsaria.iotalk.egg.utils.FileUploadTasks;
import com.talsaria.iotalk.egg.utils.Utils;
import com.talsaria.iotalk.egg.widgets.roundimage.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotowallAdapter extends BaseAdapter {

    // Declare
    ArrayList<PhotowallData> photowallDatas;
    PhotowallCallback photowallCallback;
    /**
     * Holds the upload-finished callback built in getView; each new type 1 item bound for the
     * first time replaces it.
     */
    FileUploadTasks.FileUploadCallback fileUploadCallback;
    ArrayList<PhotowallData> photowallUpload;
    private LayoutInflater mInflater;
    Context mContext;
    Glide glide;
    /**
     * Shared by all getView calls and reassigned on every bind, so it only refers to the row
     * currently being bound.
     */
    private ViewHolder holder = null;
    private ViewHolder2 holder2 = null;

    public PhotowallAdapter(Context context, ArrayList<PhotowallData> photoWalls) {
        // init
        mContext = context;
        photowallDatas = photoWalls;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference rather than copying items, then asks the ListView to redraw
     * every row.
     */
    public void setPhotowallDatas(ArrayList<PhotowallData> photowall) {
        this.photowallDatas = photowall;
        notifyDataSetChanged();
    }

    public void setPhotowallCallback(PhotowallCallback photowallCallback) {
        this.photowallCallback = photowallCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // The data's view type must be 0 or 1 to match getViewTypeCount and the two cases in
        // getView.
        return photowallDatas.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate pool of recycled rows per type, so a convertView handed back
        // for type 0 always carries a ViewHolder tag and one for type 1 a ViewHolder2 tag, which
        // keeps the casts below matched.
        return 2;
    }

    // Interface
    public interface PhotowallCallback {

        void likesPhoto(String photoWallId, int position);

        void choicePhoto(String photoWallId, int position);

        void detailPhoto(String photoWallId, int position, String type);

        void removeView(int position);

    }

    @Override
    public int getCount() {
        return photowallDatas.size();
    }

    @Override
    public PhotowallData getItem(int position) {
        return photowallDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                // init view
                if (convertView == null) {
                    // Inflated without a parent, so the row's root layout parameters from the
                    // layout file are not applied against the list.
                    convertView = mInflater.inflate(R.layout.photowall_item, null);
                    this.holder = new ViewHolder();
                    // General view in roll post
                    this.holder.ivBig = (ImageView) convertView.findViewById(R.id.ivBig);
                    this.holder.ivThumb = (RoundedImageView) convertView.findViewById(R.id.ivThumb);
                    this.holder.ivLikes = (ImageView) convertView.findViewById(R.id.ivLikes);
                    this.holder.descText = (TextView) convertView.findViewById(R.id.tvCaption);
                    this.holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                    this.holder.likes = (TextView) convertView.findViewById(R.id.tvLikes);
                    this.holder.comments = (TextView) convertView.findViewById(R.id.tvComments);
                    this.holder.times = (TextView) convertView.findViewById(R.id.tvTime);
                    this.holder.ivMore = (ImageView) convertView.findViewById(R.id.more);
                    this.holder.ivComments = (ImageView) convertView.findViewById(R.id.ivComments);
                    this.holder.ivVdo = (ImageView) convertView.findViewById(R.id.ivVdo);
                    //assign into view holder
                    convertView.setTag(this.holder);
                } else {
                    // A recycled row already holds its looked-up views in the tag, so findViewById
                    // runs only once per row.
                    holder = (ViewHolder) convertView.getTag();
                }

                // Set title name
                holder.titleText.setText(photowallDatas.get(position).getTitleName());
                holder.titleText.setTag(photowallDatas.get(position).getTitleName());

                // Set likes and comments counts
                holder.likes.setText("" + photowallDatas.get(position).getLikes());
                holder.comments.setText("" + photowallDatas.get(position).getComments());

                // Set description name
                holder.descText.setText(photowallDatas.get(position).getDescName());

                // Set time in roll
                Utils utils = new Utils();
                holder.times.setText(utils.timeConvert2(photowallDatas.get(position).getPostTime()));

                // Download image profile
                if (!photowallDatas.get(position).getImageUrl().equals("")){

                    // Only a non-empty avatar URL gets the oval shape with a white background;
                    // otherwise the plain default_person image is used for the null and error
                    // cases.
                    Glide.with(mContext).load(photowallDatas.get(position).getImageUrl())
                            .fallback(R.drawable.default_person)
                            .error(R.drawable.default_person)
                            .into(holder.ivThumb);

                    holder.ivThumb.mutateBackground(true);
                    holder.ivThumb.setOval(true);
                    holder.ivThumb.setBackgroundColor(Color.WHITE);
                }else {
                    Glide.with(mContext).load("").fallback(R.drawable.default_person)
                            .error(R.drawable.default_person)
                            .into(holder.ivThumb);
                }

                // Load the post image
                Glide.with(mContext).load(photowallDatas.get(position).getDataUrl())
                        .placeholder(R.drawable.default_feed_m)
                        .fallback(R.drawable.default_feed_m)
                        .error(R.drawable.default_feed_m)
                        .into(holder.ivBig);

                // Tag the like icon with the comment count
                holder.ivLikes.setTag(photowallDatas.get(position).getComments());

                // Set big image size to screen size
                holder.ivBig.getLayoutParams().width = photowallDatas.get(position).getScreenSize();
                holder.ivBig.getLayoutParams().height = photowallDatas.get(position).getScreenSize();

                // When the user already likes the post, the icon shows the unlike drawable,
                // otherwise the like drawable.
                if (photowallDatas.get(position).isMyLikes()) {
                    // Context.getDrawable(int) exists only from API 21; older devices go through
                    // Resources.getDrawable.
                    if (Build.VERSION.SDK_INT >= 21) {
                        holder.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_unlike));
                    } else {
                        holder.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_unlike));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        holder.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_like));
                    } else {
                        holder.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_like));
                    }
                }

                // Like photo clickable
                holder.ivLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (photowallCallback != null) {
                            photowallCallback.likesPhoto(photowallDatas.get(position).getPhotoWallId(), position);
                        }
                    }
                });

                // Open detail photo in full screen
                holder.ivBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (photowallCallback != null) {
                            // The third argument tells the callback which control opened the
                            // detail view: "detail" here and "comment" from the comment icon.
                            photowallCallback.detailPhoto(photowallDatas.get(position).getPhotoWallId(), position, "detail");
                        }
                    }
                });

                // Open detail photo from comment icon in full screen
                holder.ivComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (photowallCallback != null) {
                            photowallCallback.detailPhoto(photowallDatas.get(position).getPhotoWallId(), position, "comment");
                        }
                    }
                });

                // See photo more
                holder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (photowallCallback != null) {
                            photowallCallback.choicePhoto(photowallDatas.get(position).getPhotoWallId(), position);
                        }
                    }
                });

                // See photo or video
                if (photowallDatas.get(position).getContentType().equalsIgnoreCase("photo")) {
                    holder.ivVdo.setVisibility(View.GONE);
                } else {
                    holder.ivVdo.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                final PhotowallData photowallData = getItem(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.photowall_upload_item, null);
                    this.holder2 = new ViewHolder2();
                    // General view
                    this.holder2.ivShow = (ImageView) convertView.findViewById(R.id.iconShow);
                    this.holder2.progressBar = (ProgressBar) convertView.findViewById(R.id.pgShow);
                    this.holder2.rlView = (RelativeLayout) convertView.findViewById(R.id.rlView);
                    this.holder2.rlCom = (RelativeLayout) convertView.findViewById(R.id.rlCom);
                    this.holder2.ivCheck = (ImageView) convertView.findViewById(R.id.icCheck);

                    // assign value
                    this.holder2.photowallData = photowallData;

                    // assign into view holder
                    convertView.setTag(this.holder2);

                } else {
                    this.holder2 = (ViewHolder2) convertView.getTag();
                    // A recycled upload row is pointed at the item it is now showing.
                    this.holder2.photowallData = photowallData;
                }

                // The item's data URL is used as a local video file path to build a small
                // thumbnail.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(photowallDatas.get(position).getDataUrl(), MediaStore.Video.Thumbnails.MINI_KIND);
                holder2.ivShow.setImageBitmap(thumb);
                // Progress of 100 or more shows the completed layout and flags the item for
                // removal; for example 100 shows rlCom, while 99 keeps the progress layout
                // visible.
                if (photowallDatas.get(position).getProgress()>=100){

                    holder2.rlView.setVisibility(View.GONE);
                    holder2.rlCom.setVisibility(View.VISIBLE);
                    photowallDatas.get(position).setRemoveStatus(true);
                    holder2.progressBar.setProgress(photowallDatas.get(position).getProgress());
                }else {
                    holder2.rlView.setVisibility(View.VISIBLE);
                    holder2.rlCom.setVisibility(View.GONE);
                    holder2.progressBar.setProgress(photowallDatas.get(position).getProgress());
                }

                //update
                holder2.progressBar.setProgress(photowallData.getProgress());
                // The upload status flag makes sure the finished callback is built only once per
                // item, even though getView runs many times for the same row.
                if (!photowallDatas.get(position).isUploadStatus()) {
                    photowallDatas.get(position).setUploadStatus(true);
                    /* **********************************************
                     * Upload finished callback
                     * ****************************************** */
                    fileUploadCallback = new FileUploadTasks.FileUploadCallback() {
                        @Override
                        public void removeItem() {
                            // Call back func for remove item from list
                            if (photowallCallback != null){
                                // Setting progress to 100 makes any later bind of this row show
                                // the completed layout, then the row at the captured position is
                                // handed to removeView.
                                photowallDatas.get(position).setProgress(100);
                                photowallCallback.removeView(position);
                            }
                        }
                    };
                }
                break;
        }
        return convertView;
    }

    // View holder for the class
    private class ViewHolder {
        /**
         * Views of a posted-item row, looked up once and kept in the row's tag.
         */
        private ImageView ivBig, ivLikes, ivMore, ivComments, ivVdo;
        private RoundedImageView ivThumb;
        private TextView descText;
        private TextView titleText, likes, times, comments;
    }

    // View holder2 for the class
    private class ViewHolder2 {
        private ImageView ivShow, ivCheck;
        private ProgressBar progressBar;
        private RelativeLayout rlView, rlCom;
        /**
         * The upload item this row is currently bound to, updated each time the row is reused.
         */
        private PhotowallData photowallData;
    }

}
