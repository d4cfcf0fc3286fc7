package com.talsaria.iotalk.egg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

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

	private String id(String staffId) {
		if (server.userByLogin(staffId) == null) server.addAccount(staffId, "secret123");
		return server.userByLogin(staffId).id;
	}

	@Test
	public void browsesTheFeedPageByPage() {
		String other = id(OTHER);
		for (int i = 1; i <= 12; i++) server.photowall.addPost(other, "photo", "http://127.0.0.1/files/p" + i + ".jpg", "post " + i);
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
}
