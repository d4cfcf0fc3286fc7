/*
 * Collects recipients and a text, then sends the text to each recipient as a separate private
 * message over ChatSocket. mMembers is the same list object that BroadcastAdapter draws, so every
 * change is made in place and followed by a notify call. The Add button passes the current list to
 * IOTalkFindFriendActivity, and the list it returns replaces it. The adapter's remove callback
 * drops single members. The socket is connected when the screen is created, before any send.
 */
package com.talsaria.iotalk.egg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.adapter.BroadcastAdapter;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.socket.ChatSocket;
import com.talsaria.iotalk.egg.utils.ConstantsUtil;
import com.talsaria.iotalk.egg.utils.DialogUtils;
import com.talsaria.iotalk.egg.utils.SendLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Sends one message to up to 20 friends at once, as a private message to each of them.
 */
public class BroadcastActivity extends Activity implements View.OnClickListener, BroadcastAdapter.BroadcastCallback {

	private static final int RC_CHOOSE_FRIENDS = ConstantsUtil.REQUEST_BROADCAST;

	/**
	 * Shared with mAdapter and never reassigned; it is only cleared, refilled and trimmed.
	 */
	private ArrayList<MemberGroupData> mMembers = new ArrayList<MemberGroupData>();
	private BroadcastAdapter mAdapter;
	private EditText mEditTextMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_broadcast);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_broadcast_members);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mAdapter = new BroadcastAdapter(this, mMembers, this);
		recyclerView.setAdapter(mAdapter);
		mEditTextMessage = (EditText) findViewById(R.id.et_broadcast_message);
		findViewById(R.id.bt_broadcast_add).setOnClickListener(this);
		findViewById(R.id.bt_broadcast_send).setOnClickListener(this);
		findViewById(R.id.bt_broadcast_cancel).setOnClickListener(this);
		ChatSocket.getInstance().connect(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SendLog.getInstance(getApplicationContext()).sendView("Broadcast page");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_broadcast_add:
				Intent intent = new Intent(this, IOTalkFindFriendActivity.class);
				intent.putExtra("activity_from", "broadcast");
				intent.putExtra("friend_list", mMembers);
				// The current members are passed as "friend_list", and the picker's answer is read
				// back under the same key in onActivityResult.
				startActivityForResult(intent, RC_CHOOSE_FRIENDS);
				break;
			case R.id.bt_broadcast_send:
				send();
				break;
			case R.id.bt_broadcast_cancel:
				finish();
				break;
		}
	}

	private void send() {
		String message = mEditTextMessage.getText().toString().trim();
		// Members are checked before the text, so with no members and no text only the member
		// warning shows.
		if (mMembers.isEmpty()) {
			DialogUtils.warningDialog(this, R.string.msg_err_inputgroupname_err);
		} else if (message.isEmpty()) {
			DialogUtils.warningDialog(this, "Please enter a message.");
		} else {
			for (MemberGroupData member : mMembers) {
				// The first argument, false, is the group flag seen in ChatPhotoView's call, so
				// this is a private message. Each recipient gets a fresh random UUID as its
				// message id, so three members mean three separate messages.
				ChatSocket.getInstance().sendMessage(false, UUID.randomUUID().toString(), member.getUserId(), "", message, "", "");
			}
			// Only the text is cleared; the members stay chosen, so a second send goes to the same
			// people.
			mEditTextMessage.setText("");
			DialogUtils.warningDialog(this, "Your message has been sent to " + mMembers.size() + " people.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_CHOOSE_FRIENDS && resultCode == RESULT_OK && data != null) {
			ArrayList<MemberGroupData> chosen = (ArrayList<MemberGroupData>) data.getSerializableExtra("friend_list");
			if (chosen != null) {
				// Cleared and refilled rather than replaced, because the adapter keeps a reference
				// to this very list.
				mMembers.clear();
				mMembers.addAll(chosen);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void removeItem(int adapterPosition) {
		// A position below 0, or at or past the size, is ignored, so remove never throws
		// IndexOutOfBoundsException.
		if (adapterPosition >= 0 && adapterPosition < mMembers.size()) {
			mMembers.remove(adapterPosition);
			mAdapter.notifyItemRemoved(adapterPosition);
		}
	}
}
