/*
 * Drives the main screen's lifestyle and More tabs, and the screens they open, for users signed in
 * with logInAs against the stub server. Lists are read through their adapters: feed unwraps a
 * pull-to-refresh list and waits for a row count, titles and tapRow build rows with getView, and
 * pick chooses rows in the category dialog. Web pages are checked by fetching, with http, the
 * address a web view was given; http swaps in this run's server address. External actions are
 * checked through the intents and download requests the screens produce.
 */
package com.talsaria.iotalk.egg.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.About2Activity;
import com.talsaria.iotalk.egg.activities.ChatEXActivity;
import com.talsaria.iotalk.egg.activities.EmptyActivity;
import com.talsaria.iotalk.egg.activities.GameDetailActivity;
import com.talsaria.iotalk.egg.activities.GamesActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.TvInfoActivity;
import com.talsaria.iotalk.egg.activities.WebView2Activity;
import com.talsaria.iotalk.egg.activities.WebView3Activity;
import com.talsaria.iotalk.egg.activities.WebViewActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.eggsdk.Globals;
import com.talsaria.iotalk.egg.utils.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lifestyle tab (TV channels, exclusive videos, music) and the More tab's About, feedback, web pages, e-store and games. */
public class LifestyleTest extends AppTest {

	// ---- helpers ----

	/** The feed of a pull-to-refresh list, once it holds count rows. */
	private static ListAdapter feed(Activity act, int listId, int count) {
		// The pull-to-refresh view holds a ListView whose adapter is a HeaderViewListAdapter;
		// unwrapping it gives the feed's own adapter, whose count leaves out any header or footer
		// rows.
		ListView list = ((PullToRefreshListView) act.findViewById(listId)).getRefreshableView();
		ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The count must match exactly; a feed that never holds exactly count rows leaves the wait
		// unsatisfied.
		waitFor(() -> feed.getCount() == count);
		PhonebookTest.settle(); // the tab asks again for what it showed from the first answer: all answers are in
		return feed;
	}

	/** The exclusive videos, once the tab has their categories too (the two answers may come in either order). */
	private static ListAdapter exclusive(MainActivity main) {
		ListAdapter videos = feed(main, R.id.lv_exclusive_content, 3);
		// A non-empty enjoy_exclusive_category preference is taken as the sign that the categories
		// have arrived.
		waitFor(() -> !SharedPrefs.getPreferenceString(main, "enjoy_exclusive_category", "").isEmpty());
		return videos;
	}

	/** The first shown view under root that passes the test, or null. */
	private static View find(View root, Predicate<View> test) {
		// Only each view's own visibility is checked, not its parents'. Rows built by an adapter's
		// getView and never attached can therefore still be searched. A view that is not VISIBLE
		// hides its whole subtree.
		if (root.getVisibility() != View.VISIBLE) return null;
		// The root is tested before its children, so the first match in depth-first child order
		// wins.
		if (test.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null) return v;
			}
		return null;
	}

	/** The titles a feed's rows show, top to bottom. */
	private static List<String> titles(ListAdapter feed) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < feed.getCount(); i++)
			t.add(((TextView) feed.getView(i, null, null).findViewById(R.id.tv_display_ch_name)).getText().toString());
		return t;
	}

	/** Taps a row's control. */
	private static void tapRow(ListAdapter feed, int row, int control) {
		// The row built here is not the one on screen; the tap reaches whatever listener getView
		// gave the control.
		feed.getView(row, null, null).findViewById(control).performClick();
	}

	/** Types into the lifestyle tab's filter box, opened from its search icon. */
	private static void filter(MainActivity main, String text) {
		TextView box = main.findViewById(R.id.tv_filter_content);
		// The search icon is tapped only while the box is hidden; once the box is open, later
		// calls type straight into it.
		if (!box.isShown()) {
			View icon = main.findViewById(R.id.muze_youtube_search_icon);
			assertTrue(icon.isShown());
			icon.performClick();
		}
		box.setText(text);
	}

	/** The More tab's entry with this label, tapped. */
	private static void more(MainActivity main, String label) {
		click(main, R.id.rl_more_tab);
		RecyclerView menu = main.findViewById(R.id.recycler_view);
		// Menu rows are taken to follow the more_menu string array, so the label's index there is
		// its adapter position.
		int position = Arrays.asList(main.getResources().getStringArray(R.array.more_menu)).indexOf(label);
		// Scrolling, then measuring and laying out at a fixed 480 by 800 pixels, makes the
		// RecyclerView bind the row at that position, so a view holder exists for it.
		menu.scrollToPosition(position);
		menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		menu.layout(0, 0, 480, 800);
		View item = menu.findViewHolderForAdapterPosition(position).itemView;
		// The bound row must show the label itself; the label is also the failure message.
		assertTrue(label, find(item, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())) != null);
		item.performClick();
	}

	/** What the server answers for a page the app's web view loads: status, then body. */
	private static String[] get(String url) throws Exception {
		return http("GET", url, null);
	}

	private static String[] http(String method, String url, String form) throws Exception {
		// the web pages of the More menu carry the default server address; this run's server is on its own port
		URL u = new URL(url.replaceFirst("^http://[^/]+", IOTalkConstants.SERVER));
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		c.setRequestMethod(method);
		// A form turns the request into one with a url-encoded body; its values must already be
		// encoded by the caller.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the status sends the request.
		int code = c.getResponseCode();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// For status 400 and above, HttpURLConnection's getInputStream throws, so the body is read
		// from the error stream instead; the 400 and 401 answers checked below come this way.
		try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(b);
		}
		// The status is returned as a decimal string, so callers compare it with "200", "400" or
		// "401".
		return new String[]{"" + code, b.toString("UTF-8")};
	}

	private static String loaded(Activity act, int webViewId) {
		return shadowOf((WebView) act.findViewById(webViewId)).getLastLoadedUrl();
	}

	private static String token() {
		// Read at each call, so it is the token of whichever session is current at that moment.
		return Globals.getClient().getSession().getToken();
	}

	// ---- the lifestyle tab ----

	@Test
	public void watchATvChannelFoundByItsName() {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_lifestyle_tab);
		ListAdapter tv = feed(main, R.id.lv_tv_native, 2);
		filter(main, "hall");
		// The filter leaves one of the two channels.
		waitFor(() -> tv.getCount() == 1);
		assertEquals(List.of("Lecture Hall"), titles(tv));
		tapRow(tv, 0, R.id.tv_to_watch);
		TvInfoActivity info = next(main, TvInfoActivity.class);
		// the stream's address comes from StreamingGenerator; playing it is the device's part
		VideoView[] player = new VideoView[1];
		// The one-element array holds the player because a lambda cannot assign a local. The wait
		// ends only when a VideoView exists and has been given a URI.
		waitFor(() -> (player[0] = (VideoView) find(info.getWindow().getDecorView(), v -> v instanceof VideoView)) != null
				&& shadowOf(player[0]).getVideoURIString() != null);
		// Only the path of the stream's address is pinned; the failure message shows the full
		// address.
		assertTrue(shadowOf(player[0]).getVideoURIString(), shadowOf(player[0]).getVideoURIString().contains("/content/live/mjucloud/102.m3u8"));
	}

	@Test
	public void watchAnExclusiveVideoOfACategory() {
		MainActivity main = logInAs("E1002", "password2");
		click(main, R.id.rl_lifestyle_tab);
		click(main, R.id.bt_enjoy_exclusive);
		ListAdapter videos = exclusive(main);
		click(main, R.id.category);
		// pick waits for the category dialog that the tap opens.
		pick(main, "Staff News");
		assertEquals(List.of("Staff Benefits Briefing"), titles(videos));
		assertEquals("Staff News", ((TextView) main.findViewById(R.id.tv_cat)).getText().toString());
		tapRow(videos, 0, R.id.tv_to_watch);
		ChatEXActivity room = next(main, ChatEXActivity.class);
		// the video plays in the room's player; playing it is the device's part
		VideoView player = (VideoView) find(room.getWindow().getDecorView(), v -> v instanceof VideoView);
		// The room's player is given the video file's address on this run's server.
		assertEquals(IOTalkConstants.SERVER + "/files/exclusive-302.mp4", shadowOf(player).getVideoURIString());
		// Opening the room joins this user to the server's group for the video.
		waitFor(() -> server.groups.get("room-302").joined.containsKey(server.userByLogin("E1002").id));
	}

	@Test
	public void filtersOfTheTvChannels() {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_lifestyle_tab);
		ListAdapter tv = feed(main, R.id.lv_tv_native, 2);
		TextView result = main.findViewById(R.id.tv_result_filter);
		filter(main, "CAMPUS"); // any case, any part of the name
		waitFor(() -> tv.getCount() == 1);
		assertEquals(List.of("Campus TV"), titles(tv));
		// the result line counts the rows (the host's filter runs at once here, before the line takes the new text)
		assertTrue(result.isShown() && result.getText().toString().endsWith("(1)"));
		filter(main, "radio");
		waitFor(() -> tv.getCount() == 0);
		assertTrue(result.isShown() && result.getText().toString().endsWith("(0)"));
		// Cancelling brings back both channels and hides the filter box and the result line.
		click(main, R.id.bt_cancel_filter);
		waitFor(() -> tv.getCount() == 2);
		assertEquals(View.GONE, main.findViewById(R.id.tv_filter_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.result_filter).getVisibility());
	}

	@Test
	public void categoriesAndFilterOfTheExclusiveVideos() {
		MainActivity main = logInAs("E1002", "password2");
		click(main, R.id.rl_lifestyle_tab);
		click(main, R.id.bt_enjoy_exclusive);
		// only active videos, by title
		ListAdapter videos = exclusive(main);
		List<String> all = List.of("Graduation Ceremony", "Staff Benefits Briefing", "Welcome Week Highlights");
		assertEquals(all, titles(videos));
		TextView category = main.findViewById(R.id.tv_cat);
		// a sub-category
		click(main, R.id.category);
		// The first pick shows the category's sub-categories in the dialog, and the second chooses
		// one; the label joins the two names with a colon.
		pick(main, "Campus Life");
		pick(main, "Events");
		assertEquals(List.of("Graduation Ceremony"), titles(videos));
		assertEquals("Campus Life: Events", category.getText().toString());
		// the picker opens inside that category: all of it
		click(main, R.id.category);
		// Choosing All inside a category shows the category's two videos under a label of the
		// category name alone.
		pick(main, "All");
		assertEquals(List.of("Graduation Ceremony", "Welcome Week Highlights"), titles(videos));
		assertEquals("Campus Life", category.getText().toString());
		// the text filter works within the category
		filter(main, "week");
		waitFor(() -> videos.getCount() == 1);
		assertEquals(List.of("Welcome Week Highlights"), titles(videos));
		click(main, R.id.bt_cancel_filter);
		// Cancelling the text filter goes back to the category's two videos, not all three.
		waitFor(() -> videos.getCount() == 2);
		// back to every category
		click(main, R.id.category);
		// The dialog's back button leads from the sub-categories to the top-level list, where All
		// restores every video.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_back_category).performClick();
		pick(main, "All");
		assertEquals(all, titles(videos));
		assertEquals("All", category.getText().toString());
	}

	@Test
	public void aCategoryWithMoreSubCategoriesThanCategories() {
		MainActivity main = logInAs("E1002", "password2");
		click(main, R.id.rl_lifestyle_tab);
		click(main, R.id.bt_enjoy_exclusive);
		ListAdapter videos = exclusive(main);
		// Campus Life has three sub-categories, one more than there are categories
		click(main, R.id.category);
		pick(main, "Campus Life");
		pick(main, "Talks");
		assertEquals("Campus Life: Talks", ((TextView) main.findViewById(R.id.tv_cat)).getText().toString());
		// The chosen sub-category has no videos, so the feed is empty.
		assertEquals(0, videos.getCount());
	}

	/** Taps the category picker's row with this name. */
	private static void pick(MainActivity main, String name) {
		// The latest dialog is waited for until it is showing, since it may appear after the tap
		// that opens it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_category);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built with getView and searched for a TextView showing exactly the name.
			View row = rows.getAdapter().getView(i, null, rows);
			if (find(row, v -> v instanceof TextView && name.equals(((TextView) v).getText().toString())) != null) {
				rows.performItemClick(row, i, i);
				// Idling the main looper runs work posted by the click before the caller checks
				// the list.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no category " + name);
	}

	@Test
	public void listenToTheMusicPage() throws Exception {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_lifestyle_tab);
		click(main, R.id.rl_lifestyle_tab1);
		View pages = main.findViewById(R.id.fl_webviews);
		assertTrue(pages.isShown());
		WebView page = (WebView) find(pages, v -> v instanceof WebView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The music tab loads a fixed page on this run's server, with no token in its address.
		assertEquals(IOTalkConstants.SERVER + "/content/page/music", url);
		String[] music = get(url);
		assertEquals("200", music[0]);
		// The fetched page names the track and links its file.
		assertTrue(music[1], music[1].contains("Morning Campus") && music[1].contains("/files/music-202.mp3"));
	}

	// ---- the More tab ----

	@Test
	public void aboutTheApp() {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_more_tab);
		click(main, R.id.bt_info);
		About2Activity about = next(main, About2Activity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		click(about, R.id.ll_appname);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.talsaria.example", site.getDataString());
		click(about, R.id.ll_email);
		// The e-mail tap starts a chooser; the mail intent carrying the address list is its
		// EXTRA_INTENT.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"care@talsaria.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(about, R.id.ll_care_center);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021234567", dial.getDataString());
		// a device without a dialer says so
		shadowOf(about.getApplication()).checkActivities(true);
		click(about, R.id.ll_care_center);
		assertEquals(about.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
		shadowOf(about.getApplication()).checkActivities(false);
		click(about, R.id.ll_privacy);
		Intent privacy = shadowOf(about).getNextStartedActivity();
		assertEquals(WebView3Activity.class.getName(), privacy.getComponent().getClassName());
		assertTrue(privacy.getStringExtra("url").endsWith("/content/page/privacy"));
	}

	@Test
	public void sendFeedback() throws Exception {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_more_tab);
		click(main, R.id.bt_info);
		About2Activity about = next(main, About2Activity.class);
		click(about, R.id.ll_feedback);
		WebView2Activity feedback = next(about, WebView2Activity.class);
		assertEquals("Feedback", ((TextView) feedback.findViewById(R.id.tv_nav_title)).getText().toString());
		String id = server.userByLogin("E1001").id;
		String url = loaded(feedback, R.id.wv_more_webview);
		// The feedback page is addressed by the user's server id.
		assertEquals(IOTalkConstants.URL_IOTALK + "feedback?egg_id=" + id, url);
		// the web view shows the form and sends it, as the device's browser engine does
		String[] form = get(url);
		// The form carries the id in an egg_id field and offers Bug Report as a topic.
		assertTrue(form[1], form[0].equals("200") && form[1].contains("name=\"egg_id\" value=\"" + id + "\"") && form[1].contains("<option>Bug Report</option>"));
		// An empty comment is refused with status 400, and nothing is stored.
		String[] empty = http("POST", IOTalkConstants.URL_IOTALK + "feedback", "egg_id=" + id + "&topic=Bug+Report&comment=");
		assertTrue(empty[1], empty[0].equals("400") && empty[1].contains("Please write your feedback.") && server.feedback.isEmpty());
		// URLEncoder turns "The app & I" into "The+app+%26+I", so the ampersand stays part of the
		// comment, which the server stores decoded.
		String[] sent = http("POST", IOTalkConstants.URL_IOTALK + "feedback", "egg_id=" + id + "&topic=Bug+Report&comment=" + URLEncoder.encode("The app & I", "UTF-8"));
		assertTrue(sent[1], sent[0].equals("200") && sent[1].contains("Thank you"));
		assertEquals(1, server.feedback.size());
		assertEquals(List.of(id, "Bug Report", "The app & I"), List.of(server.feedback.get(0).get("egg_id"), server.feedback.get(0).get("topic"),
				server.feedback.get(0).get("comment")));
	}

	@Test
	public void openTheWebPagesOfTheMoreMenu() throws Exception {
		MainActivity main = logInAs("E1001", "password1");
		// Parallel arrays: each menu label and the page path it opens.
		String[] labels = {"Exclusive Contents", "Privileges", "Press", "Activities"};
		String[] pages = {"exclusive", "privileges", "press", "activities"};
		for (int i = 0; i < labels.length; i++) {
			more(main, labels[i]);
			WebViewActivity web = next(main, WebViewActivity.class);
			assertEquals(labels[i], ((TextView) web.findViewById(R.id.tv_nav_title)).getText().toString());
			String url = loaded(web, R.id.wv_more_webview);
			// Each page address ends with its path and the current session token.
			assertTrue(url, url.endsWith("/content/page/" + pages[i] + "?m_access_token=" + token()));
			String[] page = get(url);
			assertTrue(page[1], page[0].equals("200") && page[1].contains("<h1>" + labels[i] + "</h1>") && page[1].contains("Welcome, Somchai Jaidee."));
			// The same address with the token replaced is refused with 401, so the page checks the
			// token.
			assertEquals("401", get(url.replace(token(), "expired"))[0]);
		}
	}

	@Test
	public void openTheEStore() {
		MainActivity main = logInAs("E1001", "password1");
		more(main, "TU e-Store");
		// Only that the entry starts EmptyActivity is checked.
		next(main, EmptyActivity.class);
	}

	@Test
	public void browseGamesSeeOneAndDownloadIt() throws Exception {
		MainActivity main = logInAs("E1001", "password1");
		more(main, "Games");
		GamesActivity games = next(main, GamesActivity.class);
		ListAdapter list = feed(games, R.id.lv_more_game, 3);
		View quiz = list.getView(0, null, null);
		assertEquals("Campus Quiz", ((TextView) quiz.findViewById(R.id.tv_game_name)).getText().toString());
		quiz.findViewById(R.id.bt_detail_game).performClick();
		// The detail screen's start is waited for rather than expected at once.
		waitFor(() -> shadowOf(games).peekNextStartedActivity() != null);
		GameDetailActivity detail = next(games, GameDetailActivity.class);
		assertEquals("Campus Quiz", ((TextView) detail.findViewById(R.id.tv_nav_title)).getText().toString());
		WebView page = (WebView) find(detail.getWindow().getDecorView(), v -> v instanceof WebView);
		String[] shown = get(shadowOf(page).getLastLoadedUrl());
		assertTrue(shown[1], shown[0].equals("200") && shown[1].contains("Test what you know about the campus."));
		// download: confirm, then the device's download manager fetches the package
		quiz.findViewById(R.id.bt_download_game).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure download game? Campus Quiz", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DownloadManager dm = (DownloadManager) games.getSystemService(Context.DOWNLOAD_SERVICE);
		// Confirming enqueues exactly one request with the download manager.
		waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		// The request is looked up by the id kept in GamesView.enqueue.
		DownloadManager.Request request = shadowOf(dm).getRequest(com.talsaria.iotalk.egg.views.GamesView.enqueue);
		Uri from = shadowOf(request).getUri();
		assertTrue(from.toString(), from.toString().endsWith("/content/game/download/501"));
		// The package is saved in the public downloads directory as 501.apk, matching the id that
		// ends the source path.
		assertTrue(shadowOf(request).getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/501.apk"));
		// The source address answers 200 on this run's server.
		assertEquals("200", get(from.toString())[0]);
	}

	@Test
	public void gamesDownloadOnlyWhenConfirmedAndAvailable() {
		MainActivity main = logInAs("E1001", "password1");
		more(main, "Games");
		GamesActivity games = next(main, GamesActivity.class);
		ListAdapter list = feed(games, R.id.lv_more_game, 3);
		DownloadManager dm = (DownloadManager) games.getSystemService(Context.DOWNLOAD_SERVICE);
		View quiz = list.getView(0, null, null);
		quiz.findViewById(R.id.bt_download_game).performClick();
		// The negative button cancels the first game's download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		View tycoon = list.getView(2, null, null);
		assertEquals("Lab Tycoon", ((TextView) tycoon.findViewById(R.id.tv_game_name)).getText().toString());
		tycoon.findViewById(R.id.bt_download_game).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the third game ends in a failure toast instead of a request.
		waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
		// Neither the cancelled nor the failed download reached the download manager.
		assertEquals(0, shadowOf(dm).getRequestCount());
	}
}
