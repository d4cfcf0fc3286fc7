/*
 * Runs the create/edit group screen: a name field with a length counter, a group picture, and a
 * grid of members. The grid is backed by friendList plus two fixed leading cells, an Add cell that
 * opens the friend finder and a cell for the signed-in user, so every adapter position is offset
 * by two. Members whose status is "new" can be removed: tapping one stores its user id here and in
 * the CreateGroupController, then opens a confirm dialog whose answer comes back under
 * REQUEST_DELETE_FRIENDLIST. Friends passed to setNewFriend are appended after the sorted existing
 * members when setLayout runs.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.IOTalkFindFriendActivity;
import com.talsaria.iotalk.egg.controllers.CreateGroupController;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.datamodels.UserProfile;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.widgets.ASButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class CreateGroupView extends ASCoreView {

	private Button btEditImage;
	private EditText etGroupChatDisplayName;
	private ImageView ivGroupChatDisplayPicture;
	private TextView tvGroupChatNameAmount;
	private TextView tvGroupChatMlFriendsAmount;
	private GridView gridView;
	/**
	 * setLayout swaps this reference rather than copying; the adapter reads the field on every
	 * call, so it sees the new list after notifyDataSetChanged.
	 */
	private ArrayList<MemberGroupData> friendList;
	private RelativeLayout btLeaveGroup;
	private RelativeLayout btClearGroup;
	private ASButton btSave, btCancel;
	private TextView tvTitle;
	/**
	 * Held until the next setLayout call appends it; null means there are no new friends to add.
	 */
	private ArrayList<MemberGroupData> mNewFriendList;
	private FriendAdapter adapter;
	/**
	 * Id of the member last picked for removal, set by the grid click handlers and read through
	 * getFriendIdForDelete.
	 */
	private String mFriendId;

	public CreateGroupView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.create_group);
		etGroupChatDisplayName = (EditText) act.findViewById(R.id.et_group_chat_display_name);
		ivGroupChatDisplayPicture = (ImageView) act.findViewById(R.id.iv_group_chat_display_picture);
		tvGroupChatNameAmount = (TextView) act.findViewById(R.id.tv_group_chat_name_amount);
		tvGroupChatMlFriendsAmount = (TextView) act.findViewById(R.id.tv_group_chat_ml_friends_amount);

		btSave = (ASButton) act.findViewById(R.id.bt_save);
		btCancel = (ASButton) act.findViewById(R.id.bt_cancel);

		btEditImage = (Button) act.findViewById(R.id.bt_add_group_pic);

		gridView = (GridView) act.findViewById(R.id.gridview);
		tvTitle = (TextView) act.findViewById(R.id.tv_nav_title);

		btLeaveGroup = (RelativeLayout) act.findViewById(R.id.bottom_frame);
		btClearGroup = (RelativeLayout) act.findViewById(R.id.bt_clear_group);

		// Starts empty, so the grid shows only its two fixed cells until setLayout runs.
		friendList = new ArrayList<MemberGroupData>();
		adapter = new FriendAdapter(act);
		gridView.setAdapter(adapter);

		// With zero members the counter reads 1, because setAmountFriend counts the current user.
		setAmountFriend(0);
	}

	@Override
	protected void initValue() {
		etGroupChatDisplayName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cursor becomes visible after a tap; nothing in this class hides it again.
				etGroupChatDisplayName.setCursorVisible(true);
			}
		});
		ivGroupChatDisplayPicture.setOnClickListener(controller);
		tvGroupChatNameAmount.setOnClickListener(controller);
		tvGroupChatMlFriendsAmount.setOnClickListener(controller);
		btSave.setOnClickListener(controller);
		btCancel.setOnClickListener(controller);
		btEditImage.setOnClickListener(controller);
		btLeaveGroup.setOnClickListener(controller);
		btClearGroup.setOnClickListener(controller);
		// The controller is cast to TextWatcher, so any controller given to this view must
		// implement it or this throws ClassCastException.
		etGroupChatDisplayName.addTextChangedListener((TextWatcher) controller);

	}

	@Override
	public void cleanUp() {

	}

	/**
	 * Trimmed, so a name made only of spaces comes back empty.
	 */
	public String getGroupName() {
		return etGroupChatDisplayName.getText().toString().trim();
	}

	public EditText getEditTextGroupName() {
		return etGroupChatDisplayName;
	}

	public void setNewFriend(ArrayList<MemberGroupData> listNewFriend) {
		// Sorts the caller's list in place using case-sensitive String.compareTo, so "B" sorts
		// before "a"; a null display name throws.
		Collections.sort(listNewFriend, new Comparator<MemberGroupData>() {

			@Override
			public int compare(MemberGroupData lhs, MemberGroupData rhs) {

				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}

		});
		// Keeps the caller's list itself, not a copy.
		mNewFriendList = listNewFriend;
	}

	public void setLayout(ArrayList<MemberGroupData> listFriendMl) {
		friendList = listFriendMl;
		// The sort runs before the new friends are appended, so new members stay after the
		// existing ones in their own sorted order; the passed list is changed in place.
		Collections.sort(friendList, new Comparator<MemberGroupData>() {

			@Override
			public int compare(MemberGroupData lhs, MemberGroupData rhs) {

				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}

		});
		if (mNewFriendList != null) {
			friendList.addAll(mNewFriendList);
		}

		adapter.notifyDataSetChanged();
	}

	public void setGroupPhoto(String path) {
		File imgFile = new File(path);
		// A missing file is skipped without notice, and the current picture stays.
		if (imgFile.exists()) {

			Bitmap displayBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			ivGroupChatDisplayPicture.setImageBitmap(displayBitmap);
		}
	}

	public void setCoverGroup(String coverGroupUrl) {
		ImageHelper.loadImage(act, coverGroupUrl, R.drawable.default_group, ivGroupChatDisplayPicture);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void hideButtonClearAndLeave() {
		btClearGroup.setVisibility(View.GONE);
		btLeaveGroup.setVisibility(View.GONE);
	}

	public void setGroupNameAmount(int length) {
		// The string resource is formatted with the name length as its only argument.
		tvGroupChatNameAmount.setText(String.format(act.getString(R.string.chat_groupname_amount),
				length));
	}

	/**
	 * Adds one for the current user shown in the second cell; for example, 3 chosen members
	 * display as 4.
	 */
	public void setAmountFriend(int lengthML) {
		tvGroupChatMlFriendsAmount.setText(String.format(
				act.getString(R.string.chat_ml_friend_amount), lengthML + 1));
	}

	public String getFriendIdForDelete() {
		return mFriendId;
	}

	public class FriendAdapter extends BaseAdapter {
		private Context mContext;
		LayoutInflater inflater;

		public FriendAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Two fixed cells always come before the members; with a null list only those two are
			// shown.
			return friendList != null ? friendList.size() + 2 : 2;
		}

		@Override
		public Object getItem(int position) {
			// Positions 0 and 1 have no data item and return null; position 5 maps to friendList
			// index 3.
			return position >= 2 ? friendList.get(position - 2) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			// A new row is inflated on every call and convertView is ignored, so listeners set
			// below never carry over from a recycled cell.
			v = inflater.inflate(R.layout.item_friend, null);
			TextView tvDisplayName = (TextView) v.findViewById(R.id.tv_displayname);
			ImageView mImageViewFriendProfile;
			mImageViewFriendProfile = (ImageView) v.findViewById(R.id.iv_profile_friend);
			Button mButtonRemove = (Button) v.findViewById(R.id.bt_remove_friend);

			// The first two cells are the "Add" button and the current user
			final int realPos = position - 2;

			if (position == 0) {
				mButtonRemove.setBackgroundResource(R.drawable.btn_add_normal);
				tvDisplayName.setText("Add");
				v.setTag(realPos);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, IOTalkFindFriendActivity.class);
						intent.putExtra("activity_from", "");
						intent.putExtra("friend_list", friendList);
						// The whole current list goes out as "friend_list", and the result comes
						// back under REQUEST_FIND_FRIENDS.
						act.startActivityForResult(intent, ConstantsUtil.REQUEST_FIND_FRIENDS);
					}
				});
			} else if (position == 1) {
				mButtonRemove.setVisibility(View.GONE);
				v.setOnClickListener(null);

				// The profile is dereferenced without a check, so a stored user profile must exist
				// when the grid draws.
				UserProfile userProfile = RealmHelper.getUserProfile(act);
				ImageHelper.loadImage(mContext, userProfile.getPhotoUrl(), R.drawable.default_person,
						mImageViewFriendProfile);
				String displayName = userProfile.getFirstName() + " " + userProfile.getLastName();
				tvDisplayName.setText(displayName);
			} else {
				// Only members whose status is "new" (case-insensitive) can be removed; a null or
				// other status gets no remove button and no cell click.
				if (friendList.get(realPos).getStatus() != null) {
					if (friendList.get(realPos).getStatus().equalsIgnoreCase("new")) {
						mButtonRemove.setVisibility(View.VISIBLE);
						// The remove button and the whole cell run the same action.
						mButtonRemove.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The id is kept both here and in the controller;
								// getFriendIdForDelete returns this copy.
								mFriendId = friendList.get(realPos).getUserId();
								String msg = String.format(act.getString(R.string.chat_msg_confirm_del),
										friendList.get(realPos).getDisplayName());
								((CreateGroupController) controller).setFriendIdForDelete(friendList
										.get(realPos).getUserId());
								// The removal itself does not happen in this view; the dialog's
								// answer is routed under REQUEST_DELETE_FRIENDLIST.
								act.showConfirmDialog(act.getString(R.string.dialog_appname), msg,
										act.getString(R.string.button_ok), act.getString(R.string.button_cancel), "",
										ConstantsUtil.REQUEST_DELETE_FRIENDLIST, true);
							}
						});
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mFriendId = friendList.get(realPos).getUserId();
								String msg = String.format(act.getString(R.string.chat_msg_confirm_del),
										friendList.get(realPos).getDisplayName());
								((CreateGroupController) controller).setFriendIdForDelete(friendList
										.get(realPos).getUserId());
								act.showConfirmDialog(act.getString(R.string.dialog_appname), msg,
										act.getString(R.string.button_ok), act.getString(R.string.button_cancel), "",
										ConstantsUtil.REQUEST_DELETE_FRIENDLIST, true);
							}
						});
					} else {
						mButtonRemove.setVisibility(View.GONE);
						v.setOnClickListener(null);
					}
				} else {
					mButtonRemove.setVisibility(View.GONE);
					v.setOnClickListener(null);
				}

				// Image and name are set for every member, whatever its status.
				ImageHelper.loadImage(mContext, friendList.get(realPos).getImageUrl(),
						R.drawable.default_person, mImageViewFriendProfile);
				tvDisplayName.setText(friendList.get(realPos).getDisplayName());
			}

			return v;
		}
	}

}
