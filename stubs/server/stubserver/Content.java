// Stand-in for the app's backend servers: the content feeds (TV channels, the music shelf and its page, exclusive videos with their public chat rooms), from the catalogue
// data file stubs/server/catalogue.json; each file it names, as a small plain placeholder of its kind, and the channels' live streams.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.*;

final class Content {

	private final StubServer s;
	final List<JsonObject> tv = new ArrayList<>();
	final List<JsonObject> music = new ArrayList<>();
	final List<JsonObject> exclusive = new ArrayList<>();
	private JsonArray categories;

	Content(StubServer s) throws IOException {
		this.s = s;
		String text = read();
		JsonObject catalogue = JsonParser.parseString(text).getAsJsonObject();
		for (Matcher m = Pattern.compile("\"/files/([^\"]+)\"").matcher(text); m.find(); ) s.files.put(m.group(1), placeholder(m.group(1)));
		for (JsonElement e : catalogue.getAsJsonArray("tv")) tv.add(e.getAsJsonObject());
		for (JsonElement e : catalogue.getAsJsonArray("music")) music.add(e.getAsJsonObject());
		s.route("GET", "/content/tv", this::tvList);
		s.route("GET", "/content/music/shelf", this::musicShelf);
		s.route("GET", "/content/music/item", this::musicItem);
		s.route("GET", "/content/page/music", this::musicPage);
		s.route("GET", "/content/exclusive/content", this::exclusiveContent);
		s.route("GET", "/content/exclusive/category", this::exclusiveCategories);
		s.route("GET", "/content/live/{service}/{file}", this::live);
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

	/** A small plain placeholder of a file's kind, by its name: a one-colour image, one silent MP3 frame, an MP4's file type
	 *  box, an MPEG-TS null packet, or else an empty zip (a game's package). */
	static byte[] placeholder(String name) throws IOException {
		byte[] b;
		switch (name.substring(name.lastIndexOf('.') + 1)) {
			case "png":
				return Shop.png(new Color(name.hashCode() & 0xffffff));
			case "mp3": // MPEG-1 layer III, 128 kbit/s, 44.1 kHz: a 417-byte frame
				b = new byte[417];
				b[0] = (byte) 0xff; b[1] = (byte) 0xfb; b[2] = (byte) 0x90;
				return b;
			case "mp4":
				return new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
			case "ts":
				b = new byte[188];
				Arrays.fill(b, (byte) 0xff);
				b[0] = 0x47; b[1] = 0x1f; b[3] = 0x10;
				return b;
			default:
				return new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		}
	}

	/** A catalogue channel's live stream, for any streaming service: a playlist ({id}.m3u8) of one placeholder segment ({id}.ts). */
	private Resp live(Req r) throws IOException {
		String file = r.var(1), id = file.replaceFirst("\\.(m3u8|ts)$", "");
		for (JsonObject c : tv)
			if (str(c, "content_id").equals(id) && !id.equals(file))
				return file.endsWith(".ts") ? new Resp(200, placeholder(file), "video/mp2t") : new Resp(200,
						("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + id + ".ts\n").getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
		return json(404, err("No such channel."));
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
