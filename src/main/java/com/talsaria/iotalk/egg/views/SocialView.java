/*
 * Shows a web page in a WebViewFragment, using the title and url from the launching intent's
 * extras. Each open clears all WebView cookies and requests the page with no-cache headers.
 */
package com.talsaria.iotalk.egg.views;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.fragments.WebViewFragment;

import java.util.HashMap;
import java.util.Map;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreFragmentView;

public class SocialView extends ASCoreFragmentView {
	FragmentManager fm;
	WebViewFragment wvFragment;
	TextView tvTitle;

	public SocialView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		fragAct.setContentView(R.layout.socialsetting);
		fm = fragAct.getSupportFragmentManager();
		wvFragment = (WebViewFragment) fm.findFragmentById(R.id.wv_fragment);
		tvTitle = (TextView)  fragAct.findViewById(R.id.tv_nav_title);
	}

	@Override
	protected void initValue() {
		Bundle b = fragAct.getIntent().getExtras();
		String title = b.getString("title");
		String url = b.getString("url");
		tvTitle.setText(title);
		// The CookieSyncManager instance is created before its sync call, and removing all cookies
		// before loading means the page starts without cookies from earlier visits.
		CookieSyncManager.createInstance(fragAct.getApplicationContext());  
	    CookieManager cookieManager = CookieManager.getInstance();  
	    cookieManager.removeAllCookie();
	    CookieSyncManager.getInstance().sync();
	    wvFragment.setUrl(url);
	    Map<String, String> noCacheHeader = new HashMap<>();
	    noCacheHeader.put("Pragma", "no-cache");
	    noCacheHeader.put("Cache-Control", "no-cache");
	    wvFragment.loadUrl(noCacheHeader);
	}

	@Override
	public void cleanUp() {

	}

	@Override
	public void onBackPressed() {
		// The host's back handling runs first, and then the fragment gets its own back call.
		super.onBackPressed();
		wvFragment.onBackPressed();
	}

}
