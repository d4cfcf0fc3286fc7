// Stand-in for the app's backend servers: the content portal's games catalogue (from stubs/server/catalogue.json) with each
// game's page, download and placeholder icon, the web pages the More menu and the About screen open, and the feedback form with its submit.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

final class Portal {

	/** The topics of the feedback form. */
	static final List<String> TOPICS = List.of("Question", "Request", "Bug Report", "Media", "Business", "Other");

	/** The More menu's web pages (open to a logged-in user, by the m_access_token they carry), and the About screen's. */
	private static final Map<String, String> MEMBER_PAGES = Map.of("exclusive", "Exclusive Contents", "privileges", "Privileges",
			"press", "Press", "activities", "Activities");
	private static final Map<String, String> PUBLIC_PAGES = Map.of("about", "About us", "privacy", "Privacy Policy");

	private final StubServer s;
	private final List<JsonObject> games = new ArrayList<>();

	Portal(StubServer s) throws IOException {
		this.s = s;
		for (JsonElement e : JsonParser.parseString(Content.read()).getAsJsonObject().getAsJsonArray("games")) games.add(e.getAsJsonObject());
		for (JsonObject g : games) s.files.put("game-" + str(g, "app_id") + ".png", Content.placeholder(".png")); // its icon
		s.route("GET", "/content/game", this::gameList);
		s.route("GET", "/content/game/detail", this::gameDetail);
		s.route("GET", "/content/game/page/{id}", this::gamePage);
		s.route("GET", "/content/game/download/{id}", this::gameDownload);
		s.route("GET", "/content/page/{name}", this::page);
		s.route("GET", "/iotalk/feedback", this::feedbackForm);
		s.route("POST", "/iotalk/feedback", this::feedbackSubmit);
	}

	/** The games, grouped by type in catalogue order, in the game service's nested shape. */
	private Resp gameList(Req r) {
		String base = "http://" + r.header("Host");
		Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
		for (JsonObject g : games)
			byType.computeIfAbsent(str(g, "type"), t -> new ArrayList<>()).add(obj("app_id", str(g, "app_id"), "app_name", str(g, "app_name"),
					"category_id", str(g, "category_id"), "category_name", str(g, "category_name"),
					"icon_part", base + "/files/game-" + str(g, "app_id") + ".png", "heart", str(g, "heart"), "Star", str(g, "star"), "Free", str(g, "free")));
		List<JsonObject> data = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> e : byType.entrySet()) data.add(obj("Type", e.getKey(), "List", obj("Item", e.getValue())));
		return ok(Accounts.withData(status(200, "OK"), data));
	}

	private JsonObject game(String appId) {
		for (JsonObject g : games)
			if (str(g, "app_id").equals(appId)) return g;
		return null;
	}

	/** One game: its page and, when it can be had, its download link (empty when not). An unknown game has no items. */
	private Resp gameDetail(Req r) {
		JsonObject g = game(r.param("app_id"));
		if (g == null) return ok(Accounts.withData(status(200, "OK"), List.of()));
		String base = "http://" + r.header("Host"), id = str(g, "app_id");
		JsonObject item = obj("app_id", id, "app_name", str(g, "app_name"), "category_name", str(g, "category_name"),
				"BrowserLink", base + "/content/game/page/" + id,
				"downloadlink", str(g, "file").isEmpty() ? "" : base + "/content/game/download/" + id);
		return ok(Accounts.withData(status(200, "OK"), List.of(obj("Type", str(g, "type"), "List", obj("Item", List.of(item))))));
	}

	private Resp gamePage(Req r) {
		JsonObject g = game(r.var(0));
		if (g == null) return html(404, "Not found", "<p>No such game.</p>");
		return html(200, str(g, "app_name"), "<p>" + esc(str(g, "category_name")) + "</p><p>" + esc(str(g, "description")) + "</p>"
				+ (str(g, "file").isEmpty() ? "<p>Not available for download yet.</p>" : ""));
	}

	/** The game's package, as the device's download manager fetches it. */
	private Resp gameDownload(Req r) {
		JsonObject g = game(r.var(0));
		if (g == null || str(g, "file").isEmpty()) return json(404, err("No such download."));
		return new Resp(200, ("package " + str(g, "app_id") + " " + str(g, "app_name")).getBytes(StandardCharsets.UTF_8),
				"application/vnd.android.package-archive");
	}

	/** A web page: the member pages for the user of a valid access token, greeting them; the About screen's pages for anyone. */
	private Resp page(Req r) {
		String name = r.var(0);
		if (PUBLIC_PAGES.containsKey(name)) return html(200, PUBLIC_PAGES.get(name), "<p>" + esc(s.users.size() + " members use the app.") + "</p>");
		if (!MEMBER_PAGES.containsKey(name)) return html(404, "Not found", "<p>No such page.</p>");
		Session session = s.sessions.get(r.param("m_access_token"));
		if (session == null) return html(401, "Log in", "<p>Please log in to the app to see this page.</p>");
		User u = s.users.get(session.userId);
		return html(200, MEMBER_PAGES.get(name), "<p>Welcome, " + esc(u.displayName) + ".</p>");
	}

	/** The feedback form for a user of the app. */
	private Resp feedbackForm(Req r) {
		User u = s.users.get(r.param("egg_id"));
		if (u == null) return html(404, "Feedback", "<p>Unknown user.</p>");
		return form(200, u, "", "");
	}

	/** Takes a submitted form: a known user, one of the topics and a comment; it is kept, in the order received. */
	private Resp feedbackSubmit(Req r) {
		User u = s.users.get(r.param("egg_id"));
		if (u == null) return html(404, "Feedback", "<p>Unknown user.</p>");
		String topic = r.param("topic"), comment = r.param("comment");
		if (!TOPICS.contains(topic)) return form(400, u, "Please choose a topic.", comment);
		if (comment.isEmpty()) return form(400, u, "Please write your feedback.", comment);
		Map<String, String> f = new LinkedHashMap<>();
		f.put("egg_id", u.id);
		f.put("topic", topic);
		f.put("comment", comment);
		f.put("created", now());
		s.feedback.add(f);
		log("feedback from " + u.id + " (" + topic + "): " + comment);
		return html(200, "Feedback", "<p>Thank you, " + esc(u.displayName) + ". We have received your feedback.</p>");
	}

	private static Resp form(int status, User u, String message, String comment) {
		StringBuilder b = new StringBuilder();
		if (!message.isEmpty()) b.append("<p class=\"error\">").append(esc(message)).append("</p>");
		b.append("<form method=\"post\" action=\"/iotalk/feedback\"><input type=\"hidden\" name=\"egg_id\" value=\"").append(esc(u.id)).append("\">");
		b.append("<select name=\"topic\">");
		for (String t : TOPICS) b.append("<option>").append(esc(t)).append("</option>");
		b.append("</select><textarea name=\"comment\">").append(esc(comment)).append("</textarea><button type=\"submit\">Send</button></form>");
		return html(status, "Feedback", b.toString());
	}

	static Resp html(int status, String title, String body) {
		return new Resp(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>", "text/html; charset=utf-8");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
