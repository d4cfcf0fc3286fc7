/*
 * Single callback for a pager item click, passing its name and title.
 */
package com.talsaria.iotalk.egg.listener;

public interface OnPagerItemClickedListener {

	void onPagerItemClicked(String name, String title);

}
