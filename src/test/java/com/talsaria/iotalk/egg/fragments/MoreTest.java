/*
 * Robolectric tests that drive the More tab's screens against the stub server inherited from
 * AppTest, which each test seeds with accounts, friendships, messages, files and notices before
 * logging in. Most tests reach a screen through more(), act on it through small view helpers, then
 * check both what the screen shows and what reached the server, the disk or the local stores. The
 * helpers read Robolectric's shared shadow state (the latest alert dialog, the latest toast, the
 * application's sent broadcasts and started activities), so each must be called right after the
 * action whose result it reads.
 */
package com.talsaria.iotalk.egg.fragments;

import static com.talsaria.iotalk.egg.activities.ChatTest.find;
import static com.talsaria.iotalk.egg.activities.ChatTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.BookmarksActivity;
import com.talsaria.iotalk.egg.activities.BookmarksEditActivity;
import com.talsaria.iotalk.egg.activities.BroadcastActivity;
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.ChatTest;
import com.talsaria.iotalk.egg.activities.GroupTest;
import com.talsaria.iotalk.egg.activities.IOTalkFindFriendActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.NotificationHistoryActivity;
import com.talsaria.iotalk.egg.activities.PDFBrowseFileActivity;
import com.talsaria.iotalk.egg.activities.PdfViewActivity;
import com.talsaria.iotalk.egg.activities.SaveMediaActivity;
import com.talsaria.iotalk.egg.constants.EndpointInfo;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;
import com.talsaria.iotalk.egg.helper.ConversationDB;
import com.talsaria.iotalk.egg.utils.SharedInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The More tab's own screens (files, bookmarks, broadcast, notifications) and the media save screen. */
public class MoreTest extends AppTest {

	/** Opens the More tab's entry with this label: the screen it starts. */
	static <T extends Activity> T more(MainActivity main, String label, Class<T> screen) {
		// The More tab is opened first so its menu RecyclerView is showing; the row's position is
		// the label's index in the more_menu string array, so a label missing from that array
		// gives -1 and no row is found.
		click(main, R.id.rl_more_tab);
		RecyclerView menu = main.findViewById(R.id.recycler_view);
		int position = Arrays.asList(main.getResources().getStringArray(R.array.more_menu)).indexOf(label);
		// Scrolling first makes the adapter bind a holder for that position, since
		// findViewHolderForAdapterPosition only finds holders that are currently laid out.
		menu.scrollToPosition(position);
		menu.findViewHolderForAdapterPosition(position).itemView.performClick();
		return next(main, screen);
	}

	/** E1001, a friend of Malee Srisuk (E1002), who may have sent a media message: the main screen and their room. */
	private ChatPMActivity room(MainActivity[] main, String type, String msg, String url) {
		// Both accounts are created and befriended before login so the phonebook lists the friend
		// by the time roomFromPhonebook looks for that name.
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		// With a null type the room has no seeded message; otherwise exactly one message from
		// E1002 to E1001 carries the given media type and URL, and msg is its body text.
		if (type != null) {
			StubServer.Message m = server.addMessage(server.userByLogin("E1002").id, server.userByLogin("E1001").id, msg);
			m.mediaType = type;
			m.mediaUrl = url;
		}
		// main is a one-element array so the caller gets the MainActivity back alongside the
		// returned room.
		main[0] = logInAs("E1001", "password1");
		ChatPMActivity room = ChatTest.roomFromPhonebook(main[0], "Malee Srisuk");
		// The seeded message arrives asynchronously, so this polls until media() finds its
		// picture; a room without a type has nothing to wait for.
		if (type != null) waitFor(() -> media(room) != null);
		return room;
	}

	/** The picture of the room's newest media bubble. */
	private static View media(ChatPMActivity room) {
		// Only the last row is built and searched; an empty list yields null so waitFor can keep
		// polling. The filter skips the friend's avatar and keeps only long-clickable images, the
		// ones whose long press opens the message menu.
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.list_chat_message)).getRefreshableView();
		int n = list.getAdapter().getCount();
		return n == 0 ? null : find(list.getAdapter().getView(n - 1, null, list),
				v -> v instanceof ImageView && v.getId() != R.id.iv_display_friend && v.isLongClickable());
	}

	/** The bubble of the room's message that shows this text. */
	private static View message(ChatPMActivity room, String text) {
		// Searches the chat list's current view tree, so the result is null until a row with
		// exactly this text has been built; callers use that as a wait condition.
		return find(room.findViewById(R.id.list_chat_message),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	/** Long-presses the view and picks this item of its menu. */
	private static void menu(View v, int item) {
		// The long press shows an alert dialog and the item is chosen by index from the latest
		// one, so indices follow the menu's order: the tests use 1 for Save, 2 for Bookmark on
		// text and 3 for Bookmark on media.
		v.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The rows a pull-to-refresh list shows. */
	private static ListAdapter rows(Activity act, int id) {
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; unwrapping it
		// makes getCount and getView cover only data rows, not the header rows.
		ListView list = ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The project folder photos and videos are saved into. */
	private static File projectFolder() {
		return new File(Environment.getExternalStorageDirectory(), SharedInfo.PROJECT_FOLDER_PATH);
	}

	/** The media scanner was last asked to index this file. */
	private static void assertScanned(Activity act, File file) {
		// Only the newest broadcast is checked, so this must run straight after the save that sent
		// it or a later broadcast would be read instead.
		List<Intent> sent = shadowOf(act.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(file.getAbsolutePath(), sent.get(sent.size() - 1).getData().getPath());
	}

	/** A real picture, as a camera would store it. */
	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40 by 30 bitmap compressed as JPEG at quality 90 gives bytes the app can decode as an
		// image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** E1001 with these friends, logged in once the phonebook tab knows them. */
	private MainActivity logInWithFriends(String... staffIds) {
		String a = server.addAccount("E1001", "password1").id;
		Set<String> names = new HashSet<>();
		for (String id : staffIds) {
			// Each friend gets an account and a friendship with E1001, and their phonebook label
			// is built as name plus space plus surname from the server's contact record.
			server.befriend(a, server.addAccount(id, "password").id);
			names.add(server.contactByEmployeeId(id).name + " " + server.contactByEmployeeId(id).surname);
		}
		MainActivity main = logInAs("E1001", "password1");
		ExpandableListView book = PhonebookTest.phonebookTab(main);
		// Login does not wait for the contacts to load; waiting until every friend's name is
		// listed keeps later steps, such as the picker, from seeing a partial list.
		waitFor(() -> PhonebookTest.rows(book, 5).containsAll(names));
		return main;
	}

	/** Picks the first count friends the picker lists (all if count is larger): the picker. */
	private static IOTalkFindFriendActivity pick(Activity from, int count) {
		IOTalkFindFriendActivity finder = next(from, IOTalkFindFriendActivity.class);
		ListView friends = finder.findViewById(R.id.lv_friends);
		// Math.min caps the loop at the adapter's count, so asking for 21 when fewer are listed
		// picks all of them without indexing past the end.
		for (int i = 0; i < Math.min(count, friends.getAdapter().getCount()); i++)
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		return finder;
	}

	/** Waits until the app has stored every message the chat socket sent back to it (its rooms are "a,b"). */
	private void delivered(Activity act) {
		ConversationDB db = new ConversationDB(act);
		// The loop walks a copy of the server's messages, and for each one waits until the local
		// conversation store holds its msgId under the room key derived from its ref: the first
		// three characters are dropped and each '-' becomes ',', so a ref of a three-character
		// prefix followed by "a-b" is looked up as "a,b".
		for (StubServer.Message m : new ArrayList<>(server.messages))
			waitFor(() -> db.queryByRef(m.ref.substring(3).replace('-', ',')).stream().anyMatch(c -> c.getMsgId().equals(m.msgId)));
	}

	/** The rows the notification history shows, each as its texts. */
	private static List<String> notifications(NotificationHistoryActivity history) {
		RecyclerView list = history.findViewById(R.id.notification_recycler);
		RecyclerView.Adapter a = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			// A fresh holder is created and bound for every position, so all items are read
			// whether or not they are on screen; each row becomes its joined texts with outer
			// whitespace trimmed.
			RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
			a.bindViewHolder(h, i);
			rows.add(texts(h.itemView).trim());
		}
		return rows;
	}

	/** Pulls the list past its start (down) or its end (up). */
	private static void pull(Activity act, int id, boolean fromStart) {
		PullToRefreshListView pull = act.findViewById(id);
		ListView list = pull.getRefreshableView();
		// Selecting the first or last row puts the list at the edge from which the pull can start.
		list.setSelection(fromStart ? 0 : list.getCount() - 1);
		PhonebookTest.settle();
		// A pull down moves the touch from y 10 to y 400 and a pull up from y 400 to y 10, both at
		// x 100, a travel of 390 pixels either way.
		int[][] events = fromStart ? new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}
				: new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}};
		// Each event has down time and event time 0 and meta state 0; only the action and the y
		// coordinate change between the three events.
		for (int[] e : events) pull.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list closes its indicator
	}

	@Test
	public void saveAndManagePdfFiles() throws Exception {
		// The stored file is 16 bytes ("%PDF-1.4 minutes"), matching the 16 after the name in the
		// message body.
		server.files.put("minutes.pdf", "%PDF-1.4 minutes".getBytes("UTF-8"));
		MainActivity[] main = new MainActivity[1];
		ChatPMActivity room = room(main, "pdf", "minutes.pdf|16", IOTalkConstants.SERVER + "/files/minutes.pdf");
		menu(media(room), 1); // Save
		// The expected copy lives under the app's PDF download folder at pdf/minutes.pdf.
		File saved = new File(EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(room), "pdf/minutes.pdf");
		// Saving finishes in the background, so the bytes are read only after the "File Saved"
		// toast appears.
		waitFor(() -> "File Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("%PDF-1.4 minutes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		PDFBrowseFileActivity files = more(main[0], "Files", PDFBrowseFileActivity.class);
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.lv_pdf_list)).getRefreshableView();
		ListAdapter rows = rows(files, R.id.lv_pdf_list);
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list);
		assertTrue(texts(row), texts(row).startsWith("minutes.pdf"));
		row.findViewById(R.id.rl_parent).performClick();
		// Outside edit mode a tap on the row starts PdfViewActivity with the file's absolute path
		// in the "path_file" extra.
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(saved.getAbsolutePath(), open.getStringExtra("path_file"));

		// The first tap on tv_edit enters selection mode and leaves it disabled until a row is
		// picked; picking one relabels it "Delete (1)", and the next tap asks for confirmation.
		click(files, R.id.tv_edit);
		assertFalse(files.findViewById(R.id.tv_edit).isEnabled());
		rows.getView(0, null, list).findViewById(R.id.rl_parent).performClick();
		assertEquals("Delete (1)", ((TextView) files.findViewById(R.id.tv_edit)).getText().toString());
		click(files, R.id.tv_edit);
		assertEquals(files.getString(R.string.txt_confirm_msg_delete), dialogMessage());
		PhonebookTest.confirm();
		// rows is the screen's live adapter, so after confirming it shows zero rows while the file
		// is also gone from disk.
		assertFalse(saved.exists());
		assertEquals(0, rows.getCount());
	}

	@Test
	public void viewAndDeleteABookmark() {
		MainActivity[] main = new MainActivity[1];
		ChatPMActivity room = room(main, null, null, null);
		ChatTest.send(room, "Meeting at three");
		// Waiting for both the server's copy and the bubble makes sure the message is stored
		// before it is bookmarked.
		waitFor(() -> server.messages.size() == 1 && message(room, "Meeting at three") != null);
		menu(message(room, "Meeting at three"), 2); // Bookmark

		BookmarksActivity bookmarks = more(main[0], "Bookmarks", BookmarksActivity.class);
		ListAdapter rows = rows(bookmarks, R.id.bookmarks_list_view);
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, null);
		assertTrue(texts(row), texts(row).contains("Meeting at three"));
		// Tapping the text part of the row opens the edit screen filled with the bookmark's text.
		row.findViewById(R.id.item_bookmark_text_root).performClick();
		BookmarksEditActivity edit = next(bookmarks, BookmarksEditActivity.class);
		assertEquals("Meeting at three", ((TextView) edit.findViewById(R.id.bookmark_edit_text)).getText().toString());

		// The row's bookmarks_profile_edit view leads to a confirmation, after which the bookmark
		// is gone from both the shown rows and the BookmarksHelper store for E1001.
		row.findViewById(R.id.bookmarks_profile_edit).performClick();
		PhonebookTest.confirm();
		assertEquals(0, rows.getCount());
		assertEquals(0, new BookmarksHelper(bookmarks).queryByUserId(server.userByLogin("E1001").id, 0).size());
	}

	@Test
	public void saveAPhotoFromABookmark() {
		server.files.put("beach.jpg", jpeg());
		String url = IOTalkConstants.SERVER + "/files/beach.jpg";
		MainActivity[] main = new MainActivity[1];
		// A photo message with an empty body, bookmarked through item 3 of its media menu.
		menu(media(room(main, "photo", "", url)), 3); // Bookmark
		BookmarksActivity bookmarks = more(main[0], "Bookmarks", BookmarksActivity.class);
		rows(bookmarks, R.id.bookmarks_list_view).getView(0, null, null).findViewById(R.id.item_bookmark_photo_root).performClick();
		SaveMediaActivity save = next(bookmarks, SaveMediaActivity.class);
		assertEquals(url, save.getIntent().getStringExtra("url"));
		// A photo shows no play button; the video test below uses that same button to replay.
		assertEquals(View.GONE, save.findViewById(R.id.img_play).getVisibility());
		// the user taps Save once the picture has loaded
		waitFor(() -> {
			click(save, R.id.bt_shares);
			return "Saved successfully!".equals(dialogMessage());
		});
		// Exactly one .jpg in the project folder shows the photo was written once, and a non-empty
		// file that it holds data.
		File[] saved = projectFolder().listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertScanned(save, saved[0]);
	}

	/** Waits until the project folder holds this many whole copies of the 12-byte video and the download dialog has closed: the newest. */
	private static File savedVideos(int count) {
		// A one-element array lets the lambda hand back the file it found.
		File[] saved = new File[1];
		waitFor(() -> {
			File[] f = projectFolder().listFiles((d, n) -> n.endsWith(".mp4"));
			// listFiles gives null while the folder is missing; the wait also goes on until the
			// count matches and the download dialog has closed.
			if (f == null || f.length != count || ShadowDialog.getLatestDialog().isShowing()) return false;
			// The files are sorted by path and the last one is returned; every file must be 12
			// bytes so that a copy still being written fails the check.
			Arrays.sort(f);
			saved[0] = f[count - 1];
			return Arrays.stream(f).allMatch(v -> v.length() == 12);
		});
		return saved[0];
	}

	@Test
	public void watchAndSaveAVideoReceived() throws Exception {
		// The clip is 12 bytes, matching the 12 after the name in the message body and the size
		// savedVideos expects.
		server.files.put("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		String url = IOTalkConstants.SERVER + "/files/clip.mp4";
		MainActivity[] main = new MainActivity[1];
		ChatPMActivity room = room(main, "video", "clip.mp4|12", url);
		menu(media(room), 1); // Save
		// Saving from the chat writes the first copy.
		assertScanned(room, savedVideos(1));

		menu(media(room), 0); // Open
		// Open starts SaveMediaActivity; the started intent is replayed through Robolectric so the
		// screen is created with the extras the room gave it.
		Intent open = shadowOf(room.getApplication()).getNextStartedActivity();
		SaveMediaActivity save = launch(Robolectric.buildActivity(SaveMediaActivity.class, open)).get();
		// the video plays in the device's player at once, and again from the play button
		for (int i = 0; i < 2; i++) {
			// The first pass checks the view intent the screen started on creation; the play click
			// at the end of each pass starts the intent the second pass checks.
			Intent play = shadowOf(save).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(url, play.getDataString());
			assertEquals("video/*", play.getType());
			click(save, R.id.img_play);
		}
		// Saving from this screen writes a second copy, so two whole videos are expected.
		click(save, R.id.bt_shares);
		assertScanned(save, savedVideos(2));
	}

	@Test
	public void sendABroadcast() {
		MainActivity main = logInWithFriends("E1002", "E1003");
		BroadcastActivity broadcast = more(main, "Broadcast", BroadcastActivity.class);
		click(broadcast, R.id.bt_broadcast_add);
		IOTalkFindFriendActivity finder = pick(broadcast, 2);
		// The picker is told it was opened from the broadcast screen through the "activity_from"
		// extra.
		assertEquals("broadcast", finder.getIntent().getStringExtra("activity_from"));
		click(finder, R.id.bt_choose);
		// The picker's result is handed back to the broadcast screen, which then lists the two
		// chosen members.
		GroupTest.returnResult(finder, broadcast);
		RecyclerView members = broadcast.findViewById(R.id.rv_broadcast_members);
		assertEquals(2, members.getAdapter().getItemCount());
		type(broadcast, R.id.et_broadcast_message, "Staff meeting moved to Friday");
		click(broadcast, R.id.bt_broadcast_send);
		// A broadcast becomes one server message per recipient, each with the same text and E1001
		// as sender; the set of receivers must equal the two friends exactly.
		waitFor(() -> server.messages.size() == 2);
		Set<String> to = new HashSet<>();
		for (StubServer.Message m : server.messages) {
			assertEquals("Staff meeting moved to Friday", m.msg);
			assertEquals(server.userByLogin("E1001").id, m.senderId);
			to.add(m.receiverId);
		}
		assertEquals(Set.of(server.userByLogin("E1002").id, server.userByLogin("E1003").id), to);
		delivered(broadcast);
	}

	@Test
	public void notificationHistory() throws Exception {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		// Three notices for E1001 are seeded: two content notices from E1002, one with "comment-1"
		// as its third value and one with an empty one, and a broadcast notice.
		server.notices.add(a, "content", "", b);
		server.notices.add(a, "content", "comment-1", b);
		server.notices.add(a, "broadcast", "", "oa1");
		// Malee asks to be friends, as her app does
		HttpURLConnection login = (HttpURLConnection) new URL(IOTalkConstants.SERVER + "/auth/local").openConnection();
		login.setDoOutput(true);
		login.setRequestProperty("Content-Type", "application/json");
		login.getOutputStream().write(new JSONObject().put("email", "E1002").put("password", "password2").toString().getBytes("UTF-8"));
		String token = new JSONObject(new String(login.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("token");
		HttpURLConnection request = (HttpURLConnection) new URL(IOTalkConstants.URL_IOTALK + "friendrequest/request-friend").openConnection();
		request.setDoOutput(true);
		request.getOutputStream().write(("app_id=" + IOTalkConstants.APP_ID_IOTALK + "&egg_id=" + b + "&friend_id=" + a + "&token=" + token).getBytes("UTF-8"));
		assertEquals(200, request.getResponseCode());

		NotificationHistoryActivity history = more(logInAs("E1001", "password1"), "Notification", NotificationHistoryActivity.class);
		assertEquals("Notification", ((TextView) history.findViewById(R.id.tv_nav_title)).getText().toString());
		waitFor(() -> notifications(history).size() == 4);
		// Rows come newest first, so the friend request sent last heads the list; a content notice
		// with a non-empty third value reads as a comment, an empty one as a like.
		assertEquals(List.of("Malee Srisuk sent you a friend request 0 minutes ago", "Campus News sent you a broadcast 0 minutes ago",
				"Malee Srisuk commented on your post 0 minutes ago", "Malee Srisuk liked your post 0 minutes ago"), notifications(history));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void bookmarksComeTwentyAtATime() {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		// 25 text messages from E1002, Note 1 to Note 25, in the order they are added.
		for (int i = 1; i <= 25; i++) server.addMessage(server.userByLogin("E1002").id, server.userByLogin("E1001").id, "Note " + i);
		MainActivity main = logInAs("E1001", "password1");
		ChatPMActivity room = ChatTest.roomFromPhonebook(main, "Malee Srisuk");
		waitFor(() -> message(room, "Note 25") != null);
		ListView chat = ((PullToRefreshListView) room.findViewById(R.id.list_chat_message)).getRefreshableView();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			// Every row whose bubble text starts with "Note " is bookmarked; rows without such a
			// text give null and are skipped.
			View note = find(chat.getAdapter().getView(i, null, chat), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Note "));
			if (note != null) menu(note, 2); // Bookmark
		}
		BookmarksActivity bookmarks = more(main, "Bookmarks", BookmarksActivity.class);
		ListAdapter rows = rows(bookmarks, R.id.bookmarks_list_view);
		// The first page holds 20 bookmarks with the newest, Note 25, at the top.
		assertEquals(20, rows.getCount());
		assertTrue(texts(rows.getView(0, null, null)).contains("Note 25"));
		// Pulling up past the end loads the remaining 5, so row 24 is Note 1; the trailing space
		// keeps "Note 10" to "Note 19" from matching.
		pull(bookmarks, R.id.bookmarks_list_view, false);
		assertEquals(25, rows.getCount());
		assertTrue(texts(rows.getView(24, null, null)).contains("Note 1 "));

		// a bookmark gone from the store leaves the list when it is pulled down
		BookmarksHelper store = new BookmarksHelper(bookmarks);
		// The store's first entry is the newest bookmark, Note 25; after it is deleted, a pull
		// down reloads from the start, giving 20 rows again with Note 24 on top.
		store.delete(store.queryByUserId(server.userByLogin("E1001").id, 0).get(0).getBookmarkId());
		pull(bookmarks, R.id.bookmarks_list_view, true);
		assertEquals(20, rows.getCount());
		assertTrue(texts(rows.getView(0, null, null)).contains("Note 24"));
	}

	@Test
	public void openABookmarkedPdfFile() throws Exception {
		server.files.put("minutes.pdf", "%PDF-1.4 minutes".getBytes("UTF-8"));
		MainActivity[] main = new MainActivity[1];
		// A PDF message bookmarked through item 3 of its media menu.
		menu(media(room(main, "pdf", "minutes.pdf|16", IOTalkConstants.SERVER + "/files/minutes.pdf")), 3); // Bookmark
		BookmarksActivity bookmarks = more(main[0], "Bookmarks", BookmarksActivity.class);
		View row = rows(bookmarks, R.id.bookmarks_list_view).getView(0, null, null);
		assertTrue(texts(row), texts(row).contains("minutes.pdf"));
		row.findViewById(R.id.item_bookmark_file_root).performClick();
		// The first tap downloads the file before opening it, so the test waits until the viewer
		// has been started.
		waitFor(() -> shadowOf(bookmarks).peekNextStartedActivity() != null);
		Intent open = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
		File saved = new File(open.getStringExtra("path_file"));
		// Paths are compared in canonical form because the two strings may spell the same file
		// differently.
		assertEquals(new File(EndpointInfo.GET_DOWNLOAD_PDF_FILE_PATH(bookmarks), "pdf/minutes.pdf").getCanonicalPath(), saved.getCanonicalPath());
		assertEquals("%PDF-1.4 minutes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// downloaded once: the next tap opens the same file
		rows(bookmarks, R.id.bookmarks_list_view).getView(0, null, null).findViewById(R.id.item_bookmark_file_root).performClick();
		// The second tap starts the viewer at once, with the same path as the first.
		assertEquals(open.getStringExtra("path_file"), shadowOf(bookmarks).getNextStartedActivity().getStringExtra("path_file"));
	}

	@Test
	public void aBroadcastGoesToAtMostTwentyPeople() {
		String[] staff = new String[21];
		for (int i = 0; i < staff.length; i++) {
			StubServer.Contact c = new StubServer.Contact();
			c.id = "c" + i;
			// With "%03d" index 7 gives employee ID "E2007"; the 21 IDs run from E2000 to E2020
			// and all become friends of E1001.
			c.employeeId = staff[i] = String.format("E2%03d", i);
			c.name = "Staff";
			c.surname = "Number " + i;
			c.mobile = String.format("0899%06d", i);
			c.email = c.employeeId + "@talsaria.example";
			c.position = "Lecturer";
			server.contacts.add(c);
		}
		BroadcastActivity broadcast = more(logInWithFriends(staff), "Broadcast", BroadcastActivity.class);
		// Sending with no members picked shows the msg_err_inputgroupname_err message.
		click(broadcast, R.id.bt_broadcast_send);
		assertEquals(broadcast.getString(R.string.msg_err_inputgroupname_err), dialogMessage());

		click(broadcast, R.id.bt_broadcast_add);
		IOTalkFindFriendActivity finder = pick(broadcast, 21);
		// Picking the 21st friend shows the maximum_broadcast message with 20 as its limit, and
		// only 20 members come back.
		assertEquals(finder.getString(R.string.maximum_broadcast, "20"), dialogMessage());
		click(finder, R.id.bt_choose);
		GroupTest.returnResult(finder, broadcast);
		RecyclerView members = broadcast.findViewById(R.id.rv_broadcast_members);
		assertEquals(20, members.getAdapter().getItemCount());
		// Measuring and laying out the list at 4000 by 400 makes it bind a holder for position 0,
		// so its remove button can be clicked.
		members.measure(0, 0);
		members.layout(0, 0, 4000, 400);
		members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_remove_friend).performClick();
		assertEquals(19, members.getAdapter().getItemCount());
		type(broadcast, R.id.et_broadcast_message, "Exam rooms are posted");
		click(broadcast, R.id.bt_broadcast_send);
		// After one member is removed, 19 messages are sent, one per remaining member.
		waitFor(() -> server.messages.size() == 19);
		delivered(broadcast);
	}

	@Test
	public void notificationsComeFiftyAtATime() {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		// E1001 gets 60 notices, the first added with "first" as its third value and 59 with an
		// empty one; the notice for E1002 must not appear.
		server.notices.add(a, "content", "first", b);
		for (int i = 0; i < 59; i++) server.notices.add(a, "content", "", b);
		server.notices.add(b, "content", "", a); // someone else's
		NotificationHistoryActivity history = more(logInAs("E1001", "password1"), "Notification", NotificationHistoryActivity.class);
		// The first page holds 50 rows, and row 49 is one of the plain notices, shown as a like.
		waitFor(() -> notifications(history).size() == 50);
		assertTrue(notifications(history).get(49).contains("liked"));
		RecyclerView list = history.findViewById(R.id.notification_recycler);
		// Scrolling to the last loaded row fetches the remaining 10; row 59, the oldest, is the
		// notice with "first", shown as a comment.
		list.scrollToPosition(49);
		waitFor(() -> notifications(history).size() == 60);
		assertTrue(notifications(history).get(59).contains("commented"));
	}
}
