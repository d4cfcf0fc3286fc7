/*
 * An adapter filter that narrows a list of exclusive content items to those whose title contains
 * the query, ignoring case, and hands the resulting list and count back to the adapter. A missing
 * or blank query gives back the full list.
 */
package com.talsaria.iotalk.egg.utils;

import android.widget.Filter;

import com.talsaria.iotalk.egg.datamodels.IOExclusiveContentData;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;

import java.util.ArrayList;
import java.util.Locale;

public class FilterContentExclusive extends Filter {

	private ArrayList<IOExclusiveContentData> mExclusiveDatasAll;
	private int mIndexList;
	private EnjoyFragment.TvExclusiveAdapter mTvExclusiveAdapter;
	private String mCategory;

	public FilterContentExclusive(ArrayList<IOExclusiveContentData> arrayListTVAll,
			EnjoyFragment.TvExclusiveAdapter tvExclusiveAdapter, int indexList) {
		mExclusiveDatasAll = arrayListTVAll;
		mTvExclusiveAdapter = tvExclusiveAdapter;
		mIndexList = indexList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// A query of only spaces counts as no query.
		if (constraint != null && constraint.toString().trim().length() > 0) {
			ArrayList<IOExclusiveContentData> filterList = new ArrayList<>();
			Locale locale = new Locale("UTF-8");
			for (int i = 0; i < mExclusiveDatasAll.size(); i++) {
				// Both sides are lower-cased, so "news" matches "NEWS"; the query is not trimmed,
				// so its leading or trailing spaces must also match.
				if (mExclusiveDatasAll.get(i).getTitle().toString().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
					filterList.add(mExclusiveDatasAll.get(i));
				}
			}
			results.count = filterList.size();
			results.values = filterList;
		} else {
			results.count = mExclusiveDatasAll.size();
			// The original list object itself is returned, not a copy.
			results.values = mExclusiveDatasAll;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		ArrayList<IOExclusiveContentData> exclusiveDatas = (ArrayList<IOExclusiveContentData>) results.values;
		// The adapter gets the new list before notifyDataSetChanged so the refresh shows it, and
		// the count is then passed to setTextResult.
		mTvExclusiveAdapter.setArrayDatas(exclusiveDatas);
		mTvExclusiveAdapter.notifyDataSetChanged();
		mTvExclusiveAdapter.setFirstVisible();
		mTvExclusiveAdapter.setTextResult(results.count);
	}
}
