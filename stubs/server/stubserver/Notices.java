// Stand-in for the app's backend servers: notifications. Each user's notification history (io-talk
// /notification/history, newest first, a page of limit from offset), over the notifications kept
// here: a friend request notifies the person asked, a like or comment the post's owner; official
// accounts' broadcasts are added by whatever produces them (add).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

public final class Notices {

	/** One notification: content_type "content" (a comment when commentId is set, else a like), "friend_request" or "broadcast". */
	public static final class Notice {
		public String id, userId, type, commentId, senderId, created;
	}

	private final StubServer s;
	/** Every notification, oldest first. */
	public final List<Notice> notices = new ArrayList<>();

	Notices(StubServer s) {
		this.s = s;
		s.route("GET", "/iotalk/notification/history", this::history);
	}

	/** Notifies the user of something the sender (a user or an official account) did. */
	public Notice add(String userId, String type, String commentId, String senderId) {
		synchronized (s) {
			Notice n = new Notice();
			n.id = s.newId();
			n.userId = userId;
			n.type = type;
			n.commentId = commentId;
			n.senderId = senderId;
			n.created = now();
			notices.add(n);
			return n;
		}
	}

	/** A page of the user's notifications, newest first; total_result counts the page's rows. */
	private Resp history(Req r) {
		String me = r.param("egg_id");
		if (!s.users.containsKey(me)) return ok(status(404, "No such user."));
		int limit, offset;
		try {
			limit = Integer.parseInt(r.param("limit"));
			offset = Integer.parseInt(r.param("offset"));
		} catch (NumberFormatException e) {
			return ok(status(400, "limit and offset must be numbers."));
		}
		List<JsonObject> page = new ArrayList<>();
		int skipped = 0;
		for (int i = notices.size() - 1; i >= 0 && page.size() < limit; i--) {
			Notice n = notices.get(i);
			if (!n.userId.equals(me) || skipped++ < offset) continue;
			page.add(obj("notification_id", n.id, "content_type", n.type, "comment_id", n.commentId,
					"sender_id", n.senderId, "sender", sender(n.senderId), "created_at", n.created));
		}
		JsonObject o = status(200, "OK");
		o.add("data", arr(page));
		o.add("result_page", obj("limit", String.valueOf(limit), "offset", String.valueOf(offset), "total_result", String.valueOf(page.size())));
		return ok(o);
	}

	/** The sender as the history shows them: a user, or an official account. */
	private JsonObject sender(String id) {
		User u = s.users.get(id);
		if (u != null) return obj("photo", u.photo, "fullname", (u.firstName + " " + u.lastName).trim(), "displayName", u.displayName);
		for (JsonObject oa : s.officialAccounts)
			if (str(oa, "officialaccount_id").equals(id)) return obj("photo", str(oa, "logo"), "fullname", str(oa, "name"), "displayName", str(oa, "name"));
		return obj("photo", "", "fullname", "", "displayName", "");
	}
}
