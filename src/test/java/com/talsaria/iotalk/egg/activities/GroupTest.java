/*
 * Exercises group chats against the stub server. One test creates a group from the chat tab,
 * renames it, clears its messages and leaves it from its room. Others check the member picker, the
 * member list screen, removing a picked member before saving, and that a photo picked on a
 * cancelled create screen is not reused. The helpers log in an account with two friends, pick
 * every friend through the grid's add cell, look a group up by name on the server and hand a
 * finished screen's result to its parent. Each test checks the server's group or message state as
 * well as the screen.
 */
package com.talsaria.iotalk.egg.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsaria.iotalk.egg.AppTest;
import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.fragments.PhonebookTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Groups: create one from the chat tab, edit it and leave it from its room. */
public class GroupTest extends AppTest {

	/** Hands a screen's result back to the screen that started it for result. */
	public static void returnResult(Activity child, Activity parent) {
		// The child must already be finishing. Its intent, result code and result data are then
		// fed to the parent's result handling, since Robolectric only records them.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The one group of this name on the server. */
	private StubServer.Group group(String name) {
		// Scans every server group for the name. The test fails if two groups share the name or
		// none has it, so callers can rely on a unique match.
		StubServer.Group found = null;
		for (StubServer.Group g : server.groups.values())
			if (g.name.equals(name)) {
				// A second match trips this assertion, because found is already set.
				assertEquals(null, found);
				found = g;
			}
		assertTrue(found != null);
		return found;
	}

	private String id(String staffId) {
		// Turns a staff log-in into the server-side user id, the key used in a group's joined map
		// and owner field.
		return server.userByLogin(staffId).id;
	}

	/** E1001, friends with E1002 and E1003, logged in once the phonebook tab knows the friends. */
	private MainActivity logInWithTwoFriends() {
		// The three accounts and both friendships exist on the server before log-in, so the
		// phonebook can load them.
		String a = server.addAccount("E1001", "password1").id;
		server.befriend(a, server.addAccount("E1002", "password2").id);
		server.befriend(a, server.addAccount("E1003", "password3").id);
		MainActivity main = logInAs("E1001", "password1");
		ExpandableListView book = PhonebookTest.phonebookTab(main);
		// Waiting until both friend names appear in the phonebook rows ensures the friends are
		// known before any member picking.
		waitFor(() -> PhonebookTest.rows(book, 5).containsAll(Set.of("Malee Srisuk", "Anan Wongsa")));
		return main;
	}

	/** Picks both friends as members through the "Add" cell; the member grid. */
	private static GridView addBothFriends(CreateGroupActivity create) {
		GridView members = create.findViewById(R.id.gridview);
		members.getAdapter().getView(0, null, members).performClick(); // the "Add" cell
		IOTalkFindFriendActivity finder = next(create, IOTalkFindFriendActivity.class);
		ListView friends = finder.findViewById(R.id.lv_friends);
		// Clicking every row of the finder's list selects all the friends it offers.
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		click(finder, R.id.bt_choose);
		// The finder's choice only reaches the create screen once its result is handed back.
		returnResult(finder, create);
		return members;
	}

	@Test
	public void createEditAndLeaveAGroup() {
		MainActivity main = logInWithTwoFriends();
		String a = id("E1001"), b = id("E1002"), c = id("E1003");

		click(main, R.id.rl_chat_tab);
		click(main, R.id.bt_add_friends);
		CreateGroupActivity create = next(main, CreateGroupActivity.class);
		type(create, R.id.et_group_chat_display_name, "Project team");
		GridView members = addBothFriends(create);
		// Saving must create one group holding the creator and both friends, with the creator as
		// owner.
		click(create, R.id.bt_save);
		waitFor(create::isFinishing);
		StubServer.Group g = group("Project team");
		assertEquals(Set.of(a, b, c), g.joined.keySet());
		assertEquals(a, g.ownerId);

		// the group's room, its settings: a new name, then leaving
		returnResult(create, main);
		waitFor(() -> ChatTest.threads(main).size() == 1);
		ChatTest.threadRow(main, "Project team").performClick();
		ChatGMActivity room = next(main, ChatGMActivity.class);
		click(room, R.id.bt_setting);
		CreateGroupActivity edit = next(room, CreateGroupActivity.class);
		// The edit screen fills the name field asynchronously, so the test waits for the old name
		// before typing over it.
		waitFor(() -> "Project team".equals(((android.widget.TextView) edit.findViewById(R.id.et_group_chat_display_name)).getText().toString()));
		type(edit, R.id.et_group_chat_display_name, "Launch team");
		click(edit, R.id.bt_save);
		// The rename is polled on the same server group object found earlier, so the stub must
		// change it in place.
		waitFor(() -> g.name.equals("Launch team"));

		waitFor(edit::isFinishing);
		// After a rename the edit screen finishes with result code 2008.
		assertEquals(2008, shadowOf(edit).getResultCode());

		// the group's messages, all deleted from its settings: the room shows none, even reopened
		ChatTest.send(room, "Old news");
		waitFor(() -> ChatTest.shows(ChatTest.messages(room), "Old news"));
		click(room, R.id.bt_setting);
		CreateGroupActivity clear = next(room, CreateGroupActivity.class);
		PhonebookTest.settle();
		// Clearing first asks for confirmation with the clear-group message, and the dialog is
		// then accepted.
		click(clear, R.id.bt_clear_group);
		assertEquals(clear.getString(R.string.msg_cleargroup), dialogMessage());
		PhonebookTest.confirm();
		waitFor(clear::isFinishing);
		// After clearing, the screen finishes with result code 2010 and the server must hold no
		// messages at all.
		assertEquals(2010, shadowOf(clear).getResultCode());
		assertTrue(server.messages.isEmpty());
		returnResult(clear, room);
		// The open room's list must be empty as soon as the result is handed back to it.
		assertEquals(List.of(), ChatTest.messages(room));
		// Reopening the thread from the chat tab builds a new room, which must also show no
		// messages.
		ChatTest.threadRow(main, "team").performClick();
		ChatGMActivity again = next(main, ChatGMActivity.class);
		PhonebookTest.settle();
		assertEquals(List.of(), ChatTest.messages(again));
		// Leaving is started from the first room's settings, and the test waits until the creator
		// drops out of the joined members.
		click(room, R.id.bt_setting);
		CreateGroupActivity leave = next(room, CreateGroupActivity.class);
		PhonebookTest.settle();
		click(leave, R.id.bottom_frame);
		assertEquals(leave.getString(R.string.msg_leavegroup), dialogMessage());
		PhonebookTest.confirm();
		waitFor(() -> !g.joined.containsKey(a));
		// The other members stay, so one member leaving does not empty the group.
		assertFalse(g.joined.isEmpty());
	}

	@Test
	public void aPhotoPickedForAGroupLeftUnsavedIsNotUsedForTheNext() throws Exception {
		MainActivity main = logInWithTwoFriends();
		click(main, R.id.rl_chat_tab);
		click(main, R.id.bt_add_friends);
		// Kept as a controller so the test can pause, stop and destroy this screen after
		// cancelling it.
		ActivityController<CreateGroupActivity> first = launch(Robolectric.buildActivity(CreateGroupActivity.class,
				shadowOf(main).getNextStartedActivity()));
		click(first.get(), R.id.bt_add_group_pic);
		// the picker crops the picked photo into the file it was given and hands it back
		Intent pick = shadowOf(first.get()).getNextStartedActivity();
		// The test writes a 2 by 2 JPEG to the crop output path the picker was given, then returns
		// that uri as an OK result, so the create screen holds a picked photo.
		Uri photo = pick.getParcelableExtra(ImagePickerActivity.EXTRA_CROP_OUTPUT);
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		shadowOf(first.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		click(first.get(), R.id.bt_cancel);
		// Cancelling and destroying the first screen leaves its photo unsaved.
		first.pause().stop().destroy();

		click(main, R.id.bt_add_friends);
		CreateGroupActivity create = next(main, CreateGroupActivity.class);
		type(create, R.id.et_group_chat_display_name, "Book club");
		addBothFriends(create);
		click(create, R.id.bt_save);
		waitFor(create::isFinishing);
		// The group from a fresh create screen must reach the server with an empty photo.
		assertEquals("", group("Book club").photo);
	}

	@Test
	public void aMemberIsNotOfferedAgainAfterPickingAllPositions() {
		String a = server.addAccount("E1001", "password1").id, b = server.addAccount("E1002", "password2").id;
		server.befriend(a, b);
		server.befriend(a, server.addAccount("E1003", "password3").id);
		// The group already holds the user and one friend, so only the other friend is left to
		// offer.
		server.addGroup("Project team", a, b);
		MainActivity main = logInAs("E1001", "password1");
		ExpandableListView book = PhonebookTest.phonebookTab(main);
		waitFor(() -> PhonebookTest.rows(book, 5).containsAll(Set.of("Malee Srisuk", "Anan Wongsa")));
		click(main, R.id.rl_chat_tab);
		waitFor(() -> ChatTest.threads(main).size() == 1);
		ChatTest.threadRow(main, "Project team").performClick();
		ChatGMActivity room = next(main, ChatGMActivity.class);
		PhonebookTest.settle();
		click(room, R.id.bt_setting);
		CreateGroupActivity edit = next(room, CreateGroupActivity.class);
		PhonebookTest.settle();
		GridView members = edit.findViewById(R.id.gridview);
		members.getAdapter().getView(0, null, members).performClick(); // the "Add" cell
		IOTalkFindFriendActivity finder = next(edit, IOTalkFindFriendActivity.class);
		ListView friends = finder.findViewById(R.id.lv_friends);
		assertEquals(1, friends.getAdapter().getCount()); // Malee is a member already
		// Opening the positions list and picking its first row, all positions, must not bring the
		// existing member back into the friend list.
		click(finder, R.id.btn_arrow);
		ListView positions = finder.findViewById(R.id.lv_friends_position);
		positions.performItemClick(positions.getAdapter().getView(0, null, positions), 0, 0); // all positions
		PhonebookTest.settle();
		// Still one candidate, and it is the friend outside the group.
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("Anan Wongsa", ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.tv_name)).getText().toString().trim());
	}

	@Test
	public void groupMembers() {
		String a = server.addAccount("E1001", "password1").id;
		// The group has three members, with the logged-in user listed second.
		server.addGroup("Project team", server.addAccount("E1002", "password2").id, a, server.addAccount("E1003", "password3").id);
		MainActivity main = logInAs("E1001", "password1");
		click(main, R.id.rl_chat_tab);
		waitFor(() -> ChatTest.threads(main).size() == 1);
		ChatTest.threadRow(main, "Project team").performClick();
		ChatGMActivity room = next(main, ChatGMActivity.class);
		PhonebookTest.settle();
		// Opening the room's navigation and then the member icon leads to the member list screen.
		click(room, R.id.rl_nav);
		click(room, R.id.iv_tran);
		GroupMembersActivity members = next(room, GroupMembersActivity.class);
		ListView list = members.findViewById(R.id.lv_member_group);
		// The member list fills asynchronously, and its adapter may not be set at first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		Set<String> names = new java.util.HashSet<>();
		// The names are gathered into a set, so the list order is not checked.
		for (int i = 0; i < 3; i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_display_name)).getText().toString());
		assertEquals(Set.of("Somchai Jaidee", "Malee Srisuk", "Anan Wongsa"), names);
	}

	@Test
	public void removeANewMemberBeforeSaving() {
		MainActivity main = logInWithTwoFriends();
		String a = id("E1001"), b = id("E1002");
		// Here the create screen is opened from the create-group button instead of the chat tab.
		click(main, R.id.bt_creat_group);
		CreateGroupActivity create = next(main, CreateGroupActivity.class);
		type(create, R.id.et_group_chat_display_name, "Two of us");
		GridView members = addBothFriends(create);
		assertEquals(4, members.getAdapter().getCount()); // "Add", the user, two new members
		View anan = null;
		// The two new members are at positions 2 and 3, after the Add cell and the user. The cell
		// showing the second friend's name is the one kept.
		for (int i = 2; i < 4; i++) {
			View cell = members.getAdapter().getView(i, null, members);
			if (((TextView) cell.findViewById(R.id.tv_displayname)).getText().toString().equals("Anan Wongsa")) anan = cell;
		}
		// Tapping a member cell asks whether to remove that member, with the name formatted into
		// the confirmation text.
		anan.performClick();
		assertEquals(String.format(create.getString(R.string.chat_msg_confirm_del), "Anan Wongsa"), dialogMessage());
		PhonebookTest.confirm();
		// After confirming, the grid shrinks from four cells to three.
		assertEquals(3, members.getAdapter().getCount());
		click(create, R.id.bt_save);
		waitFor(create::isFinishing);
		// Only the creator and the remaining friend end up in the saved group.
		assertEquals(Set.of(a, b), group("Two of us").joined.keySet());
	}
}
