// Stand-in for the app's backend servers: friendships. Friend requests (io-talk), accept, reject,
// cancel, un-friend, favourites and blocks (social-connect), and the profile photo upload, over the
// friends and requests kept in StubServer.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.*;

final class Friends {

	private final StubServer s;

	Friends(StubServer s) {
		this.s = s;
		s.route("POST", "/iotalk/friendrequest/request-friend", this::request);
		s.route("POST", "/app/{app}/api/friends/{uid}/accept", this::accept);
		s.route("POST", "/app/{app}/api/friends/{uid}/un-friend", this::unFriend);
		s.route("POST", "/app/{app}/api/friends/{uid}/favorite", r -> favorite(r, true));
		s.route("POST", "/app/{app}/api/friends/{uid}/un-favorite", r -> favorite(r, false));
		s.route("POST", "/api/app/{app}/users/{uid}/friends/{fid}/cancel", r -> dropRequest(r, true));
		s.route("POST", "/api/app/{app}/users/{uid}/friends/{fid}/reject", r -> dropRequest(r, false));
		s.route("POST", "/api/app/{app}/users/{uid}/friends/{fid}/block", r -> block(r, true));
		s.route("POST", "/api/app/{app}/users/{uid}/friends/{fid}/un-block", r -> block(r, false));
		s.route("POST", "/api/users/{uid}/photo", this::uploadPhoto);
	}

	private Map<String, Friend> friendsOf(String id) {
		return s.friends.computeIfAbsent(id, k -> new LinkedHashMap<>());
	}

	private Set<String> requestsFrom(String id) {
		return s.friendRequests.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	/** A friend request; when the other side has already asked, the two become friends. */
	private Resp request(Req r) {
		String me = r.param("egg_id"), other = r.param("friend_id");
		Session se = s.sessions.get(r.param("token"));
		if (se == null || !se.userId.equals(me)) return Accounts.ioError(401, "The token is not valid.");
		if (!s.users.containsKey(other) || other.equals(me)) return Accounts.ioError(404, "No such user.");
		if (s.areFriends(me, other)) return Accounts.ioError(409, "You are already friends.");
		if (requestsFrom(other).contains(me)) Accounts.befriend(s, me, other);
		else if (requestsFrom(me).add(other)) s.notices.add(other, "friend_request", "", me);
		return ok(Accounts.withData(status(200, "OK"), obj("egg_id", me, "friend_id", other)));
	}

	private Resp accept(Req r) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		String other = r.param("friendId");
		if (!requestsFrom(other).contains(u.id)) return json(404, err("There is no friend request from this user."));
		Accounts.befriend(s, u.id, other);
		return ok(obj("status", 200, "data", obj("friendId", other)));
	}

	private Resp unFriend(Req r) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		String other = r.param("friendId");
		if (friendsOf(u.id).remove(other) == null) return json(404, err("You are not friends."));
		friendsOf(other).remove(u.id);
		return ok(obj("status", 200, "data", obj("friendId", other)));
	}

	private Resp favorite(Req r, boolean on) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		Friend f = s.areFriends(u.id, r.param("friendId")) ? friendsOf(u.id).get(r.param("friendId")) : null;
		if (f == null) return json(404, err("You are not friends."));
		f.favorite = on;
		return ok(obj("status", 200, "data", obj("friendId", r.param("friendId"), "isFavorite", on)));
	}

	/** Cancels a request the user sent, or rejects one sent to the user. */
	private Resp dropRequest(Req r, boolean sent) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		String other = r.var(2);
		if (!(sent ? requestsFrom(u.id).remove(other) : requestsFrom(other).remove(u.id)))
			return json(404, err("There is no such friend request."));
		return ok(obj("status", 200, "data", obj("friendId", other)));
	}

	/** Blocks or unblocks; a block of someone who is not a friend is kept on its own one-sided entry. */
	private Resp block(Req r, boolean on) {
		User u = s.self(r, 1);
		if (u == null) return unauthorised();
		String other = r.var(2);
		if (!s.users.containsKey(other)) return json(404, err("No such user."));
		Friend f = friendsOf(u.id).computeIfAbsent(other, k -> new Friend());
		f.block = on;
		if (!on && !s.areFriends(other, u.id)) friendsOf(u.id).remove(other);
		return ok(obj("status", 200, "data", obj("friendId", other, "isBlock", on)));
	}

	/** Stores the uploaded picture (field "filedata") and makes it the user's photo. */
	private Resp uploadPhoto(Req r) {
		User u = s.self(r, 0);
		if (u == null) return unauthorised();
		byte[] data = r.files.get("filedata");
		if (data == null || data.length == 0) return json(400, err("No picture was uploaded."));
		u.photo = s.storeFile(r, u.id + "-" + (++u.version) + ".jpg", data);
		return ok(obj("status", 200, "data", obj("_id", u.id, "photo", u.photo)));
	}
}
