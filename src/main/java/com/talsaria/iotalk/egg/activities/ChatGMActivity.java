/*
 * Runs a group chat screen on top of BaseChatActivity and adds a sliding strip of member avatars
 * above the chat. initValue reads the group id from the intent, fills the base room fields and
 * loads members: cached JSON from shared preferences first, then the server. Each member is
 * resolved from the local phonebook, from the user's own profile, or from one batched phonebook
 * lookup by id. parserMemberGroup uses mHorizontalGroupMember from initLayout and mAdapter from
 * initValue, so both must exist before members are parsed. Results from the members and settings
 * screens can close the chat, rename the room and reload members, or clear stored messages.
 */
package com.talsaria.iotalk.egg.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.ItemGroupData;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.datamodels.TrafficRecord;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.PhonebookGet;
import com.talsaria.iotalk.egg.helper.ConversationDB;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.httpservices.GroupHttpService;
import com.talsaria.iotalk.egg.listener.OnHttpResponse;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.NetworkUtility;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.RealmList;

import java.util.ArrayList;

import net.zalralia.library.utils.SharedPrefs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGMActivity extends BaseChatActivity {
	
	/**
	 * Used only by syncDataGroup for the phonebook lookup by id.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Created in initLayout and used in the syncDataGroup reply to map the JSON onto PhonebookGet.
     */
    private Gson gson;
	private RealmList<PhonebookData> mPhonebookDatas;
	/**
	 * Backing list of GroupMemberAdapter; parserMemberGroup replaces it with a new list on every
	 * parse, and syncDataGroup appends to it later.
	 */
	private ArrayList<MemberGroupData> mMemberGroupDatas;

	private HorizontalListView mHorizontalGroupMember;
	private GroupMemberAdapter mAdapter;
	private GroupHttpService mService;
	private RelativeLayout mRelativeMemberList;
	private ItemGroupData mItemGroup;
	/**
	 * Shown and hidden together with the member panel; a tap opens the members screen.
	 */
	private ImageView mIvTran;
	
	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(this.getApplicationContext()).sendView("Group Chat page");
		// Counting starts here and is read in onStop, so the usage reported covers the time the
		// screen was started.
		NetworkUtility.startTrafficStats(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 1 = mobile interface, 2 = wifi interface
		TrafficRecord trMobile = NetworkUtility.getTrafficStatsByInterface(this, 1);
		TrafficRecord trWifi = NetworkUtility.getTrafficStatsByInterface(this, 2);
		// Usage is reported only when the record exists and shows traffic in at least one
		// direction, so an idle interface sends nothing.
		if((trMobile != null) &&(trMobile.sentBytes > 0 || trMobile.recievedBytes > 0)){
			SendLog.getInstance(this.getApplicationContext())
					   .dataUsage(trMobile.recievedBytes+ "", trMobile.sentBytes+ "", "cellular");
		}
		if((trWifi != null) &&(trWifi.sentBytes > 0 || trWifi.recievedBytes > 0)){
			SendLog.getInstance(this.getApplicationContext())
					   .dataUsage(trWifi.recievedBytes+ "", trWifi.sentBytes+ "", "wifi");
		}
		// Ended only after both interfaces have been read.
		NetworkUtility.endTrafficStats();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; only its RelativeLayout is attached to mRootList, below.
		View additionalPanel = inflater.inflate(R.layout.member_list, null);
		this.gson = new Gson();
		
		mRelativeMemberList = (RelativeLayout)additionalPanel.findViewById(R.id.rl_member_list);
		mHorizontalGroupMember = (HorizontalListView) additionalPanel.findViewById(R.id.grouplist_horizontal_listview);
		mIvTran = (ImageView)additionalPanel.findViewById(R.id.iv_tran);
		mIvTran.setOnClickListener(this);
		mRootList.addView(mRelativeMemberList);
		
		runOnUiThread(new Runnable() {
			public void run() {
				// The member panel stays open for 2000 ms after layout; ticks every 1000 ms do
				// nothing and onFinish collapses it.
				new MyCountDownTimer(2000, 1000).start();
			}
		});
	}

	@Override
	protected void initValue() {
		// Without a group_id extra, none of the fields are set here and only the base initValue
		// runs.
		if(getIntent().hasExtra("group_id")){
			String groupId = getIntent().getStringExtra("group_id");
			
			mItemGroup = RealmHelper.getGroupByGroupId(this, groupId);
			
			// The room reference and the group id are the same value, so the stored messages are
			// keyed by group id.
			this.mRefRoom = groupId;
			this.mGroupId = groupId;
			this.mRoomName = mItemGroup != null ? mItemGroup.getGroup_name() : null;
			
			if(MainActivity.sEGBasicSession != null){
				this.mUserId = MainActivity.sEGBasicSession.getUserId();
			}else{
				this.mUserId = "";
			}
			
			this.mFriendId = "";
			this.mIsGroup = true;
			this.mIsOfficial = getIntent().getBooleanExtra("official", false);
			isNoti = getIntent().getBooleanExtra("is_noti", false);
			
			// A missing stored name becomes empty, so the check below is only a length test.
			if(mRoomName == null){
				mRoomName = "";
			}
			
			// The name lookup is requested when a stored name exists, or when the chat was opened
			// from a notification (is_noti); otherwise it is skipped.
			if(mRoomName != null && mRoomName.length() > 0){
				getDisplayNameByGroupId(mRefRoom, mUserId);
			} else {
				if(isNoti){
					getDisplayNameByGroupId(mRefRoom, mUserId);
				}
			}
			
			// Created before getMemberGroup because a cached member list is parsed at once and
			// uses this adapter.
			mAdapter = new GroupMemberAdapter(this);
			getMemberGroup();
		}
		
		// Called last, so the base class sees the room, user and group fields already set.
		super.initValue();
	}
	
	private void updatePhonebookDB(){
		for(int i = 0; i < mPhonebookDatas.size(); i++){
			
			PhonebookData phonebookData = mPhonebookDatas.get(i);
			
			RealmHelper.savePhoneBook(this, phonebookData);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.rl_nav:
				// Both the timer and this toggle use INVISIBLE rather than GONE, so this test
				// tells collapsed from open.
				if(mRelativeMemberList.getVisibility() == View.INVISIBLE){
					mRelativeMemberList.startAnimation(mFadeSlideDown);
					mRelativeMemberList.setVisibility(View.VISIBLE);
					mIvTran.setVisibility(View.VISIBLE);
				} else {
					mRelativeMemberList.startAnimation(mFadeSlideUp);
					mRelativeMemberList.setVisibility(View.INVISIBLE);
					mIvTran.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.iv_tran:
				Intent intentGroupMembers = new Intent(this, GroupMembersActivity.class);
				intentGroupMembers.putExtra("groupId", mGroupId);
				// Request code 8 is handled in onActivityResult.
				startActivityForResult(intentGroupMembers, 8);
			break;
			case R.id.bt_setting:
				// Group settings open only for a non-blank group id; REQUEST_EDIT_GROUP is handled
				// in onActivityResult.
				if(mGroupId != null && mGroupId.trim().length() != 0){
					Intent intentGroupSetting = new Intent(this, CreateGroupActivity.class);
					intentGroupSetting.putExtra("group_id", mGroupId);
					intentGroupSetting.putExtra("mode", "edit");
					startActivityForResult(intentGroupSetting ,ConstantsUtil.REQUEST_EDIT_GROUP);
				}
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Its onFinish collapses the panel in the same way as the closing branch of the rl_nav toggle.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		  
		  public MyCountDownTimer(long startTime, long interval) {
		   super(startTime, interval);
		  }
		 
		  @Override
		  public void onFinish() {
			  mRelativeMemberList.startAnimation(mFadeSlideUp);
			  mRelativeMemberList.setVisibility(View.INVISIBLE);
			  mIvTran.setVisibility(View.INVISIBLE);
		  }

		  @Override
		  public void onTick(long millisUntilFinished) {
		   
		  }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_TO_CHAT from the members screen, or RESULT_LEAVEGROUP from group settings, is
		// passed back to the caller as RESULT_TO_CHAT and closes this chat.
		if(requestCode == 8){
			if(resultCode == ConstantsUtil.RESULT_TO_CHAT){
				this.setResult(ConstantsUtil.RESULT_TO_CHAT, data);
				finish();
			}
		}
		else if(requestCode == ConstantsUtil.REQUEST_EDIT_GROUP){
			if(resultCode == ConstantsUtil.RESULT_LEAVEGROUP){
				this.setResult(ConstantsUtil.RESULT_TO_CHAT, data);
				finish();
			}
			else if(resultCode == ConstantsUtil.RESULT_UPDATE_GROUP){
				// The new title shows at once; the reload then replaces it with "group_name
				// (count)" from the parsed reply, e.g. "Team (4)".
				String title = data.getStringExtra("update_title");
				setRoomName(title);
				getMemberGroup();
					
			}
			else if(resultCode == ConstantsUtil.RESULT_CLEARHISTORY){
				// the group's messages were deleted: so are the room's stored ones
				new ConversationDB(this).deleteByRef(mRefRoom);
				notifyDataChange();
			}
		}
		else{
			// Any other request code sets RESULT_OK without closing the chat.
			this.setResult(RESULT_OK);
		}
	}
	
	/**
	 * Shows one avatar per entry of mMemberGroupDatas; the item id is just the position.
	 */
	class GroupMemberAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		GroupMemberHolder holder;
		Context context;
		
		public GroupMemberAdapter(Context c){
			this.context = c;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mMemberGroupDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mMemberGroupDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The row is inflated once and its holder kept as the view tag, so recycled rows skip
			// the findViewById.
			if(convertView == null){
				holder = new GroupMemberHolder();
				convertView = inflater.inflate(R.layout.member_list_item, null);
				holder.ivDisplayImg = (ImageView)convertView.findViewById(R.id.display_img);
				convertView.setTag(holder);
			}else{
				holder = (GroupMemberHolder) convertView.getTag();
			}

			holder.ivDisplayImg.setVisibility(View.VISIBLE);
			
			// The placeholder drawable shows until, or instead of, the member's image.
			ImageHelper.loadImage(
					getApplicationContext(), 
					mMemberGroupDatas.get(position).getImageUrl(),
					R.drawable.profile_picture_placeholder, 
					holder.ivDisplayImg);
			holder.ivDisplayImg.setPadding(2, 2, 2, 2);
			// Tapping any avatar opens the same members screen as iv_tran, with request code 8.
			holder.ivDisplayImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent groupMembers = new Intent(context, GroupMembersActivity.class);
					groupMembers.putExtra("groupId", mGroupId);
					startActivityForResult(groupMembers, 8);
				}
			});
			
			return convertView;
		}
		
	}
	
	class GroupMemberHolder{
		
		public ImageView ivDisplayImg;
		
	}
	
	private void getMemberGroup(){
		
		mService = new GroupHttpService();
		// The cache key is "members_group_chat" plus the group id, so each group keeps its own
		// last reply.
		String lastStr = SharedPrefs.getPreferenceString(this, "members_group_chat" + mGroupId, "");
		if(lastStr.length() > 0){
			// A cached reply fills the strip before the network call, which may replace it.
			parserMemberGroup(lastStr, true);
		}
		mService.setServiceResponseHandler(new OnHttpResponse() {
			
			@Override
			public void onFail(Throwable error, String content) {
				SendLog.getInstance(getApplicationContext()).sendError("getMemberGroup",
						"throwable : " + error + " , content : " + content);
			}
			
			@Override
			public void onComplete(String result) {
				
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("code");

					// Only a "200" code is parsed, and parsing also overwrites the cached copy.
					if (code.equalsIgnoreCase("200")) {
						parserMemberGroup(result, false);

					} else {
						SendLog.getInstance(getApplicationContext()).sendError("getMemberGroup", "statusCode : " + code );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		});
		
		mService.groupMembers("", mGroupId, "0");	
	}
	
	private void parserMemberGroup(String result, boolean isShow){
		
		// The reply is cached before parsing, so a reparse from cache writes the same text back.
		SharedPrefs.setPreference(this, "members_group_chat" + mGroupId, result);
		try {
			JSONObject jObj = new JSONObject(result);
			// getString returns the nested "members" object as JSON text, which is parsed again to
			// reach its "item" array.
			String strMembers = jObj.getString("members");
			
			String item = new JSONObject(strMembers).getString("item");
			JSONArray jArray = new JSONArray(item);

			mMemberGroupDatas = new ArrayList<MemberGroupData>();
			String list = "";
			
			for (int i = 0; i < jArray.length(); i++) {
				
				JSONObject jItem = jArray.getJSONObject(i);

				MemberGroupData member = new MemberGroupData();
				member.setUserId(jItem.getString("user_id"));
				PhonebookData phonebookData = RealmHelper.getPhoneBookByEggId(this, member.getUserId().trim());
				
				if(phonebookData != null){
					
					// Name and surname are joined with no separator, unlike the own-profile name
					// below, which adds a space.
					member.setDisplayName(phonebookData.getName()+phonebookData.getSurname());
					member.setImageUrl(phonebookData.getImageUrl());
					
					member.setUserType(jItem.getString("user_type"));
					member.setStatus(jItem.getString("status"));
					member.setJoinDate(jItem.getString("join_date"));
					
					mMemberGroupDatas.add(member);
					
				}else{
					
					// A member missing from the phonebook but matching the session user is built
					// from the stored profile; with no profile stored, that member is left out.
					if(member.getUserId().equals(Globals.getClient().getSession().getUserId())){
						
						UserProfile userProfile = RealmHelper.getUserProfile(this);
						if(userProfile != null){
							member.setDisplayName(userProfile.getFirstName()+" "+userProfile.getLastName());
							member.setImageUrl(userProfile.getPhotoUrl());
							
							member.setUserType(jItem.getString("user_type"));
							member.setStatus(jItem.getString("status"));
							member.setJoinDate(jItem.getString("join_date"));
							
							mMemberGroupDatas.add(member);
						}
						
					}else{
						// unknown members are fetched from the phonebook service afterwards
						list += member.getUserId() + "|";
					}
					
				}
				
			}
			// The count is the full array length, so members still waiting on the lookup or
			// dropped above are counted too: three entries give "Name (3)".
			setRoomName(jObj.getString("group_name") + " (" + jArray.length() + ")");
		
			if(!list.equals("")){
				// Drops the trailing pipe, so "u3|u7|" becomes "u3|u7".
				list = list.substring(0, list.length()-1);
				syncDataGroup(list);
			}
			
			// Setting the adapter again makes the strip read the new list.
			mHorizontalGroupMember.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void syncDataGroup(String list){
		
		RequestParams requestParams = new RequestParams();
		requestParams.add("apiKey", IOTalkConstants.URL_PHOTOWALL_KEY);
		requestParams.add("app_id", IOTalkConstants.URL_PHOTOWALL_ID);
		// All ids go in one request as the pipe-separated string.
		requestParams.add("egg_id", list);
		String url = IOTalkConstants.URL_IOTALK + EndpointInfo.URL_PHONEBOOK_GETBYEGG;
		// Captured when the request is made; if a later parse has replaced mMemberGroupDatas, the
		// reply goes to the older list.
		final ArrayList<MemberGroupData> members = mMemberGroupDatas;
		client.post(url, requestParams, new AsyncHttpResponseHandler() {

		     @Override
		     public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    	 String jsonPhonebookRes = new String(responseBody);
				try{
						PhonebookGet pg = gson.fromJson(jsonPhonebookRes, PhonebookGet.class);
						// One member is built for each entry in the reply, in reply order.
						for(int i = 0; i < pg.getData().size(); i++){
							
							PhonebookGet.DataEntity pd = pg.getData().get(i);
							
							MemberGroupData member = null;
							member = new MemberGroupData();
							member.setUserId(pd.getEggId());
							member.setDisplayName(pd.getName()+pd.getSurname());
							member.setImageUrl(pd.getImageUrl());
							
							member.setUserType("");
							member.setStatus("");
							member.setJoinDate("");
							
							// Looked-up members are appended to the list this lookup was made for
							// and get empty user type, status and join date, since the phonebook
							// reply does not carry them.
							members.add(member);	
									
						}
						
						// Refreshed once, after all entries have been added.
						mAdapter.notifyDataSetChanged();
				   }catch(Exception e){
					   // Any failure is only printed; members added before it stay in the list.
					   e.printStackTrace();
				   }
		     } 
		     @Override
		     public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		     }
		});
	}
	
	private void getDisplayNameByGroupId(String groupId, String userId){
		GroupHttpService groupHttpService = new GroupHttpService();
		groupHttpService.setServiceResponseHandler(new OnHttpResponse() {
			
			@Override
			public void onFail(Throwable error, String content) {
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					JSONObject resOb = new JSONObject(result);
					if(resOb.getInt("code") == 406){
					}
					resOb.getString("group_name");
					resOb.getString("num_members");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		// The request uses the user id of the Globals client session together with the group id.
		groupHttpService.getGroupDetailById(Globals.getClient().getSession().getUserId(), groupId);
	}
}
