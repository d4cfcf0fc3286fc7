/*
 * Drives a two-group expandable list whose group headers are empty views, so the children read as
 * one list: group 0 holds pending uploads from photowallUpload and group 1 holds posted items from
 * photowallDatas. getChildType picks the row layout for each group. getChildView then binds one of
 * two row kinds. An upload row shows a video thumbnail and progress, and starts a FileUploadTasks
 * upload when its item's upload flag is still false. A post row shows text, images and click
 * handlers. User actions and finished uploads leave the adapter only through the
 * PhotowallCallbackNew given to the constructor, and each of the two setters swaps a list
 * reference and refreshes the view.
 */
package com.talsaria.iotalk.egg.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

public class PhotowallAdapterNew extends BaseExpandableListAdapter {
    private FragmentActivity mAct;
    /**
     * Children of group 1; getChildView reads it by child position, and it may be null, in which
     * case the group has no children.
     */
    ArrayList<PhotowallData> photowallDatas;
    /**
     * Children of group 0; the constructor and setUploadDatas store the caller's list reference as
     * is.
     */
    ArrayList<PhotowallData> photowallUpload;
    LayoutInflater mInflater;
    /**
     * Reassigned on every post-row bind, so it only points at the row being bound at that moment.
     */
    ViewHolder holder;
    PhotowallCallbackNew photowallCallback;
    /**
     * Group labels; the array length sets getGroupCount, and the index order must match
     * GROUP_UPLOAD and GROUP_PHOTOWALL.
     */
    private String[] mListTabs = {"Upload", "Photowall"};
    private final int GROUP_UPLOAD = 0;
    private final int GROUP_PHOTOWALL = 1;
    /**
     * Reassigned on every upload-row bind, which is why the upload callback captures its own local
     * copy.
     */
    ViewHolder2 holder2;
    /**
     * Holds the most recently created upload callback, replaced each time an upload starts.
     */
    FileUploadTasks.FileUploadCallback fb;
    public PhotowallAdapterNew(FragmentActivity activity,
                                    ArrayList<PhotowallData> photo, ArrayList<PhotowallData> upload,
                                    LayoutInflater inflater, PhotowallCallbackNew photowallCallback) {
        mAct = activity;
        this.photowallDatas = photo;
        this.photowallUpload = upload;
        this.mInflater = inflater;
        this.photowallCallback = photowallCallback;
    }

    /**
     * Stores the given list reference and redraws, so group 1's child count becomes the new list's
     * size, or 0 for null.
     */
    public void setPhotowallDatas(ArrayList<PhotowallData> photowall) {
        photowallDatas = photowall;
        notifyDataSetChanged();
    }

    public void setUploadDatas(ArrayList<PhotowallData> upload) {
        photowallUpload = upload;
        notifyDataSetChanged();
    }

    public static interface PhotowallCallbackNew {
        public void detailPhoto(String photoWallId, int num, String type);
        public void likesPhoto(String photoWallId, int num);
        public void choicePhoto(String photoWallId, int num);
        public void removeView(PhotowallData data);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Group 0 gives type 0 (upload layout) and any other group gives type 1 (post layout), so
        // recycled views are only reused within the same layout.
        return groupPosition == GROUP_UPLOAD ? 0 : 1;
    }
    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType returns, which is two.
        return 2;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable; interaction goes through the click listeners set on
        // individual views inside post rows.
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final PhotowallData photowallData;
        if (getChildType(groupPosition, childPosition) == 0) {
            // For group 0 this resolves to photowallUpload.get(childPosition), the same item read
            // directly further down.
            photowallData = (PhotowallData) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photowall_upload_item, null);
                holder2 = new ViewHolder2();
                holder2.ivShow = (ImageView) convertView.findViewById(R.id.iconShow);
                holder2.progressBar = (ProgressBar) convertView.findViewById(R.id.pgShow);
                holder2.rlView = (RelativeLayout) convertView.findViewById(R.id.rlView);
                holder2.rlCom = (RelativeLayout) convertView.findViewById(R.id.rlCom);
                holder2.tvStatus = (TextView) convertView.findViewById(R.id.upload_status);
                holder2.icCheck = (ImageView) convertView.findViewById(R.id.icCheck);
                holder2.photowallData = photowallData;
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
                // A recycled row gets the item it now shows, so an upload started below is handed
                // the current item rather than the one the view last showed.
                holder2.photowallData = photowallData;
            }
            // Builds a frame thumbnail from the item's data URL on every bind; if extraction fails
            // the result is null and setImageBitmap clears the image.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
                    photowallUpload.get(childPosition).getDataUrl(), 1);
            holder2.ivShow.setImageBitmap(thumb);

            // Below 100 the row switches to the in-progress layout; at 100 or more these
            // visibilities are left as they are on the view.
            if (photowallUpload.get(childPosition).getProgress() < 100) {
                holder2.rlView.setVisibility(View.VISIBLE);
                holder2.rlCom.setVisibility(View.GONE);
                holder2.icCheck.setVisibility(View.GONE);
                holder2.progressBar.setVisibility(View.VISIBLE);
                holder2.progressBar.setProgress(photowallUpload.get(childPosition).getProgress());
            }
            holder2.progressBar.setProgress(photowallData.getProgress());
            // The item's upload flag is set before the upload starts, so later rebinds of the same
            // item, for example after scrolling, do not start a second upload.
            if (!photowallUpload.get(childPosition).isUploadStatus()) {
                photowallUpload.get(childPosition).setUploadStatus(true);
                // Captures this row's holder, because the holder2 field will point at another row
                // by the time the upload finishes.
                final ViewHolder2 rowHolder = holder2;
                fb = new FileUploadTasks.FileUploadCallback() {
                    @Override
                    public void removeItem() {
                        // When the upload reports completion, the row shows its done state (check
                        // icon and completion area, no progress bar) and then asks the callback to
                        // remove the item.
                        rowHolder.icCheck.setVisibility(View.VISIBLE);
                        rowHolder.rlCom.setVisibility(View.VISIBLE);
                        rowHolder.progressBar.setVisibility(View.GONE);
                        if (photowallCallback != null) {
                            photowallCallback.removeView(photowallData);
                        }
                    }
                };
                holder2.icCheck.setVisibility(View.GONE);
                // The task gets this row's progress bar, status text and check icon directly, so
                // it can update them while the upload runs.
                FileUploadTasks f = new FileUploadTasks(mAct, holder2.progressBar, holder2.photowallData,
                        holder2.tvStatus, holder2.icCheck, fb);
                // Passes the item's CDN key, local file path, caption, location and
                // latitude/longitude to the upload.
                f.uploadVdoTasks(photowallUpload.get(childPosition).getCdnKey(),
                        photowallUpload.get(childPosition).getFilePath(),
                        photowallUpload.get(childPosition).getCaption(),
                        photowallUpload.get(childPosition).getPhotowallLocation(),
                        photowallUpload.get(childPosition).getmLat(),
                        photowallUpload.get(childPosition).getmLng());
            }
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.photowall_item, null);
                holder = new ViewHolder();
                holder.ivBig = (ImageView) convertView.findViewById(R.id.ivBig);
                holder.ivThumb = (RoundedImageView) convertView.findViewById(R.id.ivThumb);
                holder.ivLikes = (ImageView) convertView.findViewById(R.id.ivLikes);
                holder.descText = (TextView) convertView.findViewById(R.id.tvCaption);
                holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.likes = (TextView) convertView.findViewById(R.id.tvLikes);
                holder.comments = (TextView) convertView.findViewById(R.id.tvComments);
                holder.times = (TextView) convertView.findViewById(R.id.tvTime);
                holder.ivMore = (ImageView) convertView.findViewById(R.id.more);
                holder.ivComments = (ImageView) convertView.findViewById(R.id.ivComments);
                holder.ivVdo = (ImageView) convertView.findViewById(R.id.ivVdo);
                holder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                holder.rlDesc = (RelativeLayout) convertView.findViewById(R.id.rl_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Post rows are only filled when the list has items; otherwise the view is returned
            // with whatever content it had.
            if (photowallDatas.size() != 0) {
                holder.titleText.setText(photowallDatas.get(childPosition).getTitleName());
                holder.titleText.setTag(photowallDatas.get(childPosition).getPhotoWallId());
                // A zero count shows blank text instead of "0"; for example, 3 likes shows "3".
                if (photowallDatas.get(childPosition).getLikes() == 0) {
                    holder.likes.setText("");
                } else {
                    holder.likes.setText(photowallDatas.get(childPosition).getLikes() + "");
                }

                if (photowallDatas.get(childPosition).getComments() == 0) {
                    holder.comments.setText("");
                } else {
                    holder.comments.setText(photowallDatas.get(childPosition).getComments() + "");
                }
                holder.descText.setText(photowallDatas.get(childPosition).getDescName());
                // An empty description hides the whole description area; any other text shows it.
                if (photowallDatas.get(childPosition).getDescName().equalsIgnoreCase("")) {
                    holder.rlDesc.setVisibility(View.GONE);
                } else {
                    holder.rlDesc.setVisibility(View.VISIBLE);
                }
                holder.rlDesc.setTag(photowallDatas.get(childPosition).getPhotoWallId());

                // Any exception here, such as a null location making equalsIgnoreCase throw, is
                // printed, and the location view keeps its previous visibility and text.
                try {
                    if (photowallDatas.get(childPosition).getPhotowallLocation().equalsIgnoreCase("")) {
                        holder.tvLocation.setVisibility(View.GONE);
                    } else {
                        holder.tvLocation.setVisibility(View.VISIBLE);
                        holder.tvLocation.setText(photowallDatas.get(childPosition).getPhotowallLocation());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Utils utils = new Utils();
                holder.times.setText(utils.timeConvert2(photowallDatas.get(childPosition).getPostTime()));

                // With an image URL, the avatar is loaded with default_person as its fallback and
                // error image, and is then drawn as a white-backed oval.
                if (!photowallDatas.get(childPosition).getImageUrl().equals("")) {
                    Glide.with(mAct).load(photowallDatas.get(childPosition).getImageUrl())
                            .centerCrop().fallback(R.drawable.default_person)
                            .error(R.drawable.default_person)
                            .into(holder.ivThumb);
                    holder.ivThumb.mutateBackground(true);
                    holder.ivThumb.setOval(true);
                    holder.ivThumb.setBackgroundColor(Color.WHITE);
                } else {
                    // Still issues a Glide load so the recycled view's earlier avatar request is
                    // replaced and the default_person image is shown.
                    Glide.with(mAct).load("")
                            .fallback(R.drawable.default_person)
                            .centerCrop().error(R.drawable.default_person)
                            .into(holder.ivThumb);
                }

                // The main image shows default_feed_m while loading, for a null URL and on
                // failure.
                Glide.with(mAct)
                        .load(photowallDatas.get(childPosition).getDataUrl())
                        .placeholder(R.drawable.default_feed_m)
                        .fallback(R.drawable.default_feed_m)
                        .error(R.drawable.default_feed_m)
                        .into(holder.ivBig);

                // The like icon's tag carries the item's comment count.
                holder.ivLikes.setTag(photowallDatas.get(childPosition).getComments());
                // The main image is made square, with both sides set to the item's getScreenSize
                // value.
                holder.ivBig.getLayoutParams().width = photowallDatas.get(childPosition).getScreenSize();
                holder.ivBig.getLayoutParams().height = photowallDatas.get(childPosition).getScreenSize();

                // isMyLikes true shows the photowall_unlike drawable and false shows
                // photowall_like; Context.getDrawable exists only from Lollipop, so older versions
                // go through Resources.
                if (photowallDatas.get(childPosition).isMyLikes()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.ivLikes.setImageDrawable(mAct.getDrawable(R.drawable.photowall_unlike));
                    } else {
                        holder.ivLikes.setImageDrawable(mAct.getResources().getDrawable(R.drawable.photowall_unlike));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.ivLikes.setImageDrawable(mAct.getDrawable(R.drawable.photowall_like));
                    } else {
                        holder.ivLikes.setImageDrawable(mAct.getResources().getDrawable(R.drawable.photowall_like));
                    }
                }

                // Each listener captures childPosition and reads photowallDatas when it is
                // clicked, so it uses whatever list is current at that moment and passes the
                // item's id and position.
                holder.ivLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photowallCallback != null) {
                            photowallCallback.likesPhoto(photowallDatas.get(childPosition)
                                    .getPhotoWallId(), childPosition);
                        }
                    }
                });

                holder.ivBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photowallCallback != null) {
                            // The "detail" and "comment" type strings tell the callback whether
                            // the main image or the comment icon opened the detail view.
                            photowallCallback.detailPhoto(photowallDatas.get(childPosition)
                                    .getPhotoWallId(), childPosition, "detail");
                        }
                    }
                });

                holder.ivComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photowallCallback != null) {
                            photowallCallback.detailPhoto(photowallDatas.get(childPosition)
                                    .getPhotoWallId(), childPosition, "comment");
                        }
                    }
                });

                holder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (photowallCallback != null) {
                            photowallCallback.choicePhoto(photowallDatas.get(childPosition)
                                    .getPhotoWallId(), childPosition);
                        }
                    }
                });
                // Content type "photo", in any letter case, hides the video marker; any other type
                // shows it.
                if (photowallDatas.get(childPosition).getContentType().equalsIgnoreCase("photo")) {
                    holder.ivVdo.setVisibility(View.GONE);
                } else {
                    holder.ivVdo.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getGroupCount() {
        return mListTabs.length;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are only positions, so they change whenever items move.
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For group 1 with a null list this returns the position as an Integer instead of an item.
        return groupPosition == GROUP_UPLOAD ? photowallUpload.get(childPosition) :
                photowallDatas != null ? photowallDatas.get(childPosition) : Integer.valueOf(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListTabs[groupPosition];
    }

    // Group headers are not displayed; an empty view is returned.
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return new View(mAct);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, or any group index other than 0 or 1, counts as 0 children.
        int rv = 0;
        switch (groupPosition) {
            case GROUP_UPLOAD:
                if (photowallUpload != null) {
                    rv = photowallUpload.size();
                }
                break;
            case GROUP_PHOTOWALL:
                if (photowallDatas != null) {
                    rv = photowallDatas.size();
                }
                break;
        }
        return rv;
    }

    /**
     * Caches the upload row's views together with the item the row currently shows.
     */
    private class ViewHolder2 {
        private PhotowallData photowallData;
        private ImageView ivShow;
        private ProgressBar progressBar;
        private RelativeLayout rlView, rlCom;
        private TextView tvStatus;
        private ImageView icCheck;
    }
    /**
     * Caches the post row's views, looked up once when the view is inflated.
     */
    private class ViewHolder {
        private ImageView ivBig, ivLikes, ivMore, ivComments, ivVdo;
        private TextView comments, titleText, descText, likes, times, tvLocation;
        private RoundedImageView ivThumb;
        private RelativeLayout rlDesc;
    }
}
