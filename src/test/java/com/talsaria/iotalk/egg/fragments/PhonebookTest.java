/*
 * Drives the phonebook tab, its directory search, profile cards, block list and own-profile
 * settings against the server inherited from AppTest, then checks both what the screens show and
 * what the server recorded. Each test seeds accounts, friendships or requests on the server before
 * logging in, because the screens read them as they load. The static helpers turn one section of
 * an expandable list into "name|button" strings and find and click a row by its exact display
 * name. Clicks start requests that finish later, so a step is followed by settle or a wait before
 * anything is asserted.
 */
package com.talsaria.iotalk.egg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BlockActivity;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.FriendProfileActivity;
import com.talsaria.iotalk.egg.activities.IOTalkSettingActivity;
import com.talsaria.iotalk.egg.activities.SettingChangeProfileInfoActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.fragments.dialog.ProfileDialog;
import com.talsaria.iotalk.egg.helper.RealmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The phonebook tab: the company phonebook, the directory search and friend requests. */
public class PhonebookTest extends AppTest {

	/** The rows of one section of a phonebook list, each as "name|button" ("name" when the button is hidden). */
	public static List<String> rows(ExpandableListView list, int group) {
		// Each child view is bound anew by the adapter with no view to recycle, so rows that are
		// off screen are read as well.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int c = 0; c < a.getChildrenCount(group); c++) {
			View v = a.getChildView(group, c, false, null, list);
			// The button text is appended only when the button is VISIBLE, so a row with an
			// invisible or gone button reads as the name alone; a visible "Invite" gives
			// "name|Invite".
			TextView button = v.findViewById(R.id.bt_invite);
			rows.add(((TextView) v.findViewById(R.id.tv_display_name)).getText()
					+ (button.getVisibility() == View.VISIBLE ? "|" + button.getText() : ""));
		}
		return rows;
	}

	/** Waits until a section shows these rows. */
	static void assertRows(ExpandableListView list, int group, List<String> expected) {
		// If the wait runs out, its AssertionError is caught and replaced by assertEquals, so a
		// failure shows the expected and the actual rows instead of a bare timeout.
		try {
			waitFor(() -> rows(list, group).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(list, group));
		}
	}

	/** The row of this name in a section, as a user would find it, clicked on its button or on itself. */
	public static void tap(ExpandableListView list, int group, String name, boolean button) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(group); c++) {
			View v = a.getChildView(group, c, false, null, list);
			// The name must match exactly and the first match wins, so two rows with one name
			// would always hit the earlier row.
			if (((TextView) v.findViewById(R.id.tv_display_name)).getText().toString().equals(name)) {
				// ll_root is the whole row and bt_invite its action button; settle then lets the
				// request that the click starts finish before the caller checks anything.
				v.findViewById(button ? R.id.bt_invite : R.id.ll_root).performClick();
				settle();
				return;
			}
		}
		// The message lists the section's rows, to show what was there instead.
		throw new AssertionError("no row " + name + " in " + rows(list, group));
	}

	/** The phonebook tab of a logged-in user, once its contacts have loaded. */
	public static ExpandableListView phonebookTab(MainActivity main) {
		click(main, R.id.rl_phonebook_tab);
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.lv_phonebook)).getRefreshableView();
		// The tab counts as loaded once section 5 has any child, so a test whose user has nothing
		// in that section would time out here.
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(5) > 0);
		settle(); // the tab goes on to load the relations
		return list;
	}

	/** The directory search opened from the tab's search icon, once its relation lists have loaded. */
	static ExpandableListView search(MainActivity main, String query) {
		// Opening the tab first loads the contacts and shows the search field; the query goes into
		// the tab's field, and the icon then opens the PhoneBookSearch fragment, which is found by
		// its tag.
		ExpandableListView tab = phonebookTab(main);
		type(main, R.id.et_search, query);
		click(main, R.id.iconSearch);
		PhoneBookSearch search = (PhoneBookSearch) main.getSupportFragmentManager().findFragmentByTag("PhoneBookSearch");
		// The search fragment has a list of its own, and settle gives its relation requests time
		// to finish.
		ExpandableListView list = ((PullToRefreshExpandableListView) search.getView().findViewById(R.id.search_lv_phonebook)).getRefreshableView();
		settle();
		return list;
	}

	/** Lets the chained requests of a screen run to their end. */
	public static void settle() {
		// A fixed pause of 1.5 seconds of wall-clock time: the condition looks only at the clock,
		// so it waits at least 1500 ms whatever the app does.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Taps the positive button of the confirmation now showing. */
	public static void confirm() {
		// button1 is a dialog's positive button, and only the latest dialog is touched, so the
		// confirmation must be the newest dialog shown.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		settle();
	}

	/** The profile card a row opened. */
	public static Dialog profileCard(Activity act) {
		// The card lives in the framework fragment manager under the "ProfileDialog" tag, not in
		// the support manager that the search uses; if no card is open the lookup gives null and
		// the call throws.
		return ((ProfileDialog) act.getFragmentManager().findFragmentByTag("ProfileDialog")).getDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private String id(String staffId) {
		// Turns a staff login into the server's own user id, which keys friendRequests and
		// friends.
		return server.userByLogin(staffId).id;
	}

	@Test
	public void browseThePhonebook() {
		// E1003 has an account but no relation to the user, while the others in the expected list
		// have no account; this difference decides Add versus Invite.
		server.addAccount("E1003", "password3");
		server.befriend(server.addAccount("E1004", "password4").id, server.addAccount("E1001", "password1").id);
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView list = phonebookTab(a);
		// the friend comes first; a colleague in the app can be added, the others invited
		assertRows(list, 5, List.of("Pranee Thongdee", "Malee Srisuk|Invite", "Kittisak Boonmee|Invite", "Anan Wongsa|Add"));
		assertRows(list, 0, List.of("Somchai Jaidee"));
		assertRows(list, 2, List.of("Campus News"));
		// Loading also stores the logged-in user's profile locally, where RealmHelper reads it
		// back.
		assertEquals("Software Engineer", RealmHelper.getUserProfile(list.getContext()).getPosition());

		// a pull reloads the phonebook and the friends made since
		server.befriend(id("E1003"), id("E1001"));
		PullToRefreshExpandableListView tab = a.findViewById(R.id.lv_phonebook);
		// A drag made by hand at x=100: down at y=10, move to y=400, up at y=400, which is a
		// 390-pixel pull from the top that starts a reload.
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			tab.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		// After the reload E1003 is a friend as well, so its row loses its button and sits with
		// the other friend ahead of the contacts who can be invited.
		assertRows(list, 5, List.of("Anan Wongsa", "Pranee Thongdee", "Malee Srisuk|Invite", "Kittisak Boonmee|Invite"));
	}

	@Test
	public void friendRequestAccepted() {
		server.addAccount("E1002", "password2");
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView tab = phonebookTab(a);
		// Tapping Add sends a request; the button then reads Added, and the server holds E1002 in
		// E1001's set of outgoing requests.
		waitFor(() -> rows(tab, 5).contains("Malee Srisuk|Add"));
		tap(tab, 5, "Malee Srisuk", true);
		waitFor(() -> rows(tab, 5).contains("Malee Srisuk|Added"));
		assertTrue(server.friendRequests.get(id("E1001")).contains(id("E1002")));

		// The same app, now logged in as the receiver; an empty query lists everyone, and the
		// pending request shows there as Accept.
		MainActivity b = enter(logOut(a), "E1002", "password2");
		ExpandableListView list = search(b, "");
		assertRows(list, 5, List.of("Somchai Jaidee|Accept"));
		tap(list, 5, "Somchai Jaidee", true);
		// tap already settles, so this second pause gives both the accept and the reload that
		// follows it time to finish.
		settle();
		// Friendship is checked in both directions because the server records it for each user
		// separately.
		assertTrue(server.areFriends(id("E1001"), id("E1002")) && server.areFriends(id("E1002"), id("E1001")));
		assertRows(list, 5, List.of("Somchai Jaidee"));
	}

	@Test
	public void cancelAndRejectOnTheProfileCard() {
		server.addAccount("E1002", "password2");
		// friendRequests maps a sender's id to the set of receivers; a mutable HashSet is needed
		// because rejecting removes from it, which Set.of would refuse.
		server.friendRequests.put(server.addAccount("E1003", "password3").id, new HashSet<>(Set.of(server.addAccount("E1001", "password1").id)));
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView list = search(a, "");
		assertRows(list, 5, List.of("Anan Wongsa|Accept", "Malee Srisuk|Add"));

		tap(list, 5, "Malee Srisuk", false);
		Dialog card = profileCard(a);
		// On a non-friend's card the chat button serves as the relation button: Add, then the
		// cancel label once a request is out, then Add again.
		assertEquals("Add", text(card, R.id.bt_profile_box_chat));
		card.findViewById(R.id.bt_profile_box_chat).performClick();
		settle();
		assertEquals(Set.of(id("E1002")), server.friendRequests.get(id("E1001")));
		assertEquals(a.getString(R.string.phonebook_button_cancel), text(card, R.id.bt_profile_box_chat));
		card.findViewById(R.id.bt_profile_box_chat).performClick();
		settle();
		// Cancelling leaves an empty set, not a missing key.
		assertEquals(Set.of(), server.friendRequests.get(id("E1001")));
		assertEquals("Add", text(card, R.id.bt_profile_box_chat));
		card.findViewById(R.id.bt_profile_box_close).performClick();

		tap(list, 5, "Anan Wongsa", false);
		card = profileCard(a);
		// For an incoming request the call button reads Reject, and it asks for confirmation
		// before it acts.
		assertEquals("Reject", text(card, R.id.bt_profile_box_call));
		card.findViewById(R.id.bt_profile_box_call).performClick();
		assertEquals(a.getString(R.string.confirm_reject), dialogMessage());
		confirm();
		assertEquals(Set.of(), server.friendRequests.get(id("E1003")));
		assertFalse(server.areFriends(id("E1001"), id("E1003")));
	}

	@Test
	public void favouriteAndUnfriend() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView list = phonebookTab(a);
		// The extra pause lets the relation requests finish, so the friend heads the section.
		settle();
		assertEquals("Malee Srisuk", rows(list, 5).get(0));
		tap(list, 5, "Malee Srisuk", false);
		Dialog card = profileCard(a);
		card.findViewById(R.id.iv_profile_box_favorite).performClick();
		settle();
		// The favourite flag sits on E1001's entry for E1002, and section 3 then lists that
		// friend.
		assertTrue(server.friends.get(id("E1001")).get(id("E1002")).favorite);
		assertRows(list, 3, List.of("Malee Srisuk"));

		card.findViewById(R.id.tv_view_profile).performClick();
		// The profile screen is only recorded by the shadow, so the test builds and sets it up
		// from the recorded intent.
		FriendProfileActivity profile = Robolectric.buildActivity(FriendProfileActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("0812345672", ((TextView) profile.findViewById(R.id.tv_tel)).getText().toString());
		// On this screen tv_view_textleft is the unfriend action, and it asks first.
		click(profile, R.id.tv_view_textleft);
		assertEquals(a.getString(R.string.confirm_un_friend), dialogMessage());
		confirm();
		assertFalse(server.areFriends(id("E1001"), id("E1002")) || server.areFriends(id("E1002"), id("E1001")));
	}

	@Test
	public void blockListAndUnblock() {
		// Malee, not a friend, is blocked
		String me = server.addAccount("E1001", "password1").id, malee = server.addAccount("E1002", "password2").id;
		// A Friend entry flagged as blocked, with no friendship: the block list shows it while the
		// phonebook still offers Add.
		server.friends.put(me, new HashMap<>(Map.of(malee, new StubServer.Friend())));
		server.friends.get(me).get(malee).block = true;
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView tab = phonebookTab(a);
		waitFor(() -> rows(tab, 5).contains("Malee Srisuk|Add"));
		IOTalkSettingActivity settings = openSettings(a);
		click(settings, R.id.ll_setting_block);
		BlockActivity blocks = next(settings, BlockActivity.class);
		ListView list = blocks.findViewById(R.id.lv_block);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Malee Srisuk", ((TextView) row.findViewById(R.id.tv_block_name)).getText().toString());
		row.findViewById(R.id.bt_block_unblock).performClick();
		confirm();
		// Unblocking drops the whole entry from the user's friends map, not just the flag.
		assertFalse(server.friends.get(me).containsKey(malee));
		assertEquals(0, list.getAdapter().getCount());
		// unblocked, she is still someone to add
		assertTrue(rows(tab, 5).contains("Malee Srisuk|Add"));
	}

	@Test
	public void searchAndInviteBySms() {
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView tab = phonebookTab(a);
		waitFor(() -> rows(tab, 5).contains("Kittisak Boonmee|Invite"));
		tap(tab, 5, "Kittisak Boonmee", true);
		assertEquals(a.getString(R.string.msg_confirm_send_invite), dialogMessage());
		confirm();
		// Invite opens the SMS app through ACTION_VIEW with an sms: URI of the contact's number
		// and the invite text as sms_body.
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:0812345675", sms.getDataString());
		assertEquals(a.getString(R.string.msg_send_invite), sms.getStringExtra("sms_body"));

		ExpandableListView list = search(a, "Kittisak");
		// The extra pause lets the search's relation lists load before the row is checked.
		settle();
		assertRows(list, 5, List.of("Kittisak Boonmee|Invite"));
	}

	@Test
	public void aSecondSearchListsItsOwnRows() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView list = search(a, "a");
		// Each of the four other names contains an "a", so all of them match; the friend heads the
		// list without a button.
		assertRows(list, 5, List.of("Malee Srisuk", "Anan Wongsa|Invite", "Kittisak Boonmee|Invite", "Pranee Thongdee|Invite"));
		PhoneBookSearch dialog = (PhoneBookSearch) a.getSupportFragmentManager().findFragmentByTag("PhoneBookSearch");
		EditText field = dialog.getView().findViewById(R.id.et_search);
		field.setText("Pranee");
		// Enter in the fragment's own field runs the search again in place, replacing the rows.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertRows(list, 5, List.of("Pranee Thongdee|Invite"));

		// After back closes the search, a new search must list only the new query's rows.
		dialog.getDialog().onBackPressed();
		settle();
		assertRows(search(a, "Pranee"), 5, List.of("Pranee Thongdee|Invite"));
	}

	@Test
	public void officialAccountChat() {
		MainActivity a = logInAs("E1001", "password1");
		ExpandableListView list = phonebookTab(a);
		waitFor(() -> rows(list, 2).size() == 1);
		tap(list, 2, "Campus News", false);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatPMActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("official", false));
		// The chat must open with the id of the server's first official account and the official
		// flag set.
		assertEquals(server.officialAccounts.get(0).get("officialaccount_id").getAsString(), chat.getStringExtra("friend_id"));
		// The chat screen is built from that same intent and must not finish at once.
		assertFalse(Robolectric.buildActivity(ChatPMActivity.class, chat).setup().get().isFinishing());
	}

	@Test
	public void ownProfileName() {
		ActivityController<IOTalkSettingActivity> controller = settings(logInAs("E1001", "password1"));
		IOTalkSettingActivity settings = controller.get();
		assertEquals("0812345671", ((TextView) settings.findViewById(R.id.tv_phone_number)).getText().toString());

		click(settings, R.id.ll_display_name);
		// The settings screen is paused while the change screen is in front and resumed
		// afterwards, as a real return would do; the name check on it depends on that resume.
		controller.pause();
		SettingChangeProfileInfoActivity change = next(settings, SettingChangeProfileInfoActivity.class);
		type(change, R.id.et_change_info, "Chai");
		click(change, R.id.bt_save);
		waitFor(change::isFinishing);
		controller.resume();
		assertEquals("Chai", server.userByLogin("E1001").displayName);
		// The settings screen shows the new name inside parentheses.
		assertEquals("(Chai)", ((TextView) settings.findViewById(R.id.tv_display_name_info)).getText().toString());
	}
}
