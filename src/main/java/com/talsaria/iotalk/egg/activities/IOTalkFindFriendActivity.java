/*
 * Lets the user pick friends from the phonebook and hands them back to the calling screen as
 * MemberGroupData entries marked "new". Friends come from RealmHelper and are sorted. Incoming
 * members passed under "friend_list" are either dropped from the list (status other than "new") or
 * pre-selected (status "new"). The shared listCheckeds list holds the current selection, and the
 * vertical list, its checkboxes, the horizontal strip of chosen friends and the Add button all
 * read and change it. A position drop-down reloads friends by position, and the search text then
 * narrows that set; start and stop of the screen log a page view and the traffic counted in
 * between.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.PhonebookEggData;
import com.talsaria.iotalk.egg.helper.EggPositionComparator;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.PhonebookComparator;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.network.NetworkUtility;
import com.talsaria.iotalk.egg.network.TrafficRecord;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.devsmart.android.ui.HorizontalListView;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.zalralia.library.utils.ASLog;

public class IOTalkFindFriendActivity extends Activity {
    private EditText etSearch;
    private Button btnChoose, btnClose;
    private TextView tvNavTitle, tvEggPhonebookTotal;
    private ListView listView;
    private FriendListAdapter adapter;
    /**
     * Rows the main list shows. publishResults replaces it with the filter's result and the
     * position picker rebuilds it, so it is often a different list object from the one loaded in
     * initValue.
     */
    private RealmList<PhonebookData> phonebookDatas;
    /**
     * Members passed in under "friend_list"; may be null. Entries whose status is not "new" are
     * kept out of the list, and this unchanged list is what the close button returns.
     */
    private ArrayList<MemberGroupData> oldChooseList;
    private HorizontalListView hListView;
    private HAdapter hozAdapter;
    /**
     * Base list the text filter searches. It is refilled from phonebookDatas at start and after
     * each position choice, so a search never sees friends hidden by the position picker or
     * dropped as incoming members.
     */
    private RealmList<PhonebookData> contactMergeDataFilterList;
    /**
     * Current selection, shared by row clicks, row checkboxes, the horizontal strip and the Add
     * button. Most checks compare entries by their first egg id rather than by object.
     */
    private ArrayList<PhonebookData> listCheckeds;
    private Activity mActivity;
    private FrameLayout bottomBar;
    private ImageButton btnArrow;
    /**
     * Entries for the position picker. Index 0 is the "all positions" label; the rest are distinct
     * positions sorted after it.
     */
    private ArrayList<String> listPosition;
    private ListView listViewPosition;
    private PositionAdapter positionAdapter;
    /**
     * Whether the position drop-down is open; the arrow button toggles it and a choice in the
     * drop-down resets it to closed.
     */
    private boolean isShowPostion = false;
    /**
     * Index in listPosition that shows the tick in the picker; it starts at 0, the "all" entry.
     */
    private int selectPosition = 0;
    /**
     * Caller tag from the "activity_from" extra, never null because of its empty default. The
     * value "broadcast", in any case, caps the selection at 20.
     */
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initLayout looks up views, and those views must exist
        // before initValue attaches listeners to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_friend);
        initLayout();
        initValue();
    }

    /**
     * Looks up every view the rest of the screen uses; all later code assumes these fields are
     * non-null.
     */
    private void initLayout() {
        listView = (ListView) findViewById(R.id.lv_friends);
        tvNavTitle = (TextView) findViewById(R.id.tv_nav_title);
        listViewPosition = (ListView) findViewById(R.id.lv_friends_position);
        btnChoose = (Button) findViewById(R.id.bt_choose);
        btnClose = (Button) findViewById(R.id.bt_close);
        etSearch = (EditText) findViewById(R.id.et_search);
        hListView = (HorizontalListView) findViewById(R.id.hlistview);
        bottomBar = (FrameLayout) findViewById(R.id.bottom_view);
        btnArrow = (ImageButton) findViewById(R.id.btn_arrow);
        tvEggPhonebookTotal = (TextView) findViewById(R.id.tv_group_chat_ml_friends_amount);

    }

    /**
     * Builds all data and listeners in one pass: the position names, the incoming selection, the
     * three adapters, then the close and Add buttons. The list adapter is created only after the
     * incoming members have been applied, so the first draw already shows dropped rows gone and
     * pre-selected rows ticked.
     */
    private void initValue() {
        mActivity = this;
        listPosition = new ArrayList<String>();
        listPosition.add(getResources().getString(R.string.all_position));
        // Toggles the position drop-down and swaps the arrow image. Opening also refreshes the
        // adapter so the tick follows selectPosition.
        btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPostion) {
                    btnArrow.setImageResource(R.drawable.btn_arrow_down);
                    listViewPosition.setVisibility(View.GONE);
                    isShowPostion = false;
                } else {
                    btnArrow.setImageResource(R.drawable.btn_arrow_up);
                    listViewPosition.setVisibility(View.VISIBLE);
                    isShowPostion = true;
                    positionAdapter.notifyDataSetChanged();
                }
            }
        });
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/TLight.ttf");
        etSearch.setTypeface(type);
        etSearch.setCursorVisible(true);
        // Each change reruns the filter with the whole current text. The null check covers a
        // change arriving before the adapter is created further down.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Asks the window to keep the soft keyboard down when the screen opens.
        hideSoftKeyboard();
        phonebookDatas = new RealmList<PhonebookData>();
        contactMergeDataFilterList = new RealmList<PhonebookData>();
        listCheckeds = new ArrayList<PhonebookData>();
        // Only friends are loaded (flag true). The total shown next is counted before any incoming
        // members are removed, so it can exceed the number of rows.
        phonebookDatas = RealmHelper.getPhoneBookByFriend(this, true);
        tvEggPhonebookTotal.setText("(" + phonebookDatas.size() + ")");
        // Sorted once here; the position picker sorts again after every reload.
        Collections.sort(phonebookDatas, new PhonebookComparator());
        // The whole phonebook, not only friends, supplies the position names.
        RealmList<PhonebookData> mPhonebookAll = RealmHelper.getPhoneBook(this);
        ASLog.d("findfriend", "phonebookDatas : " + phonebookDatas.size());
        ArrayList<String> tempPosition = new ArrayList<>();
        // Distinct positions are taken from the whole phonebook, not only friends, leaving out
        // "Official Account". Contacts with no position are skipped.
        for (int i = 0; i < mPhonebookAll.size(); i++) {
            if (mPhonebookAll.get(i).getPosition() != null && !tempPosition.contains(mPhonebookAll.get(i).getPosition()) && !mPhonebookAll.get(i).getPosition().equalsIgnoreCase("Official Account")) {
                tempPosition.add(mPhonebookAll.get(i).getPosition());

            }
        }
        // The names are sorted on their own and appended, so the "all" label added earlier always
        // stays at index 0.
        Collections.sort(tempPosition, new EggPositionComparator());
        listPosition.addAll(tempPosition);
        // The caller must pass extras, as bundle is used without a null check. "friend_list" may
        // be absent, which leaves oldChooseList null.
        Bundle bundle = getIntent().getExtras();
        oldChooseList = (ArrayList<MemberGroupData>) bundle.getSerializable("friend_list");
        fromActivity = bundle.getString("activity_from", "");

        // Any non-empty caller tag switches the title; an absent tag keeps the layout's title.
        if (!fromActivity.equalsIgnoreCase(""))
            tvNavTitle.setText("Select Friends");
        // For each incoming member, a friend whose trimmed first egg id equals the member's user
        // id is removed if the member's status is not "new", or added to the selection if it is.
        // Example: member {id "A", status "old"} drops friend A from the list, while {id "B",
        // status "new"} puts friend B into listCheckeds. Friends with no egg data never match.
        if (oldChooseList != null) {
            for (int i = 0; i < oldChooseList.size(); i++) {
                for (int j = 0; j < phonebookDatas.size(); j++) {
                    if (!phonebookDatas.get(j)
                            .getPhonebookSocialData().getEggDatas().isEmpty() && phonebookDatas.get(j)
                            .getPhonebookSocialData().getEggDatas().get(0).getEggId().trim()
                            .equals(oldChooseList.get(i).getUserId()))
                        if (!oldChooseList.get(i).getStatus()
                                .equalsIgnoreCase("new"))
                            phonebookDatas.remove(j);
                        else
                            listCheckeds.add(phonebookDatas.get(j));
                }
            }
        }
        // The filter base is copied only after the removals, so a dropped member cannot come back
        // through a search.
        contactMergeDataFilterList.addAll(phonebookDatas);
        adapter = new FriendListAdapter(this);
        listView.setAdapter(adapter);
        // A row click toggles that friend. Membership is checked by object first and then by first
        // egg id, so a matching contact held as a different object is still found and removed.
        // Position indexes phonebookDatas, the currently shown (possibly filtered) list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // An empty selection takes the clicked friend directly; the broadcast limit cannot
                // be reached at size 0.
                if (listCheckeds.isEmpty()) {
                    listCheckeds.add(phonebookDatas.get(position));
                    adapter.notifyDataSetChanged();
                } else {
                    if (!listCheckeds.contains(phonebookDatas.get(position))) {
                        boolean isSelected = false;
                        int index = 0;
                        for (int j = 0; j < listCheckeds.size(); j++) {
                            if (listCheckeds.get(j).getPhonebookSocialData().getEggDatas()
                                    .get(0).getEggId().equalsIgnoreCase(phonebookDatas.get(position)
                                    .getPhonebookSocialData().getEggDatas()
                                    .get(0)
                                    .getEggId())) {
                                isSelected = true;
                                index = j;
                                break;
                            }
                        }
                        if (!isSelected) {
                            // For a broadcast caller at most 20 friends can be chosen. At size 20
                            // the add is refused and a warning shows the current count, so the
                            // 21st click leaves the selection at 20.
                            if (fromActivity.equalsIgnoreCase("broadcast")) {
                                if (listCheckeds.size() < 20) {
                                    listCheckeds.add(phonebookDatas.get(position));
                                    adapter.notifyDataSetChanged();
                                } else {
                                    String max = getString(R.string.maximum_broadcast, ""+listCheckeds.size());
                                    DialogUtils.warningDialog(mActivity, max);
                                }
                            } else {
                                listCheckeds.add(phonebookDatas.get(position));
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // index is the entry sharing the clicked friend's egg id, so this
                            // deselects it.
                            listCheckeds.remove(index);
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        listCheckeds.remove(phonebookDatas.get(position));
                        adapter.notifyDataSetChanged();
                    }
                }
                // The bottom bar and Add button follow the selection size; three chosen friends
                // give the label "Add (3)", and none hides both.
                if (listCheckeds.size() > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                    btnChoose.setVisibility(View.VISIBLE);
                    btnChoose.setText("Add (" + listCheckeds.size() + ")");
                } else {
                    bottomBar.setVisibility(View.GONE);
                    btnChoose.setVisibility(View.INVISIBLE);
                }

            }
        });
        // The horizontal strip reads listCheckeds directly, so it needs no list of its own.
        hozAdapter = new HAdapter(this);
        hListView.setAdapter(hozAdapter);

        positionAdapter = new PositionAdapter(this);
        listViewPosition.setAdapter(positionAdapter);
        // onItemClickPosition is an instance field set when the activity object is constructed, so
        // it already exists here.
        listViewPosition.setOnItemClickListener(onItemClickPosition);

        // Close returns the incoming list unchanged with result code -1, which equals
        // Activity.RESULT_OK, so the caller gets its own members back.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.putExtra("friend_list", oldChooseList);
                setResult(-1, in);
                finish();
            }
        });

        // Add builds one MemberGroupData per selected friend: name plus space plus surname as
        // display name, first egg id as user id, the contact's image and status "new". Only these
        // are returned, not the incoming members, so a caller wanting both must merge them itself.
        btnChoose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<MemberGroupData> memberGroupDatas = new ArrayList<MemberGroupData>();
                        for (int i = 0; i < listCheckeds.size(); i++) {
                            MemberGroupData memberGroupData = new MemberGroupData();
                            memberGroupData.setDisplayName(listCheckeds.get(i).getName() + " "
                                    + listCheckeds.get(i).getSurname());
                            memberGroupData.setUserId(listCheckeds.get(i).getPhonebookSocialData()
                                    .getEggDatas().get(0).getEggId());
                            memberGroupData.setImageUrl(listCheckeds.get(i).getImageUrl());
                            memberGroupData.setStatus("new");
                            memberGroupDatas.add(memberGroupData);
                        }
                        Intent in = new Intent();
                        in.putExtra("friend_list", memberGroupDatas);
                        setResult(-1, in);
                        finish();
                    }

                }

        );

    }

    public void hideSoftKeyboard() {
        // Both hidden states are combined in the window's soft-input mode so the keyboard stays
        // down when the window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Main list adapter. It reads the phonebookDatas field on every call, so replacing that list
     * elsewhere and calling notifyDataSetChanged is enough to change the rows.
     */
    class FriendListAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private ViewHolder holder = null;
        private Context mContext;
        private int sizeFriend = 0;

        public FriendListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.mContext = context;
            sizeFriend = 1;
        }

        @Override
        public int getCount() {
            return phonebookDatas == null ? 0 : phonebookDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return phonebookDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder. A new checkbox listener is attached on every bind
         * so it refers to this row's position, and it is attached before setChecked at the end, so
         * restoring the checked state can call it for this row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.find_friend_row, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_friend);
                holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PhonebookData contactsData = phonebookDatas.get(position);
            // Shows the default person image until, or instead of, the contact's picture.
            ImageHelper.loadImage(mContext, phonebookDatas.get(position).getImageUrl(), R
                    .drawable.default_person, holder.ivCover);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This local sizeFriend is the size of the filter base and hides the adapter
                    // field of the same name; a new tick is only accepted while the selection is
                    // smaller than it.
                    int sizeFriend = contactMergeDataFilterList.size();
                    int sizeChecked = listCheckeds.size();
                    PhonebookData contactsData = phonebookDatas.get(position);
                    // Unticking removes the first selected entry with the same egg id; if either
                    // side has no egg data nothing matches and nothing is removed.
                    if (!isChecked) {
                        int findIndex = -1;
                        for (int i = 0; i < listCheckeds.size(); i++) {
                            if (!contactsData.getPhonebookSocialData().getEggDatas().isEmpty() && !listCheckeds.get(i)
                                    .getPhonebookSocialData().getEggDatas().isEmpty() && listCheckeds.get(i)
                                    .getPhonebookSocialData()
                                    .getEggDatas().get(0).getEggId().equals(contactsData
                                            .getPhonebookSocialData().getEggDatas().get(0).getEggId())) {
                                findIndex = i;
                                break;
                            }
                        }
                        if (findIndex != -1)
                            listCheckeds.remove(findIndex);
                    } else {
                        // Ticking adds the contact unless an entry with the same egg id is already
                        // selected. For a broadcast caller at 20 entries the box is unticked again
                        // and the warning is shown instead.
                        if (sizeChecked < sizeFriend) {
                            boolean isCheck = false;
                            for (int i = 0; i < listCheckeds.size(); i++) {
                                if (!contactsData.getPhonebookSocialData().getEggDatas().isEmpty() && !listCheckeds.get(i)
                                        .getPhonebookSocialData().getEggDatas().isEmpty() && listCheckeds.get(i)
                                        .getPhonebookSocialData()
                                        .getEggDatas().get(0).getEggId().equals(contactsData
                                                .getPhonebookSocialData().getEggDatas().get(0).getEggId())) {
                                    isCheck = true;
                                    break;
                                }
                            }
                            if (!isCheck) {
                                if (fromActivity.equalsIgnoreCase("broadcast")) {
                                    if (listCheckeds.size() < 20) {
                                        listCheckeds.add(contactsData);
                                    } else {
                                        buttonView.setChecked(false);
                                        String max = getString(R.string.maximum_broadcast,""+ listCheckeds.size());
                                        DialogUtils.warningDialog(mActivity, max);
                                    }
                                } else {
                                    listCheckeds.add(contactsData);

                                }
                            }
                        } else {
                            // When the selection is already as large as the base list, a tick on a
                            // contact not in it is undone and the list redrawn.
                            if (!listCheckeds.contains(contactsData)) {
                                buttonView.setChecked(false);
                                notifyDataSetChanged();
                            }
                        }
                    }
                    if (listCheckeds.size() > 0) {
                        bottomBar.setVisibility(View.VISIBLE);
                        btnChoose.setVisibility(View.VISIBLE);
                        btnChoose.setText("Add" + "(" + listCheckeds.size() + ")");
                    } else {
                        bottomBar.setVisibility(View.GONE);
                        btnChoose.setVisibility(View.INVISIBLE);
                    }
                    // The strip of chosen friends is redrawn after every checkbox change so it
                    // matches listCheckeds.
                    hozAdapter.notifyDataSetChanged();
                }
            });
            // A name stored as null or as the text "null" shows the default name; otherwise name
            // and surname are joined with a space.
            if (phonebookDatas.get(position).getName() != null && !phonebookDatas
                    .get(position).getName().equals("null"))
                holder.tvName.setText(phonebookDatas.get(position).getName() + " " + phonebookDatas
                        .get(position).getSurname());
            else
                holder.tvName.setText(getString(R.string.default_name));
            // The same null or "null" rule applies to the position, shown as "-".
            if (phonebookDatas.get(position).getPosition() != null && !phonebookDatas
                    .get(position).getPosition().equals("null"))
                holder.tvPosition.setText(contactsData.getPosition());
            else
                holder.tvPosition.setText("-");

            // The box is ticked when any selected entry shares this contact's first egg id, so a
            // contact without egg data always shows unticked.
            boolean isCheck = false;
            for (int i = 0; i < listCheckeds.size(); i++) {
                if (!contactsData.getPhonebookSocialData().getEggDatas().isEmpty() && !listCheckeds.get(i)
                        .getPhonebookSocialData().getEggDatas().isEmpty() && listCheckeds.get(i).getPhonebookSocialData()
                        .getEggDatas().get(0).getEggId().equals(contactsData.getPhonebookSocialData()
                                .getEggDatas().get(0).getEggId())) {
                    isCheck = true;
                    break;
                }
            }
            ASLog.d("findfriend", "check in getview : " + isCheck);
            holder.checkBox.setChecked(isCheck);
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView ivCover;
            TextView tvName;
            TextView tvPosition;
        }

        /**
         * Created on first request and reused, so every search goes through one ValueFilter.
         */
        private ValueFilter valueFilter;

        @Override
        public Filter getFilter() {

            if (valueFilter == null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }
    }

    /**
     * Strip of selected friends, one view per entry in listCheckeds, inflated fresh on each call.
     */
    private class HAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public HAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return listCheckeds != null ? listCheckeds.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_choose_friend, null);
            TextView tvDisplayName = (TextView) v.findViewById(R.id.tv_displayname);
            ImageView mImageViewFriendProfile = (ImageView) v.findViewById(R.id.iv_profile_friend);
            Button mButtonRemove = (Button) v.findViewById(R.id.bt_remove_friend);
            ImageHelper.loadImage(context, listCheckeds.get(position).getImageUrl(), R.drawable.default_person,
                    mImageViewFriendProfile);
            tvDisplayName.setText(listCheckeds.get(position).getName() + " " + listCheckeds.get(position).getSurname());
            // The remove button carries the friend's first egg id rather than its index, so the
            // click finds the entry by id even after earlier entries have been removed.
            mButtonRemove.setTag(listCheckeds.get(position).getPhonebookSocialData()
                    .getEggDatas().get(0).getEggId());
            mButtonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = v.getTag().toString();
                    int position = -1;
                    // The loop keeps the last matching index; with distinct egg ids that is the
                    // only match, and no match leaves the selection as it is.
                    for (int i = 0; i < listCheckeds.size(); i++) {
                        if (id.equalsIgnoreCase(listCheckeds.get(i).getPhonebookSocialData()
                                .getEggDatas().get(0).getEggId())) {
                            position = i;
                        }
                    }
                    if (position!=-1) {
                        listCheckeds.remove(position);

                    }
                    if (listCheckeds.size() > 0) {
                        bottomBar.setVisibility(View.VISIBLE);
                        btnChoose.setVisibility(View.VISIBLE);
                        btnChoose.setText("Add" + "(" + listCheckeds.size() + ")");
                    } else {
                        bottomBar.setVisibility(View.GONE);
                        btnChoose.setVisibility(View.INVISIBLE);
                    }
                    // Redraws the main list so the removed friend's checkbox is cleared on its
                    // next bind.
                    adapter.notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    // Filters contacts by name, surname or position
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ASLog.d("findfriend", "result  : " + results);
            ASLog.d("findfriend", "constraint  : " + constraint);
            // Blank or whitespace-only text returns the base list object itself, not a copy, so
            // after such a search phonebookDatas and contactMergeDataFilterList are the same list.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                final RealmList<PhonebookData> filterList = new RealmList<>();
                // The scan over the base list is posted to the UI thread through runOnUiThread and
                // fills filterList there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < contactMergeDataFilterList.size(); i++) {
                            // Example: text "man" keeps a contact whose position is "Manager",
                            // since both sides are lower-cased before the substring test.
                            Locale locale = new Locale("UTF-8");
                            // The match is a lower-cased substring test on name, surname or
                            // position. A null field does not match.
                            if ((contactMergeDataFilterList.get(i).getName() != null && contactMergeDataFilterList.get(i)
                                    .getName().toLowerCase(locale)
                                    .contains(constraint.toString()
                                            .toLowerCase(locale)))
                                    || (contactMergeDataFilterList.get(i).getSurname() != null && contactMergeDataFilterList.get(i).getSurname().toLowerCase(locale)
                                    .contains(constraint.toString()
                                            .toLowerCase(locale)))
                                    || (contactMergeDataFilterList.get(i).getPosition() != null && contactMergeDataFilterList.get(i).getPosition().toLowerCase(locale)
                                    .contains(constraint.toString()
                                            .toLowerCase(locale)))) {
                                ASLog.d("findfriend", "add ****** : " + contactMergeDataFilterList.get(i).getName());

                                filterList.add(contactMergeDataFilterList.get(i));

                            }
                        }
                    }
                });
                ASLog.d("findfriend", "after add ****** : " + filterList.size());

                results.count = filterList.size();
                results.values = filterList;

            } else {
                results.count = contactMergeDataFilterList.size();
                results.values = contactMergeDataFilterList;
            }
            return results;

        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filter's list becomes the displayed list, so row indexes in the click and
            // checkbox handlers refer to filtered positions.
            phonebookDatas = (RealmList<PhonebookData>) results.values;
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Drop-down of position names. Each call inflates a new row and shows the tick only on the row
     * at selectPosition.
     */
    class PositionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;


        public PositionAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listPosition != null ? listPosition.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = inflater.inflate(R.layout.item_position, null);
            TextView tvPosition = (TextView) v.findViewById(R.id.tv_position);
            ImageView imageTick = (ImageView) v.findViewById(R.id.iv_select_position);
            tvPosition.setText(listPosition.get(position));
            if (selectPosition == position)
                imageTick.setVisibility(View.VISIBLE);
            else
                imageTick.setVisibility(View.INVISIBLE);

            return v;
        }

    }

    /**
     * Index 0 reloads every friend not taken off at start. Any other index keeps such friends whose position equals that entry
     * exactly, case included.
     */
    private AdapterView.OnItemClickListener onItemClickPosition = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (position != 0) {
                // The old list is cleared before being replaced. When an empty search has made it
                // the same object as the filter base, this clears the base too, which is refilled
                // at the end.
                if (phonebookDatas != null)
                    phonebookDatas.clear();
                phonebookDatas = new RealmList<>();
                // Friends are fetched again instead of filtered from the current rows, so an
                // earlier position choice does not narrow a later one.
                RealmList<PhonebookData> temp = RealmHelper.getPhoneBookByFriend(IOTalkFindFriendActivity.this,
                        true);
                for (int i = 0; i < temp.size(); i++) {
                    // The listPosition entry is the receiver of equals, so a contact with a null
                    // position simply does not match; incoming members are still left out.
                    if (listPosition.get(position).equals(temp.get(i).getPosition()) && !isOldMember(temp.get(i))) {
                        phonebookDatas.add(temp.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                phonebookDatas = RealmHelper.getPhoneBookByFriend(IOTalkFindFriendActivity.this,
                        true);
                // Walks backwards so removing index i does not shift entries still to be checked.
                for (int i = phonebookDatas.size() - 1; i >= 0; i--) {
                    if (isOldMember(phonebookDatas.get(i)))
                        phonebookDatas.remove(i);
                }
                adapter.notifyDataSetChanged();
            }
            // Sorting and the count run after either branch, so the total reflects the chosen
            // position, for example "(4)" for four matching friends.
            Collections.sort(phonebookDatas, new PhonebookComparator());
            tvEggPhonebookTotal.setText("(" + phonebookDatas.size() + ")");

            // Closes the drop-down and records the choice so the tick moves when it is next
            // opened.
            selectPosition = position;
            isShowPostion = false;
            listViewPosition.setVisibility(View.GONE);
            btnArrow.setImageResource(R.drawable.btn_arrow_down);
            // The filter base is rebuilt from the new rows and the current search text reapplied,
            // so text typed before the choice still narrows the list.
            contactMergeDataFilterList.clear();
            contactMergeDataFilterList.addAll(phonebookDatas);
            if (adapter != null)
                adapter.getFilter().filter(etSearch.getText().toString());
        }
    };

    /**
     * True when the contact's trimmed first egg id matches an incoming member whose status is not
     * "new", the same rule initValue uses to drop rows. A null incoming list or a contact without
     * egg data gives false.
     */
    private boolean isOldMember(PhonebookData data) {
        if (oldChooseList == null || data.getPhonebookSocialData().getEggDatas().isEmpty())
            return false;
        String eggId = data.getPhonebookSocialData().getEggDatas().get(0).getEggId().trim();
        for (int i = 0; i < oldChooseList.size(); i++) {
            if (eggId.equals(oldChooseList.get(i).getUserId())
                    && !oldChooseList.get(i).getStatus().equalsIgnoreCase("new"))
                return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Logs the page view and starts the traffic count that onStop reads and ends, so the two
        // calls must stay paired.
        super.onStart();
        SendLog.getInstance(getApplicationContext()).sendView("Invite Member page");
        NetworkUtility.startTrafficStats(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 1 = cellular, 2 = wifi
        TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
        TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
        // A usage record is sent only for an interface with traffic in either direction; received
        // bytes are passed first, then sent bytes, then the network label.
        if ((trMobile != null)
                && (trMobile.sentBytes > 0 || trMobile.receivedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    "" + trMobile.receivedBytes, "" + trMobile.sentBytes, "cellular");
        }
        if ((trWifi != null)
                && (trWifi.sentBytes > 0 || trWifi.receivedBytes > 0)) {
            SendLog.getInstance(getApplicationContext()).dataUsage(
                    "" + trWifi.receivedBytes, "" + trWifi.sentBytes, "wifi");
        }
        // Ends the count begun in onStart, after both interfaces have been read.
        NetworkUtility.endTrafficStats();
    }
}
