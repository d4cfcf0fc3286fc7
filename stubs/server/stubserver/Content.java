// Stand-in for the app's backend servers: the content feeds (TV channels, the music shelf and its page, exclusive videos with their public chat rooms), from the catalogue
// data file stubs/server/catalogue.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.*;

final class Content {

	private final StubServer s;
	final List<JsonObject> tv = new ArrayList<>();
	final List<JsonObject> music = new ArrayList<>();
	final List<JsonObject> exclusive = new ArrayList<>();
	private JsonArray categories;

	Content(StubServer s) throws IOException {
		this.s = s;
		JsonObject catalogue = JsonParser.parseString(read()).getAsJsonObject();
		for (JsonElement e : catalogue.getAsJsonArray("tv")) tv.add(e.getAsJsonObject());
		for (JsonElement e : catalogue.getAsJsonArray("music")) music.add(e.getAsJsonObject());
		s.route("GET", "/content/tv", this::tvList);
		s.route("GET", "/content/music/shelf", this::musicShelf);
		s.route("GET", "/content/music/item", this::musicItem);
		s.route("GET", "/content/page/music", this::musicPage);
		s.route("GET", "/content/exclusive/content", this::exclusiveContent);
		s.route("GET", "/content/exclusive/category", this::exclusiveCategories);
		categories = catalogue.getAsJsonArray("exclusive_categories");
		for (JsonElement e : catalogue.getAsJsonArray("exclusive")) {
			JsonObject x = e.getAsJsonObject();
			exclusive.add(x);
			// each video has a public chat room, a group anyone may join
			Group room = new Group(str(x, "chatroom_1_5"));
			room.name = str(x, "title");
			room.type = "public";
			room.created = now();
			s.groups.put(room.id, room);
		}
	}

	static String read() throws IOException {
		File f = new File(System.getProperty("stubserver.catalogue", "stubs/server/catalogue.json"));
		if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		try (InputStream in = Content.class.getResourceAsStream("/catalogue.json")) {
			if (in == null) throw new IOException("catalogue data not found: " + f.getAbsolutePath());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The TV channels, for a logged-in user; picture and share addresses on this server. */
	private Resp tvList(Req r) {
		if (!s.sessions.containsKey(r.param("access_token"))) return Accounts.ioError(401, "The access token is not valid.");
		String base = "http://" + r.header("Host");
		JsonArray data = new JsonArray();
		for (JsonObject c : tv) {
			JsonObject o = c.deepCopy();
			o.addProperty("thumbnail", base + str(c, "thumbnail"));
			o.addProperty("thumbnail_app", base + str(c, "thumbnail_app"));
			o.addProperty("share_url", base + "/tv/" + str(c, "content_id"));
			data.add(o);
		}
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	/** The music shelf, in the nested shape of the music service the app reads. */
	private Resp musicShelf(Req r) {
		String base = "http://" + r.header("Host");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject m : music) {
			JsonObject file = obj("file", base + str(m, "file"), "duration", str(m, "duration"));
			items.add(obj("id", str(m, "id"), "title", str(m, "title"), "thumbnail", base + str(m, "thumbnail"),
					"artist", List.of(obj("item", List.of(obj("title", str(m, "artist"))))),
					"media", obj("item", List.of(obj("files", obj("item", List.of(file)))))));
		}
		return ok(obj("contents", obj("entry", List.of(obj("contents", List.of(obj("item", items)))))));
	}

	/** The music page of the lifestyle tab: the shelf's songs, each playable. */
	private Resp musicPage(Req r) {
		StringBuilder b = new StringBuilder("<ul>");
		for (JsonObject m : music)
			b.append("<li><img src=\"").append(Portal.esc(str(m, "thumbnail"))).append("\"> ").append(Portal.esc(str(m, "title"))).append(" - ")
					.append(Portal.esc(str(m, "artist"))).append(" (").append(Portal.esc(str(m, "duration"))).append(")<audio controls src=\"")
					.append(Portal.esc(str(m, "file"))).append("\"></audio></li>");
		return Portal.html(200, "Music", b.append("</ul>").toString());
	}

	/** The exclusive videos a user may see: public ones, and private ones for their department. */
	private Resp exclusiveContent(Req r) {
		String token = r.param("access_token");
		if (!s.sessions.containsKey(token)) return Accounts.ioError(401, "The access token is not valid.");
		String base = "http://" + r.header("Host"), dept = r.param("department");
		List<JsonObject> data = new ArrayList<>();
		for (JsonObject x : exclusive) {
			if (str(x, "permission_type").equals("private") && !List.of(str(x, "permission").split("\\|")).contains(dept)) continue;
			JsonObject o = x.deepCopy();
			o.addProperty("thumbnail", base + str(x, "thumbnail"));
			o.addProperty("video_url", base + str(x, "video_url"));
			data.add(o);
		}
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	/** One song, as a chat's music bubble plays it. */
	private Resp musicItem(Req r) {
		String base = "http://" + r.header("Host");
		for (JsonObject m : music)
			if (str(m, "id").equals(r.param("id")))
				return ok(obj("lifestyle", "music", "id", str(m, "id"), "title", str(m, "title"), "thumbnail", base + str(m, "thumbnail"),
						"album", obj("id", "album-" + str(m, "id"), "title", str(m, "album")),
						"artist", obj("id", "artist-" + str(m, "id"), "title", str(m, "artist")),
						"media", obj("id", "media-" + str(m, "id"), "files", obj("file", base + str(m, "file"), "duration", str(m, "duration")))));
		return json(404, err("No such song."));
	}

	/** The exclusive videos' categories, with their sub-categories, for this app. */
	private Resp exclusiveCategories(Req r) {
		if (!s.sessions.containsKey(r.param("access_token"))) return Accounts.ioError(401, "The access token is not valid.");
		JsonArray data = categories.deepCopy();
		for (JsonElement c : data) {
			c.getAsJsonObject().addProperty("app_id", r.param("app_id"));
			for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("subcategories")) sub.getAsJsonObject().addProperty("app_id", r.param("app_id"));
		}
		return ok(Accounts.withData(status(200, "OK"), data));
	}
}
