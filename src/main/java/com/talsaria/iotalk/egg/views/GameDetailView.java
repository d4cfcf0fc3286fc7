/*
 * Shows a game detail page, taking the "title" and "url" extras from the launching intent. The
 * title goes to the nav bar and the URL to a WebViewFragment declared in the layout. A back press
 * is handled by the base class first and then passed to the fragment.
 */
package com.talsaria.iotalk.egg.views;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.controllers.GameDetailController;
import com.talsaria.iotalk.egg.fragments.WebViewFragment;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class GameDetailView extends ASCoreFragmentView {
	FragmentManager fm;
	WebViewFragment wvFragment;
	private TextView tvNav;
	GameDetailController gameDetailController;

	public GameDetailView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		// The controller passed in must be a GameDetailController, or this cast throws.
		this.gameDetailController = (GameDetailController) super.controller;
		this.fragAct.setContentView(R.layout.game_detail);
		this.fm = this.fragAct.getSupportFragmentManager();
		this.wvFragment = (WebViewFragment) this.fm
				.findFragmentById(R.id.wv_detail_game);
		this.tvNav = (TextView) this.fragAct.findViewById(R.id.tv_nav_title);
	}

	@Override
	protected void initValue() {
		Intent intent = this.fragAct.getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		this.tvNav.setText(title);
		// The URL must be stored before loadUrl is called, because loadUrl takes no argument.
		this.wvFragment.setUrl(url);
		this.wvFragment.loadUrl();
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		wvFragment.onBackPressed();
	}

	public WebViewFragment getWebview() {
		return wvFragment;
	}
}
