/*
 * Shows the More menu as a three-column grid of tiles built from string-array resources and opens
 * the screen for the tapped tile. onViewCreated reads the name, icon and URL arrays, fills
 * moreModelList with name and icon pairs, and hands that list to MoreAdapter, which reports taps
 * back through openMenu with the tile position. openMenu looks the position up in nameArray and
 * picks the target by exact name, passing the URL from the same position in urlArray to web items.
 * A static field keeps the live instance for getInstance.
 */
package com.talsaria.iotalk.egg.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.About2Activity;
import com.talsaria.iotalk.egg.activities.BookmarksActivity;
import com.talsaria.iotalk.egg.activities.BroadcastActivity;
import com.talsaria.iotalk.egg.activities.EmptyActivity;
import com.talsaria.iotalk.egg.activities.GamesActivity;
import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.MyStuffActivity;
import com.talsaria.iotalk.egg.activities.NotificationHistoryActivity;
import com.talsaria.iotalk.egg.activities.PDFBrowseFileActivity;
import com.talsaria.iotalk.egg.activities.WebViewActivity;
import com.talsaria.iotalk.egg.adapter.MoreAdapter;
import com.talsaria.iotalk.egg.datamodels.MoreModel;
import com.talsaria.iotalk.egg.widgets.ASButton;

import java.util.ArrayList;
import java.util.List;

import net.zalralia.library.ASCoreFragmentActivity;

public class MoreFragmentNew extends Fragment implements MoreAdapter.MoreCallback{

	static MoreFragmentNew fragment;
	ASCoreFragmentActivity fragAct;

	LayoutInflater inflater;
	Button btInfo;

	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * These arrays run in parallel, so index i in each describes the same tile. The icon and URL
	 * arrays must be at least as long as the name array.
	 */
	private String[] nameArray;
	private String[] iconArray;
	private String[] urlArray;
	public static final int RC_SETTINGS = 10;
	/**
	 * Cleared and refilled in each onViewCreated, so a recreated view does not duplicate tiles.
	 */
	List<MoreModel> moreModelList = new ArrayList<>();

	MoreCallback moreCallback;

	public static MoreFragmentNew newInstance() {
		MoreFragmentNew f = new MoreFragmentNew();
		return f;
	}

	public static MoreFragmentNew getInstance() {
		if (fragment == null) {
			fragment = MoreFragmentNew.newInstance();
		}
		return fragment;
	}
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		fragAct = (ASCoreFragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the instance the system created so getInstance returns it.
		fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.tab_more_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		btInfo = (ASButton) view.findViewById(R.id.bt_info);
		// The grid has three columns.
		mLayoutManager = new GridLayoutManager(getActivity(),3);
		mRecyclerView.setLayoutManager(mLayoutManager);

		nameArray = getResources().getStringArray(R.array.more_menu);
		iconArray = getResources().getStringArray(R.array.more_icon);
		urlArray = getResources().getStringArray(R.array.more_url);

		moreModelList.clear();
		mAdapter = new MoreAdapter(fragAct,moreModelList,this);
		mRecyclerView.setAdapter(mAdapter);
		for (int i = 0; i < nameArray.length; i++) {
			MoreModel m = new MoreModel();
			m.setIcon(iconArray[i]);
			m.setText(nameArray[i]);
			moreModelList.add(m);
		}
		// The adapter got the list while it was still empty, so it has to be told to redraw once
		// the loop has filled it.
		mAdapter.notifyDataSetChanged();



		// The About button opens About2Activity through the fragment's own startActivity.
		btInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentAbout = new Intent(fragAct, About2Activity.class);
				startActivity(intentAbout);
			}
		});

	}

	@Override
	public void openMenu(int position) {

		// Matching is exact and case-sensitive on the English names. A renamed or translated entry
		// in the name array falls through to default and does nothing.
		String check =  nameArray[position];

		switch (check) {
			case "Settings":
				Intent intentSettings = new Intent(fragAct, IOTalkSettingActivity.class);
				fragAct.startActivityForResult(intentSettings, RC_SETTINGS);
				break;
			case "Files":
				Intent fileIntent = new Intent(fragAct, PDFBrowseFileActivity.class);
				fileIntent.putExtra("mode_edit", true);
				fragAct.startActivity(fileIntent);
				break;
			case "Bookmarks":
				Intent bookmark = new Intent(fragAct, BookmarksActivity.class);
				bookmark.putExtra("title", nameArray[position]);
				fragAct.startActivity(bookmark);
				break;
			case "My Stuff":
				Intent myStuff = new Intent(fragAct, MyStuffActivity.class);
				myStuff.putExtra("title", nameArray[position]);
				fragAct.startActivity(myStuff);
				break;
			// These four open a web view with the URL from the same position in urlArray. For
			// example, tapping position 4 sends urlArray[4].
			case "Exclusive Contents":
			case "Privileges":
			case "Press":
			case "Activities":
				Intent webview = new Intent(fragAct, WebViewActivity.class);
				webview.putExtra("title", nameArray[position]);
				webview.putExtra("urls", urlArray[position]);
				fragAct.startActivity(webview);
				break;

			case "TU e-Store":
				Intent emp = new Intent(fragAct, EmptyActivity.class);
				fragAct.startActivity(emp);
				break;
			case "My Social":
				// This entry starts no activity and instead calls MainActivity.selectTab(2).
				MainActivity.selectTab(2);
				break;
			case "Broadcast":
				Intent b = new Intent(fragAct, BroadcastActivity.class);
				// Started through the fragment rather than fragAct, and passes no title extra.
				startActivity(b);

				break;
			case "Games":
				Intent i = new Intent(fragAct, GamesActivity.class);
				i.putExtra("title", nameArray[position]);
				fragAct.startActivity(i);
				break;
			// Passes the name as the title, as the bookmark, stuff and game entries do.
			case "Notification":
				Intent in = new Intent(fragAct, NotificationHistoryActivity.class);
				in.putExtra("title", nameArray[position]);
				fragAct.startActivity(in);
				break;
			default:
				break;
		}

    }

	public interface MoreCallback{
		void openMenu(int position);
	}
}
