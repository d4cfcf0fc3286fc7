/*
 * Drives a first launch from the splash screen. It checks that the global client is set up, pages
 * the tutorial to its end, taps the skip label's parent once it reads as the register text, and
 * lands on log-in. A second launch must then go straight to log-in.
 */
package com.talsaria.iotalk.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talsaria.iotalk.egg.activities.LoginActivity;
import com.talsaria.iotalk.egg.eggsdk.Globals;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTutorialThenLogin() {
		SplashAlroVioActivity splash = start(SplashAlroVioActivity.class);
		assertNotNull(Globals.getClient());
		assertTrue(Globals.getClient().isValidClientConfiguration());

		TutorialNewActivity tutorial = next(splash, TutorialNewActivity.class);
		ViewPager pager = tutorial.findViewById(R.id.pager);
		TextView skip = tutorial.findViewById(R.id.tutorial_textview_skip);
		// Selects the last page, index count minus one; with four pages that is page 3, where the
		// skip label is expected to change.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		waitFor(() -> true);
		assertEquals(tutorial.getString(R.string.tutorial_register), skip.getText().toString());

		((View) skip.getParent()).performClick();
		next(tutorial, LoginActivity.class);

		// the tutorial is shown once: the next start goes straight to log-in
		next(start(SplashAlroVioActivity.class), LoginActivity.class);
	}
}
