/*
 * Exercises the photowall feed and its detail, caption, filter, edit, place-picker and My Stuff
 * screens against the server's photowall store, asserting both the screens and the posts,
 * comments, likes, places and reports the server then holds. Tests seed posts through post, which
 * also stores a small JPEG so the picture URL resolves, then log in and open the feed. Screens
 * started for a result are launched by hand: forResult keeps the started intent in a shared field
 * and returnResult answers with it, so each returnResult belongs to the forResult just before it.
 * Pulls, taps and dialog choices are sent directly, followed by idling the main looper or by a
 * wait.
 */
package com.talsaria.iotalk.egg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.AddNewLocationDialog;
import com.talsaria.iotalk.egg.activities.ChatTest;
import com.talsaria.iotalk.egg.activities.ImageFilterActivity;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.activities.MyStuffActivity;
import com.talsaria.iotalk.egg.activities.MyStuffPhotoGallery;
import com.talsaria.iotalk.egg.activities.MyStuffPhotoNew;
import com.talsaria.iotalk.egg.constants.IOTalkConstants;
import com.talsaria.iotalk.egg.fragments.dialog.LocationDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.Photowall;

/** The photowall tab: the feed, likes, posts of photos and videos, places, comments, own and others' posts, and My Stuff. */
public class PhotowallTest extends AppTest {

	/**
	 * Staff logins; id creates an account with password secret123 the first time one is used, the
	 * password that every test logs in with.
	 */
	private static final String ME = "E1001", OTHER = "E1002";

	/** The feed list, once the photowall tab has been tapped and its first page shown. */
	private static PullToRefreshExpandableListView openWall(MainActivity main) {
		click(main, R.id.rl_photowall_tab);
		PullToRefreshExpandableListView wall = main.findViewById(R.id.lv_photowall);
		// The first page counts as shown once the progress view is GONE, so a feed whose progress
		// stays visible times out here.
		waitFor(() -> main.findViewById(R.id.progress_load_photowall).getVisibility() == View.GONE);
		return wall;
	}

	/** The captions of the feed's rows, in order. */
	private static List<String> captions(PullToRefreshExpandableListView wall) {
		ExpandableListView list = wall.getRefreshableView();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		// Group 1 holds the posts, and each row is bound anew from the adapter, so every post is
		// read, not only those on screen.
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
	private static void pull(PullToRefreshBase<?> wall, boolean up) {
		// A negative offset moves the finger up, pulling from the end to load more; a positive one
		// pulls from the top to reload. Pulling up goes down at y=500 and moves and lets go at
		// y=100.
		int to = up ? -400 : 400;
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}})
			wall.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, 500 + e[1], 0));
	}

	private static boolean loading(View wall) {
		// The progress view is looked up from the root view, since it sits outside the list.
		return wall.getRootView().findViewById(R.id.progress_load_photowall).getVisibility() == View.VISIBLE;
	}

	/** Opens the row's menu and picks an item; returns the menu's items. */
	private static List<String> menu(PullToRefreshExpandableListView wall, int position, int item) {
		row(wall, position).findViewById(R.id.more).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence c : menu.getItems()) items.add(c.toString());
		// A negative item only reads the menu and leaves it open; after a pick the looper is idled
		// so the work the choice posts runs before returning.
		if (item >= 0) menu.clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	/** Picks an item of the newest list dialog (a confirmation). */
	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Overwritten by each forResult, so a second forResult made before the first screen's
	 * returnResult replaces the intent that the first one needs.
	 */
	private Intent started;

	/** The screen the activity started for a result, launched. */
	private <T extends Activity> T forResult(Activity from, Class<T> expected) {
		// Takes the next activity started for a result, checks its class, then builds that screen
		// from the same intent through AppTest's launch.
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return launch(Robolectric.buildActivity(expected, started)).get();
	}

	/** Hands a finished screen's result back to the activity that started it. */
	private void returnResult(Activity from, Activity screen) {
		// The finished screen's result code and intent go back paired with the remembered intent,
		// and idling lets onActivityResult's work run.
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small picture, as a JPEG file holds it. */
	private static byte[] jpeg() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 64x48 bitmap compressed as JPEG at quality 90 gives real JPEG bytes that a
		// decoder accepts.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	/** A photo post of this person, its picture kept on the server. */
	private Photowall.Post post(String staffId, String caption) {
		// Names follow the post count, p0.jpg, p1.jpg and so on, which stay unique while posts are
		// only added; the file is stored before the post that points at it.
		String name = "p" + server.photowall.posts.size() + ".jpg";
		server.files.put(name, jpeg());
		return server.photowall.addPost(id(staffId), "photo", IOTalkConstants.SERVER + "/files/" + name, caption);
	}

	private String id(String staffId) {
		// Creates the account on first use, so a post can be made for a user before anyone logs
		// in.
		if (server.userByLogin(staffId) == null) server.addAccount(staffId, "secret123");
		return server.userByLogin(staffId).id;
	}

	@Test
	public void browsesTheFeedPageByPage() {
		for (int i = 1; i <= 12; i++) post(OTHER, "post " + i);
		PullToRefreshExpandableListView wall = openWall(logInAs(ME, "secret123"));
		// Twelve posts, but the first page holds ten, newest first.
		assertEquals(10, captions(wall).size());
		assertEquals("post 12", captions(wall).get(0));
		// Pulling up fetches the remaining two, so the oldest ends the list.
		pull(wall, true);
		waitFor(() -> captions(wall).size() == 12);
		assertEquals("post 1", captions(wall).get(11));
		// the server has no more: pulling up is turned off, pulling down still reloads
		pull(wall, true);
		waitFor(() -> wall.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START && !loading(wall));
		pull(wall, true);
		// The mode is now PULL_FROM_START, so this pull up must start no loading.
		assertFalse(loading(wall));
		post(OTHER, "post 13");
		pull(wall, false);
		// Pulling down reloads only the first page, so thirteen posts show as ten with the newest
		// at the top.
		waitFor(() -> captions(wall).size() == 10 && captions(wall).get(0).equals("post 13"));
	}

	/** Row i of the detail screen, bound as its list shows it: 0 is the post, then its comments. */
	private static View detailRow(PhotowallDetail2 detail, int i) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView();
		// The list carries header views, so rows are read through the wrapped adapter by data
		// position, where 0 is the post itself.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** The rows of the detail screen below the post: "commenter: text". */
	private static List<String> comments(PhotowallDetail2 detail) {
		List<String> rows = new ArrayList<>();
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView();
		// Starting at 1 skips the post row; each comment row gives the commenter from tvTitle and
		// the text from tvDetail.
		for (int i = 1; i < ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount(); i++) {
			View v = detailRow(detail, i);
			rows.add(((TextView) v.findViewById(R.id.tvTitle)).getText() + ": " + ((TextView) v.findViewById(R.id.tvDetail)).getText());
		}
		return rows;
	}

	/** Back on the feed, which counts the post's comments; the post reopened from it. */
	private PhotowallDetail2 reopen(MainActivity main, PullToRefreshExpandableListView wall, PhotowallDetail2 detail, String count) {
		// Back and the passed-on result give the feed the post's new comment count, which is then
		// read from the first row's tvComments.
		detail.onBackPressed();
		returnResult(main, detail);
		assertEquals(count, ((TextView) row(wall, 0).findViewById(R.id.tvComments)).getText().toString());
		return openPost(main, wall);
	}

	/** The feed's first post, opened from its comments icon. */
	private PhotowallDetail2 openPost(MainActivity main, PullToRefreshExpandableListView wall) {
		// Always the first row, so callers keep one post or want the newest.
		row(wall, 0).findViewById(R.id.ivComments).performClick();
		return forResult(main, PhotowallDetail2.class);
	}

	@Test
	public void viewsAPostAndCommentsOnIt() {
		Photowall.Post post = post(OTHER, "sunset");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		PhotowallDetail2 detail = openPost(main, wall);
		assertEquals(List.of(), comments(detail));
		type(detail, R.id.edt_caption, "lovely");
		click(detail, R.id.bt_send);
		waitFor(() -> post.comments.size() == 1);
		// Each server comment is an array of id, commenter id, text and time, so index 1 is the
		// commenter.
		assertEquals(server.userByLogin(ME).id, post.comments.get(0)[1]);
		// Commenters are shown by the contact's name and surname, not by login.
		String me = server.contactByEmployeeId(ME).name + " " + server.contactByEmployeeId(ME).surname;
		waitFor(() -> comments(detail).equals(List.of(me + ": lovely")));
		// the first comment on the post is counted on the feed, and shows when the post is reopened from it
		PhotowallDetail2 again = reopen(main, wall, detail, "1");
		assertEquals(List.of(me + ": lovely"), comments(again));
		// another's comment made since shows after a pull
		post.comments.add(new String[]{"c1", post.eggId, "at the lake", "2026-01-01 10:00:00"});
		// The detail screen's comment list pulls to refresh as well, and pulling down fetches the
		// comments again.
		pull((PullToRefreshBase<?>) again.findViewById(R.id.comment_listview), false);
		String other = server.contactByEmployeeId(OTHER).name + " " + server.contactByEmployeeId(OTHER).surname;
		waitFor(() -> comments(again).equals(List.of(me + ": lovely", other + ": at the lake")));
	}

	@Test
	public void aVideoPostKeepsItsLikesAndPlaysAfterAPull() {
		Photowall.Post post = server.photowall.addPost(id(OTHER), "video", IOTalkConstants.SERVER + "/files/v.mp4", "clip");
		// The owner likes the post before anyone logs in, so the count of 1 must come from the
		// server.
		post.likes.add(post.eggId);
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		PhotowallDetail2 detail = openPost(main, wall);
		detail.onBackPressed();
		returnResult(main, detail);
		// Going to the detail screen and back must keep the feed's like count at 1.
		assertEquals("1", ((TextView) row(wall, 0).findViewById(R.id.tvLikes)).getText().toString());
		// reopened and pulled, it is still a video, played in the device's player
		PhotowallDetail2 again = openPost(main, wall);
		post.comments.add(new String[]{"c1", post.eggId, "at the lake", "2026-01-01 10:00:00"});
		pull((PullToRefreshBase<?>) again.findViewById(R.id.comment_listview), false);
		waitFor(() -> comments(again).size() == 1);
		// Tapping the big view of a video starts an activity whose data is the post's URL, checked
		// after a reload to show the post is still treated as a video.
		detailRow(again, 0).findViewById(R.id.ivBig).performClick();
		assertEquals(post.url, shadowOf(again).getNextStartedActivity().getData().toString());
	}

	@Test
	public void sharesOwnPhotoToOtherApps() {
		post(ME, "mine");
		MainActivity main = logInAs(ME, "secret123");
		// On an own post, item 1 is Share, as the menu order Edit, Share, Delete is asserted
		// elsewhere.
		menu(openWall(main), 0, 1);
		// The chooser is started only after the picture has been fetched, hence the wait.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The picture goes out as a stream URI ending in temporary_file.jpg.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/temporary_file.jpg"));
	}

	/** The host's media store: the pictures and videos on the device, by id (the gallery's part). */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Maps an id, read as a list index, to a file path; being static it outlives each test, so
		 * tests clear and fill it before registering the provider.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String id = args != null ? args[0] : uri.getLastPathSegment();
			// Only _id and DATA are offered, whatever projection is asked for.
			MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.MediaColumns.DATA});
			c.addRow(new Object[]{id, paths.get(Integer.parseInt(id))});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A file on the device. */
	private static File deviceFile(String name, byte[] data) throws Exception {
		// Written under the app's external files directory, a real path that the app can open.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** The "+" menu of the tab, one of its items picked, and the host's picker answering with this content. */
	private void pickFromMenu(MainActivity main, int item, Uri picked) {
		// bt_choose opens the tab's add menu; the item picked starts a chooser for a result,
		// answered with RESULT_OK and the URI as data, as a gallery app would.
		click(main, R.id.bt_choose);
		choose(item);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The crop screen: the user keeps the square as framed; the filter screen opens. */
	private ImageFilterActivity cropAsFramed(MainActivity main) {
		DialogFragment crop = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cropdialog");
		((ViewGroup) ((ViewGroup) crop.getView()).getChildAt(1)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return forResult(main, ImageFilterActivity.class);
	}

	@Test
	public void takesAPhotoWithTheCameraForAPost() throws Exception {
		MainActivity main = logInAs(ME, "secret123");
		openWall(main);
		click(main, R.id.bt_choose);
		// Item 0 of the add menu is the camera.
		choose(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the host's camera writes the photo where it was asked to
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), jpeg());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ImageFilterActivity filter = cropAsFramed(main);
		// After the crop, the camera's own file is gone and the filter screen is given the path of
		// a file that exists.
		assertFalse(shot.exists());
		assertTrue(new File(filter.getIntent().getStringExtra("imagePath")).isFile());
	}

	@Test
	public void postsAPhotoFromTheGalleryThroughCropAndFilter() throws Exception {
		DeviceMedia.paths.clear();
		DeviceMedia.paths.add(deviceFile("IMG_0001.jpg", jpeg()).getPath());
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		pickFromMenu(main, 1, Uri.parse("content://media/external/images/media/0"));
		// the filter screen: a filter picked, then next
		ImageFilterActivity filter = cropAsFramed(main);
		// Filter previews are built in the background; the progress bar going away means the list
		// can be clicked.
		waitFor(() -> filter.findViewById(R.id.imagefilter_pgbar).getVisibility() == View.GONE);
		RecyclerView filters = filter.findViewById(R.id.imagefilter_recycler);
		// Picks the filter at position 1 before going on.
		filters.findViewHolderForAdapterPosition(1).itemView.performClick();
		click(filter, R.id.tv_nav_next);
		assertTrue(filter.isFinishing());
		returnResult(main, filter);
		// the caption screen: caption and share
		PhotowallDialog dialog = forResult(main, PhotowallDialog.class);
		type(dialog, R.id.edt_caption, "first day on campus");
		click(dialog, R.id.bt_shares);
		waitFor(dialog::isFinishing);
		Photowall.Post post = server.photowall.posts.get(0);
		assertEquals("photo", post.type);
		assertEquals(server.userByLogin(ME).id, post.eggId);
		// The uploaded file is stored under the last path segment of the post's URL.
		assertTrue(server.files.containsKey(post.url.substring(post.url.lastIndexOf('/') + 1)));
		returnResult(main, dialog);
		waitFor(() -> captions(wall).equals(List.of("first day on campus")));
	}

	@Test
	public void postsAVideoWithACaption() throws Exception {
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		PhotowallDialog dialog = videoPost(main);
		// the feed uploads it in its upload row, then shows the post
		share(main, wall, dialog, "campus tour");
		Photowall.Post post = server.photowall.posts.get(0);
		assertEquals("video", post.type);
		// The stored bytes must equal the device file's bytes, so the upload sends the file
		// unchanged.
		assertEquals("a short video", new String(server.files.get(post.url.substring(post.url.lastIndexOf('/') + 1)), "UTF-8"));
	}

	/** Shares the caption screen's post with this caption; the feed then shows it. */
	private void share(MainActivity main, PullToRefreshExpandableListView wall, PhotowallDialog dialog, String caption) {
		type(dialog, R.id.edt_caption, caption);
		click(dialog, R.id.bt_shares);
		// The caption screen finishing marks the upload as done; its result then makes the feed
		// show the new post.
		waitFor(dialog::isFinishing);
		returnResult(main, dialog);
		waitFor(() -> captions(wall).equals(List.of(caption)));
	}

	@Test
	public void recordsAVideoWithTheCameraForAPost() throws Exception {
		// the device has a camera app that records video
		cameraApp(MediaStore.ACTION_VIDEO_CAPTURE);
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		click(main, R.id.bt_choose);
		// Item 2 of the add menu records video.
		choose(2);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		// A limit of 15 seconds and quality 0 are compared as one string so a failure shows both;
		// -1 marks a missing extra.
		assertEquals(15 + " " + 0, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1) + " " + camera.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		// the camera writes the recording where it was asked to
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "a recorded clip".getBytes("UTF-8"));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		PhotowallDialog dialog = forResult(main, PhotowallDialog.class);
		share(main, wall, dialog, "recorded");
		Photowall.Post post = server.photowall.posts.get(0);
		assertEquals("a recorded clip", new String(server.files.get(post.url.substring(post.url.lastIndexOf('/') + 1)), "UTF-8"));
	}

	/** The device's Wi-Fi and mobile data, as the connectivity service reports them. */
	private static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile are set to the same state, so the device looks fully online or fully
		// offline.
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void aCommentSentOfflineIsKeptUnsentAndResent() {
		Photowall.Post post = post(OTHER, "sunset");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		PhotowallDetail2 detail = openPost(main, wall);
		String me = server.contactByEmployeeId(ME).name + " " + server.contactByEmployeeId(ME).surname;
		online(false);
		// Both sends happen offline; each stays in the list with a failure mark, and nothing
		// reaches the server.
		for (String text : new String[]{"lovely", "typo"}) {
			type(detail, R.id.edt_caption, text);
			click(detail, R.id.bt_send);
		}
		assertEquals(List.of(me + ": lovely", me + ": typo"), comments(detail));
		assertEquals(View.VISIBLE, detailRow(detail, 1).findViewById(R.id.iv_msg_fail).getVisibility());
		assertTrue(post.comments.isEmpty());
		// back online: the unsent comment's menu resends it, or removes it from the list only
		online(true);
		// On the second unsent comment, menu item 1 removes it from the list only.
		detailRow(detail, 2).findViewById(R.id.iv_msg_fail).performClick();
		choose(1);
		assertEquals(List.of(me + ": lovely"), comments(detail));
		// Item 0 resends the first; its failure mark goes away once it is sent.
		detailRow(detail, 1).findViewById(R.id.iv_msg_fail).performClick();
		choose(0);
		waitFor(() -> detailRow(detail, 1).findViewById(R.id.iv_msg_fail).getVisibility() == View.GONE);
		assertEquals(1, post.comments.size());
		assertEquals("lovely", post.comments.get(0)[2]);
		// the comment resent shows when the post is reopened from the feed
		assertEquals(List.of(me + ": lovely"), comments(reopen(main, wall, detail, "1")));
	}

	/** The device's position, from its GPS (the location stand-in reads it from the LocationManager). */
	private static void deviceAt(double lat, double lng) {
		// Grants fine location, enables GPS and delivers one fix stamped with the current time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/** The caption screen of a video picked from the tab's menu. */
	private PhotowallDialog videoPost(MainActivity main) throws Exception {
		// Menu item 3 picks a video; a file URI points straight at the device file, so no provider
		// is needed.
		pickFromMenu(main, 3, Uri.fromFile(deviceFile("VID_0001.mp4", "a short video".getBytes("UTF-8"))));
		return forResult(main, PhotowallDialog.class);
	}

	/** The place picker opened from the caption screen, with the places it lists. */
	private static List<String> places(LocationDialog picker) {
		RecyclerView list = picker.getView().findViewById(R.id.location_recyclerview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Each item is bound into a fresh view holder, so every listed place is read even when
			// it has not been laid out.
			RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
			list.getAdapter().bindViewHolder(h, i);
			names.add(((TextView) h.itemView.findViewById(R.id.tv_location_name)).getText().toString());
		}
		return names;
	}

	/** Taps a listed place. */
	private static void tapPlace(LocationDialog picker, int i) {
		RecyclerView list = picker.getView().findViewById(R.id.location_recyclerview);
		// The list is measured and laid out at 480x800 first, because
		// findViewHolderForAdapterPosition finds only holders of items that are laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.findViewHolderForAdapterPosition(i).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tagsAPlaceNearTheDeviceOnAPost() throws Exception {
		// The device is about 0.08 km from the library, about 1 km from the hall and about 100 km
		// from the beach campus; the picker is expected to list the two near ones, closest first.
		Photowall.Place library = server.photowall.addPlace("Main Library", 13.7570, 100.5020);
		server.photowall.addPlace("Sports Hall", 13.7600, 100.5100);
		server.photowall.addPlace("Beach Campus", 12.9000, 100.8800);
		deviceAt(13.7563, 100.5018);
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		PhotowallDialog dialog = videoPost(main);
		click(dialog, R.id.tv_select_location);
		LocationDialog picker = (LocationDialog) dialog.getFragmentManager().findFragmentByTag("locationdialog");
		waitFor(() -> places(picker).size() == 2);
		assertEquals(List.of("Main Library", "Sports Hall"), places(picker));
		tapPlace(picker, 0);
		assertEquals("Main Library", ((TextView) dialog.findViewById(R.id.tv_select_location)).getText().toString());
		share(main, wall, dialog, "reading week");
		// The post keeps the place's id, and the feed row shows its name.
		assertEquals(library.id, server.photowall.posts.get(0).locationId);
		assertEquals("Main Library", ((TextView) row(wall, 0).findViewById(R.id.tvLocation)).getText().toString());
	}

	@Test
	public void placesAreFoundByNameOrAdded() throws Exception {
		server.photowall.addPlace("Main Library", 13.7570, 100.5020);
		deviceAt(13.7563, 100.5018);
		MainActivity main = logInAs(ME, "secret123");
		openWall(main);
		PhotowallDialog dialog = videoPost(main);
		click(dialog, R.id.tv_select_location);
		LocationDialog picker = (LocationDialog) dialog.getFragmentManager().findFragmentByTag("locationdialog");
		waitFor(() -> places(picker).size() == 1);
		// a known name is found
		((TextView) picker.getView().findViewById(R.id.et_search)).setText("library");
		picker.getView().findViewById(R.id.iconSearch).performClick();
		waitFor(() -> places(picker).equals(List.of("Main Library")));
		// an unknown one is offered for adding, on the map at the device's position
		((TextView) picker.getView().findViewById(R.id.et_search)).setText("Lake Cafe");
		picker.getView().findViewById(R.id.iconSearch).performClick();
		// An unknown name gives a single row, the add_new_location text formatted with that name.
		waitFor(() -> places(picker).equals(List.of(main.getString(R.string.add_new_location, "Lake Cafe"))));
		tapPlace(picker, 0);
		AddNewLocationDialog add = forResult(dialog, AddNewLocationDialog.class);
		assertEquals("Lake Cafe", ((TextView) add.findViewById(R.id.addlocation_name)).getText().toString());
		click(add, R.id.tv_nav_save);
		waitFor(add::isFinishing);
		// The new place is the second in the server's list and takes the device's latitude.
		Photowall.Place cafe = server.photowall.places.get(1);
		assertEquals("Lake Cafe", cafe.name);
		assertEquals(13.7563, cafe.lat, 1e-6);
		returnResult(dialog, add);
		assertEquals("Lake Cafe", ((TextView) dialog.findViewById(R.id.tv_select_location)).getText().toString());
	}

	/** My Stuff's photos, as the More tab opens them, once the grid shows this many and is laid out. */
	private MyStuffPhotoNew myStuffPhotos(int count) {
		MainActivity main = logInAs(ME, "secret123");
		click(main, R.id.rl_more_tab);
		RecyclerView more = main.findViewById(R.id.recycler_view);
		// Position 3 of the More tab opens My Stuff, whose list position 1 opens the photos.
		more.findViewHolderForAdapterPosition(3).itemView.performClick();
		MyStuffActivity myStuff = next(main, MyStuffActivity.class);
		ListView menu = ((PullToRefreshListView) myStuff.findViewById(R.id.mystuff_list_view)).getRefreshableView();
		menu.performItemClick(null, 1, 0);
		MyStuffPhotoNew photos = next(myStuff, MyStuffPhotoNew.class);
		RecyclerView grid = photos.findViewById(R.id.recycler_photo);
		// The grid counts as loaded once it holds the expected number of items.
		waitFor(() -> grid.getAdapter().getItemCount() == count);
		// a screen that shows the first rows, not the grid's end
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 400);
		return photos;
	}

	@Test
	public void myStuffShowsOwnPhotosAndDeletesOne() {
		// Of five posts, the grid is expected to hold three: own photos only, not the own video or
		// another user's photo.
		post(ME, "one");
		Photowall.Post two = post(ME, "two");
		post(ME, "three");
		server.photowall.addPost(id(ME), "video", IOTalkConstants.SERVER + "/files/v.mp4", "clip");
		post(OTHER, "theirs");
		MyStuffPhotoNew photos = myStuffPhotos(3);
		RecyclerView grid = photos.findViewById(R.id.recycler_photo);
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		MyStuffPhotoGallery gallery = forResult(photos, MyStuffPhotoGallery.class);
		// Grid position 1 opens the gallery there, titled "2 of 3".
		assertEquals("2 of 3", ((TextView) gallery.findViewById(R.id.tv_nav_title)).getText().toString());
		click(gallery, R.id.bt_choose);
		assertEquals(gallery.getString(R.string.mystuff_delete_photo), dialogMessage());
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.photowall.post(two.id) == null);
		// After the deletion the gallery counts one photo fewer.
		waitFor(() -> ((TextView) gallery.findViewById(R.id.tv_nav_title)).getText().toString().endsWith(" of 2"));
		// back on the grid, it is reloaded
		gallery.finish();
		returnResult(photos, gallery);
		waitFor(() -> grid.getAdapter().getItemCount() == 2);
	}

	@Test
	public void theGalleryAsksAgainForThePhotosOfAFailedLoad() {
		// Thirty own photos, of which the grid at first holds 28.
		for (int i = 0; i < 30; i++) post(ME, "photo " + i);
		MyStuffPhotoNew photos = myStuffPhotos(28);
		((RecyclerView) photos.findViewById(R.id.recycler_photo)).findViewHolderForAdapterPosition(0).itemView.performClick();
		MyStuffPhotoGallery gallery = forResult(photos, MyStuffPhotoGallery.class);
		ViewPager pager = gallery.findViewById(R.id.photo_pager);
		// near the end more are asked for, while the server is out of reach
		int toasts = ShadowToast.shownToastCount();
		server.unavailable.add("/iotalk/photowall/list");
		pager.setCurrentItem(25);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		server.unavailable.clear();
		// With the path reachable again, the next move asks once more and brings all 30.
		pager.setCurrentItem(26);
		waitFor(() -> pager.getAdapter().getCount() == 30);
	}

	@Test
	public void likesAndUnlikesAPost() {
		Photowall.Post post = post(OTHER, "sunset");
		PullToRefreshExpandableListView wall = openWall(logInAs(ME, "secret123"));
		String me = server.userByLogin(ME).id;
		row(wall, 0).findViewById(R.id.ivLikes).performClick();
		waitFor(() -> post.likes.contains(me));
		assertEquals("1", ((TextView) row(wall, 0).findViewById(R.id.tvLikes)).getText().toString());
		// the post's owner is told
		assertEquals(post.eggId + " " + me, server.notices.notices.get(0).userId + " " + server.notices.notices.get(0).senderId);
		row(wall, 0).findViewById(R.id.ivLikes).performClick();
		waitFor(post.likes::isEmpty);
		// With no likes the count shows empty, not 0.
		assertEquals("", ((TextView) row(wall, 0).findViewById(R.id.tvLikes)).getText().toString());
	}

	@Test
	public void aLikedPostKeepsItsCommentsWhenOpened() {
		Photowall.Post post = post(OTHER, "sunset");
		post.comments.add(new String[]{"c1", post.eggId, "at the lake", "2026-01-01 10:00:00"});
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		row(wall, 0).findViewById(R.id.ivLikes).performClick();
		waitFor(() -> post.likes.contains(server.userByLogin(ME).id));
		String other = server.contactByEmployeeId(OTHER).name + " " + server.contactByEmployeeId(OTHER).surname;
		// Opening a post after liking it must still list the comment it already had.
		assertEquals(List.of(other + ": at the lake"), comments(openPost(main, wall)));
	}

	/** The like icon a feed row shows. */
	private static int likeIcon(PullToRefreshExpandableListView wall, int position) {
		// Reads the resource id the drawable was created from, through its shadow.
		return shadowOf(((ImageView) row(wall, position).findViewById(R.id.ivLikes)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theNextUserToLogInSeesTheirOwnTabs() {
		Photowall.Post post = post(OTHER, "sunset");
		// Before anyone logs in, E1001 already likes the post and belongs to a group.
		post.likes.add(id(ME));
		server.addGroup("Team of " + ME, id(ME));
		MainActivity a = logInAs(ME, "secret123");
		click(a, R.id.rl_chat_tab);
		waitFor(() -> ChatTest.threads(a).size() == 1);
		// the chat list is left in its edit mode
		click(a, R.id.bt_edit);
		// For E1001, who likes the post, the icon is photowall_unlike.
		assertEquals(R.drawable.photowall_unlike, likeIcon(openWall(a), 0));
		// the other user logs in next on the same device, after a post and a group of their own
		post(OTHER, "lunch");
		server.addGroup("Team of " + OTHER, id(OTHER));
		// The other user logs in next on the same device; their chat list must show only their own
		// group and their like icons their own likes.
		MainActivity b = enter(logOut(a), OTHER, "secret123");
		click(b, R.id.rl_chat_tab);
		waitFor(() -> ChatTest.threads(b).size() == 1 && ChatTest.threads(b).get(0).contains("Team of " + OTHER));
		PullToRefreshExpandableListView wall = openWall(b);
		waitFor(() -> captions(wall).equals(List.of("lunch", "sunset")));
		// E1002 has not liked the post, so its row shows photowall_like.
		assertEquals(R.drawable.photowall_like, likeIcon(wall, 1));
	}

	@Test
	public void editsTheCaptionOfOwnPost() {
		Photowall.Post post = post(ME, "sunset");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		// On an own post, item 0 is Edit.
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
		// The own post is the older one, so it is row 1; item 2 deletes, and item 0 of the
		// confirmation goes ahead.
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
		// On another user's post, item 0 is Report, confirmed with the positive button.
		menu(wall, 0, 0);
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.getString(R.string.photowall_report_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.photowall.reports.size());
		assertEquals(post.id, server.photowall.reports.get(0)[0]);
	}

	// ---- the rules: what the menus offer on own and others' posts, refusals, limits ----

	@Test
	public void ownPostsOfferEditShareDeleteAndOthersOnlyReport() {
		post(OTHER, "theirs");
		post(ME, "mine");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		assertEquals(List.of("mine", "theirs"), captions(wall));
		// -1 only reads each menu without picking.
		assertEquals(List.of("Edit", "Share", "Delete"), menu(wall, 0, -1));
		assertEquals(List.of("Report"), menu(wall, 1, -1));
		// in the detail screen, another's post goes straight to the report confirmation
		row(wall, 1).findViewById(R.id.ivBig).performClick();
		PhotowallDetail2 detail = forResult(main, PhotowallDetail2.class);
		detailRow(detail, 0).findViewById(R.id.more).performClick();
		assertEquals(detail.getString(R.string.photowall_confirm_report), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		choose(0);
		waitFor(() -> server.photowall.reports.size() == 1);
		// a second report of the same post is refused with the server's message
		detailRow(detail, 0).findViewById(R.id.more).performClick();
		choose(0);
		// The refusal toast shows the server's message text.
		waitFor(() -> "You have already reported this post.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.photowall.reports.size());
	}

	@Test
	public void deletingFromTheDetailScreenRemovesTheRow() {
		Photowall.Post mine = post(ME, "mine");
		post(OTHER, "theirs");
		MainActivity main = logInAs(ME, "secret123");
		PullToRefreshExpandableListView wall = openWall(main);
		// The own post is older, so it is row 1; in the detail menu item 2 deletes, item 0
		// confirms, and the detail screen closes.
		row(wall, 1).findViewById(R.id.ivBig).performClick();
		PhotowallDetail2 detail = forResult(main, PhotowallDetail2.class);
		detailRow(detail, 0).findViewById(R.id.more).performClick();
		choose(2);
		choose(0);
		waitFor(detail::isFinishing);
		assertEquals(null, server.photowall.post(mine.id));
		returnResult(main, detail);
		assertEquals(List.of("theirs"), captions(wall));
	}

	@Test
	public void aVideoOverTheSizeLimitIsRefused() throws Exception {
		// A 51 MB file, 53,477,376 bytes, one MB over the 50 MB limit in the toast; setLength
		// sizes it without writing the bytes.
		File big = deviceFile("VID_0002.mp4", new byte[0]);
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(51L * 1024 * 1024);
		}
		MainActivity main = logInAs(ME, "secret123");
		openWall(main);
		pickFromMenu(main, 3, Uri.fromFile(big));
		assertEquals("Video too big. Max size 50MB.", ShadowToast.getTextOfLatestToast());
		// Drains every started activity to check that none is the caption screen; an intent
		// without a component counts as not being it.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
			assertFalse(PhotowallDialog.class.getName().equals(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName())));
	}
}
