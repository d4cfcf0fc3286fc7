// Stand-in for the app's backend servers: the chat side. The chat HTTP API (/chat/...) over the
// groups and messages kept in StubServer; the socket.io chat channel (port + 1) comes here later.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Keeps no chat data of its own apart from hidden threads; each handler reads and changes the
 * users, groups, messages, files and reports held by the StubServer passed in, and the socket
 * server stores the messages these handlers list.
 */
final class Chat {

	private final StubServer s;

	/**
	 * Both GET and POST of /chat/api go to the same handler, so a client may send the group API
	 * either way.
	 */
	Chat(StubServer s) {
		this.s = s;
		s.route("GET", "/chat/pm", this::pmList);
		s.route("GET", "/chat/groups", this::groupList);
		s.route("GET", "/chat/pm/hide", this::hidePm);
		s.route("GET", "/chat/groups/delete", this::leaveGroup);
		s.route("GET", "/chat/groupdetail", this::groupDetail);
		s.route("GET", "/chat/api", this::api);
		s.route("POST", "/chat/api", this::api);
		s.route("POST", "/iotalk/report/user", this::report);
	}

	/** Threads a user has hidden: friend id -> the newest message's timestamp when hidden. */
	private final Map<String, Map<String, String>> hidden = new HashMap<>();

	/** Hides a private thread until a newer message comes. */
	private Resp hidePm(Req r) {
		String me = r.param("user_id"), friend = r.param("friend_id");
		String newest = "";
		// The loop keeps the last match, which is the newest because the socket server appends
		// messages with strictly rising timestamps.
		for (Message m : s.messages)
			if (m.groupId.isEmpty() && m.ref.equals(ChatSocketServer.pmRef(me, friend))) newest = m.timestamp;
		// A thread with no message gets HTTP 200 with "404" only in the body's code.
		if (newest.isEmpty()) return ok(obj("code", "404", "description", "No such conversation", "msg", "No such conversation"));
		// pmList hides the thread while its last message's timestamp is at most this one; a later
		// message, say "1700000000600" against a stored "1700000000500", shows it again.
		hidden.computeIfAbsent(me, k -> new HashMap<>()).put(friend, newest);
		return ok(obj("code", "200", "description", "success", "msg", "success"));
	}

	/** The user leaves the group; a group nobody is left in is removed, but for a catalogue video's public room. */
	private Resp leaveGroup(Req r) {
		Group g = s.groups.get(r.param("group_id"));
		// Map.remove gives null when the user was not in joined, so a missing group and a
		// non-member both get a real HTTP 404.
		if (g == null || g.joined.remove(r.param("user_id")) == null)
			return json(404, obj("code", "404", "description", "Not a member of this group", "msg", "Not a member of this group"));
		// Public rooms, which Content creates for catalogue videos, stay even when empty, so a
		// later joinPublicGroup still finds them.
		if (g.joined.isEmpty() && !g.type.equals("public")) s.groups.remove(g.id);
		return ok(obj("code", 200, "description", "success", "group_id", g.id));
	}

	private Resp groupDetail(Req r) {
		Group g = s.groups.get(r.param("group_id"));
		// Unlike leaveGroup, a missing group or non-member here gets HTTP 200 with "404" in the
		// body.
		if (g == null || !g.joined.containsKey(r.param("user_id"))) return ok(obj("code", "404", "description", "No such group"));
		return ok(obj("code", "200", "description", "success", "group_id", g.id, "group_name", g.name, "num_members", String.valueOf(g.joined.size())));
	}

	/** The group API, by its method parameter. */
	private Resp api(Req r) {
		String method = r.param("method"), me = r.param("user_id");
		// createGroup is handled before the group lookup, since a new group has no group_id yet.
		if (method.equals("createGroup")) return createGroup(r);
		Group g = s.groups.get(r.param("group_id"));
		if (g == null) return ok(obj("code", "404", "description", "No such group", "method", method));
		// These three methods need no membership; putIfAbsent keeps a member's first join time
		// when they join again.
		switch (method) {
			case "groupMembers":
			case "groupInfo":
				return ok(groupJson(g, method));
			case "joinPublicGroup":
				g.joined.putIfAbsent(me, now());
				return ok(obj("code", "200", "description", "success", "method", method, "group_id", g.id));
			default:
				break;
		}
		// Every other method needs the caller to be a member.
		if (!g.joined.containsKey(me)) return ok(obj("code", 403, "description", "Not a member of this group", "method", method));
		switch (method) {
			case "updateGroup":
				// An empty group_name keeps the old name; a new photo is stored under a fresh id
				// each time.
				if (!r.param("group_name").isEmpty()) g.name = r.param("group_name");
				if (r.files.containsKey("photo")) g.photo = s.storeFile(r, "group-" + g.id + "-" + s.newId() + ".jpg", r.files.get("photo"));
				// split drops trailing empty strings, so "a,b," gives "a" and "b"; only registered
				// users are added, and remove_list never removes the owner.
				for (String id : r.param("friend_list").split(",")) if (s.users.containsKey(id)) g.joined.putIfAbsent(id, now());
				for (String id : r.param("remove_list").split(",")) if (!id.equals(g.ownerId)) g.joined.remove(id);
				return ok(obj("code", 200, "description", "success", "method", method, "group_id", g.id, "photo", g.photo));
			case "leaveGroup":
				// Same removal rule as the /chat/groups/delete route, but membership was already
				// checked above, so no 404 case arises here.
				g.joined.remove(me);
				if (g.joined.isEmpty() && !g.type.equals("public")) s.groups.remove(g.id);
				return ok(obj("code", 200, "description", "success", "method", method, "group_id", g.id));
			case "deleteGroupMsg":
				// Removes the group's messages for every member, and any member may do it.
				s.messages.removeIf(m -> m.groupId.equals(g.id));
				return ok(obj("code", "200", "description", "success", "method", method, "group_id", g.id));
			default:
				return ok(obj("code", "400", "description", "Unknown method " + method));
		}
	}

	/** A new group of the user and the friends listed ("id1,id2,"), with its photo when one is sent. */
	private Resp createGroup(Req r) {
		String me = r.param("user_id");
		// Both checks answer with code 400 in a HTTP 200 body.
		if (!s.users.containsKey(me) || r.param("group_name").isEmpty())
			return ok(obj("code", 400, "description", "A user and a group name are required", "method", "createGroup"));
		Group g = new Group(s.newId());
		g.name = r.param("group_name");
		g.ownerId = me;
		g.created = now();
		// The creator and the friends listed all get the creation time as their join date;
		// putIfAbsent leaves the creator's entry as it is if the friend list names them.
		g.joined.put(me, g.created);
		for (String id : r.param("friend_list").split(",")) if (s.users.containsKey(id)) g.joined.putIfAbsent(id, g.created);
		if (r.files.containsKey("photo")) g.photo = s.storeFile(r, "group-" + g.id + ".jpg", r.files.get("photo"));
		// The group becomes visible only once all its fields are set.
		s.groups.put(g.id, g);
		return ok(obj("code", 200, "description", "success", "method", "createGroup", "group_id", g.id, "photo", g.photo));
	}

	/** groupInfo and groupMembers: the group and its members, every key the client reads. */
	private JsonObject groupJson(Group g, String method) {
		// Every member, the owner included, is reported with user_type "egg", status "joined" and,
		// below, permission "member".
		List<JsonObject> items = new ArrayList<>();
		for (Map.Entry<String, String> e : g.joined.entrySet())
			items.add(obj("user_id", e.getKey(), "user_type", "egg", "status", "joined", "join_date", e.getValue(), "displayname", displayName(e.getKey())));
		return obj("code", "200", "description", "success", "method", method, "execute_time", "0", "group_id", g.id,
				"group_name", g.name, "photo", g.photo, "owner_id", g.ownerId, "num_members", String.valueOf(g.joined.size()),
				"group_create", g.created, "permission", "member", "members", obj("item", items));
	}

	/** A report of a user, kept for the people who handle them. */
	private Resp report(Req r) {
		// Both the reported user and the reporter must be registered.
		if (!s.users.containsKey(r.param("user_id")) || !s.users.containsKey(r.param("report_by")))
			return Accounts.ioError(404, "No such user.");
		s.reports.add(Map.of("user_id", r.param("user_id"), "report_by", r.param("report_by")));
		return ok(Accounts.withData(status(200, "OK"), obj("user_id", r.param("user_id"))));
	}

	/** The user's private conversations, newest first, each with its last message. */
	private Resp pmList(Req r) {
		String me = r.param("user_id");
		if (me.isEmpty()) return ok(obj("code", "400", "description", "user_id is required", "msg", "user_id is required"));
		// Keyed by the other party: each later message overwrites the earlier one, leaving every
		// friend mapped to their last message.
		Map<String, Message> last = new LinkedHashMap<>();
		for (Message m : s.messages)
			if (m.groupId.isEmpty() && (m.senderId.equals(me) || m.receiverId.equals(me)))
				last.put(m.senderId.equals(me) ? m.receiverId : m.senderId, m);
		List<Map.Entry<String, Message>> rows = new ArrayList<>(last.entrySet());
		// Timestamps are 13-digit strings, so comparing them as text orders them as numbers.
		rows.sort(Comparator.comparing((Map.Entry<String, Message> e) -> e.getValue().timestamp).reversed());
		List<JsonObject> items = new ArrayList<>();
		for (Map.Entry<String, Message> e : rows) {
			Message m = e.getValue();
			// With no hidden entry the default is "", which every timestamp exceeds, so the thread
			// shows.
			if (m.timestamp.compareTo(hidden.getOrDefault(me, Map.of()).getOrDefault(e.getKey(), "")) <= 0) continue;
			items.add(obj("user_id", me, "user_type", "egg", "friend_id", e.getKey(), "friend_type", "egg", "type", "pm",
					"subject", "", "msg", m.msg, "media_type", m.mediaType, "media_url", m.mediaUrl, "status", m.status,
					"date_time", m.datetime, "pm_key", m.ref, "displayname", displayName(e.getKey())));
		}
		return ok(obj("code", "200", "description", "success", "friends", obj("item", items)));
	}

	/** The groups the user has joined, each with its last message. */
	private Resp groupList(Req r) {
		String me = r.param("user_id");
		if (me.isEmpty()) return ok(obj("code", "400", "description", "user_id is required", "msg", "user_id is required"));
		List<JsonObject> items = new ArrayList<>();
		for (Group g : s.groups.values()) {
			if (!g.joined.containsKey(me)) continue;
			Message last = null;
			// The last message in list order is the group's newest.
			for (Message m : s.messages) if (m.groupId.equals(g.id)) last = m;
			// A group with no message reports its creation time, an empty sender and media type
			// "text"; count_unread_pm is always "0".
			items.add(obj("group_id", g.id, "group_create", g.created, "group_name", g.name, "group_type", g.type,
					"owner_id", g.ownerId, "photo", g.photo, "num_members", String.valueOf(g.joined.size()), "join_group", true,
					"datetime", last == null ? g.created : last.datetime, "sender", last == null ? "" : last.senderId,
					"msg", last == null ? "" : last.msg, "media_type", last == null || last.mediaType.isEmpty() ? "text" : last.mediaType,
					"media_url", last == null ? "" : last.mediaUrl, "status", last == null ? "" : last.status,
					"pm_key", "gm|" + g.id, "count_unread_pm", "0"));
		}
		// All groups come back as one page, so page_size and total_reccord are both the item
		// count.
		return ok(obj("code", "200", "description", "success", "cache", "0", "page_no", "1", "page_size", String.valueOf(items.size()),
				"total_page", "1", "total_reccord", String.valueOf(items.size()), "groups", obj("item", items), "method", "groups"));
	}

	/**
	 * Registered users are looked up first, then official accounts by officialaccount_id; an id
	 * found in neither gives "". The socket server's message JSON also uses this.
	 */
	String displayName(String id) {
		User u = s.users.get(id);
		if (u != null) return u.displayName;
		for (JsonObject oa : s.officialAccounts) if (str(oa, "officialaccount_id").equals(id)) return str(oa, "name");
		return "";
	}
}
