/*
 * Runs the chat features against the stub server and its chat socket: thread lists, private, group
 * and public rooms, media, shared feed items and room menus. Helpers read the UI by walking
 * visible views and joining their text, so checks compare the strings shown on screen. A second
 * user is played by a separate socket.io connection that carries an HTTP log-in token and emits pm
 * or gm events. Most tests seed accounts and friendships on the server, log in through the app,
 * open a room from the phonebook, act, and then poll until the server or the screen shows the
 * result.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.datamodels.BookmarksData;
import com.talsaria.iotalk.egg.fakedroid.FlakeView;
import com.talsaria.iotalk.egg.fragments.ChatFragment;
import com.talsaria.iotalk.egg.fragments.EnjoyFragment;
import com.talsaria.iotalk.egg.fragments.MoreFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookFragmentNew;
import com.talsaria.iotalk.egg.fragments.PhonebookTest;
import com.talsaria.iotalk.egg.fragments.PhotowallFragment;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;
import com.talsaria.iotalk.egg.socket.ChatSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import io.socket.client.IO;
import net.zalralia.library.videostreaming.ZalraliaVideoView;
import io.socket.client.Socket;
import stubserver.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Chats: the thread list, private rooms over the chat socket, and the room's actions. */
public class ChatTest extends AppTest {

	/** Every text a view shows, its children's included. */
	public static String texts(View v) {
		// Stops at a text view and adds a trailing space, so joined texts stay apart; for example,
		// two text children showing A and B give "A B ".
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		// Only children marked VISIBLE are read, so hidden or gone views add nothing; a view that
		// is neither text nor group gives an empty string.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The rows of the chat tab's thread list, each as the texts it shows. */
	public static List<String> threads(MainActivity main) {
		List<String> rows = new ArrayList<>();
		// The list may not be inflated yet; in that case an empty list is returned instead of
		// failing.
		PullToRefreshExpandableListView tab = main.findViewById(R.id.lv_chats);
		if (tab == null) return rows;
		ExpandableListView list = tab.getRefreshableView();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Reads only the children of group 0, with a fresh child view built by the adapter for
		// each one instead of the rows on screen, and trims the trailing space that texts leaves.
		for (int c = 0; c < a.getChildrenCount(0); c++) rows.add(texts(a.getChildView(0, c, false, null, list)).trim());
		return rows;
	}

	/** The messages a room shows, each as the texts of its row. */
	public static List<String> messages(BaseChatActivity room) {
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.list_chat_message)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows with no visible text are dropped, so positions in the result need not match
			// adapter positions.
			String t = texts(a.getView(i, null, list)).trim();
			if (!t.isEmpty()) rows.add(t);
		}
		return rows;
	}

	/** The thread row on screen that shows this text. */
	public static View threadRow(MainActivity main, String text) {
		ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.lv_chats)).getRefreshableView();
		// Unlike threads, this searches the list's current child views, so only rows already laid
		// out are found and the returned view can take clicks.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		// The failure lists the rows read through the adapter, so it shows what the list held.
		throw new AssertionError("no thread " + text + " in " + threads(main));
	}

	public static boolean shows(List<String> rows, String text) {
		// A substring match on each row; returns false for an empty list.
		for (String r : rows) if (r.contains(text)) return true;
		return false;
	}

	/** A private room with a friend, opened from the friend's profile card on the phonebook tab. */
	public static ChatPMActivity roomFromPhonebook(MainActivity main, String name) {
		ExpandableListView list = PhonebookTest.phonebookTab(main);
		waitFor(() -> PhonebookTest.rows(list, 5).contains(name)); // shown as a friend, with no button
		// the main screen's chat socket is up, as it is by the time a user opens a room (a room opened
		// before asks for no history)
		waitFor(() -> ChatSocket.getInstance().isConnected());
		// Tapping the friend's row opens the profile card; the card's chat button then asks the
		// main screen to start the room.
		PhonebookTest.tap(list, 5, name, false);
		PhonebookTest.profileCard(main).findViewById(R.id.bt_profile_box_chat).performClick();
		// Robolectric only records the started intent, so the room is built and launched from that
		// intent here.
		ChatPMActivity room = launch(Robolectric.buildActivity(ChatPMActivity.class, shadowOf(main).getNextStartedActivity())).get();
		PhonebookTest.settle();
		// Checked again once the room has started, before the room is handed to the caller.
		waitFor(() -> ChatSocket.getInstance().isConnected());
		return room;
	}

	/** Opens the room's attach panel with its "+" button and taps this control, which shows and is enabled. */
	public static void attach(BaseChatActivity room, int control) {
		// The panel is opened first, because the control is checked below as shown and enabled.
		click(room, R.id.bt_add);
		View v = room.findViewById(control);
		assertTrue("the attach panel hides or disables this control", v.isShown() && v.isEnabled());
		click(room, control);
	}

	public static void send(BaseChatActivity room, String text) {
		// Sending is not awaited here; callers wait on the server or the screen themselves.
		type(room, R.id.edt_chat, text);
		click(room, R.id.bt_send);
	}

	@Test
	public void sendAndReceiveAMessage() {
		// Both accounts are created and befriended before any log-in, so the phonebook lists the
		// friend on its first load.
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity a = logInAs("E1001", "password1");
		ChatPMActivity room = roomFromPhonebook(a, "Malee Srisuk");
		send(room, "Hello Malee");
		// The server is checked before the screen, which proves the text reached the server and
		// went to the right receiver.
		waitFor(() -> server.messages.size() == 1);
		assertEquals("Hello Malee", server.messages.get(0).msg);
		assertEquals(server.userByLogin("E1002").id, server.messages.get(0).receiverId);
		waitFor(() -> shows(messages(room), "Hello Malee"));

		// The same app logs out and logs in as the receiver, so the receiver's thread has to come
		// from the server.
		MainActivity b = enter(logOut(a), "E1002", "password2");
		click(b, R.id.rl_chat_tab);
		waitFor(() -> threads(b).size() == 1);
		assertTrue(threads(b).get(0), threads(b).get(0).contains("Hello Malee"));
	}

	/** The other user, on a socket of their own: sends a private message to the given user. */
	private void otherUserSends(String staffId, String password, String toId, String text) throws Exception {
		// A private message: the pm event, addressed by receiver_id.
		otherUserSends(staffId, password, "pm", "receiver_id", toId, text);
	}

	private void otherUserSends(String staffId, String password, String event, String toKey, String toId, String text) throws Exception {
		Socket socket = otherUser(staffId, password);
		// The message id is built from the text's hash, so the same text always gives the same id;
		// the token is the one otherUser stored.
		socket.emit(event, new JSONObject().put("msg_id", "m-" + text.hashCode()).put(toKey, toId).put("msg", text)
				.put("media_type", "").put("media_url", "").put("token", tokens.get(staffId)));
		int before = server.messages.size();
		waitFor(() -> server.messages.size() > before);
		// Disconnects only after the server holds more messages than it did when counted.
		socket.disconnect();
	}

	/**
	 * Session tokens by staff id; otherUser fills the map and a later log-in of the same id
	 * replaces the entry.
	 */
	private final Map<String, String> tokens = new java.util.HashMap<>();

	/** The other user, logged in on a socket of their own. */
	private Socket otherUser(String staffId, String password) throws Exception {
		// A fresh token is fetched on each call, so every socket carries a current session.
		tokens.put(staffId, token(staffId, password));
		IO.Options options = new IO.Options();
		// The socket identifies itself in its query string: the server's user id as sso_id and the
		// token as session_id.
		options.query = "sso_id=" + server.userByLogin(staffId).id + "&session_id=" + tokens.get(staffId);
		Socket socket = IO.socket(IOTalkConstants.SOCKET_SERVER, options);
		// The latch is released by the connect event; if that has not happened within ten seconds
		// the assertion fails before anything is emitted.
		CountDownLatch connected = new CountDownLatch(1);
		socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
		socket.connect();
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		return socket;
	}

	/** A log-in's session token, as the server gives it. */
	static String token(String staffId, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(IOTalkConstants.SERVER + "/auth/local").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(new JSONObject().put("email", staffId).put("password", password).toString().getBytes("UTF-8"));
		// Reads the whole response and takes data.token from its JSON; a 4xx or 5xx status makes
		// getInputStream throw, which fails the test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("token");
	}

	@Test
	public void readReceipt() throws Exception {
		ChatPMActivity room = roomWithMessage("Did you read this?");
		// roomWithMessage leaves exactly one message on the server, which is the one sent from the
		// room.
		StubServer.Message sent = server.messages.get(0);
		Socket other = otherUser("E1002", "password2");
		// The other user acknowledges the message by its ref and msg_id, with status read.
		other.emit("ack", new JSONObject().put("ref", sent.ref)
				.put("messages", new JSONArray().put(new JSONObject().put("msg_id", sent.msgId).put("status", "read"))));
		// Both sides must show the receipt: the server's readBy gains the reader's id and the room
		// displays Read.
		waitFor(() -> sent.readBy.contains(server.userByLogin("E1002").id) && shows(messages(room), "Read"));
		other.disconnect();
	}

	@Test
	public void receiveInAnOpenRoom() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		// Sent from a separate socket while the room is open, so the room must pick the message up
		// live.
		otherUserSends("E1002", "password2", server.userByLogin("E1001").id, "Are you there?");
		PhonebookTest.settle();
		waitFor(() -> shows(messages(room), "Are you there?"));
	}

	@Test
	public void switchTabs() {
		MainActivity main = logInAs("E1001", "password1");
		ViewPager pager = main.findViewById(R.id.vp_main);
		// Parallel arrays: tapping tabs[i] must select pager page i, and that page's fragment
		// class must be screens[i].
		int[] tabs = {R.id.rl_phonebook_tab, R.id.rl_chat_tab, R.id.rl_photowall_tab, R.id.rl_lifestyle_tab, R.id.rl_more_tab};
		Class<?>[] screens = {PhonebookFragmentNew.class, ChatFragment.class, PhotowallFragment.class, EnjoyFragment.class, MoreFragmentNew.class};
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(screens[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
		}
		// "My Social" in the More menu shows the photowall; back returns to the More tab
		RecyclerView menu = main.findViewById(R.id.recycler_view);
		// Position 4 of the More menu is taken as the entry named above; its click moves the pager
		// to page 2.
		menu.findViewHolderForAdapterPosition(4).itemView.performClick();
		assertEquals(2, pager.getCurrentItem());
		// The first back undoes that jump to page 4 and keeps the activity open; back after a
		// plain tab tap finishes it.
		main.onBackPressed();
		assertEquals(4, pager.getCurrentItem());
		assertFalse(main.isFinishing());
		click(main, R.id.rl_photowall_tab);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Two users who have talked: the second one's chat tab with the thread. */
	private MainActivity chatTabWithThread() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		// Sent before E1001 logs in, so the thread has to come from history.
		otherUserSends("E1002", "password2", server.userByLogin("E1001").id, "Lunch today?");
		MainActivity a = logInAs("E1001", "password1");
		click(a, R.id.rl_chat_tab);
		waitFor(() -> threads(a).size() == 1);
		return a;
	}

	@Test
	public void openAndHideAThread() throws Exception {
		MainActivity a = chatTabWithThread();
		// A row shows the sender's name followed by the last message.
		assertTrue(threads(a).get(0).startsWith("Malee Srisuk Lunch today?"));
		// a new message refreshes the list
		otherUserSends("E1002", "password2", server.userByLogin("E1001").id, "At noon?");
		// The count stays at one, so a new message updates the existing thread rather than adding
		// a row.
		waitFor(() -> threads(a).size() == 1 && threads(a).get(0).contains("At noon?"));
		threadRow(a, "At noon?").performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		// The row starts the private room with the other user's id as friend_id.
		assertEquals(server.userByLogin("E1002").id, open.getStringExtra("friend_id"));
		ChatPMActivity room = launch(Robolectric.buildActivity(ChatPMActivity.class, open)).get();
		PhonebookTest.settle();
		waitFor(() -> shows(messages(room), "At noon?"));

		// A long press asks to delete the thread; once confirmed the list empties, and it is still
		// empty after leaving the tab and coming back.
		threadRow(a, "At noon?").performLongClick();
		assertEquals(a.getString(R.string.delete_comment), dialogMessage());
		PhonebookTest.confirm();
		waitFor(() -> threads(a).isEmpty());
		click(a, R.id.rl_phonebook_tab);
		click(a, R.id.rl_chat_tab);
		PhonebookTest.settle();
		assertEquals(List.of(), threads(a));
	}

	@Test
	public void leaveAGroupThread() throws Exception {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		StubServer.Group g = server.addGroup("Project team", b, a);
		server.addGroupMessage(g.id, b, "Audit starts at 10");
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_chat_tab);
		// the group's row shows its last message
		waitFor(() -> threads(main).size() == 1 && threads(main).get(0).contains("Project team"));
		assertTrue(threads(main).get(0), threads(main).get(0).contains("Audit starts at 10"));
		threadRow(main, "Project team").performLongClick();
		PhonebookTest.confirm();
		// Leaving removes E1001 from the group's joined map on the server, and after that the row
		// disappears.
		waitFor(() -> !g.joined.containsKey(a));
		waitFor(() -> threads(main).isEmpty());
	}

	@Test
	public void groupRoom() throws Exception {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		StubServer.Group g = server.addGroup("Project team", b, a);
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_chat_tab);
		waitFor(() -> threads(main).size() == 1);
		threadRow(main, "Project team").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// A group row opens the group room keyed by group_id instead of friend_id.
		assertEquals(g.id, open.getStringExtra("group_id"));
		ChatGMActivity room = launch(Robolectric.buildActivity(ChatGMActivity.class, open)).get();
		PhonebookTest.settle();
		send(room, "Hi team");
		waitFor(() -> server.messages.size() == 1 && shows(messages(room), "Hi team"));
		// The stored message carries the group's id.
		assertEquals(g.id, server.messages.get(0).groupId);
		// The other user posts to the group with the gm event, addressed by group_id.
		otherUserSends("E1002", "password2", "gm", "group_id", g.id, "Hello from Malee");
		waitFor(() -> shows(messages(room), "Hello from Malee"));

		// the sender's picture opens her profile card, which closes again
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.list_chat_message)).getRefreshableView();
		// Builds the last adapter row, the newest message, fresh through the adapter.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(texts(row).contains("Hello from Malee"));
		// Tapping the sender's picture opens the profile card.
		row.findViewById(R.id.iv_display_friend).performClick();
		PhonebookTest.settle();
		Dialog card = PhonebookTest.profileCard(room);
		assertEquals("Malee Srisuk", ((TextView) card.findViewById(R.id.tv_profile_box_name)).getText().toString());
		card.findViewById(R.id.bt_profile_box_close).performClick();
		PhonebookTest.settle();
		assertFalse(card.isShowing());
	}

	@Test
	public void blockAndReportFromAPrivateChat() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		String a = server.userByLogin("E1001").id, b = server.userByLogin("E1002").id;
		click(room, R.id.bt_setting);
		// Item 0 is clicked twice in this test: the first time the confirm text is chat_menu2 and
		// blocking follows, the second time it is chat_menu3 and the block is lifted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(room.getString(R.string.chat_menu2), dialogMessage());
		PhonebookTest.confirm();
		waitFor(() -> server.friends.get(a).get(b).block);
		// While blocked, the entry box is disabled.
		assertTrue(!room.findViewById(R.id.edt_chat).isEnabled());

		click(room, R.id.bt_setting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(room.getString(R.string.chat_menu1), dialogMessage());
		PhonebookTest.confirm();
		waitFor(() -> server.reports.size() == 1);
		// The report records the reported user and the reporter.
		assertEquals(Map.of("user_id", b, "report_by", a), server.reports.get(0));

		click(room, R.id.bt_setting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(room.getString(R.string.chat_menu3), dialogMessage());
		PhonebookTest.confirm();
		waitFor(() -> !server.friends.get(a).get(b).block);
	}

	@Test
	public void openAChatFromAPushNotification() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		MainActivity first = logInAs("E1001", "password1");
		String a = server.userByLogin("E1001").id, b = server.userByLogin("E1002").id;
		// the push service hands the app these extras when its notification is tapped
		Intent push = new Intent(first, MainActivity.class).putExtra("noti_type", "chat").putExtra("chat_type", "pm")
				.putExtra("user_id", b).putExtra("friend_id", a).putExtra("room_id", "pm|" + a + "-" + b)
				.putExtra("room_name", "Malee Srisuk").putExtra("alert", "Malee Srisuk: Hello");
		// The push extras set user_id to b and friend_id to a and join the two ids into the room
		// id pm|a-b; a main screen launched with them must start the private room at once.
		MainActivity main = launch(Robolectric.buildActivity(MainActivity.class, push)).get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatPMActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b, chat.getStringExtra("friend_id"));
		// The started room is flagged as opened from a notification.
		assertTrue(chat.getBooleanExtra("is_noti", false));
	}

	/** The first view under root, in drawing order, that the test accepts. */
	public static View find(View root, Predicate<View> test) {
		// A depth-first preorder search: the root is tested, then each child in index order. A
		// view that is not VISIBLE is never accepted, but its children are still searched. Returns
		// null when nothing matches.
		if (root.getVisibility() == View.VISIBLE && test.test(root)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), test);
				if (v != null) return v;
			}
		return null;
	}

	/** A room with a friend, and one message sent in it. */
	private ChatPMActivity roomWithMessage(String text) {
		// E1001 may already exist, as it does in forwardAMessage; it is only added when missing.
		if (server.userByLogin("E1001") == null) server.addAccount("E1001", "password1");
		server.befriend(server.addAccount("E1002", "password2").id, server.userByLogin("E1001").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		send(room, text);
		// Returns only when the server holds exactly one message and the room shows it.
		waitFor(() -> server.messages.size() == 1 && shows(messages(room), text));
		return room;
	}

	@Test
	public void copyAndBookmarkAMessage() {
		ChatPMActivity room = roomWithMessage("Meeting at three");
		// Finds the bubble's text view by its exact text among the message list's visible views.
		View message = find(room.findViewById(R.id.list_chat_message),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Meeting at three"));
		message.performLongClick();
		// Menu item 0 copies the text, which then sits on the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Meeting at three", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		message.performLongClick();
		// Menu item 2 bookmarks the message, which is stored through BookmarksHelper with the
		// message's id as its bookmark id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<BookmarksData> bookmarks = new BookmarksHelper(room).queryByUserId(server.userByLogin("E1001").id, 0);
		assertEquals(1, bookmarks.size());
		assertEquals(server.messages.get(0).msgId, bookmarks.get(0).getBookmarkId());
	}

	@Test
	public void emoticonAndEffectWord() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		click(room, R.id.bt_emo);
		click(room, R.id.bt_bottom_emo);
		// An emoticon is the first visible image view, in drawing order, tagged with a png file
		// name.
		View emoticon = find(room.getWindow().getDecorView(),
				v -> v instanceof ImageView && v.getTag() instanceof String && ((String) v.getTag()).endsWith(".png"));
		emoticon.performClick();
		String typed = ((TextView) room.findViewById(R.id.edt_chat)).getText().toString();
		// Tapping it types the tag without .png, in parentheses and followed by a space; a tag
		// smile.png would type "(smile) ".
		assertEquals("(" + ((String) emoticon.getTag()).replace(".png", "") + ") ", typed);
		click(room, R.id.bt_send);
		waitFor(() -> server.messages.size() == 1);
		// Compared trimmed, because the typed text ends with a space.
		assertEquals(typed.trim(), server.messages.get(0).msg.trim());

		click(room, R.id.bt_bottom_particle);
		// The first word of the particle_wording array, whose button is found by that word as its
		// tag.
		String word = room.getResources().getStringArray(R.array.particle_wording)[0];
		find(room.getWindow().getDecorView(), v -> v instanceof Button && word.equals(v.getTag())).performClick();
		waitFor(() -> server.messages.size() == 2);
		assertEquals(word, server.messages.get(1).msg.trim());
		// A FlakeView appears in the window once the effect word is sent.
		waitFor(() -> find(room.getWindow().getDecorView(), v -> v instanceof FlakeView) != null);
	}

	/** Sends while the network is down: the message's row, kept as failed with its failed mark. */
	private View failedMessage(ChatPMActivity room, String text) {
		ChatSocket.getInstance().disconnect(); // the device drops off the network
		send(room, text);
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.list_chat_message)).getRefreshableView();
		// A one-element array lets the lambda hand back the mark it finds.
		View[] mark = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// The last matching row wins; its mark is the visible view with id iv_msg_fail.
				if (texts(row).contains(text)) mark[0] = find(row, v -> v.getId() == R.id.iv_msg_fail);
			}
			return mark[0] != null;
		});
		PhonebookTest.settle(); // and comes back
		return mark[0];
	}

	@Test
	public void resendOrDeleteAFailedMessage() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		// Nothing reaches the server before the user chooses; item 0 of the menu then resends.
		failedMessage(room, "First try").performClick();
		assertEquals(0, server.messages.size());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> server.messages.size() == 1);
		assertEquals("First try", server.messages.get(0).msg);

		failedMessage(room, "Never mind").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> !shows(messages(room), "Never mind"));
		// Item 1 deletes the row locally, and the server still holds only the first message.
		assertEquals(1, server.messages.size());
	}

	@Test
	public void loadOlderMessages() {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		server.befriend(b, a);
		// Forty messages numbered with two digits, Message 01 to Message 40, so a search for
		// Message 01 cannot match Message 10 to 19.
		for (int i = 1; i <= 40; i++) server.addMessage(b, a, String.format("Message %02d", i));
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		waitFor(() -> shows(messages(room), "Message 40"));
		// The first page loaded holds the newest messages and does not reach Message 01.
		assertFalse(shows(messages(room), "Message 01"));
		// the user pulls the list down from its top
		PullToRefreshListView pull = room.findViewById(R.id.list_chat_message);
		// Synthetic touches at x 100: down at y 10, move to 400 and up at 400, a pull of 390
		// pixels down from the top.
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			pull.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		waitFor(() -> shows(messages(room), "Message 01"));
	}

	@Test
	public void dateHeadersOfEarlierDays() {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		server.befriend(b, a);
		// A day is 86,400,000 ms; the first message is dated three days back and the second two
		// days back.
		long day = 24L * 60 * 60 * 1000, first = System.currentTimeMillis() - 3 * day;
		for (int i = 0; i < 2; i++) {
			StubServer.Message m = server.addMessage(b, a, "Day " + (i + 1));
			// Both the epoch-millisecond timestamp and the formatted date-time are overwritten, so
			// the server reports the past time in both forms.
			m.timestamp = String.valueOf(first + i * day);
			m.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(first + i * day));
		}
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		waitFor(() -> shows(messages(room), "Day 2"));
		// each day's first message is headed by its own date
		for (int i = 0; i < 2; i++) {
			String text = "Day " + (i + 1), row = messages(room).stream().filter(r -> r.contains(text)).findFirst().orElse("");
			// Each day's row must contain that day's date in the EEE, MMM dd form.
			assertTrue(row, row.contains(DateFormat.format("EEE, MMM dd", first + i * day)));
		}
	}

	@Test
	public void forwardAMessage() {
		// E1003 is a second friend of E1001, created before the room opens, and becomes the
		// forward target.
		server.befriend(server.addAccount("E1003", "password3").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomWithMessage("Forward me");
		find(room.findViewById(R.id.list_chat_message),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Forward me")).performLongClick();
		// Item 1 of the message menu selects the message for forwarding; the forward button then
		// opens the friend picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(room, R.id.bt_forward_seleted);
		ForwardMsgActivity forward = next(room, ForwardMsgActivity.class);
		ListView friends = forward.findViewById(R.id.lv_fw_friend);
		View anan = null;
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			View row = friends.getAdapter().getView(i, null, friends);
			if (texts(row).contains("Anan Wongsa")) anan = row;
		}
		// Selects the target by clicking the row's ll_search_row view.
		find(anan, v -> v.getId() == R.id.ll_search_row).performClick();
		click(forward, R.id.bt_ok);
		waitFor(() -> server.messages.size() == 2);
		assertEquals("Forward me", server.messages.get(1).msg);
		// The forwarded copy is stored as a second message addressed to E1003.
		assertEquals(server.userByLogin("E1003").id, server.messages.get(1).receiverId);
		assertEquals(forward.getString(R.string.success_forword_msg), dialogMessage());
	}

	@Test
	public void sendPhotosFromTheGallery() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		File photo = File.createTempFile("gallery", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1920 by 1440 picture, shape 4:3.
			Bitmap.createBitmap(1920, 1440, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		attach(room, R.id.ll_chat_photo);
		Intent pick = shadowOf(room).getNextStartedActivity();
		// the gallery hands back the chosen pictures' paths
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{photo.getPath()}));
		waitFor(() -> server.messages.size() == 1);
		StubServer.Message m = server.messages.get(0);
		assertEquals("photo", m.mediaType);
		// sent within 960 x 1140, keeping its shape
		byte[] sent = server.files.get(m.mediaUrl.replaceAll(".*/", ""));
		Bitmap b = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// To fit 960 by 1140 the scale is the smaller of 960/1920 = 0.5 and 1140/1440 ≈ 0.79, so
		// 1920 by 1440 becomes 960 by 720.
		assertEquals("960x720", b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void sendAVideoAndAPdfFile() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		File video = File.createTempFile("clip", ".mp4");
		// Eight bytes, so the message text expected below is the file name and the size joined as
		// name|8.
		Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		attach(room, R.id.ll_chat_video_file);
		Intent pick = shadowOf(room).getNextStartedActivity();
		assertEquals(VideoPickerActivity.class.getName(), pick.getComponent().getClassName());
		// the picker hands back the chosen video's path
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getPath()));
		waitFor(() -> server.messages.size() == 1);
		StubServer.Message m = server.messages.get(0);
		assertEquals("video", m.mediaType);
		assertEquals(video.getName() + "|8", m.msg);
		assertEquals(8, server.files.get(m.mediaUrl.replaceAll(".*/", "")).length);

		File pdf = File.createTempFile("minutes", ".pdf");
		Files.write(pdf.toPath(), "%PDF-1.4 minutes".getBytes("UTF-8"));
		attach(room, R.id.ll_chat_file);
		pick = shadowOf(room).getNextStartedActivity();
		assertEquals(PDFBrowseFileActivity.class.getName(), pick.getComponent().getClassName());
		// The file picker's result carries the path, the name and a size label; the message text
		// starts with the name.
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pdf_path", pdf.getPath())
				.putExtra("pdf_name", pdf.getName()).putExtra("pdf_size", "1 KB"));
		waitFor(() -> server.messages.size() == 2);
		m = server.messages.get(1);
		assertEquals("pdf", m.mediaType);
		assertTrue(m.msg.startsWith(pdf.getName()));
		assertEquals("%PDF-1.4 minutes", new String(server.files.get(m.mediaUrl.replaceAll(".*/", "")), "UTF-8"));
	}

	@Test
	public void retryAFailedVideoUpload() throws Exception {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		File video = File.createTempFile("clip", ".mp4");
		Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		// While this path is in the server's unavailable set, uploads to it fail and the room
		// offers a retry.
		server.unavailable.add("/cdn/upload");
		attach(room, R.id.ll_chat_video_file);
		Intent pick = shadowOf(room).getNextStartedActivity();
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getPath()));
		Button retry = room.findViewById(R.id.btn_cancel_retry);
		waitFor(() -> retry.isShown() && retry.getText().toString().equals(room.getString(R.string.button_retry)));
		// Clearing the set lets the retry tap succeed.
		server.unavailable.clear();
		click(room, R.id.btn_cancel_retry);
		waitFor(() -> server.messages.size() == 1);
		assertEquals(video.getName() + "|8", server.messages.get(0).msg);
	}

	/** E1001's room with E1002, who has sent a media message; the control of its bubble this test picks. */
	private View receivedMedia(String type, String msg, String url, ChatPMActivity[] room, Predicate<View> control) {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		server.befriend(b, a);
		StubServer.Message m = server.addMessage(b, a, msg);
		m.mediaType = type;
		m.mediaUrl = url;
		room[0] = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		ListView list = ((PullToRefreshListView) room[0].findViewById(R.id.list_chat_message)).getRefreshableView();
		View[] found = new View[1];
		// Polls until the list has rows and the newest row holds a visible view the predicate
		// accepts, other than the sender's picture.
		waitFor(() -> list.getAdapter().getCount() > 0 && (found[0] = find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list),
				v -> v.getId() != R.id.iv_display_friend && control.test(v))) != null);
		return found[0];
	}

	@Test
	public void viewAPhotoReceived() throws Exception {
		// Stored on the server under the file name that the URL ends with.
		server.files.put("beach.jpg", new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
		String url = IOTalkConstants.SERVER + "/files/beach.jpg";
		ChatPMActivity[] room = new ChatPMActivity[1];
		receivedMedia("photo", "", url, room, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
		Intent view = shadowOf(room[0]).getNextStartedActivity();
		assertEquals(SaveMediaActivity.class.getName(), view.getComponent().getClassName());
		// The tapped photo opens SaveMediaActivity with the photo's URL.
		assertEquals(url, view.getStringExtra("url"));
	}

	/** A room with a friend; from the attach panel's control, the feed's first item is sent: the message. */
	private <L extends Activity, I extends Activity> StubServer.Message shareFromFeed(int control, Class<L> libraryClass,
			int listId, Class<I> infoClass, int count, String firstTitle) {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		attach(room, control);
		L library = next(room, libraryClass);
		ListView items = ((PullToRefreshListView) library.findViewById(listId)).getRefreshableView();
		// The list's adapter wraps the feed with headers, so counts and positions come from the
		// wrapped adapter.
		ListAdapter feed = ((HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
		// count is how many items the feed must load before the first row is read.
		waitFor(() -> feed.getCount() == count);
		View row = feed.getView(0, null, items);
		assertEquals(firstTitle, ((TextView) row.findViewById(R.id.tv_display_ch_name)).getText().toString());
		row.findViewById(R.id.rl_to_info).performClick();
		I info = next(library, infoClass);
		click(info, R.id.bt_send_tv);
		// Results travel back innermost first, info screen to library and then library to room,
		// and only then is the message sent.
		GroupTest.returnResult(info, library);
		GroupTest.returnResult(library, room);
		waitFor(() -> server.messages.size() == 1);
		return server.messages.get(0);
	}

	@Test
	public void shareATvChannel() {
		StubServer.Message m = shareFromFeed(R.id.ll_chat_tv, TVLibraryActivity.class, R.id.lv_tv_native, TvInfoActivity.class, 2, "Campus TV");
		assertEquals("tv", m.mediaType);
		// The media URL carries the channel id after a ||| separator.
		assertTrue(m.mediaUrl, m.mediaUrl.endsWith("|||101"));
	}

	@Test
	public void refreshTvChannelsOfAFeedWithAMalformedEntry() throws Exception {
		// the second channel's view count is no number
		File catalogue = File.createTempFile("catalogue", ".json");
		// Writes a copy of the stub catalogue with one quoted view count replaced, so that one
		// entry is malformed.
		Files.writeString(catalogue.toPath(), Files.readString(new File("stubs/server/catalogue.json").toPath()).replace("\"310\"", "\"1.5K\""));
		// The server is restarted with the copied catalogue named in a system property, which is
		// cleared once the server is up.
		server.stop();
		System.setProperty("stubserver.catalogue", catalogue.getPath());
		server = StubServer.start(IOTalkConstants.SERVER_PORT);
		System.clearProperty("stubserver.catalogue");
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		attach(room, R.id.ll_chat_tv);
		TVLibraryActivity library = next(room, TVLibraryActivity.class);
		PullToRefreshListView pull = library.findViewById(R.id.lv_tv_native);
		ListView items = pull.getRefreshableView();
		ListAdapter feed = ((HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter();
		// Only one channel appears from the changed feed.
		waitFor(() -> feed.getCount() == 1);
		// the user pulls the list down: it is loaded again
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			pull.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		// Just after the pull the list is empty, and the reload then brings back the one channel.
		assertEquals(0, feed.getCount());
		waitFor(() -> feed.getCount() == 1);
		assertEquals("Campus TV", ((TextView) feed.getView(0, null, items).findViewById(R.id.tv_display_ch_name)).getText().toString());
	}

	@Test
	public void shareASong() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		ChatPMActivity room = roomFromPhonebook(logInAs("E1001", "password1"), "Malee Srisuk");
		attach(room, R.id.ll_chat_music);
		MusicLibraryActivity library = next(room, MusicLibraryActivity.class);
		// Loading is over once the progress bar is gone.
		waitFor(() -> library.findViewById(R.id.pg_bar).getVisibility() == View.GONE);
		click(library, R.id.bt_shelf); // the shelf as a list
		ListView shelf = library.findViewById(R.id.lv_musiclibrary);
		assertEquals(2, shelf.getAdapter().getCount());
		// The first clickable view in the first row stands for the song.
		View song = find(shelf.getAdapter().getView(0, null, shelf), v -> v.hasOnClickListeners());
		song.performClick();
		MusicPreviewActivity preview = next(library, MusicPreviewActivity.class);
		click(preview, R.id.bt_send);
		GroupTest.returnResult(preview, library);
		GroupTest.returnResult(library, room);
		waitFor(() -> server.messages.size() == 1);
		StubServer.Message m = server.messages.get(0);
		assertEquals("music", m.mediaType);
		assertEquals("Morning Campus", m.msg);
		assertTrue(m.mediaUrl, m.mediaUrl.endsWith("|||201"));
	}

	@Test
	public void shareAnExclusiveVideo() {
		StubServer.Message m = shareFromFeed(R.id.ll_chat_special_video, SpecialVdoActivity.class, R.id.lv_special_vdo_native,
				ExclusiveContentInfoActivity.class, 1, "Welcome Week Highlights");
		assertEquals("special_vdo", m.mediaType);
		// The media URL ends with the video's file URL after |||.
		assertTrue(m.mediaUrl, m.mediaUrl.endsWith("|||" + IOTalkConstants.SERVER + "/files/exclusive-301.mp4"));
	}

	@Test
	public void playASongReceived() {
		ChatPMActivity[] room = new ChatPMActivity[1];
		// Tapping the bubble plays the song, and the player shows its name.
		receivedMedia("music", "Morning Campus", IOTalkConstants.SERVER + "/files/music-201.png|||201", room, View::hasOnClickListeners).performClick();
		waitFor(() -> "Morning Campus".equals(((TextView) room[0].findViewById(R.id.tv_songname_player)).getText().toString()));
	}

	@Test
	public void saveAVideoReceived() {
		String url = IOTalkConstants.SERVER + "/files/clip.mp4";
		ChatPMActivity[] room = new ChatPMActivity[1];
		receivedMedia("video", "clip.mp4|8", url, room, v -> v instanceof ImageView && v.isLongClickable()).performLongClick();
		// Menu item 0 saves; the save screen is started through the application, so its intent is
		// read from the application's shadow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent save = shadowOf(room[0].getApplication()).getNextStartedActivity();
		assertEquals(SaveMediaActivity.class.getName(), save.getComponent().getClassName());
		assertEquals("video", save.getStringExtra("video"));
		assertEquals(url, save.getStringExtra("url"));
	}

	@Test
	public void watchATvChannelReceived() {
		ChatPMActivity[] room = new ChatPMActivity[1];
		receivedMedia("tv", "", IOTalkConstants.SERVER + "/files/tv-101.png|||101", room, View::hasOnClickListeners).performClick();
		// the stream's address comes from StreamingGenerator; playing it is the device's part
		VideoView[] player = new VideoView[1];
		waitFor(() -> (player[0] = (VideoView) find(room[0].getWindow().getDecorView(), v -> v instanceof ZalraliaVideoView)) != null
				&& shadowOf(player[0]).getVideoURIString() != null);
		// Only the path of the stream address is checked.
		assertTrue(shadowOf(player[0]).getVideoURIString(), shadowOf(player[0]).getVideoURIString().contains("/content/live/myLifeChat/101.m3u8"));
	}

	@Test
	public void closeATvChannelWithBack() {
		ChatPMActivity[] room = new ChatPMActivity[1];
		receivedMedia("tv", "", IOTalkConstants.SERVER + "/files/tv-101.png|||101", room, View::hasOnClickListeners).performClick();
		waitFor(() -> room[0].findViewById(R.id.rl_tv).isShown());
		// Back closes the player; the user stays in the chat
		room[0].onBackPressed();
		assertFalse(room[0].findViewById(R.id.rl_tv).isShown());
		assertFalse(room[0].isFinishing());
	}

	@Test
	public void chatInAnExclusiveVideosPublicRoom() {
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_lifestyle_tab);
		click(main, R.id.bt_enjoy_exclusive);
		ListView videos = ((PullToRefreshListView) main.findViewById(R.id.lv_exclusive_content)).getRefreshableView();
		ListAdapter feed = ((HeaderViewListAdapter) videos.getAdapter()).getWrappedAdapter();
		waitFor(() -> feed.getCount() == 1);
		String me = server.userByLogin("E1001").id;
		// a first visit, and a second one after everyone has left the room
		for (String text : List.of("Great video!", "Back again")) {
			feed.getView(0, null, videos).findViewById(R.id.rl_to_info).performClick();
			// The room is built from the intent that the feed row started.
			ActivityController<ChatEXActivity> visit = launch(Robolectric.buildActivity(ChatEXActivity.class, shadowOf(main).getNextStartedActivity()));
			ChatEXActivity room = visit.get();
			// Waits until the room's group exists on the server and lists this user as joined.
			waitFor(() -> server.groups.containsKey("room-301") && server.groups.get("room-301").joined.containsKey(me));
			PhonebookTest.settle();
			send(room, text);
			waitFor(() -> shows(messages(room), text));
			StubServer.Message m = server.messages.get(server.messages.size() - 1);
			// Text and group are compared as one string, so a failure shows both.
			assertEquals(text + " in room-301", m.msg + " in " + m.groupId);
			room.onBackPressed();
			// Drives the room through pause, stop and destroy, after which the server's room must
			// have no members left.
			visit.pause().stop().destroy();
			// The second visit starts only once the room is gone or empty.
			waitFor(() -> !server.groups.containsKey("room-301") || server.groups.get("room-301").joined.isEmpty());
		}
	}

	@Test
	public void openAPdfFileReceived() throws Exception {
		server.files.put("minutes.pdf", "%PDF-1.4 minutes".getBytes("UTF-8"));
		ChatPMActivity[] room = new ChatPMActivity[1];
		receivedMedia("pdf", "minutes.pdf|1 KB", IOTalkConstants.SERVER + "/files/minutes.pdf", room,
				v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
		// The PDF opens later, so the test waits until a start is queued.
		waitFor(() -> shadowOf(room[0]).peekNextStartedActivity() != null);
		Intent open = shadowOf(room[0]).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
		// path_file points to a local copy whose bytes match the server's file.
		assertEquals("%PDF-1.4 minutes", new String(Files.readAllBytes(new File(open.getStringExtra("path_file")).toPath()), "UTF-8"));
	}
}
