/*
 * Lists the accounts the user has blocked and lets them unblock one. onCreate installs this
 * screen's EGServiceHandler on the shared client and requests the block list. Replies are told
 * apart by operation name: "blockList" fills mBlocked, and "blockFriendByUserId" confirms an
 * unblock, which then updates the Realm phonebook record and removes the row. onResume installs
 * the handler again so replies reach this screen once it is back in the foreground.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.PhonebookData;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.gson.SocialFriendsObject;
import com.talsaria.iotalk.egg.helper.ImageHelper;
import com.talsaria.iotalk.egg.helper.RealmHelper;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.google.gson.Gson;
import com.mi.socialconnect.service.EGServiceHandler;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people the user has blocked, each with an Unblock button.
 */
public class BlockActivity extends Activity {

	private ArrayList<SocialFriendsObject> mBlocked = new ArrayList<SocialFriendsObject>();
	private BlockAdapter mAdapter;
	private TextView mTextViewEmpty;
	/**
	 * Set when the user confirms an unblock and read by the success callback. Only one id is held,
	 * so a second confirmation before the reply arrives overwrites it.
	 */
	private String mUnblockId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_block_list);
		ListView listView = (ListView) findViewById(R.id.lv_block);
		mTextViewEmpty = (TextView) findViewById(R.id.tv_block_empty);
		mAdapter = new BlockAdapter();
		listView.setAdapter(mAdapter);
		// The handler is set before the request so that the reply is routed here.
		Globals.getClient().setServiceHandler(mServiceHandler);
		// The dialog stays up until a blockList success or a failure dismisses it.
		DialogUtils.loadingDialog(this, R.string.loading);
		Globals.getClient().getBlockList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.getClient().setServiceHandler(mServiceHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("Block list page");
	}

	private void confirmUnblock(final SocialFriendsObject friend) {
		new AlertDialog.Builder(this).setMessage(R.string.chat_menu3)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved before the request because the reply is matched only by operation
						// name and does not say which user was unblocked.
						mUnblockId = friend.get_id();
						DialogUtils.loadingDialog(BlockActivity.this, R.string.loading);
						Globals.getClient().blockFriendByUserId(mUnblockId, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	private EGServiceHandler mServiceHandler = new EGServiceHandler() {
		@Override
		public void onSuccess(int statusCode, String operation, JSONArray responseObj) {
			if (operation.equals("blockList")) {
				DialogUtils.dismissLoadingDialog(BlockActivity.this);
				// Cleared first so that a repeated list reply replaces the rows instead of adding
				// to them.
				mBlocked.clear();
				for (SocialFriendsObject friend : new Gson().fromJson(responseObj.toString(), SocialFriendsObject[].class)) {
					// The reply can include entries that are not blocked; only entries with the
					// block flag set are listed.
					if (friend.isBlock()) {
						mBlocked.add(friend);
					}
				}
				mAdapter.notifyDataSetChanged();
				mTextViewEmpty.setVisibility(mBlocked.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void onSuccess(int statusCode, String operation, JSONObject responseObj) {
			if (operation.equals("blockFriendByUserId")) {
				DialogUtils.dismissLoadingDialog(BlockActivity.this);
				// The contact goes back to its relation: a friend (type 1, as ChatPMActivity marks
				// it), or someone to add (5).
				PhonebookData contact = RealmHelper.getPhoneBookByEggId(BlockActivity.this, mUnblockId);
				// If the phonebook has no entry for this id, there is nothing local to update.
				if (contact != null) {
					Realm realm = Realm.getDefaultInstance();
					// Realm objects can only be changed inside a write transaction, so both field
					// updates sit between begin and commit.
					realm.beginTransaction();
					contact.setmBlock(false);
					contact.setTypeFriends(contact.isFriend() ? 1 : 5);
					realm.commitTransaction();
					realm.close();
				}
				// Goes backwards so that a removal does not shift the indexes still to be visited;
				// every entry with the id is removed, including duplicates.
				for (int i = mBlocked.size() - 1; i >= 0; i--) {
					if (mBlocked.get(i).get_id().equals(mUnblockId)) {
						mBlocked.remove(i);
					}
				}
				mAdapter.notifyDataSetChanged();
				mTextViewEmpty.setVisibility(mBlocked.isEmpty() ? View.VISIBLE : View.GONE);
				Toast.makeText(BlockActivity.this, "Unblock success", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, String operation, String errMessage, boolean isServerError) {
			// Both operations share one failure path. The empty label is refreshed so that a
			// failed first load still shows it.
			if (operation.equals("blockList") || operation.equals("blockFriendByUserId")) {
				DialogUtils.dismissLoadingDialog(BlockActivity.this);
				DialogUtils.warningDialog(BlockActivity.this, errMessage);
				mTextViewEmpty.setVisibility(mBlocked.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	/**
	 * Reads mBlocked directly, so notifyDataSetChanged must follow every change to that list.
	 */
	private class BlockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBlocked.size();
		}

		@Override
		public Object getItem(int position) {
			return mBlocked.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a row is inflated only when convertView is null.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_block_friend, parent, false);
			}
			final SocialFriendsObject friend = mBlocked.get(position);
			// The phonebook name is shown when the person is in it, else the account's name.
			PhonebookData contact = RealmHelper.getPhoneBookByEggId(BlockActivity.this, friend.get_id());
			String name = contact != null ? contact.getName() + " " + contact.getSurname() : friend.getDisplayName();
			// A null or empty phonebook image falls back to the account's photo.
			String photo = contact != null && contact.getImageUrl() != null && contact.getImageUrl().length() > 0 ? contact.getImageUrl() : friend.getPhoto();
			((TextView) convertView.findViewById(R.id.tv_block_name)).setText(name);
			ImageHelper.loadImage(BlockActivity.this, photo, R.drawable.default_person, (ImageView) convertView.findViewById(R.id.iv_block_photo));
			// The listener is set again on each bind, so a recycled row unblocks the friend it now
			// shows.
			convertView.findViewById(R.id.bt_block_unblock).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmUnblock(friend);
				}
			});
			return convertView;
		}
	}
}
