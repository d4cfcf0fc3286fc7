package com.talsaria.iotalk.egg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Photowall;

/** The photowall tab: the feed, likes, posts of photos and videos, places, comments, own and others' posts (G1 to G10), and My Stuff (I5). */
public class PhotowallTest extends AppTest {

	private static final String ME = "E1001", OTHER = "E1002";

	/** The feed list, once the photowall tab has been tapped and its first page shown. */
	private static PullToRefreshExpandableListView openWall(MainActivity main) {
		click(main, R.id.rl_photowall_tab);
		PullToRefreshExpandableListView wall = main.findViewById(R.id.lv_photowall);
		waitFor(() -> main.findViewById(R.id.progress_load_photowall).getVisibility() == View.GONE);
		return wall;
	}

	/** The captions of the feed's rows, in order. */
	private static List<String> captions(PullToRefreshExpandableListView wall) {
		ExpandableListView list = wall.getRefreshableView();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int c = 0; c < a.getChildrenCount(1); c++)
			rows.add(((TextView) a.getChildView(1, c, false, null, list).findViewById(R.id.tvCaption)).getText().toString());
		return rows;
	}

	/** The view of a feed row, bound as the list shows it. */
	private static View row(PullToRefreshExpandableListView wall, int position) {
		ExpandableListView list = wall.getRefreshableView();
		return list.getExpandableListAdapter().getChildView(1, position, false, null, list);
	}

	/** The user drags the list up past its end (or down from its top) and lets go. */
	private static void pull(PullToRefreshExpandableListView wall, boolean up) {
		int to = up ? -400 : 400;
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}})
			wall.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, 500 + e[1], 0));
	}

	private static boolean loading(View wall) {
		return wall.getRootView().findViewById(R.id.progress_load_photowall).getVisibility() == View.VISIBLE;
	}

	/** Opens the row's menu and picks an item; returns the menu's items. */
	private static List<String> menu(PullToRefreshExpandableListView wall, int position, int item) {
		row(wall, position).findViewById(R.id.more).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence c : menu.getItems()) items.add(c.toString());
		if (item >= 0) menu.clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	/** Picks an item of the newest list dialog (a confirmation). */
	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started;

	/** The screen the activity started for a result, launched. */
	private <T extends Activity> T forResult(Activity from, Class<T> expected) {
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return launch(Robolectric.buildActivity(expected, started)).get();
	}

	/** Hands a finished screen's result back to the activity that started it. */
	private void returnResult(Activity from, Activity screen) {
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A photo post of this person, its picture kept on the server. */
	private Photowall.Post post(String staffId, String caption) {
		String name = "p" + server.photowall.posts.size() + ".jpg";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		server.files.put(name, jpeg.toByteArray());
		return server.photowall.addPost(id(staffId), "photo", IOTalkConstants.SERVER + "/files/" + name, caption);
	}

	private String id(String staffId) {
		if (server.userByLogin(staffId) == null) server.addAccount(staffId, "secret123");
		return server.userByLogin(staffId).id;
	}

	@Test
	public void browsesTheFeedPageByPage() {
		for (int i = 1; i <= 12; i++) post(OTHER, "post " + i);
		PullToRefreshExpandableListView wall = openWall(logInAs(ME, "secret123"));
		assertEquals(10, captions(wall).size());
		assertEquals("post 12", captions(wall).get(0));
		pull(wall, true);
		waitFor(() -> captions(wall).size() == 12);
		assertEquals("post 1", captions(wall).get(11));
		// the server has no more: pulling up is turned off, pulling down still reloads
		pull(wall, true);
		waitFor(() -> wall.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START && !loading(wall));
		pull(wall, true);
		assertFalse(loading(wall));
		pull(wall, false);
		assertTrue(loading(wall));
	}

	/** The rows of the detail screen below the post: "commenter: text". */
	private static List<String> comments(PhotowallDetail2 detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView();
		ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			rows.add(((TextView) v.findViewById(R.id.tvTitle)).getText() + ": " + ((TextView) v.findViewById(R.id.tvDetail)).getText());
		}
		return rows;
	}

	@Test
	public void viewsAPostAndCommentsOnIt() {
		Photowall.Post post = post(OTHER, "sunset");
		post.comments.add(new String[]{"c1", post.eggId, "at the lake", "2026-01-01 10:00:00"});
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		row(wall, 0).findViewById(R.id.ivComments).performClick();
		PhotowallDetail2 detail = forResult(main, PhotowallDetail2.class);
		String other = server.contactByEmployeeId(OTHER).name + " " + server.contactByEmployeeId(OTHER).surname;
		assertEquals(List.of(other + ": at the lake"), comments(detail));
		type(detail, R.id.edt_caption, "lovely");
		click(detail, R.id.bt_send);
		waitFor(() -> post.comments.size() == 2);
		assertEquals(server.userByLogin(ME).id, post.comments.get(1)[1]);
		String me = server.contactByEmployeeId(ME).name + " " + server.contactByEmployeeId(ME).surname;
		waitFor(() -> comments(detail).equals(List.of(other + ": at the lake", me + ": lovely")));
		// back on the feed, the row counts the new comment
		detail.onBackPressed();
		returnResult(main, detail);
		assertEquals("2", ((TextView) row(wall, 0).findViewById(R.id.tvComments)).getText().toString());
	}

	@Test
	public void sharesOwnPhotoToOtherApps() {
		post(ME, "mine");
		MainActivity main = logInAs(ME, "secret123");
		menu(openWall(main), 0, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/temporary_file.jpg"));
	}

	@Test
	public void likesAndUnlikesAPost() {
		Photowall.Post post = post(OTHER, "sunset");
		PullToRefreshExpandableListView wall = openWall(logInAs(ME, "secret123"));
		String me = server.userByLogin(ME).id;
		row(wall, 0).findViewById(R.id.ivLikes).performClick();
		waitFor(() -> post.likes.contains(me));
		assertEquals("1", ((TextView) row(wall, 0).findViewById(R.id.tvLikes)).getText().toString());
		row(wall, 0).findViewById(R.id.ivLikes).performClick();
		waitFor(post.likes::isEmpty);
		assertEquals("", ((TextView) row(wall, 0).findViewById(R.id.tvLikes)).getText().toString());
	}

	@Test
	public void editsTheCaptionOfOwnPost() {
		Photowall.Post post = post(ME, "sunset");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		menu(wall, 0, 0);
		PhotowallEdit edit = forResult(main, PhotowallEdit.class);
		assertEquals("sunset", ((TextView) edit.findViewById(R.id.edt_caption)).getText().toString());
		type(edit, R.id.edt_caption, "sunset at the lake");
		click(edit, R.id.bt_shares);
		waitFor(edit::isFinishing);
		assertEquals("sunset at the lake", post.caption);
		returnResult(main, edit);
		assertEquals(List.of("sunset at the lake"), captions(wall));
	}

	@Test
	public void deletesOwnPost() {
		Photowall.Post post = post(ME, "mine");
		post(OTHER, "theirs");
		PullToRefreshExpandableListView wall = openWall(logInAs(ME, "secret123"));
		assertEquals(List.of("theirs", "mine"), captions(wall));
		menu(wall, 1, 2);
		choose(0);
		waitFor(() -> captions(wall).equals(List.of("theirs")));
		assertEquals(null, server.photowall.post(post.id));
	}

	@Test
	public void reportsSomeoneElsesPost() {
		Photowall.Post post = post(OTHER, "theirs");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		menu(wall, 0, 0);
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.getString(R.string.photowall_report_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.photowall.reports.size());
		assertEquals(post.id, server.photowall.reports.get(0)[0]);
	}
}
