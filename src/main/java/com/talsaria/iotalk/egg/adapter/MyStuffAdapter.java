/*
 * Feeds a ListView with one row per MyStuffData, showing its name. Recycled row views are reused,
 * and each item's id is simply its position.
 */
package com.talsaria.iotalk.egg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.datamodels.MyStuffData;

import java.util.ArrayList;

/**
 * Rows of the My Stuff menu, one name each.
 */
public class MyStuffAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<MyStuffData> mStuffs;

	public MyStuffAdapter(Context context, ArrayList<MyStuffData> stuffs) {
		mInflater = LayoutInflater.from(context);
		mStuffs = stuffs;
	}

	@Override
	public int getCount() {
		return mStuffs.size();
	}

	@Override
	public Object getItem(int position) {
		return mStuffs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because ids equal positions, they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view to reuse; the text is set on every
		// call, so a reused row shows the new item's name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mystuff_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_mystuff_name)).setText(mStuffs.get(position).getStuffName());
		return convertView;
	}
}
