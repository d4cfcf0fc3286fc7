/*
 * Shows a group's members as rows of avatar and display name, sorted by display name. initValue
 * attaches MemberListAdapter to the ListView that initLayout looks up, so it depends on initLayout
 * having run. setMemberList then supplies the data and refreshes the adapter, and setTitle puts
 * the member count into the navigation title.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MemberGroupData;
import com.talsaria.iotalk.egg.helper.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;

public class GroupMembersView extends ASCoreView {
	MemberListAdapter memberListAdapterToChat;
	ArrayList<MemberGroupData> memberGroupDataList;
	ListView lvMemberGroup;
	private TextView tvNavTitle;

	public GroupMembersView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.group_member);
		lvMemberGroup = (ListView) act.findViewById(R.id.lv_member_group);
		tvNavTitle = (TextView) act.findViewById(R.id.tv_nav_title);
	}

	@Override
	protected void initValue() {
		memberListAdapterToChat = new MemberListAdapter(act);
		lvMemberGroup.setAdapter(memberListAdapterToChat);
	}

	public void setTitle(int membersSize) {
		// The member count is passed as a format argument to the chat_group_member string
		// resource.
		tvNavTitle.setText(String.format(act.getString(R.string.chat_group_member, membersSize)));
	}

	@Override
	public void cleanUp() {
	}

	class MemberListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		MemberListHolder holder;
		int selectedPosition = 0;

		public MemberListAdapter(Context act) {

			inflater = LayoutInflater.from(act);
		}

		
		@Override
		public int getCount() {
			// memberGroupDataList is null until setMemberList is called, so until then the list
			// shows no rows instead of failing.
			return (memberGroupDataList != null) ? memberGroupDataList.size() : 0;
		}

		/**
		 * Returns the position itself, not the member at that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. Otherwise the holder stored
			// in its tag is reused.
			if (convertView == null) {
				holder = new MemberListHolder();
				convertView = inflater.inflate(R.layout.item_member_group, null);
				holder.ivDisplayImg = (ImageView) convertView.findViewById(R.id.iv_display);
				holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
				holder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
				convertView.setTag(holder);
			} else {
				holder = (MemberListHolder) convertView.getTag();
			}
			MemberGroupData memberGroupData = memberGroupDataList.get(position);
			ImageHelper.loadImage(act, memberGroupData.getImageUrl(), R.drawable.default_person, holder.ivDisplayImg);
			// Padding is set again on every bind because the row may be recycled.
			holder.ivDisplayImg.setPadding(2, 2, 2, 2);
			holder.tvDisplayName.setText(memberGroupData.getDisplayName());
			// The listener's body is empty, and it is replaced on every bind.
			holder.llRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			return convertView;
		}

		

	}

	public static class MemberListHolder {
		public ImageView ivDisplayImg;
		public TextView tvDisplayName;
		public LinearLayout llRoot;
	}

	/**
	 * Stores the caller's own list, not a copy, and sorts it in place by display name, so the
	 * caller sees the new order. If a display name is null, compareTo throws; the exception is
	 * printed and notifyDataSetChanged is skipped, although the list has already been stored.
	 */
	public void setMemberList(ArrayList<MemberGroupData> memberList) {

		try {
			memberGroupDataList = memberList;
			Collections.sort(memberGroupDataList, new Comparator<MemberGroupData>() {
				public int compare(MemberGroupData lhs, MemberGroupData rhs) {

					return lhs.getDisplayName().compareTo(rhs.getDisplayName());
				}

			});
			memberListAdapterToChat.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
