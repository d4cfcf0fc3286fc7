/*
 * Builds the main screen's layout, fills a ViewPager with one fragment per tab, and keeps the tab
 * bar's selected state in step with the visible page. initValue uses the pager and tab views that
 * initLayout looks up, so it must run after it. A swipe and a call to selectTab both go through
 * markTab, which records the index that getTabSelected returns. The controller is the click
 * listener of every tab.
 */
package com.talsaria.iotalk.egg.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.fragments.ChatFragment;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;
import com.talsaria.iotalk.egg.fragments.MoreFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

/**
 * The main screen: a pager of the five tab fragments (phonebook, chats, photo wall, lifestyle,
 * more) and the tab bar whose clicks go to the controller.
 */
public class MainView extends ASCoreFragmentView {
	private ViewPager mPager;
	private View[] mTabs;
	private int mTabSelected;

	public MainView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		fragAct.setContentView(R.layout.layout_main);
		mPager = (ViewPager) fragAct.findViewById(R.id.vp_main);
		// The order of this array is the tab index used by the adapter, markTab and selectTab: 0
		// is the phonebook, 4 is more.
		mTabs = new View[]{fragAct.findViewById(R.id.rl_phonebook_tab), fragAct.findViewById(R.id.rl_chat_tab),
				fragAct.findViewById(R.id.rl_photowall_tab), fragAct.findViewById(R.id.rl_lifestyle_tab),
				fragAct.findViewById(R.id.rl_more_tab)};
	}

	@Override
	protected void initValue() {
		// Every tab stays alive, so switching back does not reload it.
		mPager.setOffscreenPageLimit(mTabs.length - 1);
		mPager.setAdapter(new TabAdapter(fragAct.getSupportFragmentManager()));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		for (View tab : mTabs) {
			// One listener for all five tabs, so the controller has to tell them apart by the
			// clicked view.
			tab.setOnClickListener(controller);
		}
	}

	@Override
	public void cleanUp() {
	}

	public void selectTab(int num) {
		// false switches without the slide animation. setCurrentItem fires onPageSelected only
		// when the page actually changes, so markTab is called here too, to mark the tab even when
		// that page is already showing.
		mPager.setCurrentItem(num, false);
		markTab(num);
	}

	/**
	 * Same as selectTab; num is any tab index, not fixed to the photo wall's index 2.
	 */
	public void selectTabPhotowall(int num) {
		selectTab(num);
	}

	public int getTabSelected() {
		return mTabSelected;
	}

	/**
	 * Afterwards exactly one tab is selected; for num outside 0..4 none is, but mTabSelected still
	 * takes num.
	 */
	private void markTab(int num) {
		mTabSelected = num;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == num);
		}
	}

	private class TabAdapter extends FragmentPagerAdapter {

		TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Taken from the tab views, so pages and tabs always match in number.
			return mTabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return PhonebookFragmentNew.getInstance();
				case 1:
					return ChatFragment.getInstance();
				case 2:
					return PhotowallFragment.getInstance("");
				case 3:
					return EnjoyFragment.getInstance();
				// Any position past 3 gives the More tab.
				default:
					return MoreFragmentNew.getInstance();
			}
		}
	}
}
