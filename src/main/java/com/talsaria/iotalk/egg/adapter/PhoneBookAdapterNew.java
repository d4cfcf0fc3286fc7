/*
 * Backs an expandable list with five fixed groups, profile, official accounts, favourites, groups
 * and phonebook, whose indices are the GROUP_ constants and follow the order of mListTabs. Group
 * headers show the tab title with an entry count, or a bare placeholder view when that group's
 * list is null or empty. Child rows go through a ViewHolder cached in the row's tag, but only the
 * profile group fills them, from mUserProfile. setUserProfile swaps the profile and redraws.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.models.ItemGroupDataModels;
import com.talsaria.iotalk.egg.models.OfficialAccountModels;
import com.talsaria.iotalk.egg.models.PhonebookModels;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASImageView;

import java.util.ArrayList;

public class PhoneBookAdapterNew extends BaseExpandableListAdapter {
    /**
     * These values are both group positions and indices into mListTabs, so their order must match
     * that array.
     */
    private final int GROUP_PROFILE = 0,
            GROUP_OFFICIAL_ACCOUNT = 1,
            GROUP_FAVORITES = 2,
            GROUP_GROUPS = 3,
            GROUP_EGGPHONEBOOK = 4;
    private FragmentActivity mAct;
    private ArrayList<PhonebookModels> mPhonebookDatas, mFavouriteDatas;
    private ArrayList<OfficialAccountModels> mOfficialAccountDatas;
    private ArrayList<ItemGroupDataModels> mGroupDatas;
    private UserProfile mUserProfile;
    /**
     * Header titles in group order; the array length is the group count.
     */
    private String[] mListTabs = new String[]{
            "Profile",
            "Official Account",
            "Favorites",
            "Groups",
            "Phonebook"
    };
    /**
     * Stays null when the constructor gets a null activity, and both view methods inflate through
     * it, so a non-null activity is needed before the list is drawn.
     */
    private LayoutInflater mInflater;
    private Filter valueFilter;

    public PhoneBookAdapterNew(FragmentActivity act, UserProfile userProfile) {
        mAct = act;
        mUserProfile = userProfile;
        if (act != null) {
            mInflater = LayoutInflater.from(act);
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // New rows inflate and cache their views once; recycled rows take the cached ViewHolder
        // from the tag.
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the XML root are not applied.
            convertView = mInflater.inflate(R.layout.phonebook_item_list, null);
            vh = new ViewHolder();
            vh.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
            vh.ivDisplay = (ImageView) convertView.findViewById(R.id.iv_display);
            vh.tvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
            vh.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            vh.btInvite = (ASButton) convertView.findViewById(R.id.bt_invite);
            vh.tvLoadmore = (TextView) convertView.findViewById(R.id.tv_loadmore);
            vh.pbLoadmore = (ProgressBar) convertView.findViewById(R.id.pb_loadmore);
            vh.tvNumGroup = (TextView) convertView.findViewById(R.id.tv_num_group);
            vh.llLoadmore = (LinearLayout) convertView.findViewById(R.id.ll_loadmore);
            vh.ivProfileSetting = (ASImageView) convertView.findViewById(R.id.iv_profile_setting);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Only the profile group is handled; rows of any other group come back as freshly inflated
        // or as recycled, with whatever content they held.
        switch (groupPosition) {
            case GROUP_PROFILE:
                // With no profile set, the row is returned as it was.
                if (mUserProfile != null) {
                    vh.btInvite.setVisibility(View.GONE);
                    vh.tvNumGroup.setVisibility(View.GONE);
                    vh.tvDisplayName.setVisibility(View.VISIBLE);
                    vh.tvPosition.setVisibility(View.VISIBLE);
                    ImageHelper.loadImage(mAct, mUserProfile.getPhotoUrl(), R.drawable.profile_picture_placeholder, vh.ivDisplay);
                    // The name shows only when both parts exist; if either is null the field is
                    // cleared instead of showing "null".
                    if (mUserProfile.getFirstName() != null && mUserProfile.getLastName() != null) {
                        String displayNameProfile = mUserProfile.getFirstName() + " " + mUserProfile.getLastName();
                        vh.tvDisplayName.setText(displayNameProfile);
                    } else {
                        vh.tvDisplayName.setText("");
                    }
                    vh.tvPosition.setText(mUserProfile.getPosition());
                    vh.ivProfileSetting.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind, replacing the one the recycled root had.
                    vh.llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intentSettings = new Intent(mAct, IOTalkSettingActivity.class);
                            mAct.startActivity(intentSettings);
                        }
                    });
                }
                break;

        }
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list never selects children, so taps reach only listeners set on the row's own
        // views, such as the profile root.
        return false;
    }

    @Override
    public int getGroupCount() {
        return mListTabs.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Profile always reports one child, even with no profile set; the other groups count their
        // list, or zero when it is null.
        int count = 0;
        switch (groupPosition) {
            case GROUP_PROFILE:
                count = 1;
                break;

            case GROUP_OFFICIAL_ACCOUNT:
                if (mOfficialAccountDatas != null) {
                    count = mOfficialAccountDatas.size();
                }
                break;

            case GROUP_FAVORITES:
                if (mFavouriteDatas != null) {
                    count = mFavouriteDatas.size();
                }
                break;

            case GROUP_GROUPS:
                if (mGroupDatas != null) {
                    count = mGroupDatas.size();
                }
                break;

            case GROUP_EGGPHONEBOOK:
                if (mPhonebookDatas != null) {
                    count = mPhonebookDatas.size();
                }
                break;
        }
        return count;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns a phonebook entry by child position whatever the group, or the boxed
        // childPosition when that list is null.
        return mPhonebookDatas != null ? mPhonebookDatas.get(childPosition) : childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListTabs[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on every call; convertView is never reused.
        View itemView = mInflater.inflate(R.layout.tab_friends_list_head, null);
        TextView tvTabs = (TextView) itemView.findViewById(R.id.tv_list_header);
        ImageView tvExpandSign = (ImageView) itemView.findViewById(R.id.iv_expand_sign);
        String tabTitle = mListTabs[groupPosition];

        switch (groupPosition) {
            case GROUP_PROFILE:
                // The profile header keeps its plain title with no count.
                break;

            case GROUP_OFFICIAL_ACCOUNT:
                // Empty groups return a bare View, so no title or arrow shows; with 3 favourites
                // the title would read "Favorites (3)".
                if (mOfficialAccountDatas == null || mOfficialAccountDatas.size() == 0) {
                    itemView = new View(mAct);
                    return itemView;
                }
                tabTitle = tabTitle + " (" + mOfficialAccountDatas.size() + ")";
                break;

            case GROUP_FAVORITES:
                if (mFavouriteDatas == null || mFavouriteDatas.size() == 0) {
                    itemView = new View(mAct);
                    return itemView;
                }
                tabTitle = tabTitle + " (" + mFavouriteDatas.size() + ")";
                break;

            case GROUP_GROUPS:
                if (mGroupDatas == null || mGroupDatas.size() == 0) {
                    itemView = new View(mAct);
                    return itemView;
                }
                tabTitle = tabTitle + " (" + mGroupDatas.size() + ")";
                break;

            case GROUP_EGGPHONEBOOK:
                if (mPhonebookDatas == null || mPhonebookDatas.size() == 0) {
                    itemView = new View(mAct);
                    return itemView;
                }
                tabTitle = tabTitle + " (" + mPhonebookDatas.size() + ")";
                break;

        }
        // Arrow points up while the group is expanded and down while collapsed.
        if (isExpanded) {
            tvExpandSign.setImageResource(R.drawable.icon_up);
        } else {
            tvExpandSign.setImageResource(R.drawable.icon_down);
        }
        tvTabs.setText(tabTitle);
        return itemView;
    }

    /**
     * Redrawing rebinds the profile row with the new data; a null profile leaves that row as it
     * was on bind.
     */
    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
        notifyDataSetChanged();
    }


    private static class ViewHolder {
        LinearLayout llRoot;
        ImageView ivDisplay;
        Button btInvite;
        TextView tvDisplayName, tvPosition, tvNumGroup, tvLoadmore;
        ProgressBar pbLoadmore;
        LinearLayout llLoadmore;
        ASImageView ivProfileSetting;
    }

}
