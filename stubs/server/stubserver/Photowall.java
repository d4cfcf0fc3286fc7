// Stand-in for the app's backend servers: the photowall (io-talk). Posts of a photo or video kept on
// the CDN, with caption, place and position; the feed in pages (newest first), one post, one user's
// posts of a type (My Stuff); likes and comments (each notifying the post's owner), caption edits and
// deletes by the owner, reports; and the places a post can be tagged with: nearby a point, by name,
// added by users.
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.*;

/**
 * In-memory photowall: posts, places and reports live in plain lists, with newest-first order made
 * by walking the posts list backwards. Like, edit, delete, report and comment first resolve their
 * post through target. The server makes no thumbnail of its own: each video post gets the shared
 * placeholder image, stored under the video's file name plus ".png". Most refusals, such as an
 * unknown user or post or a repeated like, come back through Accounts.ioError with code 204.
 */
public final class Photowall {

	public static final class Post {
		public String id, eggId, type, url, caption = "", created, lat = "", lng = "", locationId = "";
		public final Set<String> likes = new LinkedHashSet<>();
		public final List<String[]> comments = new ArrayList<>(); // comment id, egg id, text, time
	}

	public static final class Place {
		public String id, appId, name;
		public double lat, lng;
	}

	private final StubServer s;
	public final List<Post> posts = new ArrayList<>();                 // oldest first
	public final List<Place> places = new ArrayList<>();
	public final List<String[]> reports = new ArrayList<>();            // post id, reported by
	private final byte[] thumbnail;                                     // a video's, a placeholder image

	Photowall(StubServer s) throws IOException {
		this.s = s;
		thumbnail = Content.placeholder("thumbnail.png");
		s.route("GET", "/iotalk/photowall/list", this::list);
		s.route("POST", "/iotalk/photowall/like", r -> like(r, true));
		s.route("POST", "/iotalk/photowall/unlike", r -> like(r, false));
		s.route("POST", "/iotalk/photowall/edit", this::edit);
		s.route("DELETE", "/iotalk/photowall/delete", this::delete);
		s.route("POST", "/iotalk/photowall/report", this::report);
		s.route("POST", "/iotalk/photowall/comment", this::comment);
		s.route("POST", "/iotalk/photowall/upload", this::upload);
		s.route("GET", "/iotalk/location/nearby", this::nearby);
		s.route("GET", "/iotalk/location/search", this::search);
		s.route("POST", "/iotalk/location/add", this::addPlace);
	}

	/** A post already made by this user (for tests). */
	public Post addPost(String eggId, String type, String url, String caption) {
		synchronized (s) {
			Post p = new Post();
			p.id = s.newId();
			p.eggId = eggId;
			p.type = type;
			p.url = url;
			p.caption = caption;
			p.created = now();
			// This key matches the url + ".png" that item lists as the video's thumbnail, so the
			// thumbnail can be fetched from the same files directory as the video.
			if (type.equals("video")) s.files.put(url.substring(url.lastIndexOf('/') + 1) + ".png", thumbnail);
			posts.add(p);
			return p;
		}
	}

	/** A place users have added (for tests). */
	public Place addPlace(String name, double lat, double lng) {
		synchronized (s) {
			Place p = new Place();
			p.id = s.newId();
			p.appId = "8";
			p.name = name;
			p.lat = lat;
			p.lng = lng;
			places.add(p);
			return p;
		}
	}

	public Post post(String id) {
		synchronized (s) {
			for (Post p : posts) if (p.id.equals(id)) return p;
			return null;
		}
	}

	/** One post by id, one user's posts of a type, or the feed of everyone's; newest first, in pages. */
	private Resp list(Req r) {
		if (!r.param("token").isEmpty()) {
			Session se = s.sessions.get(r.param("token"));
			if (se == null || !se.userId.equals(r.param("user_id"))) return Accounts.ioError(401, "The token is not valid.");
		}
		List<Object> items = new ArrayList<>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (!r.param("id").isEmpty() && !p.id.equals(r.param("id"))) continue;
			if (!r.param("egg_id").isEmpty() && !(p.eggId.equals(r.param("egg_id")) && p.type.equals(r.param("type")))) continue;
			items.add(item(p));
		}
		// A limit that does not parse, or is absent, means all posts from the offset on; an offset
		// past the end gives the 204 reply below.
		int offset = number(r.param("offset"), 0), limit = number(r.param("limit"), items.size());
		List<Object> page = offset >= items.size() ? List.of() : items.subList(offset, Math.min(items.size(), offset + limit));
		if (page.isEmpty()) return Accounts.ioError(204, "No more posts.");
		return ok(Accounts.withData(status(200, "OK"), page));
	}

	/** §10.3: a video has its own file as its one converted form (nothing is converted), and a placeholder image beside it as its thumbnail. */
	private JsonObject item(Post p) {
		List<Object> comments = new ArrayList<>();
		for (String[] c : p.comments) comments.add(obj("comment_id", c[0], "egg_id", c[1], "text", c[2], "updated_at", c[3]));
		Place place = place(p.locationId);
		JsonObject o = obj("_id", obj("$id", p.id), "egg_id", p.eggId, "type", p.type, "content_type", p.type, "url", p.url,
				"caption", p.caption, "created_at", p.created, "lat", p.lat, "long", p.lng,
				"location", place == null ? obj() : obj("id", place.id, "name", place.name),
				"social", obj("like", new ArrayList<>(p.likes), "comment", comments),
				"count_like", p.likes.size(), "count_comment", p.comments.size());
		if (p.type.equals("video")) {
			o.add("thumbnail", arr(List.of(obj("url", p.url + ".png"))));
			o.add("convert", arr(List.of(obj("url", p.url))));
		}
		return o;
	}

	private static int number(String v, int dflt) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private Place place(String id) {
		for (Place p : places) if (p.id.equals(id)) return p;
		return null;
	}

	/** The post the request names, sent by a known user with the key; else the error reply. */
	private Object target(Req r) {
		// Only the key's presence is checked, never its value; upload and addPlace do the same.
		if (r.param("apiKey").isEmpty()) return Accounts.ioError(401, "An API key is required.");
		if (!s.users.containsKey(r.param("egg_id"))) return Accounts.ioError(204, "No such user.");
		Post p = post(r.param("id"));
		return p == null ? Accounts.ioError(204, "The post has been removed.") : p;
	}

	private Resp like(Req r, boolean on) {
		Object t = target(r);
		if (t instanceof Resp) return (Resp) t;
		Post p = (Post) t;
		boolean changed = on ? p.likes.add(r.param("egg_id")) : p.likes.remove(r.param("egg_id"));
		if (!changed) return Accounts.ioError(204, on ? "You already like this post." : "You do not like this post.");
		if (on && !p.eggId.equals(r.param("egg_id"))) s.notices.add(p.eggId, "content", "", r.param("egg_id"));
		return ok(Accounts.withData(status(200, "OK"), obj("id", p.id, "count_like", p.likes.size())));
	}

	private Resp edit(Req r) {
		Object t = target(r);
		if (t instanceof Resp) return (Resp) t;
		Post p = (Post) t;
		if (!p.eggId.equals(r.param("egg_id"))) return Accounts.ioError(204, "Only the owner can edit this post.");
		p.caption = r.param("caption");
		return ok(Accounts.withData(status(200, "OK"), obj("id", p.id, "caption", p.caption)));
	}

	private Resp delete(Req r) {
		Object t = target(r);
		if (t instanceof Resp) return (Resp) t;
		Post p = (Post) t;
		if (!p.eggId.equals(r.param("egg_id"))) return Accounts.ioError(204, "Only the owner can delete this post.");
		posts.remove(p);
		return ok(Accounts.withData(status(200, "OK"), obj("id", p.id)));
	}

	private Resp report(Req r) {
		Object t = target(r);
		if (t instanceof Resp) return (Resp) t;
		Post p = (Post) t;
		if (p.eggId.equals(r.param("egg_id"))) return Accounts.ioError(204, "You cannot report your own post.");
		for (String[] x : reports)
			if (x[0].equals(p.id) && x[1].equals(r.param("egg_id"))) return Accounts.ioError(204, "You have already reported this post.");
		reports.add(new String[]{p.id, r.param("egg_id")});
		log("post " + p.id + " reported by " + r.param("egg_id"));
		return ok(Accounts.withData(status(200, "OK"), obj("id", p.id)));
	}

	private Resp comment(Req r) {
		Object t = target(r);
		if (t instanceof Resp) return (Resp) t;
		Post p = (Post) t;
		if (r.param("comment").isEmpty()) return Accounts.ioError(204, "The comment is empty.");
		String[] c = {s.newId(), r.param("egg_id"), r.param("comment"), now()};
		p.comments.add(c);
		if (!p.eggId.equals(c[1])) s.notices.add(p.eggId, "content", c[0], c[1]);
		return ok(Accounts.withData(status(200, "OK"), obj("comment_id", c[0], "count_comment", p.comments.size())));
	}

	/** A new post of a file this server's CDN holds. */
	private Resp upload(Req r) {
		if (r.param("apiKey").isEmpty()) return Accounts.ioError(401, "An API key is required.");
		if (!s.users.containsKey(r.param("egg_id"))) return Accounts.ioError(204, "No such user.");
		String url = r.param("url");
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (!url.contains("/files/") || !s.files.containsKey(name)) return Accounts.ioError(204, "The file is not on the CDN.");
		String type = r.param("type");
		if (!type.equals("photo") && !type.equals("video")) return Accounts.ioError(204, "Unknown type: " + type);
		if (!r.param("location_id").isEmpty() && place(r.param("location_id")) == null) return Accounts.ioError(204, "No such place.");
		Post p = addPost(r.param("egg_id"), type, url, r.param("caption"));
		p.lat = r.param("lat");
		p.lng = r.param("long");
		p.locationId = r.param("location_id");
		return ok(Accounts.withData(status(200, "OK"), obj("id", p.id)));
	}

	/** Places within distance km of lat/long, nearest first. */
	private Resp nearby(Req r) {
		double lat, lng, km;
		try {
			lat = Double.parseDouble(r.param("lat"));
			lng = Double.parseDouble(r.param("long"));
			km = r.param("distance").isEmpty() ? 5 : Double.parseDouble(r.param("distance"));
		} catch (NumberFormatException e) {
			return Accounts.ioError(400, "lat and long are required.");
		}
		List<Place> near = new ArrayList<>();
		for (Place p : places) if (km(lat, lng, p.lat, p.lng) <= km) near.add(p);
		near.sort((a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
		if (near.isEmpty()) return Accounts.ioError(204, "No places nearby.");
		List<Object> data = new ArrayList<>();
		for (Place p : near)
			data.add(obj("id", p.id, "app_id", p.appId, "name", p.name, "latitude", p.lat, "longitude", p.lng, "distance", km(lat, lng, p.lat, p.lng)));
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	/** Places whose name holds the text; coordinates as the app reads them, latitude first. */
	private Resp search(Req r) {
		String q = r.param("name").toLowerCase();
		if (q.isEmpty()) return Accounts.ioError(400, "A name is required.");
		List<Object> data = new ArrayList<>();
		for (Place p : places)
			if (p.name.toLowerCase().contains(q))
				data.add(obj("id", p.id, "app_id", p.appId, "name", p.name, "location", obj("type", "Point", "coordinates", List.of(p.lat, p.lng))));
		if (data.isEmpty()) return Accounts.ioError(204, "No place is called so.");
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	private Resp addPlace(Req r) {
		if (r.param("apiKey").isEmpty()) return Accounts.ioError(401, "An API key is required.");
		if (r.param("name").isEmpty()) return Accounts.ioError(400, "A name is required.");
		double lat, lng;
		try {
			lat = Double.parseDouble(r.param("lat"));
			lng = Double.parseDouble(r.param("long"));
		} catch (NumberFormatException e) {
			return Accounts.ioError(400, "lat and long are required.");
		}
		Place p = addPlace(r.param("name"), lat, lng);
		p.appId = r.param("app_id");
		return ok(Accounts.withData(status(200, "OK"), p.id));
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
