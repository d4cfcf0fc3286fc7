package com.talsaria.iotalk.egg.fragments;

import static com.talsaria.iotalk.egg.activities.ChatTest.find;
import static com.talsaria.iotalk.egg.activities.ChatTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.talsaria.iotalk.egg.activities.ChatPMActivity;
import com.talsaria.iotalk.egg.activities.ChatTest;
import com.talsaria.iotalk.egg.activities.MainActivity;
import com.talsaria.iotalk.egg.helper.BookmarksHelper;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The More tab's own screens (files, bookmarks, broadcast, notifications) and the media save screen (I and K jobs). */
public class MoreTest extends AppTest {

	/** Opens the More tab's entry with this label: the screen it starts. */
	static <T extends Activity> T more(MainActivity main, String label, Class<T> screen) {
		click(main, R.id.rl_more_tab);
		RecyclerView menu = main.findViewById(R.id.recycler_view);
		int position = Arrays.asList(main.getResources().getStringArray(R.array.more_menu)).indexOf(label);
		menu.scrollToPosition(position);
		menu.findViewHolderForAdapterPosition(position).itemView.performClick();
		return next(main, screen);
	}

	/** E1001, a friend of Malee Srisuk (E1002): the main screen and their room. */
	private ChatPMActivity[] room(MainActivity[] main) {
		server.befriend(server.addAccount("E1002", "password2").id, server.addAccount("E1001", "password1").id);
		main[0] = logInAs("E1001", "password1");
		return new ChatPMActivity[]{ChatTest.roomFromPhonebook(main[0], "Malee Srisuk")};
	}

	/** The bubble control of the room's message that shows this text. */
	private static View message(ChatPMActivity room, String text) {
		return find(room.findViewById(R.id.list_chat_message),
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	@Test
	public void viewAndDeleteABookmark() {
		MainActivity[] main = new MainActivity[1];
		ChatPMActivity room = room(main)[0];
		ChatTest.send(room, "Meeting at three");
		waitFor(() -> server.messages.size() == 1 && message(room, "Meeting at three") != null);
		message(room, "Meeting at three").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		BookmarksActivity bookmarks = more(main[0], "Bookmarks", BookmarksActivity.class);
		ListView list = ((PullToRefreshListView) bookmarks.findViewById(R.id.bookmarks_list_view)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list);
		assertTrue(texts(row), texts(row).contains("Meeting at three"));
		row.findViewById(R.id.item_bookmark_text_root).performClick();
		BookmarksEditActivity edit = next(bookmarks, BookmarksEditActivity.class);
		assertEquals("Meeting at three", ((TextView) edit.findViewById(R.id.bookmark_edit_text)).getText().toString());

		row.findViewById(R.id.bookmarks_profile_edit).performClick();
		PhonebookTest.confirm();
		assertEquals(0, rows.getCount());
		assertEquals(0, new BookmarksHelper(bookmarks).queryByUserId(server.userByLogin("E1001").id, 0).size());
	}
}
