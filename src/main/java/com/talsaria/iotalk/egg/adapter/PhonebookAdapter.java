/*
 * Drives a six-group expandable contact list. The groups are the user's own profile, friend
 * requests, official accounts, favorites, groups, and a last section whose header text depends on
 * a status mode. Callers pass the lists to the constructor and can replace them later through the
 * list setters, which may rename the matching header before calling notifyDataSetChanged.
 * getGroupView chooses header text from one of four title arrays by mStatus and appends item
 * counts, while getChildView binds a recycled row for each group and attaches click handlers.
 * Those handlers open chat screens or a ProfileDialog, or change a contact's friend type in Realm
 * and call the client or a friend-request endpoint, then redraw the list.
 */
package com.talsaria.iotalk.egg.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.talsaria.iotalk.egg.activities.ChatGMActivity;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.widgets.ASImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhonebookAdapter extends BaseExpandableListAdapter {
    /**
     * Caches a row's sub-views once per inflated row so that recycled rows skip findViewById.
     * getChildView keeps it in the row's tag and reads it back when convertView is reused.
     */
    private static class ViewHolder {
        LinearLayout llLoadmore, llRoot;
        ImageView ivDisplay;
        ASImageView ivProfileSetting;
        TextView tvDisplayName;
        TextView tvPosition;
        Button btInvite;
        TextView tvLoadmore;
        TextView tvNumGroup;
        ProgressBar pbLoadmore;
    }

    /**
     * Titles used when mStatus is 1. This is the only title array that the constructor and the
     * list setters rewrite into singular or plural forms. getGroupCount and getGroup read its
     * length and entries in every mode, so its index order must match the group positions switched
     * on in getChildrenCount, getGroupView and getChildView.
     */
    private String[] mListTabs = {
            "Profile",
            "Friend Requests",
            "Official Accounts",
            "Favorites",
            "Groups",
            "Phonebook"
    };

    /**
     * Titles used when mStatus is 2. getGroupView appends no count to the last entry, "Suggest
     * Friends", and nothing rewrites these entries.
     */
    private String[] mListTabs2 = {
            "Profile",
            "Friend Requests",
            "Official Accounts",
            "Favorites",
            "Groups",
            "Suggest Friends"
    };

    /**
     * Titles used when mStatus is 3. getGroupView replaces the "Groupsx" entry with "Group" or
     * "Groups" and adds no count. The "Search Results" entry also gets no count.
     */
    private String[] mListTabs3 = {
            "Profile",
            "Friend Requests",
            "Official Accounts",
            "Favorites",
            "Groupsx",
            "Search Results"
    };

    /**
     * Titles used when mStatus is 4. They get the same count suffixes as the first array but are
     * never turned singular.
     */
    private String[] mListTabs4 = {
            "Profile",
            "Friend Requests",
            "Official Accounts",
            "Favorites",
            "Groups",
            "Blocks"
    };

    private UserProfile mUserProfile;
    private Filter valueFilter;
    private int mGroupCount;
    private int groupCount = 0;
    private Activity mAct;
    private LayoutInflater mInflater;
    private RealmList<PhonebookData> mRequests;
    private RealmList<PhonebookData> mPhonebookDatas, mPhonebookDatasFilterList;
    private ArrayList<ItemGroupData> mGroupDatas, mGroupDatasFilterList;
    private RealmList<OfficialAccountData> mOfficialAccountDatas;
    private ProfileDialog.ProfileDialogDismissListener dismissListener;
    private RealmList<PhonebookData> mFavouriteDatas;
    /**
     * Set through setSearchState. While true, getGroupView swaps the headers of groups 0, 2 and 3
     * for the empty layout, even when those groups hold items.
     */
    private boolean mIsSearch;
    /**
     * Passed unchanged as "profile_interact" to every ProfileDialog opened from a row, and
     * returned as text by getInteractType.
     */
    private int mInteract = 0;
    /**
     * Chooses which title array getGroupView reads. A value outside 1 to 4 leaves the title empty
     * before the count is added. For example, group 1 with three requests then shows " (3)".
     */
    private int mStatus = 0;

    public PhonebookAdapter(
            Activity context,
            RealmList<PhonebookData> phonebookData,
            UserProfile profileData,
            ArrayList<ItemGroupData> groupdatas,
            LayoutInflater inflater,
            RealmList<OfficialAccountData> officialAccountDatas,
            RealmList<PhonebookData> favouriteDatas,
            RealmList<PhonebookData> requestsList,
            ProfileDialog.ProfileDialogDismissListener dismissListener,
            int status,
            int interact
    ) {
        // The singular and plural renaming runs only when APP_ID_IOTALK equals "8" or "9",
        // ignoring case. For any other app id, mListTabs keeps its defaults, including "Phonebook"
        // for the last group.
        if (IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8") ||
                IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")) {
            mListTabs[0] = "Profile";
            // A null list leaves its default title. A size of 0 or 1 picks the singular form and
            // only more than one picks the plural. For example, one favorite gives "Favorite" and
            // two give "Favorites".
            if(requestsList!=null) {
                if (requestsList.size() > 1) {
                    mListTabs[1] = "Friend Requests";
                } else {
                    mListTabs[1] = "Friend Request";
                }
            }
            if(officialAccountDatas!=null) {
                if (officialAccountDatas.size() > 1) {
                    mListTabs[2] = "Official Accounts";
                } else {
                    mListTabs[2] = "Official Account";
                }
            }
            if(favouriteDatas!=null) {
                if (favouriteDatas.size() > 1) {
                    mListTabs[3] = "Favorites";
                } else {
                    mListTabs[3] = "Favorite";
                }
            }
            if(groupdatas!=null) {
                if (groupdatas.size() > 1) {
                    mListTabs[4] = "Groups";
                } else {
                    mListTabs[4] = "Group";
                }
            }
            // In this branch the last title becomes "Friend" or "Friends", replacing the default
            // "Phonebook".
            if(phonebookData!=null) {
                if (phonebookData.size() > 1) {
                    mListTabs[5] = "Friends";
                } else {
                    mListTabs[5] = "Friend";
                }
            }
        }
        // The lists are kept by reference. Row handlers later add to mPhonebookDatas and remove
        // from mRequests, so those edits also show up in the caller's lists.
        this.mAct = context;
        this.mInteract = interact;
        this.mRequests = requestsList;
        this.mPhonebookDatas = phonebookData;
        this.mUserProfile = profileData;
        this.mInflater = inflater;
        this.mGroupDatas = groupdatas;
        this.mOfficialAccountDatas = officialAccountDatas;
        this.mFavouriteDatas = favouriteDatas;
        this.dismissListener = dismissListener;
        this.mStatus = status;
        // One listener is shared by every invite confirmation dialog. It reads mPhonenumber only
        // when the user confirms, so the row click must store the number before the dialog is
        // shown.
        this.mOnClickDialogListener = new OnClickDialogListener() {
            @Override
            public void onClickDialogNatural() {
                DialogUtils.dismissLoadingDialog(mAct);
            }
            @Override
            public void onClickDialogConfirm() {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on an "sms:" URI with the "sms_body" extra opens a messaging app
                // with the recipient and the invite text already filled in.
                sendIntent.setData(Uri.parse("sms:" + mPhonenumber));
                sendIntent.putExtra("sms_body", mAct.getResources().getString(R.string.msg_send_invite));
                mAct.startActivity(sendIntent);
            }
            @Override
            public void onClickDialogCancel() {
                DialogUtils.dismissLoadingDialog(mAct);
            }
        };
    }

    /**
     * Replaces the value that later ProfileDialogs receive as "profile_interact". Rows that are
     * already bound read the field at click time, so they pick up the change without a redraw.
     */
    public void InteractType(int type) {
        this.mInteract = type;
    }

    /**
     * Returns the stored number as decimal text, for example 2 becomes "2".
     */
    public String getInteractType() {
        return "" + mInteract;
    }

    @Override
    public int getGroupCount() {
        // Always six groups, whatever mStatus is and even when lists are null or empty. An empty
        // group still takes a position and shows the empty header layout instead.
        return mListTabs.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's count comes from its own list, and a null list counts as 0. Group 0 has one
        // child only while a profile is set. For example, with 2 requests and a null favorites
        // list, group 1 reports 2 and group 3 reports 0.
        int size = 0;
        switch (groupPosition) {
            case 0:
                if (mUserProfile != null) {
                    size = 1;
                }
                break;
            case 1:
                if (mRequests != null) {
                    size = mRequests.size();
                }
                break;
            case 2:
                if (mOfficialAccountDatas != null) {
                    size = mOfficialAccountDatas.size();
                }
                break;
            case 3:
                if (mFavouriteDatas != null) {
                    size = mFavouriteDatas.size();
                }
                break;
            case 4:
                if (mGroupDatas != null) {
                    size = mGroupDatas.size();
                }
                break;
            case 5:
                if (mPhonebookDatas != null) {
                    size = mPhonebookDatas.size();
                }
                break;
        }
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Reads mListTabs regardless of mStatus, so the value returned here can differ from the
        // text getGroupView shows in modes 2 to 4.
        return mListTabs[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group looks up mPhonebookDatas by childPosition. If that list is null, the boxed
        // position is returned instead of an item.
        return (mPhonebookDatas != null) ? mPhonebookDatas.get(childPosition) : childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain child positions, so they repeat across groups. hasStableIds returning
        // false tells the list not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and convertView is ignored, so header views are
        // never recycled.
        View vHeader = mInflater.inflate(R.layout.tab_friends_list_head, null);
        TextView tvTabs = (TextView) vHeader.findViewById(R.id.tv_list_header);
        ImageView tvExpandSign = (ImageView) vHeader.findViewById(R.id.iv_expand_sign);

        String tabTitle = "";

        // Picks the base title for this position from the array chosen by mStatus, before any
        // count is appended.
        switch (mStatus) {
            case 1:
                tabTitle = mListTabs[groupPosition];
                break;
            case 2:
                tabTitle = mListTabs2[groupPosition];
                break;
            case 3:
                tabTitle = mListTabs3[groupPosition];
                break;
            case 4:
                tabTitle = mListTabs4[groupPosition];
                break;
        }

        // Groups that must be hidden get the tab_empty layout instead. tvTabs and tvExpandSign
        // still point into the first inflated header, so the title and arrow set further down land
        // on a view that is not returned in those cases.
        switch (groupPosition) {
            case 0:
                if (mIsSearch) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                }
                break;
            case 1:
                if (mRequests == null || mRequests.size() == 0) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                } else {
                    // For example, mStatus 1 with two requests gives "Friend Requests (2)".
                    tabTitle = tabTitle +  " (" + mRequests.size() + ")";
                }
                break;
            case 2:
                if (mOfficialAccountDatas == null || mOfficialAccountDatas.size() == 0 || mIsSearch) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                } else {
                    tabTitle = tabTitle +  " (" + mOfficialAccountDatas.size() + ")";
                }
                break;
            case 3:
                if (mFavouriteDatas == null || mFavouriteDatas.size() == 0 || mIsSearch) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                } else {
                    tabTitle = tabTitle +  " (" + mFavouriteDatas.size() + ")";
                }
                break;
            case 4:
                if (mGroupDatas == null || mGroupDatas.size() == 0) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                } else {
                    // Only the mode 3 title is matched here. One group gives "Group" and three
                    // give "Groups", with no count. Other modes get a count, for example "Groups
                    // (3)".
                    if(tabTitle.equalsIgnoreCase("Groupsx")){
                        if(mGroupDatas.size()==1){
                            tabTitle = "Group";
                        } else {
                            tabTitle = "Groups";
                        }
                    } else {
                        tabTitle = tabTitle +  " (" + mGroupDatas.size() + ")";
                    }
                }
                break;
            case 5:
                if (mPhonebookDatas == null || mPhonebookDatas.size() == 0) {
                    vHeader = mInflater.inflate(R.layout.tab_empty, null);
                } else {
                    // In modes 2 and 3 the last header shows only its title. Modes 1 and 4 append
                    // the size, for example "Friends (5)".
                    if(tabTitle.equalsIgnoreCase("Suggest Friends") ||
                            tabTitle.equalsIgnoreCase("Search Results")){
                        // Nothing to do
                    } else {
                        tabTitle = tabTitle +  " (" + mPhonebookDatas.size() + ")";
                    }
                }
                break;
        }

        // The arrow shows whether the group is expanded.
        if (isExpanded) {
            tvExpandSign.setImageResource(R.drawable.icon_up);
        } else {
            tvExpandSign.setImageResource(R.drawable.icon_down);
        }

        tvTabs.setText(tabTitle);
        return vHeader;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches sub-views only for a new row. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.phonebook_item_list, null);
            holder = new ViewHolder();
            holder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.ivDisplay = (ImageView) convertView.findViewById(R.id.iv_display);
            holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            holder.btInvite = (Button) convertView.findViewById(R.id.bt_invite);
            holder.tvLoadmore = (TextView) convertView.findViewById(R.id.tv_loadmore);
            holder.pbLoadmore = (ProgressBar) convertView.findViewById(R.id.pb_loadmore);
            holder.tvNumGroup = (TextView) convertView.findViewById(R.id.tv_num_group);
            holder.llLoadmore = (LinearLayout) convertView.findViewById(R.id.ll_loadmore);
            holder.ivProfileSetting = (ASImageView) convertView.findViewById(R.id.iv_profile_setting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may come from a different group, so each branch sets the visibility of
        // the button, member count, name, position and settings icon again before binding.
        switch (groupPosition) {

            case 0:
                if (mUserProfile != null) {
                    holder.btInvite.setVisibility(View.GONE);
                    holder.tvNumGroup.setVisibility(View.GONE);
                    holder.tvDisplayName.setVisibility(View.VISIBLE);
                    holder.tvPosition.setVisibility(View.VISIBLE);
                    // A failure while loading the photo is caught so that the name and position
                    // are still bound.
                    try {
                        ImageHelper.loadImage(mAct,
                                mUserProfile.getPhotoUrl(),
                                R.drawable.profile_picture_placeholder,
                                holder.ivDisplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String displayNameProfile;
                    // The full name is shown only when both parts are non-null. Otherwise the name
                    // is cleared, so a recycled row does not keep text from another contact.
                    if(mUserProfile.getFirstName()!=null&&mUserProfile.getLastName()!=null){
                        displayNameProfile = mUserProfile.getFirstName() + " " + mUserProfile.getLastName();
                        holder.tvDisplayName.setText(displayNameProfile);
                    } else {
                        holder.tvDisplayName.setText("");
                    }
                    holder.tvPosition.setText(mUserProfile.getPosition());
                    holder.ivProfileSetting.setVisibility(View.VISIBLE);
                    // Tapping the profile row opens the settings screen.
                    holder.llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intentSettings = new Intent(mAct, IOTalkSettingActivity.class);
                            mAct.startActivity(intentSettings);
                        }
                    });
                }
                break;

            case 1:
                // The binding runs inside a try block, so an exception thrown anywhere in it is
                // printed and leaves the row partly bound.
                if (mRequests != null && mRequests.size() != 0) {

                    try {
                        holder.ivProfileSetting.setVisibility(View.GONE);
                        holder.tvNumGroup.setVisibility(View.GONE);
                        holder.tvDisplayName.setVisibility(View.VISIBLE);
                        holder.tvPosition.setVisibility(View.VISIBLE);
                        ImageHelper.loadImage(mAct,
                                mRequests.get(childPosition).getImageUrl(),
                                R.drawable.profile_picture_placeholder,
                                holder.ivDisplay);
                        String displayName = mRequests.get(childPosition).getName() + " " + mRequests.get(childPosition).getSurname();
                        holder.tvDisplayName.setText(displayName);
                        holder.tvPosition.setText(mRequests.get(childPosition).getPosition());
                        // Maps the request's friend type to a button label, and types 2 to 7 show
                        // the button. Type 1 hides it. Types 2 and 5 share the add label. The tag
                        // holds the item id in each listed case, and any other type leaves the
                        // button as the recycled row had it.
                        switch (mRequests.get(childPosition).getTypeFriends()) {
                            case 1:
                                holder.btInvite.setVisibility(View.GONE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                break;
                            case 2:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setText(R.string.phonebook_button_add);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                break;
                            case 3:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_added);
                                break;
                            case 4:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_accept);
                                break;
                            case 5:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_add);
                                break;
                            case 6:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_invite);
                                break;
                            case 7:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mRequests.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_unblock);
                                break;
                        }

                        // Opens a ProfileDialog for this request. The arguments carry its id, the
                        // position, profile_type 1 and mInteract. user_id is added only while a
                        // profile is set.
                        holder.llRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                FragmentManager frmag = mAct.getFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putString("profile_friend", mRequests.get(childPosition).getId());
                                if (mUserProfile != null) {
                                    bundle.putString("user_id", mUserProfile.get_id());
                                }
                                bundle.putInt("profile_position", childPosition);
                                bundle.putInt("profile_type", 1);
                                bundle.putInt("profile_interact", mInteract);
                                ProfileDialog fragment = new ProfileDialog();
                                fragment.setOnProfileDialogDismissListener(dismissListener);
                                fragment.setArguments(bundle);
                                fragment.show(frmag, "ProfileDialog");
                            }
                        });
                        holder.btInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In this group only type 4 reacts to the button, and every other
                                // type ignores the click.
                                switch (mRequests.get(childPosition).getTypeFriends()) {

                                    case 4:
                                        // Realm refuses writes to managed objects outside a
                                        // transaction. So the type change to 1 and the append to
                                        // mPhonebookDatas happen between beginTransaction and
                                        // commitTransaction.
                                        Realm instance = Realm.getDefaultInstance();
                                        instance.beginTransaction();
                                        mRequests.get(childPosition).setTypeFriends(1);
                                        mPhonebookDatas.add(mRequests.get(childPosition));
                                        instance.commitTransaction();
                                        notifyDataSetChanged();
                                        // The accept call reads mRequests.get(childPosition), so
                                        // it must run before the removal. After the removal, that
                                        // index points at the next request, or at nothing if this
                                        // was the last one.
                                        Globals.getClient().acceptFriendRequestByUserId(mRequests.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId());

                                        mRequests.remove(childPosition);
                                        notifyDataSetChanged();
                                        instance.close();
                                        break;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                // Official account rows show only a logo and a name. The invite button, member
                // count, position and settings icon are hidden.
                holder.btInvite.setVisibility(View.GONE);
                holder.tvNumGroup.setVisibility(View.GONE);
                holder.tvPosition.setVisibility(View.GONE);
                holder.ivProfileSetting.setVisibility(View.GONE);
                ImageHelper.loadImage(mAct,
                        mOfficialAccountDatas.get(childPosition).getLogo(),
                        R.drawable.profile_picture_placeholder,
                        holder.ivDisplay);
                holder.tvDisplayName.setVisibility(View.VISIBLE);
                holder.tvDisplayName.setText(mOfficialAccountDatas.get(childPosition).getName());
                holder.llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String userType;
                        // An official account id that is not empty selects "MOBILE" and an empty
                        // one selects "SSO". The value goes into the item as its user type.
                        if (!mOfficialAccountDatas.get(childPosition).getOfficialAccountId().isEmpty()) {
                            userType = "MOBILE";
                        } else {
                            userType = "SSO";
                        }
                        ItemChatData item = new ItemChatData(
                                "",
                                mOfficialAccountDatas.get(childPosition).getName(),
                                mOfficialAccountDatas.get(childPosition).getOfficialAccountId(),
                                "SSO",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                mUserProfile.get_id(),
                                userType,
                                "android"
                        );

                        Intent intent = new Intent(mAct, ChatPMActivity.class);
                        intent.putExtra("friend_id", item.getFriend_id());
                        intent.putExtra("official", true);
                        // The intent carries only the built item's getFriend_id() and the official
                        // flag. Neither the item nor its user type is passed on. This click needs
                        // mUserProfile to be set, because the item is built with get_id().
                        mAct.startActivityForResult(intent, 8);
                    }
                });
                break;

            case 3:
                // Favorite rows show photo, name and position with no button. The settings icon is
                // hidden because a recycled profile row would otherwise keep it visible.
                holder.ivProfileSetting.setVisibility(View.GONE);
                holder.btInvite.setVisibility(View.GONE);
                holder.tvNumGroup.setVisibility(View.GONE);
                holder.tvDisplayName.setVisibility(View.VISIBLE);
                holder.tvPosition.setVisibility(View.VISIBLE);
                ImageHelper.loadImage(mAct,
                        mFavouriteDatas.get(childPosition).getImageUrl(),
                        R.drawable.profile_picture_placeholder,
                        holder.ivDisplay);
                String favDisplayName = mFavouriteDatas.get(childPosition).getName() + " " + mFavouriteDatas.get(childPosition).getSurname();
                holder.tvDisplayName.setText(favDisplayName);
                holder.tvPosition.setText(mFavouriteDatas.get(childPosition).getPosition());
                holder.llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager frmag = mAct.getFragmentManager();
                        Bundle bundle = new Bundle();
                        // Unlike the request and last-group rows, this handler reads
                        // mUserProfile.get_id() without a null check, so it needs a profile set at
                        // click time.
                        bundle.putSerializable("profile_friend", mFavouriteDatas.get(childPosition).getId());
                        bundle.putString("user_id", mUserProfile.get_id());
                        bundle.putInt("profile_position", childPosition);
                        bundle.putInt("profile_type", 1);
                        bundle.putInt("profile_interact", mInteract);
                        ProfileDialog fragment = new ProfileDialog();
                        fragment.setOnProfileDialogDismissListener(dismissListener);
                        fragment.setArguments(bundle);
                        fragment.show(frmag, "ProfileDialog");
                    }
                });
                break;

            case 4:
                // Group rows show the member count in place of the position. They hide the button
                // and the settings icon.
                holder.btInvite.setVisibility(View.GONE);
                holder.tvNumGroup.setVisibility(View.VISIBLE);
                holder.tvDisplayName.setVisibility(View.VISIBLE);
                holder.ivProfileSetting.setVisibility(View.GONE);
                holder.tvPosition.setVisibility(View.GONE);

                // Binding is skipped when the group list is empty, but getChildrenCount also
                // reports 0 then, so no such row is requested.
                if (mGroupDatas.size() != 0) {
                    ItemGroupData item = mGroupDatas.get(childPosition);
                    holder.tvDisplayName.setText(item.getGroup_name());
                    ImageHelper.loadImage(mAct,
                            item.getPhoto(),
                            R.drawable.default_group,
                            holder.ivDisplay);
                    holder.tvNumGroup.setVisibility(View.VISIBLE);
                    holder.tvNumGroup.setText(item.getNum_members());
                    holder.llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentGroup = new Intent(mAct, ChatGMActivity.class);
                            ItemGroupData item = mGroupDatas.get(childPosition);
                            intentGroup.putExtra("group_id", item.getGroup_id());
                            // The user id comes from MainActivity's static session and not from
                            // mUserProfile, so this click works even while no profile is set.
                            intentGroup.putExtra("user_id", MainActivity.sEGBasicSession.getUserId());
                            intentGroup.putExtra("isgroup", true);
                            intentGroup.putExtra("displayname", item.getGroup_name());
                            mAct.startActivityForResult(intentGroup, 8);
                        }
                    });
                }
                break;

            case 5:
                if (mPhonebookDatas != null && mPhonebookDatas.size() != 0) {
                    // The tag is set before the type switch, so every type carries the contact id,
                    // including type 3, whose branch sets no tag of its own.
                    holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                    try {
                        holder.ivProfileSetting.setVisibility(View.GONE);
                        holder.tvNumGroup.setVisibility(View.GONE);
                        holder.tvDisplayName.setVisibility(View.VISIBLE);
                        holder.tvPosition.setVisibility(View.VISIBLE);
                        ImageHelper.loadImage(mAct,
                                mPhonebookDatas.get(childPosition).getImageUrl(),
                                R.drawable.profile_picture_placeholder,
                                holder.ivDisplay);
                        String displayName = mPhonebookDatas.get(childPosition).getName() + " " + mPhonebookDatas.get(childPosition).getSurname();
                        holder.tvDisplayName.setText(displayName);
                        holder.tvPosition.setText(mPhonebookDatas.get(childPosition).getPosition());
                        switch (mPhonebookDatas.get(childPosition).getTypeFriends()) {
                            case 1:
                                // A type 1 contact shows the unblock label only when ismBlock() is
                                // true. Otherwise the button is hidden. The click handler below
                                // treats type 1 as unblock in both cases.
                                if (mPhonebookDatas.get(childPosition).ismBlock() == true) {
                                    holder.btInvite.setVisibility(View.VISIBLE);
                                    holder.btInvite.setText(R.string.phonebook_button_unblock);
                                    holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                } else {
                                    holder.btInvite.setVisibility(View.GONE);
                                    holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                }
                                break;
                            case 2:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setText(R.string.phonebook_button_add);
                                holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                break;
                            case 3:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setText(R.string.phonebook_button_added);
                                break;
                            case 4:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_accept);
                                break;
                            case 5:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_add);
                                break;
                            case 6:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_invite);
                                break;
                            case 7:
                                holder.btInvite.setVisibility(View.VISIBLE);
                                holder.btInvite.setTag(mPhonebookDatas.get(childPosition).getId());
                                holder.btInvite.setText(R.string.phonebook_button_unblock);
                                break;
                        }
                        holder.llRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FragmentManager frmag = mAct.getFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putString("profile_friend", mPhonebookDatas.get(childPosition).getId());
                                if(mUserProfile != null) {
                                    bundle.putString("user_id", mUserProfile.get_id());
                                }
                                bundle.putInt("profile_position", childPosition);
                                bundle.putInt("profile_type", 5);
                                bundle.putInt("profile_interact", mInteract);
                                ProfileDialog fragment = new ProfileDialog();
                                fragment.setOnProfileDialogDismissListener(dismissListener);
                                fragment.setArguments(bundle);
                                fragment.show(frmag, "ProfileDialog");
                            }
                        });
                        holder.btInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's action depends on the type read at click time. Add
                                // (5) sends a request and becomes added (3), and added (3) cancels
                                // back to 5. Accept (4) and unblock (1, 7) end at 1, and invite
                                // (6) sends an SMS. For example, 5 goes to 3 after a server reply,
                                // then a second click returns it to 5.
                                switch (mPhonebookDatas.get(childPosition).getTypeFriends()) {
                                    case 6:
                                        // Nothing happens when the contact has no mobile numbers.
                                        // Otherwise the first number is stored for the shared
                                        // confirm listener to put in the SMS.
                                        if (mPhonebookDatas.get(childPosition).getPhonebookMobileDatas().isEmpty() == false) {
                                        mPhonenumber = mPhonebookDatas.get(childPosition).getPhonebookMobileDatas()
                                                .get(0).getNumber();
                                        DialogUtils.confirmDialog(
                                                mAct,
                                                R.string.msg_confirm_send_invite,
                                                R.string.ok,
                                                R.string.cancel,
                                                mOnClickDialogListener);
                                        }
                                        break;
                                    case 5:
                                        Realm.getDefaultInstance().close();
                                        String URL = IOTalkConstants.URL_IOTALK;
                                        String mAppId = IOTalkConstants.APP_ID_IOTALK;
                                        RequestParams mRequestParams = new RequestParams();
                                        mRequestParams.add("app_id", mAppId);
                                        // The request targets the first egg id in the contact's
                                        // social data. The current user's id and token come from
                                        // the client session.
                                        mRequestParams.add("friend_id", mPhonebookDatas.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                        mRequestParams.add("egg_id", Globals.getClient().getSession().getUserId());
                                        mRequestParams.add("token", Globals.getClient().getSession().getToken());
                                        AsyncHttpClient mClient = new com.loopj.android.http.AsyncHttpClient();
                                        // Posts to the friend-request endpoint under URL_IOTALK.
                                        // The callback later reuses the captured childPosition
                                        // against the list as it stands then.
                                        mClient.post(URL + "friendrequest/request-friend", mRequestParams, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                Realm realm = Realm.getDefaultInstance();
                                                String mjsonPhonebookRes = new String(responseBody);
                                                try {
                                                    JSONObject response = new JSONObject(mjsonPhonebookRes);
                                                    JSONObject readstatus = response.getJSONObject("status");
                                                    int codestatus = readstatus.getInt("code");
                                                    // The type changes to 3 only when the body's
                                                    // status.code is 200, whatever the HTTP status was.
                                                    // Parse errors and any other code leave the row
                                                    // unchanged, and the Realm instance is closed in
                                                    // every case.
                                                    if (codestatus == 200) {
                                                        realm.beginTransaction();
                                                        mPhonebookDatas.get(childPosition).setTypeFriends(3);
                                                        // The whole phonebook list is copied back, which
                                                        // also stores the changed item.
                                                        realm.copyToRealmOrUpdate(mPhonebookDatas);
                                                        realm.commitTransaction();
                                                        notifyDataSetChanged();
                                                    }
                                                } catch (Exception e) {
                                                }
                                                realm.close();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // A failed request changes neither the list nor the
                                                // stored type.
                                                if (responseBody != null) {
                                                    String mjsonPhonebookRes = new String(responseBody);
                                                }
                                            }
                                        });
                                        break;
                                    case 3:
                                        // Cancelling the request on the client moves the contact
                                        // back to 5, so the button shows the add label again after
                                        // the redraw.
                                        Globals.getClient().cancelRequestById(mPhonebookDatas.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                        Realm realm = Realm.getDefaultInstance();
                                        realm.beginTransaction();
                                        mPhonebookDatas.get(childPosition).setTypeFriends(5);
                                        realm.copyToRealmOrUpdate(mPhonebookDatas.get(childPosition));
                                        realm.commitTransaction();
                                        notifyDataSetChanged();
                                        realm.close();
                                        break;
                                    // Type 1 asks for confirmation with the unblock label. On
                                    // confirm it calls blockFriendByUserId with false and keeps
                                    // the type at 1.
                                    case 1:
                                        DialogUtils.confirmDialog(
                                                mAct,
                                                R.string.block_unblock_msg,
                                                R.string.phonebook_button_unblock,
                                                R.string.cancel,
                                                new OnClickDialogListener() {
                                                    @Override
                                                    public void onClickDialogNatural() {
                                                        DialogUtils.dismissLoadingDialog(mAct);
                                                    }

                                                    @Override
                                                    public void onClickDialogConfirm() {
                                                        Globals.getClient().blockFriendByUserId(mPhonebookDatas.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId(), false);
                                                        Realm realm = Realm.getDefaultInstance();
                                                        realm.beginTransaction();
                                                        mPhonebookDatas.get(childPosition).setTypeFriends(1);
                                                        realm.copyToRealmOrUpdate(mPhonebookDatas);
                                                        realm.commitTransaction();
                                                        notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onClickDialogCancel() {
                                                        DialogUtils.dismissLoadingDialog(mAct);
                                                    }
                                                });
                                        break;
                                    // Type 7 shows the same confirmation with an OK label. On
                                    // confirm it unblocks through blockFriendByUserId with false
                                    // and sets the type to 1, which after the redraw shows the
                                    // unblock label only when ismBlock() is true.
                                    case 7:
                                        DialogUtils.confirmDialog(
                                                mAct,
                                                R.string.block_unblock_msg,
                                                R.string.ok,
                                                R.string.cancel,
                                                new OnClickDialogListener() {
                                                    @Override
                                                    public void onClickDialogNatural() {
                                                        DialogUtils.dismissLoadingDialog(mAct);
                                                    }

                                                    @Override
                                                    public void onClickDialogConfirm() {
                                                        Globals.getClient().blockFriendByUserId(mPhonebookDatas.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId(), false);
                                                        Realm realm = Realm.getDefaultInstance();
                                                        realm.beginTransaction();
                                                        mPhonebookDatas.get(childPosition).setTypeFriends(1);
                                                        realm.copyToRealmOrUpdate(mPhonebookDatas);
                                                        realm.commitTransaction();
                                                        notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onClickDialogCancel() {
                                                        DialogUtils.dismissLoadingDialog(mAct);
                                                    }
                                                });
                                        break;
                                    case 4:
                                        // Accepting in this group stores type 1 locally first and
                                        // then calls the client. Unlike the request group, the
                                        // contact stays in its list.
                                        Realm realm2 = Realm.getDefaultInstance();
                                        realm2.beginTransaction();
                                        mPhonebookDatas.get(childPosition).setTypeFriends(1);
                                        realm2.copyToRealmOrUpdate(mPhonebookDatas.get(childPosition));
                                        realm2.commitTransaction();
                                        notifyDataSetChanged();
                                        Globals.getClient().acceptFriendRequestByUserId(mPhonebookDatas.get(childPosition).getPhonebookSocialData().getEggDatas().get(0).getEggId());
                                        break;
                                }


                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Only stores the flag and does not redraw. Headers change on the next refresh, such as one
     * started by a list setter.
     */
    public void setSearchState(boolean isSearch) {
        this.mIsSearch = isSearch;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the list's own child-click handling out of it. Each row handles
        // its taps through the llRoot and button listeners set in getChildView.
        return false;
    }

    /**
     * A size of 0 or 1 gives "Friend Request", and only larger lists give the plural. The list
     * must be non-null because size() is called on it directly.
     */
    public void setRequestList(RealmList<PhonebookData> requestList) {
        this.mRequests = requestList;
        if (mRequests.size() > 1)
            mListTabs[1] = "Friend Requests";
        else
            mListTabs[1] = "Friend Request";
        notifyDataSetChanged();
    }

    /**
     * The same rule for groups: zero or one gives "Group", more gives "Groups". A null list would
     * throw on size().
     */
    public void setGroupList(ArrayList<ItemGroupData> groupList) {
        this.mGroupDatas = groupList;
        if (mGroupDatas.size() > 1)
            mListTabs[4] = "Groups";
        else
            mListTabs[4] = "Group";
        notifyDataSetChanged();
    }

    /**
     * An empty list leaves the current title as it was. One item gives "Favorite" and more give
     * "Favorites".
     */
    public void setFavouriteList(RealmList<PhonebookData> favouriteList) {
        this.mFavouriteDatas = favouriteList;
        if (mFavouriteDatas.size() == 1) {
            mListTabs[3] = "Favorite";
        } else if (mFavouriteDatas.size() > 1) {
            mListTabs[3] = "Favorites";
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list keeps the current title. One item gives "Official Account" and more give
     * "Official Accounts".
     */
    public void setOfficialAccountList(RealmList<OfficialAccountData> officialAccountList) {
        this.mOfficialAccountDatas = officialAccountList;
        if (mOfficialAccountDatas.size() == 1) {
            mListTabs[2] = "Official Account";
        } else if (mOfficialAccountDatas.size() > 1) {
            mListTabs[2] = "Official Accounts";
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list keeps the current title. One contact gives "Friend" and more give "Friends",
     * replacing the default "Phonebook".
     */
    public void setPhoneBookList(RealmList<PhonebookData> phoneBookList) {
        this.mPhonebookDatas = phoneBookList;
        if (mPhonebookDatas.size() == 1) {
            mListTabs[5] = "Friend";
        } else if (mPhonebookDatas.size() > 1) {
            mListTabs[5] = "Friends";
        }
        notifyDataSetChanged();
    }

    /**
     * A null profile makes group 0 report no children. The redraw then removes the profile row.
     */
    public void setUserProfile(UserProfile profile) {
        this.mUserProfile = profile;
        notifyDataSetChanged();
    }

    /**
     * Switches the title array used by getGroupView and redraws. Counts and child rows are
     * unaffected.
     */
    public void setTypeSuggest(int status) {
        this.mStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Written by the invite click just before the confirm dialog opens, and read by
     * mOnClickDialogListener when the user confirms.
     */
    private String mPhonenumber;
    private OnClickDialogListener mOnClickDialogListener;
}
