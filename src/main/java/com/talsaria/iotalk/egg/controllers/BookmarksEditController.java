/*
 * Ties a BookmarksEditView to an activity or fragment activity and forwards cleanup to that view;
 * clicks and initial values are not handled.
 */
package com.talsaria.iotalk.egg.controllers;

import android.view.View;

import com.talsaria.iotalk.egg.views.BookmarksEditView;

import net.zalralia.library.ASCoreActivity;
import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentActivity;

public class BookmarksEditController extends ASCoreController {
	
	BookmarksEditView mBookmarksEditView;
	
	public BookmarksEditController(ASCoreActivity act) {
		super(act);
	}
	
	public BookmarksEditController(ASCoreFragmentActivity act) {
		super(act);
	}


	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initView() {
		mBookmarksEditView = new BookmarksEditView(this);
	}

	@Override
	protected void initValue() {
	}

	@Override
	public void cleanUp() {
		// mBookmarksEditView is only set in initView, so cleanUp depends on initView having run
		// first.
		mBookmarksEditView.cleanUp();
	}

}
