/*
 * Fills a list with a photo-wall post and its comments, picking one of three row layouts for each
 * item from CommentParcelable.getType(). getView reuses convertView when one is supplied and keeps
 * the child views it finds in a holder stored as the view's tag. It then fills them from the item
 * at that position and binds click listeners that report the position to an optional
 * CommentCallback. Liking, resending, option menus and video playback are all handed to that
 * callback, and pList is the caller's list held by reference, not a copy.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.parcels.CommentParcelable;
import com.talsaria.iotalk.egg.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
    /**
     * Read on every getCount and getView call and inside the click listeners, so those always see
     * its current contents.
     */
    List<CommentParcelable> pList;
    /**
     * holder and holder2 are reassigned on every getView call and mean something only during that
     * call.
     */
    private ViewHolder holder = null;
    private ViewHolder2 holder2 = null;
    /**
     * Optional: every listener checks it for null, so clicks before setCommentCallback do nothing.
     */
    CommentCallback commentCallback;

    public CommentAdapter(Context context, List<CommentParcelable> photoWalls) {
        mContext = context;
        pList = photoWalls;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }
    /**
     * The value must lie between 0 and getViewTypeCount() minus one, because ListView uses it to
     * index its pools of recycled views. getView has cases only for 0, 1 and 2.
     */
    public int getItemViewType(int position) {
        return pList.get(position).getType();
    }

    /**
     * Keeping one type per layout means ListView hands a recycled view only to a row of the same
     * type, which is why each case in getView can cast the tag to its own holder class.
     */
    public int getViewTypeCount() {
        return 3;// 0: item, 1: comment, 2: video item
    }
    @Override
    public int getCount() {
        return pList.size();
    }

    /**
     * getItem and getItemId return placeholders; rows read pList directly by position, and
     * callbacks receive that position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    Context mContext;
    private LayoutInflater mInflater;
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        switch (getItemViewType(i)) {
            case 0://photowall item
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.photowall_item, null);
                    holder2 = new ViewHolder2();
                    holder2.ivBig = (ImageView) convertView.findViewById(R.id.ivBig);
                    holder2.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                    holder2.ivLikes = (ImageView) convertView.findViewById(R.id.ivLikes);
                    holder2.descText = (TextView) convertView.findViewById(R.id.tvCaption);
                    holder2.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder2.likes = (TextView) convertView.findViewById(R.id.tvLikes);
                    holder2.comments = (TextView) convertView.findViewById(R.id.tvComments);
                    holder2.times = (TextView) convertView.findViewById(R.id.tvTime);
                    holder2.ivMore = (ImageView) convertView.findViewById(R.id.more);
                    holder2.ivComment = (ImageView) convertView.findViewById(R.id.ivComments);
                    holder2.ivVdo = (ImageView) convertView.findViewById(R.id.ivVdo);
                    holder2.rlDesc = (RelativeLayout) convertView.findViewById(R.id.rl_desc);
                    holder2.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }
                // The photo layout contains a video marker, and this row type always hides it.
                holder2.ivVdo.setVisibility(View.GONE);

                holder2.titleText.setText(pList.get(i).getTopTitle());
                holder2.titleText.setTag(pList.get(i).getTopTitle());

                // pw_detail_like is a format string, and its placeholder receives the post's like
                // count.
                String text = String.format(mContext.getResources().getString(R.string.pw_detail_like), pList.get(i).getTopLikes());
                holder2.likes.setText(text);
                holder2.descText.setText(pList.get(i).getTopCaption());
                // getTopCaption must not be null; an empty caption hides the whole description
                // block.
                if (pList.get(i).getTopCaption().equalsIgnoreCase("")) {
                    holder2.rlDesc.setVisibility(View.GONE);
                } else {
                    holder2.rlDesc.setVisibility(View.VISIBLE);
                }
                Utils utils = new Utils();
                holder2.times.setText(utils.timeConvert2(pList.get(i).getTopTime()));
                // Both branches use default_person as the fallback and error image, so a post
                // without a profile image still shows the default picture.
                if (!pList.get(i).getTopProfileImage().equals("")) {
                    Glide.with(mContext).load(pList.get(i).getTopProfileImage()).centerCrop()
                            .fallback(R.drawable.default_person)
                            .error(R.drawable.default_person).into(holder2.ivThumb);
                } else {
                    Glide.with(mContext).load("")
                            .fallback(R.drawable.default_person)
                            .centerCrop().error(R.drawable.default_person).into(holder2.ivThumb);
                }

                holder2.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commentCallback != null) {
                            commentCallback.showSelect(i);
                        }
                    }
                });
                // A null location skips both branches and leaves tvLocation's visibility as it
                // was.
                if (pList.get(i).getTopLocation() != null) {
                    if (pList.get(i).getTopLocation().equalsIgnoreCase("")) {
                        holder2.tvLocation.setVisibility(View.GONE);
                    } else {
                        holder2.tvLocation.setVisibility(View.VISIBLE);
                        holder2.tvLocation.setText(pList.get(i).getTopLocation());
                    }
                }
                holder2.ivComment.setVisibility(View.GONE);

                Glide.with(mContext).load(pList.get(i).getTopDataImage()).into(holder2.ivBig);
                holder2.ivLikes.setTag(pList.get(i).getTopLikes());

                // Makes ivBig a square whose side is the item's getWidthScreen value, so 1080
                // gives 1080 by 1080. The changed layout params take effect when the row is laid
                // out.
                holder2.ivBig.getLayoutParams().width = pList.get(i).getWidthScreen();
                holder2.ivBig.getLayoutParams().height = pList.get(i).getWidthScreen();
                // A true getTopMyLike shows the photowall_unlike drawable; otherwise
                // photowall_like is shown. The SDK check uses Context.getDrawable on Lollipop and
                // later and Resources.getDrawable before it.
                if (pList.get(i).getTopMyLike()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder2.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_unlike));
                    } else {
                        holder2.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_unlike));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder2.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_like));
                    } else {
                        holder2.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_like));
                    }
                }
                // The click flips the icon at once from the current getTopMyLike value and passes
                // that same, not yet flipped value to likesPhoto. Updating the item's like state
                // is left to the callback; until it does so, a rebind draws the icon from the old
                // value.
                holder2.ivLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commentCallback != null) {
                            if (pList.get(i).getTopMyLike()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((ImageView) view).setImageDrawable(mContext.getDrawable(R.drawable.photowall_like));
                                } else {
                                    ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_like));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((ImageView) view).setImageDrawable(mContext.getDrawable(R.drawable.photowall_unlike));
                                } else {
                                    ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_unlike));
                                }
                            }
                            // Passes the post id, the row position and the like state as it was
                            // before this click.
                            commentCallback.likesPhoto(pList.get(i).getTopId(), i, pList.get(i).getTopMyLike());
                        }
                    }
                });

                break;
            case 1: //comment
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.photowall_comment_layout, null);

                    holder = new ViewHolder();
                    holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                    holder.ivComplete = (ImageView) convertView.findViewById(R.id.iv_msg_fail);
                    holder.vvBottom = convertView.findViewById(R.id.vv_bottom);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Utils utils1 = new Utils();

                // Comment rows read the plain getters (title, caption, image URL, updated time),
                // not the Top ones used by post rows.
                holder.tvTitle.setText(pList.get(i).getTitle());
                holder.tvTime.setText(utils1.timeConvert2(pList.get(i).getUpdatedAt()));
                holder.tvDetail.setText(pList.get(i).getCaption());
                if (pList.get(i).getImageUrl().equals("")) {
                    Glide.with(mContext).load("").fallback(R.drawable.default_person)
                            .centerCrop().error(R.drawable.default_person).into(holder.ivThumb);
                } else {
                    Glide.with(mContext).load(pList.get(i).getImageUrl()).centerCrop()
                            .fallback(R.drawable.default_person)
                            .error(R.drawable.default_person).into(holder.ivThumb);
                }
                // The bottom divider is hidden only on the last row: with 5 items, position 4
                // hides it and positions 0 to 3 show it.
                if (i == (pList.size() - 1)) {
                    holder.vvBottom.setVisibility(View.GONE);
                } else {
                    holder.vvBottom.setVisibility(View.VISIBLE);
                }
                // A getComplete() of 0 shows the failure icon in place of the time, and tapping
                // the icon asks the callback to resend the comment at this position. Any other
                // value shows the time instead.
                if (pList.get(i).getComplete() == 0) {
                    holder.ivComplete.setVisibility(View.VISIBLE);
                    holder.tvTime.setVisibility(View.GONE);
                    holder.ivComplete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (commentCallback != null) {
                                commentCallback.resendComment(i);
                            }
                        }
                    });
                } else {
                    holder.ivComplete.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.VISIBLE);
                }
                break;
            // Video post rows fill the same fields as photo rows, with these differences: the
            // caption block is rl_caption, there is no video marker, and tapping the big image
            // calls showVdo.
            case 2: //video item
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.photowall_item_vdo, null);
                    holder2 = new ViewHolder2();
                    holder2.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                    holder2.ivBig = (ImageView) convertView.findViewById(R.id.ivBig);
                    holder2.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                    holder2.ivLikes = (ImageView) convertView.findViewById(R.id.ivLikes);
                    holder2.descText = (TextView) convertView.findViewById(R.id.tvCaption);
                    holder2.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder2.likes = (TextView) convertView.findViewById(R.id.tvLikes);
                    holder2.comments = (TextView) convertView.findViewById(R.id.tvComments);
                    holder2.times = (TextView) convertView.findViewById(R.id.tvTime);
                    holder2.ivMore = (ImageView) convertView.findViewById(R.id.more);
                    holder2.ivComment = (ImageView) convertView.findViewById(R.id.ivComments);
                    holder2.rlCaption = (RelativeLayout) convertView.findViewById(R.id.rl_caption);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }
                // Same location rule as photo rows: null leaves visibility untouched.
                if (pList.get(i).getTopLocation() != null) {
                    if (pList.get(i).getTopLocation().equalsIgnoreCase("")) {
                        holder2.tvLocation.setVisibility(View.GONE);
                    } else {
                        holder2.tvLocation.setVisibility(View.VISIBLE);
                        holder2.tvLocation.setText(pList.get(i).getTopLocation());
                    }
                }
                holder2.titleText.setText(pList.get(i).getTopTitle());
                holder2.titleText.setTag(pList.get(i).getTopTitle());

                String text1 = String.format(mContext.getResources().getString(R.string.pw_detail_like), pList.get(i).getTopLikes());
                holder2.likes.setText(text1);
                // Unlike photo rows, the caption text is written only when the caption is
                // non-empty. A hidden block may therefore still hold text from a recycled row,
                // which is not visible.
                if (pList.get(i).getTopCaption().equalsIgnoreCase("")) {
                    holder2.rlCaption.setVisibility(View.GONE);
                } else {
                    holder2.rlCaption.setVisibility(View.VISIBLE);
                    holder2.descText.setText(pList.get(i).getTopCaption());
                }
                Utils utils2 = new Utils();
                holder2.times.setText(utils2.timeConvert2(pList.get(i).getTopTime()));
                if (!pList.get(i).getTopProfileImage().equals("")) {
                    Glide.with(mContext).load(pList.get(i).getTopProfileImage()).centerCrop()
                            .fallback(R.drawable.default_person)
                            .error(R.drawable.default_person).into(holder2.ivThumb);
                } else {
                    Glide.with(mContext).load("")
                            .fallback(R.drawable.default_person)
                            .centerCrop()
                            .error(R.drawable.default_person).into(holder2.ivThumb);
                }
                holder2.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commentCallback != null) {
                            commentCallback.showSelect(i);
                        }
                    }
                });
                holder2.ivComment.setVisibility(View.GONE);

                Glide.with(mContext).load(pList.get(i).getTopDataImage()).into(holder2.ivBig);
                holder2.ivLikes.setTag(pList.get(i).getTopLikes());
                // Same square sizing as photo rows, from getWidthScreen.
                holder2.ivBig.getLayoutParams().width = pList.get(i).getWidthScreen();
                holder2.ivBig.getLayoutParams().height = pList.get(i).getWidthScreen();
                // Same like icon choice and toggle behaviour as photo rows.
                if (pList.get(i).getTopMyLike()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder2.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_unlike));
                    }else {
                        holder2.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_unlike));
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder2.ivLikes.setImageDrawable(mContext.getDrawable(R.drawable.photowall_like));
                    }else {
                        holder2.ivLikes.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_like));
                    }
                }
                holder2.ivLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (commentCallback != null) {
                            if (pList.get(i).getTopMyLike()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((ImageView) view).setImageDrawable(mContext.getDrawable(R.drawable.photowall_like));
                                }else {
                                    ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_like));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ((ImageView) view).setImageDrawable(mContext.getDrawable(R.drawable.photowall_unlike));
                                }else {
                                    ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(R.drawable.photowall_unlike));
                                }
                            }
                            commentCallback.likesPhoto(pList.get(i).getTopId(), i, pList.get(i).getTopMyLike());
                        }
                    }
                });
                // Only video rows bind a click on ivBig. showVdo receives no position, so the
                // callback must work out which video to play by other means.
                holder2.ivBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentCallback != null) {
                            commentCallback.showVdo();
                        }
                    }
                });
                break;
        }
        Log.d("d", "d");
        // A type outside 0 to 2 matches no case, and convertView is returned exactly as it was
        // received.
        return convertView;
    }

    /**
     * Holder for comment rows (type 1); ivComplete is the failure icon in iv_msg_fail, and
     * vvBottom is the divider.
     */
    private class ViewHolder {
        private ImageView ivThumb, ivComplete;
        private TextView tvTitle, tvDetail, tvTime;
        private View vvBottom;
    }

    /**
     * Shared by both post layouts, so some fields are filled only for one of them: rlDesc and
     * ivVdo only for type 0 rows, and rlCaption only for type 2 rows. Each case touches only the
     * fields its own layout sets.
     */
    private class ViewHolder2 {
        private ImageView ivBig, ivThumb, ivLikes, ivComment, ivMore, ivVdo;
        private TextView descText, titleText, likes, comments, times, tvLocation;
        private RelativeLayout rlDesc, rlCaption;
        private VideoView videoView;
    }

    /**
     * Implemented by the screen that hosts the list. Every method is called from a click listener
     * on the UI thread, and each position is an index into pList.
     */
    public interface CommentCallback {
        void showVdo();

        void resendComment(int position);

        void showSelect(int position);

        /**
         * myLike is the like state before the click, not the new state.
         */
        void likesPhoto(String phId, int position, boolean myLike);
    }
}
