/*
 * Shows a picker for forwarding a list of conversation messages, passed in through the launching
 * Intent, to friends, groups and recent chats. There are three tabs, each a ListView with an inner
 * adapter. Each adapter reads a "display" list field that its search filter replaces, while a
 * second field keeps the unfiltered source the filter searches. Taps in any tab toggle entries in
 * two shared selection lists: one for contacts, and one holding both groups and chats. isSelected
 * and remove look entries up by id, and the OK button walks both lists and sends every message to
 * every selected target through ChatSocket. initValue wires the views that initLayout looks up,
 * and the group tab stays empty until setListGroup supplies its data.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.ConversationData;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.PhonebookComparator;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.listener.OnClickDialogListener;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASLinearLayout;
import com.talsaria.iotalk.egg.widgets.EmoticonTextView;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

/**
 * Extends ASCoreView, which provides the act and controller fields used throughout.
 */
public class ForwardMsgView extends ASCoreView {

    private ListView lvFriend, lvGroup, lvChat;
    private Button btClose;
    private EditText etSearchFriend, etSearchGroup, etSearchChat;
    /**
     * Friend rows currently displayed. The friend filter's publishResults replaces this reference,
     * so it may point at a filtered list or at mPhonebookDatasFilter itself.
     */
    private RealmList<PhonebookData> mPhonebookDatas;
    private Button btForwardFriends, btForwardGroups, btForwardChats;
    private LinearLayout llFriendTab, llGroupTab, llChatTab;

    private FriendListAdapter friendListAdapter;
    private GroupListAdapter groupListAdapter;
    private ChatListAdapter chatListAdapter;
    /**
     * Messages to forward, read once from the "list_checked" Intent extra. Every selected target
     * receives each of them.
     */
    private ArrayList<ConversationData> listChecked;
    /**
     * Selected friends, identified everywhere by the egg id of the first entry in their egg data
     * list.
     */
    private ArrayList<PhonebookData> mListContactChecked;
    /**
     * Selected groups and selected chats. Chat picks are converted to ItemGroupData, so both kinds
     * share this list and are matched by group_id.
     */
    private ArrayList<ItemGroupData> mListGroupChecked;
    /**
     * Group rows on display; filtering swaps this reference while mGroupFilterList keeps the full
     * set to search.
     */
    private ArrayList<ItemGroupData> mGroupList;
    private ArrayList<ItemGroupData> mGroupFilterList;
    /**
     * Chat rows on display; mChatListFilter is the full set that ValueFilterChat searches and
     * restores on an empty query.
     */
    private ArrayList<ItemChatData> mChatList;
    private ArrayList<ItemChatData> mChatListFilter;
    private ASButton btOk;
    /**
     * Filter source for the friend tab. It is copied before mPhonebookDatas is sorted, so it keeps
     * the order RealmHelper returned.
     */
    private RealmList<PhonebookData> mPhonebookDatasFilter;

    public ForwardMsgView(ASCoreController controller) {
        super(controller);
    }

    @Override
    protected void initLayout() {
        // The content view must be set before the lookups below, or each findViewById would find
        // nothing.
        act.setContentView(R.layout.forward_select_page);
        lvFriend = act.findViewById(R.id.lv_fw_friend);
        lvGroup = act.findViewById(R.id.lv_fw_group);
        lvChat = act.findViewById(R.id.lv_fw_chat);
        btClose = act.findViewById(R.id.bt_close);
        etSearchFriend = act.findViewById(R.id.et_search_fw_fri_tab);
        etSearchGroup = act.findViewById(R.id.et_search_fw_group_tab);
        etSearchChat = act.findViewById(R.id.et_search_fw_chat_tab);
        btForwardFriends = act.findViewById(R.id.bt_forward_friends);
        btForwardGroups = act.findViewById(R.id.bt_forward_groups);
        btForwardChats = act.findViewById(R.id.bt_forward_chats);
        llFriendTab = act.findViewById(R.id.ll_fw_friend_tab);
        llGroupTab = act.findViewById(R.id.ll_fw_group_tab);
        llChatTab = act.findViewById(R.id.ll_fw_chat_tab);
        btOk = act.findViewById(R.id.bt_ok);

        // Each search box re-filters its own tab on every text change. The null check covers text
        // changes that arrive before initValue has created the adapters.
        etSearchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (friendListAdapter != null) {
                    friendListAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same pattern for the group tab. With no group list set yet, the filter has no source
        // list to search.
        etSearchGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (groupListAdapter != null) {
                    groupListAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same pattern for the chat tab, driven by ValueFilterChat through chatListAdapter.
        etSearchChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (chatListAdapter != null) {
                    chatListAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Keeps the soft keyboard hidden when the page opens, even though the three search fields
        // can take focus.
        hideSoftKeyboard();
    }

    @Override
    protected void initValue() {
        // The extra is expected to be a serialized ArrayList of ConversationData; the cast is
        // unchecked.
        listChecked = (ArrayList<ConversationData>) act.getIntent().getSerializableExtra("list_checked");
        // Close and tab-switch clicks go to the controller; only the OK button is handled in this
        // class.
        btClose.setOnClickListener(controller);
        btForwardFriends.setOnClickListener(controller);
        btForwardGroups.setOnClickListener(controller);
        btForwardChats.setOnClickListener(controller);
        mPhonebookDatas = RealmHelper.getPhoneBookByFriend(act, true);
        // The filter source is copied here, before the sort on the next line, so only the
        // displayed list starts out sorted.
        mPhonebookDatasFilter = new RealmList<>();
        mPhonebookDatasFilter.addAll(mPhonebookDatas);
        Collections.sort(mPhonebookDatas, new PhonebookComparator());
        mListContactChecked = new ArrayList<>();
        mListGroupChecked = new ArrayList<>();
        // The friend adapter is attached at once. The group adapter is attached later by
        // setListGroup, and the chat adapter by GetChats.
        friendListAdapter = new FriendListAdapter(act);
        lvFriend.setAdapter(friendListAdapter);

        groupListAdapter = new GroupListAdapter(act);
        chatListAdapter = new ChatListAdapter(act);
        mChatList = new ArrayList<>();
        GetChats();

        // Sends one message per pair of selected target and forwarded message. For example, 2
        // friends, 1 group and 3 messages produce 9 sendMessage calls.
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For contacts the first flag is false, the recipient's first egg id goes in the
                // third argument and the fourth is empty. Text, media type and media URL are
                // passed through unchanged.
                for (int i = 0; i < mListContactChecked.size(); i++ ){
                    PhonebookData phonebookData = mListContactChecked.get(i);
                    for(int j = 0 ; j < listChecked.size(); j ++){
                        ConversationData conver = listChecked.get(j);
                        // A fresh UUID for every send, so the same message forwarded to two
                        // targets gets two distinct message ids.
                        String msgId = UUID.randomUUID().toString();
                        ChatSocket.getInstance().sendMessage(false, msgId, ((PhonebookEggData) phonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId(), "",conver.getMsg(),
                                conver.getMediaType(), conver.getMediaUrl());
                    }

                }
                for(int i = 0 ; i < mListGroupChecked.size(); i ++){
                    ItemGroupData groupData = mListGroupChecked.get(i);
                    for(int j = 0 ; j < listChecked.size(); j ++){
                        ConversationData conver = listChecked.get(j);
                        String msgId = UUID.randomUUID().toString();
                        // entries with an owner are group chats, the others are sent as direct messages
                        if(groupData.getOwner_id() != null) {
                            // Group sends set the flag to true and put the id in the fourth
                            // argument. Direct sends mirror the contact call, with the id in the
                            // third argument.
                            ChatSocket.getInstance().sendMessage(true, msgId, "", groupData.getGroup_id(), conver.getMsg(),
                                    conver.getMediaType(), conver.getMediaUrl());
                        }else{
                            ChatSocket.getInstance().sendMessage(false, msgId, groupData.getGroup_id(), "", conver.getMsg(),
                                    conver.getMediaType(), conver.getMediaUrl());
                        }
                    }
                }
                // The dialog appears as soon as the loops return. Only its neutral button closes
                // the page; confirm and cancel do nothing.
                DialogUtils.normalDialog2(act, R.string.success_forword_msg, new OnClickDialogListener() {
                    @Override
                    public void onClickDialogNatural() {

                        act.finish();
                    }

                    @Override
                    public void onClickDialogConfirm() {

                    }

                    @Override
                    public void onClickDialogCancel() {

                    }
                });
            }
        });
    }

    /**
     * Shows only the friend tab, marks its button pressed and redraws the rows, so the check marks
     * reflect selections made in any tab.
     */
    public void setFriendMode() {
        llFriendTab.setVisibility(View.VISIBLE);
        llGroupTab.setVisibility(View.GONE);
        llChatTab.setVisibility(View.GONE);
        btForwardFriends.setBackgroundResource(R.drawable.btn_fw_pressed);
        btForwardGroups.setBackgroundResource(R.drawable.btn_fw_normal);
        btForwardChats.setBackgroundResource(R.drawable.btn_fw_normal);
        friendListAdapter.notifyDataSetChanged();
    }

    /**
     * lvGroup has no adapter until setListGroup runs, so before that this refresh changes nothing
     * on screen.
     */
    public void setGroupMode() {
        llFriendTab.setVisibility(View.GONE);
        llGroupTab.setVisibility(View.VISIBLE);
        llChatTab.setVisibility(View.GONE);
        btForwardFriends.setBackgroundResource(R.drawable.btn_fw_normal);
        btForwardGroups.setBackgroundResource(R.drawable.btn_fw_pressed);
        btForwardChats.setBackgroundResource(R.drawable.btn_fw_normal);
        groupListAdapter.notifyDataSetChanged();
    }

    public void setChatMode() {
        llFriendTab.setVisibility(View.GONE);
        llGroupTab.setVisibility(View.GONE);
        llChatTab.setVisibility(View.VISIBLE);
        btForwardFriends.setBackgroundResource(R.drawable.btn_fw_normal);
        btForwardGroups.setBackgroundResource(R.drawable.btn_fw_normal);
        btForwardChats.setBackgroundResource(R.drawable.btn_fw_pressed);
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the caller's groups into two fresh lists, one to display and one as the filter
     * source. Calling it again resets any active group search.
     */
    public void setListGroup(ArrayList<ItemGroupData> list) {
        mGroupList = new ArrayList<>();
        mGroupList.addAll(list);
        mGroupFilterList = new ArrayList<>();
        mGroupFilterList.addAll(list);
        lvGroup.setAdapter(groupListAdapter);
    }

    /**
     * mChatList is replaced by the Realm result. mChatListFilter is created only when null and is
     * then appended to, not rebuilt.
     */
    public void GetChats() {
        mChatList = RealmHelper.getChat(act);
        if (mChatListFilter == null) {
            mChatListFilter = new ArrayList<>();
        }
        mChatListFilter.addAll(mChatList);
        lvChat.setAdapter(chatListAdapter);
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * Binds friend rows straight from the outer mPhonebookDatas field, so a filter swapping that
     * field changes what appears after notifyDataSetChanged.
     */
    class FriendListAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private Filter valueFilter;

        /**
         * Reassigned on every getView call, so it only refers to the row being bound in the
         * current call.
         */
        private ViewHolder holder = null;

        public FriendListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of failing.
            return (mPhonebookDatas == null) ? 0 : mPhonebookDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return mPhonebookDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so an item's id changes whenever filtering reorders or shrinks
            // the list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row views are recycled. A new view is inflated once and its children are cached in a
            // ViewHolder stored as the tag; a reused view gets that holder back.
            if (view == null) {
                view = mInflater.inflate(R.layout.fw_select_friend_row, null);
                holder = new ViewHolder();
                holder.llSearchRow = view.findViewById(R.id.ll_search_row);
                holder.ivSelected = view.findViewById(R.id.iv_select_friend);
                holder.ivCover = view.findViewById(R.id.iv_display);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvRecentMsg = view.findViewById(R.id.tv_recent_msg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final PhonebookData phonebookData = mPhonebookDatas.get(i);
            ImageHelper.loadImage(act, phonebookData.getImageUrl(), R.drawable.default_person, holder.ivCover);
            holder.tvRecentMsg.setVisibility(View.GONE);
            // A name that is present and not the literal "null" shows as name plus surname, e.g.
            // "Ana" and "Lee" give "Ana Lee". Otherwise the display name is used, and if that is
            // null too, the unknown-name string.
            if (phonebookData.getName() != null && !phonebookData.getName().equals("null")) {
                holder.tvName.setText(phonebookData.getName() + " " + phonebookData.getSurname());
            } else {
                if (phonebookData.getDisplayName() == null) {
                    holder.tvName.setText(R.string.unknow);
                } else {
                    holder.tvName.setText(phonebookData.getDisplayName());
                }
            }
            // The listener is set again on each bind so it captures this row's item rather than
            // the one a recycled view last showed. It toggles the friend by egg id and updates the
            // OK label with the total picks, e.g. 2 friends and 1 group give "OK (3)".
            holder.llSearchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelected(((PhonebookEggData) phonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId())) {
                        remove(((PhonebookEggData) phonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId());
                    } else {
                        mListContactChecked.add(phonebookData);
                    }
                    btOk.setText("OK (" + (mListContactChecked.size() + mListGroupChecked.size() + ")"));
                    // Redraws the list so the tapped row's check mark changes at once.
                    notifyDataSetChanged();
                }
            });
            // Reset to unselected first, because a recycled view may still show the previous row's
            // selected icon.
            holder.ivSelected.setImageResource(R.drawable.selector_msg_unselect);
            if (isSelected(((PhonebookEggData) phonebookData.getPhonebookSocialData().getEggDatas().get(0)).getEggId())) {
                holder.ivSelected.setImageResource(R.drawable.selector_msg_selected);
            }
            return view;
        }

        /**
         * Creates the filter on first use and reuses it for every later query.
         */
        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilterFriends();
            }
            return valueFilter;
        }

        /**
         * For a non-empty query, the matching loop runs as a Runnable posted to the UI thread with
         * runOnUiThread, and it writes count and values into the results object from there.
         */
        class ValueFilterFriends extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            RealmList<PhonebookData> filterList = new RealmList<>();
                            for (int i = 0; i < mPhonebookDatasFilter.size(); i++) {
                                Locale locale = new Locale("UTF-8");
                                PhonebookData phonebookData = mPhonebookDatasFilter.get(i);
                                // Case-insensitive substring match on name or surname, with null
                                // parts skipped. For example, "li" matches the name "Alice" or the
                                // surname "Lin".
                                if((phonebookData.getName() != null && phonebookData.getName().toLowerCase(locale).contains(charSequence.toString().toLowerCase(locale)))
                                        || (phonebookData.getSurname() != null && phonebookData.getSurname().toLowerCase(locale).contains(charSequence.toString().toLowerCase(locale)))){
                                    filterList.add(mPhonebookDatasFilter.get(i));
                                }
                            }
                            results.count = filterList.size();
                            results.values = filterList;
                        }
                    });
                } else {
                    // A null or empty query restores the whole source list itself, not a copy.
                    results.count = mPhonebookDatasFilter.size();
                    results.values = mPhonebookDatasFilter;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the displayed list to the filter output; the adapter then reads the new
                // reference.
                mPhonebookDatas = (RealmList<PhonebookData>) filterResults.values;
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            public ASLinearLayout llSearchRow;
            ImageView ivSelected;
            ImageView ivCover;
            TextView tvName;
            public TextView tvRecentMsg;
        }
    }

    /**
     * Same recycling and selection pattern as the friend adapter, over mGroupList, with selection
     * keyed by group_id.
     */
    class GroupListAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private Filter valueFilter;

        private ViewHolder holder = null;

        public GroupListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (mGroupList == null) ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGroupList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.fw_select_friend_row, null);
                holder = new ViewHolder();
                holder.llSearchRow = view.findViewById(R.id.ll_search_row);
                holder.ivSelected = view.findViewById(R.id.iv_select_friend);
                holder.ivCover = view.findViewById(R.id.iv_display);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvRecentMsg = view.findViewById(R.id.tv_recent_msg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ItemGroupData groupData = mGroupList.get(i);
            holder.tvName.setText(groupData.getGroup_name());
            ImageHelper.loadImage(act, groupData.getPhoto(), R.drawable.default_group, holder.ivCover);
            holder.tvRecentMsg.setVisibility(View.GONE);
            holder.llSearchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Chat picks also sit in mListGroupChecked keyed by id, so a chat whose
                    // friend_id equals a group's id shows as selected in both tabs.
                    if (isSelected(groupData.getGroup_id())) {
                        remove(groupData.getGroup_id());
                    } else {
                        mListGroupChecked.add(groupData);
                    }
                    btOk.setText("OK (" + (mListContactChecked.size() + mListGroupChecked.size() + ")"));
                    notifyDataSetChanged();
                }
            });
            // Reset before the check, for the same recycled-view reason as the friend rows.
            holder.ivSelected.setImageResource(R.drawable.selector_msg_unselect);
            if (isSelected(groupData.getGroup_id())) {
                holder.ivSelected.setImageResource(R.drawable.selector_msg_selected);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilterGroup();
            }
            return valueFilter;
        }

        /**
         * Matches, case-insensitively, on group name or the group's stored msg. For example,
         * "team" matches a group named "Team A" or one whose msg contains "teammate".
         */
        class ValueFilterGroup extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    ArrayList<ItemGroupData> filterList = new ArrayList<>();
                    for (int i = 0; i < mGroupFilterList.size(); i++) {
                        Locale locale = new Locale("UTF-8");
                        if (mGroupFilterList.get(i).getGroup_name().toLowerCase(locale).contains(charSequence.toString().toLowerCase(locale))
                                || mGroupFilterList.get(i).getMsg().toLowerCase(locale).contains(charSequence.toString().toLowerCase(locale))) {
                            filterList.add(mGroupFilterList.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query restores the full source list, undoing any earlier narrowing.
                    results.count = mGroupFilterList.size();
                    results.values = mGroupFilterList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mGroupList = (ArrayList<ItemGroupData>) filterResults.values;
                notifyDataSetChanged();
            }
        }

        class ViewHolder {
            public ASLinearLayout llSearchRow;
            ImageView ivSelected;
            ImageView ivCover;
            TextView tvName;
            public TextView tvRecentMsg;
        }
    }

    /**
     * Chat rows, unlike the other tabs, keep the recent-message line visible and fill it through
     * createViewStatus, so tvRecentMsg here is an EmoticonTextView.
     */
    class ChatListAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        private Filter valueFilter;

        public ChatListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (mChatList == null) ? 0 : mChatList.size();
        }

        @Override
        public Object getItem(int i) {
            return mChatList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.fw_select_friend_row, null);
                holder = new ViewHolder();
                holder.llSearchRow = view.findViewById(R.id.ll_search_row);
                holder.ivSelected = view.findViewById(R.id.iv_select_friend);
                holder.ivCover = view.findViewById(R.id.iv_display);
                holder.tvName = view.findViewById(R.id.tv_name);
                holder.tvRecentMsg = view.findViewById(R.id.tv_recent_msg);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ItemChatData chatData = mChatList.get(i);
            holder.tvName.setText(chatData.getDisplayname());
            ImageHelper.loadImage(act, chatData.getPhotoUrl(), R.drawable.profile_picture_placeholder, holder.ivCover);
            // The group flag decides which createViewStatus branch builds the status text.
            if (chatData.isGroup()) {
                createViewStatus(chatData.getMsg(), holder.tvRecentMsg, chatData, true);
            } else {
                createViewStatus(chatData.getMsg(), holder.tvRecentMsg, chatData, false);
            }
            holder.tvRecentMsg.setVisibility(View.VISIBLE);
            holder.llSearchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chat pick becomes an ItemGroupData keyed by friend_id. The owner id is set
                    // only for group chats, and that is what the OK handler tests to choose
                    // between a group send and a direct send. For example, a one-to-one chat with
                    // friend_id "u7" gets no owner and is sent directly to "u7".
                    if (isSelected(chatData.getFriend_id())) {
                        remove(chatData.getFriend_id());
                    } else {
                        ItemGroupData itemGroupData = new ItemGroupData();
                        if(chatData.isGroup()) {
                            itemGroupData.setOwner_id(chatData.getUser_id());
                        }
                        itemGroupData.setGroup_id(chatData.getFriend_id());
                        itemGroupData.setGroup_name(chatData.getDisplayname());
                        itemGroupData.setPhoto(chatData.getPhotoUrl());
                        itemGroupData.setDatetime(chatData.getDate_time());
                        itemGroupData.setMsg(chatData.getMsg());
                        itemGroupData.setSender(chatData.getFriend_id());
                        mListGroupChecked.add(itemGroupData);
                    }
                    btOk.setText("OK (" + (mListContactChecked.size() + mListGroupChecked.size() + ")"));
                    notifyDataSetChanged();
                }
            });
            // Same reset-then-mark order as the other adapters, because row views are recycled.
            holder.ivSelected.setImageResource(R.drawable.selector_msg_unselect);
            if (isSelected(chatData.getFriend_id())) {
                holder.ivSelected.setImageResource(R.drawable.selector_msg_selected);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilterChat();
            }
            return valueFilter;
        }

        class ViewHolder {
            public ASLinearLayout llSearchRow;
            ImageView ivSelected;
            ImageView ivCover;
            TextView tvName;
            public EmoticonTextView tvRecentMsg;
        }
    }

    /**
     * Declared at view level rather than inside ChatListAdapter, so it reaches the adapter through
     * the chatListAdapter field. It matches on display name only.
     */
    class ValueFilterChat extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<ItemChatData> filterList = new ArrayList<ItemChatData>();

                for (int i = 0; i < mChatListFilter.size(); i++) {
                    Locale locale = new Locale("UTF-8");
                    if (mChatListFilter.get(i).getDisplayname().toLowerCase(locale).contains(charSequence.toString().toLowerCase(locale))) {
                        filterList.add(mChatListFilter.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty query restores the whole mChatListFilter, including everything GetChats
                // has appended to it.
                results.count = mChatListFilter.size();
                results.values = mChatListFilter;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the displayed chat list; the refresh then re-binds rows against the new
            // reference.
            mChatList = (ArrayList<ItemChatData>) filterResults.values;
            chatListAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Nothing to release; no listeners or resources here need explicit teardown.
     */
    @Override
    public void cleanUp() {
    }

    public void hideSoftKeyboard() {
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Searches the contacts by first egg id, then the groups and chats by group_id. A match in
     * either list counts as selected.
     */
    private boolean isSelected(String id) {
        for (PhonebookData data : mListContactChecked) {
            String selectedId = ((PhonebookEggData) data.getPhonebookSocialData().getEggDatas().get(0)).getEggId();
            if (selectedId.equals(id)) {
                return true;
            }
        }
        for (ItemGroupData data : mListGroupChecked) {
            String selectedId = data.getGroup_id();
            if (selectedId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match. Returning right after the removal is what keeps the for-each
     * loop from going on over a list it has just changed.
     */
    private void remove(String selectedId) {
        for (PhonebookData data : mListContactChecked) {
            String id = ((PhonebookEggData) data.getPhonebookSocialData().getEggDatas().get(0)).getEggId();
            if (id.equals(selectedId)) {
                mListContactChecked.remove(data);
                return;
            }
        }
        for (ItemGroupData data : mListGroupChecked) {
            String id = data.getGroup_id();
            if (id.equals(selectedId)) {
                mListGroupChecked.remove(data);
                return;
            }
        }
    }

    /**
     * Builds the recent-message line for a chat row: a "sent"/"received" phrase for media, or the
     * message text itself for plain messages.
     */
    public void createViewStatus(String msg, final EmoticonTextView tv, ItemChatData chat, boolean isGroup) {

        if (isGroup) {
            String msggroup;
            msggroup = chat.getMedia_type();
            // A null media type becomes "S", so the equalsIgnoreCase checks below always have a
            // string to work on.
            if (msggroup == null) {
                msggroup = "S";
            }


            if (msggroup.equalsIgnoreCase("video")) {
                // Sent versus received is decided by comparing the sender, ignoring case, with the
                // current session's user id.
                if (chat.getSender() != null && chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                    tv.setText("You sent a video.");
                } else {
                    tv.setText("You received a video.");
                }

            } else if (msggroup.equalsIgnoreCase("photo")) {
                if (chat.getSender() != null) {
                    if (chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                        tv.setText("You sent a photo.");
                    } else {
                        tv.setText("You received a photo.");
                    }
                }

            } else if (msggroup.equalsIgnoreCase("audio")) {
                if (chat.getSender() != null && chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                    tv.setText("You sent an audio.");
                } else {
                    tv.setText("You received an audio.");
                }

            } else if (msggroup.equalsIgnoreCase("music")) {
                if (chat.getSender() != null && chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                    tv.setText("You sent a music.");
                } else {
                    tv.setText("You received a music.");
                }

            } else if (msggroup.equalsIgnoreCase("tv")) {
                if (chat.getSender() != null) {
                    if (chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                        tv.setText("You sent a tv.");
                    } else {
                        tv.setText("You received a tv.");
                    }
                }

            } else if (msggroup.equalsIgnoreCase("pdf")) {
                if (chat.getSender() != null && chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                    tv.setText("You sent a pdf.");
                } else {
                    tv.setText("You received a pdf.");
                }

            } else if (msg.contains("<")) {
                if (chat.getSender() != null) {
                    if (chat.getSender().equalsIgnoreCase(Globals.getClient().getSession().getUserId())) {
                        tv.setText("You sent a sticker.");
                    } else {
                        tv.setText("You received a sticker.");
                    }
                }

            } else if (msggroup.equalsIgnoreCase("")) {
                // An empty or "text" media type shows the message itself, run through
                // EmoticonTextView.getEmoticonText for emoticons.
                tv.setText(EmoticonTextView.getEmoticonText(act, msg));
            } else if (msggroup.equalsIgnoreCase("text")) {
                tv.setText(EmoticonTextView.getEmoticonText(act, msg));
            } else {
                // Any other media type is phrased from the chat type, where "r" in any case means
                // received. "special_vdo" is shown as "special vdo", e.g. media "special_vdo" with
                // type "R" gives "You receive a special vdo."
                String type = chat.getType();
                String mediaType = msggroup;
                if (mediaType.equalsIgnoreCase("special_vdo")) {
                    mediaType = "special vdo";
                }
                if (type == null) {
                    type = "S";
                }
                if (type.equalsIgnoreCase("r")) {
                    tv.setText("You receive a " + mediaType + ".");
                } else {
                    tv.setText("You sent a " + mediaType + ".");
                }

            }

        } else {
            // In one-to-one chats, a null or empty media type shows the emoticon-converted
            // message. "text" shows the raw message without that conversion, and anything else
            // becomes a phrase, e.g. "photo" with type "r" gives "You received a photo."
            if (chat.getMedia_type() == null || chat.getMedia_type().equalsIgnoreCase("")) {
                tv.setText(EmoticonTextView.getEmoticonText(act, msg));
            } else {
                String type = chat.getType();
                String mediaType = chat.getMedia_type();
                if (mediaType.equalsIgnoreCase("text")) {
                    tv.setText(chat.getMsg());
                } else {
                    // As in the group branch, a null type counts as sent.
                    if (type != null && type.equalsIgnoreCase("r")) {
                        tv.setText("You received a " + mediaType + ".");
                    } else {
                        tv.setText("You send a " + mediaType + ".");
                    }

                }

            }

        }

    }

}
