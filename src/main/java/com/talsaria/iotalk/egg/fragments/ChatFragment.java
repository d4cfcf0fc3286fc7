/*
 * Shows the user's private and group chat threads as one newest-first list, with pull-to-refresh,
 * an edit mode with per-row delete buttons, and a button that opens group creation. GetChats is
 * the central refresh: it redraws from the chats stored in Realm through RealmHelper, then fetches
 * private threads and then groups from the server, saves each reply back into Realm and redraws
 * again. Tab visibility, ChatSocket updates, pull-to-refresh, returning activities and a finished
 * phonebook load all lead into GetChats, and the isRunning and hasNewRequest fields keep at most
 * one fetch chain in flight. ChatsAdapter reads the same Realm store to build the rows. Clicking a
 * row opens a chat screen; deleting one removes its stored row from Realm and then asks the server
 * to hide or delete the thread.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.ChatGMActivity;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.CreateGroupActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.ItemChatData;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.OfficialAccountData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GetPhonebookService;
import com.talsaria.iotalk.egg.listener.OnAlertDialogListener;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.UtilAlertDialog;
import com.talsaria.iotalk.egg.utils.Utils;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASImageButton;
import com.talsaria.iotalk.egg.widgets.EmoticonTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.zalralia.library.ASCoreFragmentActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, click listener and ChatSocket update target, so every
 * refresh trigger lands on methods of this one instance.
 */
public class ChatFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ExpandableListView>, View.OnClickListener,
        ChatSocket.UpdateChatThread {

    /**
     * Shared instance, set to each fragment in onCreate and read through getInstance;
     * deleteGroup's success path refreshes through it.
     */
    public static ChatFragment fragment;
    private final int GROUP_CHATS = 0;
    /**
     * Captured in onCreateView and used by ChatsAdapter to inflate rows, so rows can only be built
     * once the view exists.
     */
    private LayoutInflater mInflater;
    /**
     * Newest-first copy of the stored chats. showDialogDelete picks the row to delete from it by
     * the adapter's child position, so it is kept sorted the same way as the adapter's own list.
     */
    private ArrayList<ItemChatData> listOfChat;
    private ChatsAdapter mChatAdapter;
    private PullToRefreshExpandableListView lvChats;
    private Activity mActivity;
    /**
     * Host activity set in onAttach; the fetch and parse paths check it for null and post adapter
     * redraws through its runOnUiThread.
     */
    private ASCoreFragmentActivity fragAct;
    private ASButton mBtEdit;
    private ASImageButton mBtQuickChat;
    private GetPhonebookService mGetPhonebookService;
    private String[] emoArr;
    /**
     * Emotion resource names keyed by the name without its suffix; for example, smile.png is
     * stored under the key smile.
     */
    private HashMap<String, String> HashEmo;
    /**
     * Fragment's edit toggle, copied into ChatsAdapter by onClick; while it is true the two
     * parsers skip their adapter redraw.
     */
    private boolean isEdit = false;
    /**
     * Set by a long click before the delete dialog opens and cleared by every dialog outcome, so
     * repeated long clicks open only one dialog.
     */
    private boolean isShowDialog = false;
    /**
     * True from the start of a GetChats fetch until its GetGroups request succeeds or fails.
     */
    private boolean isRunning;
    private boolean hasNewRequest;

    public ChatFragment() {
    }

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        return fragment;
    }

    /**
     * Creates the shared instance on first use. One made here has no host until it is attached,
     * and its GetChats does nothing while fragAct is null.
     */
    public static ChatFragment getInstance() {
        if (fragment == null) {
            fragment = ChatFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an ASCoreFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        fragAct = (ASCoreFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on getInstance returns this fragment.
        fragment = this;
        mActivity = getActivity();
        listOfChat = new ArrayList<ItemChatData>();
        mChatAdapter = new ChatsAdapter();
        mGetPhonebookService = new GetPhonebookService();

        emoArr = getResources().getStringArray(R.array.emotion);
        HashEmo = new HashMap<String, String>();
        for (String emoName : emoArr) {
            String str = emoName.replace(".png", "");
            HashEmo.put(str, emoName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared instance so getInstance builds a new one, with no edit mode or fetch
        // state left from this one. A newer instance, made before this one is destroyed, is kept.
        if (fragment == this) fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtEdit = (ASButton) view.findViewById(R.id.bt_edit);
        mBtQuickChat = (ASImageButton) view.findViewById(R.id.bt_add_friends);
        lvChats = (PullToRefreshExpandableListView) view.findViewById(R.id.lv_chats);

        // Only for these two app ids does the quick button get the icon_addgroup image; in every
        // case it is made visible.
        if(IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("8") || IOTalkConstants.APP_ID_IOTALK.equalsIgnoreCase("9")){
            mBtQuickChat.setImage(mActivity, "icon_addgroup", 0);
        }
        mBtQuickChat.setVisibility(View.VISIBLE);

        lvChats.setAdapter(mChatAdapter);
        // The adapter has one group whose header is a blank view, so expanding group 0 shows all
        // chat rows as a flat list.
        lvChats.expandGroup(0);

        lvChats.setOnRefreshListener(this);
        mBtEdit.setOnClickListener(this);
        mBtQuickChat.setOnClickListener(this);

        // Only a completed phonebook load acts here, refetching chats so rows can pick up names
        // and photos from the stored phonebook; the other callbacks do nothing.
        mGetPhonebookService.setOnPhonebookHandler(new GetPhonebookService.OnPhonebookHandler() {
            @Override
            public void onFinishedLoad() {
            }

            @Override
            public void onComplete(String result, String url) {
                GetChats();
            }

            @Override
            public void onFail(String result) {
            }

            @Override
            public void onSearchComplete(RealmList<PhonebookData> listOfSearch, String text) {
            }

            @Override
            public void onCompleteProfile(PhonebookData result) {
            }

            @Override
            public void onCompleteRequest(String result, String url) {
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the tab becomes visible: it registers this fragment as ChatSocket's chat
        // update target, so onUpdate refreshes it, and then refreshes at once. This can happen
        // before attachment, which GetChats tolerates through its fragAct check.
        if (isVisibleToUser) {
            ChatSocket.getInstance().setUpdateChat(this);
            GetChats();
        }
    }

    /**
     * Refreshes in two stages. First it redraws from what Realm holds now. Then, unless a fetch is
     * already in flight, it requests the private threads, saves them through parserGetChat and
     * chains to GetGroups after the reply or failure. Nothing happens until the fragment has a
     * host activity.
     */
    public void GetChats() {
        if (fragAct != null) {
            // Rebuilt from Realm, not from the server, so this first redraw needs no network.
            listOfChat = RealmHelper.getChat(fragAct);

            // Newest first: the comparator orders date_time strings lexically and reverseOrder
            // flips it. Lexical order only matches time order for fixed-width strings; for
            // example, "9" compares greater than "10" and would be listed before it.
            Collections.sort(listOfChat,
                    Collections.reverseOrder(new Comparator<ItemChatData>() {
                        public int compare(ItemChatData chat1, ItemChatData chat2) {
                            // Compare the Date strings
                            return chat1.getDate_time().compareTo(chat2.getDate_time());
                        }
                    }));

            // The adapter reloads and sorts its own list from Realm rather than taking listOfChat.
            // The redraw is posted to the UI thread because GetChats may run off it.
            mChatAdapter.setListChat();
            mChatAdapter.sortListChatByDate();

            fragAct.runOnUiThread(new Runnable() {
                public void run() {
                    mChatAdapter.notifyDataSetChanged();
                }
            });

            // While a chat-and-group fetch is in flight, further calls only set hasNewRequest.
            // Each GetGroups reply clears isRunning and replays one GetChats, so any
            // number of calls made during a fetch collapse into a single follow-up.
            if (isRunning) {
                hasNewRequest = true;
            } else {
                isRunning = true;
                // The request is started on the UI thread, which gives the async HTTP handler a
                // looper to deliver onSuccess and onFailure on.
                fragAct.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            String URL = EndpointInfo.URL_PM_GROUP_By_Friend(MainActivity.sEGBasicSession.getUserId(),
                                    "1");
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.get(URL, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    if (fragAct != null) {
                                        try {
                                            // Success is signalled by the JSON code field, not the
                                            // HTTP status. A code of 200 is parsed and saved; any
                                            // other code shows the description field as a toast. A
                                            // body that is not JSON or lacks either field is only
                                            // logged.
                                            JSONObject jOb = new JSONObject(new String(responseBody));
                                            String code = jOb.getString("code");
                                            String description = jOb.getString("description");
                                            if (code.equalsIgnoreCase("200")) {
                                                parserGetChat(new String(responseBody));
                                            } else {
                                                Toast.makeText(fragAct, description, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // This call sits outside the parse try block, so a bad
                                    // private-thread reply still moves on to the group fetch,
                                    // whose callbacks clear isRunning.
                                    GetGroups();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                      Throwable error) {
                                    // A failed private-thread request still fetches groups, so the
                                    // fetch chain always ends in GetGroups.
                                    GetGroups();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Second stage of a GetChats fetch: it requests the user's groups and, on success with a host
     * attached, stores them through parserGroupListData. Success and failure both end the fetch by
     * clearing isRunning, so a failed group request does not block later refreshes.
     */
    public void GetGroups() {
        try {
            String URL = EndpointInfo.URL_GET_GROUPS_IOTALK(MainActivity.sEGBasicSession.getUserId(), "1");
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(URL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (fragAct != null) {
                        parserGroupListData(new String(responseBody));
                    }

                    // Cleared before the replay, so the GetChats call below starts a new fetch
                    // instead of only setting hasNewRequest again; the flag is reset once that
                    // call returns.
                    isRunning = false;
                    if (hasNewRequest) {
                        GetChats();
                        hasNewRequest = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    isRunning = false;
                    if (hasNewRequest) {
                        GetChats();
                        hasNewRequest = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a private thread. It deletes the stored row from Realm, redraws from what is left
     * and then asks the server to hide the thread for user_id. The local delete does not wait for
     * the server's answer.
     */
    private void DeleteChat(String user_id, String friend_id) {
        final MainActivity act = (MainActivity) getActivity();

        ItemChatData itemChatData = RealmHelper.getChatByFriendId(getActivity(), friend_id);
        if (itemChatData.getFriend_id() != null) {
            // Realm requires deletes inside a write transaction; the instance is closed once the
            // transaction is committed.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            itemChatData.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }

        mChatAdapter.setListChat();
        mChatAdapter.sortListChatByDate();
        mChatAdapter.notifyDataSetChanged();
        // Copied from the adapter's freshly sorted list so that a later showDialogDelete indexes
        // the same rows the user sees.
        listOfChat = new ArrayList<ItemChatData>(mChatAdapter.mListChat);

        String uri = EndpointInfo.URL_HIDE_PM_BY_FRIEND(user_id, friend_id);

        AsyncHttpClient ah = new AsyncHttpClient();
        ah.get(uri, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONObject objJson;
                try {
                    objJson = new JSONObject(new String(responseBody));
                    String code = objJson.getString("code");

                    // Success is read from the body's code field. On 200 the list is refetched;
                    // otherwise the body's msg text is shown in an OK dialog titled with the app
                    // name.
                    if (code.equalsIgnoreCase("200")) {
                        GetChats();
                    } else {
                        String desc = objJson.getString("msg");
                        UtilAlertDialog alert = new UtilAlertDialog(fragAct);
                        alert.showAlertDialogOneChoiceOK(fragAct.getString(R.string.app_name), desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On a transport failure only the host's progress dialog is dismissed, and the row
                // stays deleted in Realm.
                act.dismissProgressDialog();

            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        GetChats();
        // The spinner is stopped right after GetChats starts, so it does not wait for the network
        // fetch to finish.
        lvChats.onRefreshComplete();
    }

    @Override
    public void onUpdate() {
        GetChats();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_edit:
                // This toggle drives both the button label and the adapter's own edit flag. Rows
                // only change on the next redraw, hence notifyDataSetChanged.
                isEdit = !isEdit;
                if (isEdit)
                    mBtEdit.setText("Done");
                else
                    mBtEdit.setText("Edit");

                mChatAdapter.setEdit(isEdit);
                mChatAdapter.notifyDataSetChanged();
                break;
            case R.id.bt_add_friends:
                Intent intent = new Intent(fragAct, CreateGroupActivity.class);
                intent.putExtra("group_id", "1");
                intent.putExtra("mode", "create");
                // onActivityResult refreshes for any request code, including
                // REQUEST_CREATE_GROUP.
                startActivityForResult(intent, ConstantsUtil.REQUEST_CREATE_GROUP);
                break;
            default:
                break;

        }
    }

    /**
     * Fills a row's status line from its last message. Group rows show the message text, a sent or
     * received media sentence chosen by comparing the sender with the logged-in user id, or a join
     * notice. Private rows show the message for empty or text media types; otherwise they show a
     * media sentence chosen by the type field. Message text and group media sentences go through
     * EmoticonTextView.getEmoticonText; private media sentences and the group special vdo sentence
     * are set as plain text.
     */
    public void createViewStatus(String strReq, EmoticonTextView tv, Object item, boolean isGroup) {

        String showText = "";
        if (isGroup) {
            ItemChatData itemGroup = (ItemChatData) item;
            String mediaType = itemGroup.getMedia_type();
            if (!itemGroup.isJoinGroup() && !mediaType.equalsIgnoreCase("special_vdo")) {
                // Audio gets the article an, as in You sent an audio.; every other media type gets
                // a. Without a session the line stays empty.
                if (mediaType.equalsIgnoreCase("text")) {
                    showText = itemGroup.getMsg();
                } else if (mediaType.equalsIgnoreCase("audio")) {
                    if (MainActivity.sEGBasicSession != null) {
                        if (itemGroup.getSender().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId()))
                            showText = "You sent an " + mediaType + ".";
                        else
                            showText = "You received an " + mediaType + ".";
                    }
                } else {
                    if (MainActivity.sEGBasicSession != null) {
                        if (itemGroup.getSender().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId()))
                            showText = "You sent a " + mediaType + ".";
                        else
                            showText = "You received a " + mediaType + ".";
                    }
                }
                tv.setText(EmoticonTextView.getEmoticonText(fragAct, showText));
            } else if (!itemGroup.isJoinGroup() && mediaType.equalsIgnoreCase("special_vdo")) {
                if (MainActivity.sEGBasicSession != null) {
                    if (itemGroup.getSender().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId()))
                        showText = "You sent a special vdo.";
                    else
                        showText = "You received a special vdo.";
                }
                tv.setText(showText);
            } else {
                if (itemGroup.isJoinGroup()) {
                    // Join notices carry user ids in the message; mapNameJoinGroup turns them into
                    // names.
                    mapNameJoinGroup(tv, itemGroup.getMsg());
                } else {
                    tv.setText(EmoticonTextView.getEmoticonText(fragAct, strReq));
                }
            }

        } else {
            ItemChatData itemPC = (ItemChatData) item;
            if (itemPC.getMedia_type().equalsIgnoreCase("")) {
                tv.setText(EmoticonTextView.getEmoticonText(fragAct, strReq));
            } else if (itemPC.getMedia_type().equalsIgnoreCase("text")) {
                tv.setText(EmoticonTextView.getEmoticonText(fragAct, strReq));
            } else {
                // A null type counts as sent, and only a type of r (any case) reads as received.
                // Example: media type special_vdo with a null type gives You sent a special vdo.
                String type = itemPC.getType();
                String mediaType = itemPC.getMedia_type();
                if (mediaType.equalsIgnoreCase("special_vdo"))
                    mediaType = "special vdo";

                if (type == null)
                    type = "S";

                if (type.equalsIgnoreCase("r")) {
                    showText = "You receive a " + mediaType + ".";
                    tv.setText(showText);
                } else {
                    showText = "You sent a " + mediaType + ".";
                    tv.setText(showText);
                }
            }
        }

    }

    /**
     * Rewrites a join notice of the form ids joined the group. into names. The text before the
     * suffix is split on commas. Each id found in the stored phonebook adds its name, and the
     * logged-in user's id adds You, each followed by a comma and space when there is more than one
     * id; any other id adds nothing. Once the text reaches 18 characters it is cut to 18 plus ...
     * and the loop stops. Example: Alexandra then Christopher builds a 22-character text, shown as
     * Alexandra, Christo... joined the group.
     */
    private void mapNameJoinGroup(EmoticonTextView tv, String msg) {
        // A message without the suffix comes back from split as a single element holding the whole
        // message.
        String[] eggIdArray = msg.split(" joined the group.");
        if (eggIdArray[0].contains(",")) {
            eggIdArray = eggIdArray[0].split(",");
        }

        String nameJoinGoup = "";
        for (int i = 0; i < eggIdArray.length; i++) {
            PhonebookData pb = RealmHelper.getPhoneBookByEggId(fragAct, eggIdArray[i]);
            if (pb != null) {
                nameJoinGoup = nameJoinGoup + pb.getName();
                if (nameJoinGoup.length() >= 18) {
                    nameJoinGoup = nameJoinGoup.substring(0, 18) + "...";
                    break;
                } else {
                    if (eggIdArray.length != 1)
                        nameJoinGoup += ", ";
                }

            }

            if (eggIdArray[i].equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId())) {
                if (nameJoinGoup.length() >= 18) {
                    nameJoinGoup = nameJoinGoup.substring(0, 18) + "...";
                    break;
                } else {
                    nameJoinGoup += "You";
                    if (eggIdArray.length != 1)
                        nameJoinGoup += ", ";

                }

            }
        }
        tv.setText(nameJoinGoup + " joined the group.");
    }

    /**
     * Formats a stored date_time for the row's time label through Utils.timeConvert3, using the
     * current activity as context.
     */
    public String getTime(String dttext) {
        Utils ux = new Utils();
        String time = ux.timeConvert3(getActivity(), dttext);
        return time;
    }

    /**
     * Asks for confirmation, then deletes the row at childPosition as a group or as a private
     * thread. The row is looked up in listOfChat, which must be in the adapter's order for the
     * position to match the tapped row; both are sorted newest first from Realm.
     */
    public void showDialogDelete(final boolean isGroup, final int childPosition) {
        final MainActivity act = (MainActivity) getActivity();
        String msg = act.getString(R.string.delete_comment);
        String yes = act.getString(R.string.button_yes);
        String no = act.getString(R.string.button_no);
        UtilAlertDialog.showConfirmDialog(act, new OnAlertDialogListener() {
            @Override
            public void onConfirmDialog(int requestcode, int resultcode) {
                // A result code of 200 is the confirm choice. Any other result dismisses the
                // host's progress dialog and deletes nothing. Every outcome clears isShowDialog so
                // the next long click can open a dialog.
                if (resultcode == 200) {
                    if (isGroup) {
                        ItemChatData itemGroup = listOfChat.get(childPosition);
                        deleteGroup(itemGroup.getFriend_id());
                        isShowDialog = false;
                    } else {
                        ItemChatData item = listOfChat.get(childPosition);
                        DeleteChat(MainActivity.sEGBasicSession.getUserId(), item.getFriend_id());
                        isShowDialog = false;
                    }

                } else {
                    act.dismissProgressDialog();
                    isShowDialog = false;
                }

            }
        }, msg, yes, no, null, 30);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registers this fragment again as ChatSocket's update target, as setUserVisibleHint does,
        // before refreshing.
        ChatSocket.getInstance().setUpdateChat(this);
        GetChats();
    }

    /**
     * Removes a group thread. The group's row is found by group_id in its friend_id field, deleted
     * from Realm and the list redrawn; then the server is asked to delete the group, with an empty
     * user id when no session exists. Success here is HTTP status 200, not a JSON code. On success
     * the list is refetched through the shared instance; otherwise a toast is shown, and transport
     * failures are also reported through SendLog.
     */
    public void deleteGroup(String group_id) {
        ItemChatData itemChatData = RealmHelper.getChatByFriendId(fragAct, group_id);
        if (itemChatData != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            itemChatData.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }

        mChatAdapter.setListChat();
        mChatAdapter.sortListChatByDate();
        mChatAdapter.notifyDataSetChanged();
        listOfChat = new ArrayList<ItemChatData>(mChatAdapter.mListChat);

        String user_id = "";
        if (MainActivity.sEGBasicSession != null) {
            user_id = MainActivity.sEGBasicSession.getUserId();
        }
        String url = EndpointInfo.URL_GET_DELETE_GROUP(user_id, group_id);
        AsyncHttpClient ah = new AsyncHttpClient();
        ah.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    // Refreshes through getInstance, so the instance that is shared when the reply
                    // arrives is the one updated.
                    ChatFragment.getInstance().GetChats();
                } else {
                    Toast.makeText(fragAct, "Can not delete group. Please try again.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SendLog.getInstance(fragAct.getApplicationContext()).sendError("LeaveGroup",
                        "throwable : " + error.getCause() + " , content : " + error.getMessage());

                Toast.makeText(fragAct, "Can not delete group. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads chats from Realm and overlays each row's display name (name and surname joined by a
     * space) and photo from the stored phonebook, or from the official accounts when the phonebook
     * has no match; then it redraws newest first. Each row's setters run inside a write
     * transaction on the default Realm, which Realm requires for changing managed objects. The
     * transaction is opened and committed once per row.
     */
    public void updateChat() {
        listOfChat.clear();
        listOfChat = RealmHelper.getChat(getActivity());

        for (int i = 0; i < listOfChat.size(); i++) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            PhonebookData phonedata = RealmHelper.getPhoneBookByEggId(fragAct, listOfChat.get(i).getFriend_id());
            if (phonedata != null) {
                String Displayname = phonedata.getName() + " " + phonedata.getSurname();
                listOfChat.get(i).setDisplayname(Displayname);
                listOfChat.get(i).setPhotoUrl(phonedata.getImageUrl());

            } else {
                OfficialAccountData officialdata = RealmHelper.getOfficialAccountById(fragAct,
                        listOfChat.get(i).getFriend_id());
                if (officialdata != null) {
                    listOfChat.get(i).setDisplayname(officialdata.getName());
                    listOfChat.get(i).setPhotoUrl(officialdata.getLogo());
                }
            }
            realm.commitTransaction();
            realm.close();
        }

        Collections.sort(listOfChat, Collections.reverseOrder(new Comparator<ItemChatData>() {
            public int compare(ItemChatData chat1, ItemChatData chat2) {
                // Compare the Date strings
                return chat1.getDate_time().compareTo(chat2.getDate_time());
            }
        }));

        mChatAdapter.setListChat();
        mChatAdapter.sortListChatByDate();

        fragAct.runOnUiThread(new Runnable() {
            public void run() {
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns the private-thread reply into stored chat rows. Each entry of friends.item becomes an
     * ItemChatData whose fields fall back to an empty string when missing; sender is set to empty
     * and isGroup to false. Name and photo come from the stored phonebook or a matching official
     * account; failing both, the server's displayname stays and no photo is set. Each row is saved
     * through RealmHelper.saveChat, then listOfChat is reloaded from Realm and sorted.
     */
    public void parserGetChat(String strResult) {

        try {
            JSONObject json = new JSONObject(strResult);
            Logger.json(json.toString());
            // A missing friends object or item array throws here and skips every save, but the
            // reload below still runs.
            JSONArray arr = json.getJSONObject("friends").getJSONArray("item");

            String list = "";
            for (int i = 0; i < arr.length(); i++) {
                ItemChatData itemChat = new ItemChatData();
                JSONObject obj = arr.getJSONObject(i);

                try {
                    itemChat.setSender("");
                } catch (Exception e) {
                    itemChat.setSender("");
                }

                try {
                    itemChat.setUser_id(obj.getString("user_id"));
                } catch (Exception e) {
                    itemChat.setUser_id("");
                }

                try {
                    itemChat.setUser_type(obj.getString("user_type"));
                } catch (Exception e) {
                    itemChat.setUser_type("");
                }

                try {
                    itemChat.setFriend_id(obj.getString("friend_id"));
                } catch (Exception e) {
                    itemChat.setFriend_id("");
                }

                try {
                    itemChat.setFriend_type(obj.getString("friend_type"));
                } catch (Exception e) {
                    itemChat.setFriend_type("");
                }

                try {
                    itemChat.setType(obj.getString("type"));
                } catch (Exception e) {
                    itemChat.setType("");
                }

                try {
                    itemChat.setSubject(obj.getString("subject"));
                } catch (Exception e) {
                    itemChat.setSubject("");
                }

                try {
                    itemChat.setMsg(obj.getString("msg"));
                } catch (Exception e) {
                    itemChat.setMsg("");
                }

                try {
                    itemChat.setMedia_type(obj.getString("media_type"));
                } catch (Exception e) {
                    itemChat.setMedia_type("");
                }

                try {
                    itemChat.setMedia_url(obj.getString("media_url"));
                } catch (Exception e) {
                    itemChat.setMedia_url("");
                }

                try {
                    itemChat.setStatus(obj.getString("status"));
                } catch (Exception e) {
                    itemChat.setStatus("");
                }

                try {
                    itemChat.setDate_time(obj.getString("date_time"));
                } catch (Exception e) {
                    itemChat.setDate_time("");
                }

                try {
                    itemChat.setPm_key(obj.getString("pm_key"));
                } catch (Exception e) {
                    itemChat.setPm_key("");
                }

                try {
                    itemChat.setDisplayname(obj.getString("displayname"));
                } catch (Exception e) {
                    itemChat.setDisplayname("");
                }
                PhonebookData phonedata = RealmHelper.getPhoneBookByEggId(fragAct, itemChat.getFriend_id());
                if (phonedata != null) {
                    String Displayname = phonedata.getName() + " " + phonedata.getSurname();
                    itemChat.setDisplayname(Displayname);
                    itemChat.setPhotoUrl(phonedata.getImageUrl());
                } else {
                    OfficialAccountData officialdata = RealmHelper.getOfficialAccountById(fragAct,
                            itemChat.getFriend_id());
                    if (officialdata != null) {
                        itemChat.setDisplayname(officialdata.getName());
                        itemChat.setPhotoUrl(officialdata.getLogo());
                    } else {
                        list += itemChat.getFriend_id();
                        if (!list.equalsIgnoreCase("")) {
                        }
                    }
                }

                itemChat.setIsGroup(false);

                RealmHelper.saveChat(getActivity(), itemChat);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        listOfChat = RealmHelper.getChat(fragAct);

        Collections.sort(listOfChat, Collections.reverseOrder(new Comparator<ItemChatData>() {
            public int compare(ItemChatData chat1, ItemChatData chat2) {
                // Compare the Date strings
                return chat1.getDate_time().compareTo(chat2.getDate_time());
            }
        }));

        // While edit mode is on, the adapter is not refreshed from here; its next setListChat or
        // row bind picks up the saved rows.
        if (!isEdit) {
            fragAct.runOnUiThread(new Runnable() {
                public void run() {
                    mChatAdapter.setListChat();
                    mChatAdapter.sortListChatByDate();
                    mChatAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stores the group reply. Each groups.item entry is read into an ItemGroupData, where a
     * missing field is left unset, and is mirrored as a group chat row. group_id goes into
     * friend_id, group_name into displayname, datetime into date_time and owner_id into user_id,
     * so groups share the chat list's sorting, clicks and delete lookup. Rows are saved through
     * saveChat; after listOfChat is reloaded, each group is also saved through saveGroup. A reply
     * without a groups key saves nothing.
     */
    private void parserGroupListData(String strResult) {

        ArrayList<ItemGroupData> listGroup = new ArrayList<ItemGroupData>();
        try {
            JSONObject json = new JSONObject(strResult);

            if (json.has("groups")) {
                JSONArray arr = json.getJSONObject("groups").getJSONArray("item");
                for (int i = 0; i < arr.length(); i++) {
                    ItemGroupData itemGroup = new ItemGroupData();
                    JSONObject obj = arr.getJSONObject(i);

                    try {
                        itemGroup.setGroup_id(obj.getString("group_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setGroup_create(obj.getString("group_create"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setGroup_name(obj.getString("group_name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setDatetime(obj.getString("datetime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setMsg(obj.getString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setNum_members(obj.getString("num_members"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setOwner_id(obj.getString("owner_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setPhoto(obj.getString("photo"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setSender(obj.getString("sender"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        itemGroup.setStatus(obj.getString("status"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // media_type and media_url default to empty strings, so the mirrored row never
                    // carries a null media type into createViewStatus.
                    String media_type = "";
                    try {
                        media_type = obj.getString("media_type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String media_url = "";
                    try {
                        media_url = obj.getString("media_url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ItemChatData itemChatData = new ItemChatData();
                    itemChatData.setIsGroup(true);
                    itemChatData.setUser_id(itemGroup.getOwner_id());
                    itemChatData.setNumMember(itemGroup.getNum_members());
                    itemChatData.setSender(itemGroup.getSender());
                    itemChatData.setDisplayname(itemGroup.getGroup_name());
                    itemChatData.setFriend_id(itemGroup.getGroup_id());
                    itemChatData.setStatus(itemGroup.getStatus());
                    itemChatData.setPhotoUrl(itemGroup.getPhoto());
                    itemChatData.setDate_time(itemGroup.getDatetime());
                    itemChatData.setMsg(itemGroup.getMsg());
                    itemChatData.setMedia_type(media_type);
                    itemChatData.setMedia_url(media_url);
                    itemChatData.setIsJoinGroup(itemGroup.isJoin_group());
                    RealmHelper.saveChat(fragAct, itemChatData);

                    listGroup.add(itemGroup);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        listOfChat = RealmHelper.getChat(fragAct);

        Collections.sort(listOfChat, Collections.reverseOrder(new Comparator<ItemChatData>() {
            public int compare(ItemChatData chat1, ItemChatData chat2) {
                // Compare the Date strings
                return chat1.getDate_time().compareTo(chat2.getDate_time());
            }
        }));

        int size = listGroup.size();
        for (int i = 0; i < size; i++) {
            RealmHelper.saveGroup(fragAct, listGroup.get(i));
        }

        // As in parserGetChat, edit mode skips this redraw.
        if (!isEdit) {
            fragAct.runOnUiThread(new Runnable() {
                public void run() {
                    mChatAdapter.setListChat();
                    mChatAdapter.sortListChatByDate();
                    mChatAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports a view of the chat thread page through SendLog once the host activity is
        // created.
        SendLog.getInstance(getActivity()).sendView("Chat Thread page");
    }

    public void invalidateListView() {
        GetChats();
    }

    /**
     * Feeds the list as one group holding every stored chat as a child. The child count comes from
     * mListChat as last loaded by setListChat, while getChildView re-reads and re-sorts Realm on
     * each bind, so a row shows the current store's entry at its position. Edit mode, set through
     * setEdit, swaps each row's icons for a delete button.
     */
    public class ChatsAdapter extends BaseExpandableListAdapter {
        /**
         * Adapter's own copy of edit mode, separate from the fragment's isEdit and changed only
         * through setEdit.
         */
        boolean isEdit = false;
        /**
         * Holder of the row bound last; getChildView reassigns it on each call.
         */
        ViewHolder holder = null;
        ArrayList<ItemChatData> mListChat = new ArrayList<ItemChatData>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public void setListChat() {
            mListChat = RealmHelper.getChat(fragAct);
        }

        public void sortListChatByDate() {
            Collections.sort(mListChat, Collections.reverseOrder(new Comparator<ItemChatData>() {
                public int compare(ItemChatData chat1, ItemChatData chat2) {
                    // Compare the Date strings
                    return chat1.getDate_time().compareTo(chat2.getDate_time());
                }
            }));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated with a null parent and its views are cached in a
                // ViewHolder kept as the tag; a recycled row reuses that holder.
                convertView = mInflater.inflate(R.layout.tab_chats_list_item, null);
                holder = new ViewHolder();
                holder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
                holder.ivDisplay = (ImageView) convertView.findViewById(R.id.iv_display);
                holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
                holder.tvStatus = (EmoticonTextView) convertView.findViewById(R.id.tv_status);
                holder.llIcons = (LinearLayout) convertView.findViewById(R.id.ll_icons);
                holder.ivIconStatus = (ImageView) convertView.findViewById(R.id.iv_icon_status);
                holder.btnDelete = (Button) convertView.findViewById(R.id.bt_delete);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvNumGroup = (TextView) convertView.findViewById(R.id.tv_num_group);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on each bind because rows are recycled; only group rows turn the member count
            // back on below.
            holder.tvNumGroup.setVisibility(View.GONE);

            if (isEdit) {
                holder.llIcons.setVisibility(View.GONE);
                holder.btnDelete.setVisibility(View.VISIBLE);

            } else {
                holder.llIcons.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);

            }

            // Only group 0 exists, so every row takes this branch.
            switch (groupPosition) {
                case 0:
                    try {
                        // check Chat Message
                        mListChat = RealmHelper.getChat(fragAct);
                        Collections.sort(mListChat, Collections.reverseOrder(new Comparator<ItemChatData>() {
                            public int compare(ItemChatData chat1, ItemChatData chat2) {
                                // Compare the Date strings
                                return chat1.getDate_time().compareTo(chat2.getDate_time());
                            }
                        }));
                        // If Realm now holds fewer rows than the count given to the list, this
                        // throws and the catch hides the row's root layout.
                        ItemChatData item = mListChat.get(childPosition);

                        ItemChatData itemChatData = new ItemChatData();
                        itemChatData.setFriend_id(item.getFriend_id());

                        holder.tvDisplayName.setText(item.getDisplayname());
                        // First filled as a private row; group rows are filled again below with
                        // the group rules.
                        createViewStatus(item.getMsg(), holder.tvStatus, item, false);
                        String time = getTime(item.getDate_time());
                        holder.tvTime.setText(time);
                        String imgDisplayUrl = item.getPhotoUrl();

                        if (item.isGroup()) {
                            ImageHelper.loadImage(fragAct, imgDisplayUrl, R.drawable.default_group, holder.ivDisplay);
                        } else {
                            ImageHelper.loadImage(fragAct, imgDisplayUrl, R.drawable.profile_picture_placeholder,
                                    holder.ivDisplay);
                        }

                        // The status icon shows only for a status of u, in any case.
                        if (!item.getStatus().equalsIgnoreCase("u")) {
                            holder.ivIconStatus.setVisibility(View.GONE);
                        } else {
                            holder.ivIconStatus.setVisibility(View.VISIBLE);
                        }

                        if (item.isGroup()) {
                            holder.tvNumGroup.setVisibility(View.VISIBLE);
                            holder.tvNumGroup.setText(item.getNumMember());
                            createViewStatus(item.getMsg(), holder.tvStatus, item, true);
                            String timeGroup = getTime(item.getDate_time());
                            holder.tvTime.setText(timeGroup);

                            // Group rows recompute the status icon with a null check on status,
                            // then hide it when the sender is system or the logged-in user.
                            if (item.getStatus() != null && item.getStatus().equalsIgnoreCase("u")) {
                                holder.ivIconStatus.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivIconStatus.setVisibility(View.GONE);
                            }

                            if (item.getSender().trim().equalsIgnoreCase("system")) {
                                holder.ivIconStatus.setVisibility(View.GONE);
                            }

                            if (MainActivity.sEGBasicSession != null)
                                if (item.getSender().trim().equalsIgnoreCase(MainActivity.sEGBasicSession.getUserId()))
                                    holder.ivIconStatus.setVisibility(View.GONE);

                        }

                    } catch (IndexOutOfBoundsException e) {
                        holder.llRoot.setVisibility(View.GONE);
                    }
                    break;
            }

            // The guard is the fragment-wide isShowDialog, so a long click while a dialog is open
            // does nothing. Returning false leaves the long press unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (!isShowDialog) {
                        isShowDialog = true;
                        showDialogDelete(mListChat.get(childPosition).isGroup(), childPosition);
                    }
                    return false;
                }
            });

            // Private rows open ChatPMActivity with the friend id. Group rows open ChatGMActivity
            // with the group id taken from friend_id, the user id and the group name.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mListChat.get(childPosition).isGroup()) {
                        Intent intentChat = new Intent(getActivity(), ChatPMActivity.class);
                        intentChat.putExtra("friend_id", mListChat.get(childPosition).getFriend_id());
                        // Starting through the activity sends the result (REQUEST_CHATPM or 8) to
                        // the activity's onActivityResult, not to this fragment's.
                        fragAct.startActivityForResult(intentChat, ConstantsUtil.REQUEST_CHATPM);

                    } else if (mListChat.get(childPosition).isGroup()) {
                        Intent intentchat = new Intent(getActivity(), ChatGMActivity.class);
                        ItemChatData item = mListChat.get(childPosition);
                        intentchat.putExtra("group_id", item.getFriend_id());
                        intentchat.putExtra("user_id", MainActivity.sEGBasicSession.getUserId());
                        intentchat.putExtra("displayname", item.getDisplayname());
                        fragAct.startActivityForResult(intentchat, 8);
                    }
                }
            });

            // The delete button, shown only in edit mode, opens the dialog without the
            // isShowDialog guard.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialogDelete(mListChat.get(childPosition).isGroup(), childPosition);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Count from the last setListChat load; a position past what Realm currently holds is
            // hidden by getChildView.
            return mListChat.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Exactly one group; getGroupView returns a blank view for it, so no header shows.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View mView = new View(fragAct);
            return mView;
        }

        @Override
        public boolean hasStableIds() {
            // Child ids are positions, which shift whenever the newest-first order changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle taps through their own click and long-click listeners, so the list's
            // child selection stays off.
            return false;
        }

        public void setEdit(boolean isEdit) {
            this.isEdit = isEdit;
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        LinearLayout llRoot;
        ImageView ivDisplay;
        TextView tvDisplayName;
        TextView tvNumGroup;
        EmoticonTextView tvStatus;
        LinearLayout llIcons;
        ImageView ivIconStatus;
        Button btnDelete;
        TextView tvTime;
    }
}
