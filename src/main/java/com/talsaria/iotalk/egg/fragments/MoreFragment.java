/*
 * Shows a menu of up to fifteen tiles in five rows of three and opens the matching screen when a
 * tile is tapped. parseData turns a list of ParseObject rows into menusArr, putting each row's
 * Name at the slot given by its Order and padding the gaps with blanks, then posts updateMenuView
 * to the UI thread. updateMenuView rebuilds every row from menusArr, and manageView gives each
 * tile its icon, label and click action according to its name. A static field keeps the live
 * instance for getInstance, and the About button goes through the fragment's own onClick.
 */
package com.talsaria.iotalk.egg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.About2Activity;
import com.talsaria.iotalk.egg.activities.BookmarksActivity;
import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.activities.PDFBrowseFileActivity;
import com.talsaria.iotalk.egg.utils.SendLog;
import com.talsaria.iotalk.egg.utils.SharedInfo;
import com.talsaria.iotalk.egg.widgets.ASButton;
import com.talsaria.iotalk.egg.widgets.ASImageView;
import com.talsaria.iotalk.egg.widgets.ASLinearLayout;
import com.talsaria.iotalk.egg.widgets.ASTextView;
import com.parse.ParseObject;

import java.util.List;

import net.zalralia.library.ASCoreFragmentActivity;

public class MoreFragment extends Fragment implements OnClickListener {

	/**
	 * Set in getInstance and onCreate and cleared in onDestroy.
	 */
	static MoreFragment fragment;
	ASCoreFragmentActivity fragAct;

	FragmentManager fm;
	LayoutInflater inflater;
	ASButton btInfo;
	/**
	 * Holds menu names by slot; its length is a multiple of three, and empty strings mark unused
	 * slots. parseData must fill it before updateMenuView reads it.
	 */
	private String menusArr[];

	private LinearLayout rootProgress;

	public static final int RC_SETTINGS = 10;
	private LinearLayout llFirstRow;
	private LinearLayout llSecondRow;
	private LinearLayout llThirdRow;
	private LinearLayout llFourthRow;
	private LinearLayout llFifthRow;

	public static MoreFragment newInstance() {
		MoreFragment f = new MoreFragment();
		return f;
	}

	/**
	 * Creates and caches an instance only when none exists. onCreate later overwrites the cache
	 * with whichever instance the system actually creates.
	 */
	public static MoreFragment getInstance() {
		if (fragment == null) {
			fragment = MoreFragment.newInstance();
		}
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be an ASCoreFragmentActivity, otherwise attaching
		// throws ClassCastException.
		fragAct = (ASCoreFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;

		return inflater.inflate(R.layout.tab_more, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		btInfo = (ASButton) view.findViewById(R.id.bt_info);
		btInfo.setOnClickListener(this);
		llFirstRow = (LinearLayout) view.findViewById(R.id.ll_first_row);
		llSecondRow = (LinearLayout) view.findViewById(R.id.ll_second_row);
		llThirdRow = (LinearLayout) view.findViewById(R.id.ll_third_row);
		llFourthRow = (LinearLayout) view.findViewById(R.id.ll_fourth_row);
		llFifthRow = (LinearLayout) view.findViewById(R.id.ll_fifth_row);
		rootProgress = (LinearLayout) view.findViewById(R.id.root_progress);
	}

	protected void updateMenuView() {

		// Clearing all five rows first lets the method run again without duplicating tiles.
		llFirstRow.removeAllViews();
		llSecondRow.removeAllViews();
		llThirdRow.removeAllViews();
		llFourthRow.removeAllViews();
		llFifthRow.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weight makes the three tiles in a row share its width evenly.
		params.weight = 1;
		for (int i = 0; i < menusArr.length; i++) {

			ASLinearLayout llItem = (ASLinearLayout) ((LayoutInflater) fragAct
					.getSystemService(fragAct.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.more_item, null);
			llItem.setOrientation(LinearLayout.VERTICAL);
			llItem.setLayoutParams(params);
			llItem.setClickable(true);
			// Each tile's view id is its slot index, starting at 0.
			llItem.setId(i);

			ASImageView ivItem = (ASImageView) llItem
					.findViewById(R.id.icon);
			ASTextView tvItem = (ASTextView) llItem
					.findViewById(R.id.text_title);
			tvItem.setGravity(Gravity.CENTER_HORIZONTAL);
			manageView(ivItem, tvItem, menusArr[i], llItem);

			// Slots 0 to 2 go to the first row and 3 to 5 to the second. Slots from 6 on are
			// placed only when SharedInfo.MORE_CAMPUS is true, and slot 15 and above are never
			// added. For example, with MORE_CAMPUS true, slot 10 lands in the fourth row.
			if (i < 3) {
				llFirstRow.addView(llItem);
			} else if (i < 6) {
				llSecondRow.addView(llItem);

			} else if (SharedInfo.MORE_CAMPUS) {
				if (i < 9) {
					llThirdRow.addView(llItem);
				} else if (i < 12) {
					llFourthRow.addView(llItem);
				} else if (i < 15) {
					llFifthRow.addView(llItem);
				}
			}

		}

	}

	public void manageView(ASImageView iv, ASTextView tv, final String name,
			ASLinearLayout ll) {
		// A blank tile is made INVISIBLE rather than GONE, so it still takes its share of the row
		// and the other tiles keep their columns.
		if (name.trim().length() == 0) {
			ll.setVisibility(View.INVISIBLE);
		} else if (name.equalsIgnoreCase("Setting")) {
			iv.clearImageState();
			iv.setImage(fragAct, "icon_more_settings", 0);
			iv.updateView();
			tv.setText(fragAct.getResources().getString(
					R.string.more_settings));
			ll.setContentDescription("setting_button");
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentSettings = new Intent(fragAct, IOTalkSettingActivity.class);
					// The request goes through the activity with RC_SETTINGS, so the result
					// reaches the activity's onActivityResult and not this fragment's.
					fragAct.startActivityForResult(intentSettings, RC_SETTINGS);
				}
			});
		} else if (name.equalsIgnoreCase("Files")) {
			iv.clearImageState();
			iv.setImage(fragAct, "icon_more_files", 0);
			iv.updateView();
			
			tv.setText(name);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent fileIntent = new Intent(fragAct, PDFBrowseFileActivity.class);
					fileIntent.putExtra("mode_edit", true);
					fragAct.startActivity(fileIntent);
				}
			});
		} else if (name.equalsIgnoreCase("Bookmarks")) {
			iv.clearImageState();
			iv.setImage(fragAct, "icon_more_bookmarks", 0);
			iv.updateView();
			tv.setText(name);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent bookmark = new Intent(fragAct, BookmarksActivity.class);
					// The menu name from the data becomes the bookmarks screen's title.
					bookmark.putExtra("title", name);
					fragAct.startActivity(bookmark);
				}
			});
		}
		else if (name.trim().length() == 0) {
			ll.setVisibility(View.INVISIBLE);
		}

	}

	public void refreshMoreMenu() {
	}

	private void checkFirstLoadMenusInDay() {

	}

	private void getMenuFromParse(String nowDate) {
	}

	private void parseData(final List<ParseObject> list) {
		// The size rounds the item count up to a multiple of three. With seven items, 7 / 3 = 2,
		// the remainder of 1 raises it to 3, and the size becomes 9. An empty list leaves size 0
		// and an empty menu.
		int size = 0;

		// round the item count up to a multiple of three (one row per three items)
		if (list.size() != 0) {
			size = list.size() / 3;
			if (list.size() % 3 != 0)
				size++;
			size = size * 3;
		}

		menusArr = new String[size];

		for (int i = 0; i < list.size(); i++) {
			// Order is 1-based, so each value must lie between 1 and size or the array write
			// throws. When two rows share an Order, only the later Name is kept.
			int index = list.get(i).getInt("Order") - 1;

			menusArr[index] = list.get(i).getString("Name");
		}

		/* Fill with blank string. */
		for (int i = 0; i < menusArr.length; i++) {
			if (menusArr[i] == null) {
				menusArr[i] = "";
			}
		}

		// The rebuild touches views, so it is posted to the UI thread, and parseData can therefore
		// be called from any thread.
		fragAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateMenuView();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Takes the host again from getActivity(), the same activity set in onAttach, then logs a
		// view of the More page.
		fragAct = (ASCoreFragmentActivity) getActivity();
		
		SendLog.getInstance(getActivity()).sendView("More page");

	}
	
	@Override 
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		// Only the About button uses this listener. Menu tiles get their own listeners in
		// manageView.
		switch (v.getId()) {
		case R.id.bt_info:
			Intent intentAbout = new Intent(fragAct, About2Activity.class);
			fragAct.startActivity(intentAbout);

			break;

		default:
			break;
		}

		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference lets getInstance build a new fragment rather than return
		// the destroyed one.
		fragment = null;
	}

}
