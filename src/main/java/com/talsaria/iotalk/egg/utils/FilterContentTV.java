/*
 * An adapter filter that narrows a list of TV channels to those whose name contains the query,
 * ignoring case, and hands the resulting list and count back to the adapter. When the query is
 * missing or blank, it returns only the first mIndexList items, in a new list.
 */
package com.talsaria.iotalk.egg.utils;

import android.widget.Filter;

import com.talsaria.iotalk.egg.datamodels.TVContentData;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;

import java.util.ArrayList;
import java.util.Locale;

public class FilterContentTV extends Filter {

	private ArrayList<TVContentData> mTvContentDatasAll;
	private int mIndexList;
	private EnjoyFragment.TvNativeAdapter mTvNativeAdapter;

	public FilterContentTV(ArrayList<TVContentData> arrayListTVAll,
			EnjoyFragment.TvNativeAdapter tvNativeAdapter, int indexList) {
		mTvContentDatasAll = arrayListTVAll;
		mTvNativeAdapter = tvNativeAdapter;
		mIndexList = indexList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// A query of only spaces counts as no query.
		if (constraint != null && constraint.toString().trim().length() > 0) {
			ArrayList<TVContentData> filterList = new ArrayList<>();
			Locale locale = new Locale("UTF-8");
			for (int i = 0; i < mTvContentDatasAll.size(); i++) {
				// Both sides are lower-cased, so "bbc" matches "BBC"; the query is not trimmed, so
				// its spaces must also match.
				if (mTvContentDatasAll.get(i).getChannelName().toString().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
					filterList.add(mTvContentDatasAll.get(i));
				}
			}
			results.count = filterList.size();
			results.values = filterList;
		} else {
			ArrayList<TVContentData> oldList = new ArrayList<>();
			// mIndexList must not exceed the list size, or get(i) throws; with 0 the result is
			// empty.
			for (int i = 0; i < mIndexList; i++) {
				oldList.add(mTvContentDatasAll.get(i));
			}
			results.count = oldList.size();
			results.values = oldList;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		ArrayList<TVContentData> tvContentDatas = (ArrayList<TVContentData>) results.values;
		// The adapter gets the new list before notifyDataSetChanged so the refresh shows it, and
		// the count is then passed to setTextResult.
		mTvNativeAdapter.setArrayDatas(tvContentDatas);
		mTvNativeAdapter.notifyDataSetChanged();
		mTvNativeAdapter.setFirstVisible();
		mTvNativeAdapter.setTextResult(results.count);
	}
}
