// Stand-in for the app's backend servers (auth/social-connect, io-talk, OTP, chat, CDN, content),
// which can't be had: one in-memory server on 127.0.0.1. This file: life cycle, state, routing,
// request parsing and JSON helpers. The endpoint groups (Accounts, Chat, ...) add their routes here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	public static final int DEFAULT_PORT = 8980;
	static final SecureRandom RANDOM = new SecureRandom();

	// ---- state, all in memory; requests run one at a time under the server's lock ----
	public final Map<String, User> users = new LinkedHashMap<>();          // by user id
	public final Map<String, Session> sessions = new HashMap<>();          // by bearer token
	public final List<Otp> otps = new ArrayList<>();
	public final Map<String, Reset> resets = new HashMap<>();              // by reset token
	public final List<Contact> contacts = new ArrayList<>();               // the company phonebook
	public final List<JsonObject> officialAccounts = new ArrayList<>();
	public final Map<String, Map<String, Friend>> friends = new HashMap<>(); // user -> friend -> relation
	public final Map<String, Set<String>> friendRequests = new HashMap<>();  // from -> pending to
	public final Map<String, Group> groups = new LinkedHashMap<>();        // chat groups by id
	public final List<Message> messages = new ArrayList<>();               // chat messages, oldest first
	public final List<Map<String, String>> unsubscriptions = new ArrayList<>();
	public final List<Map<String, String>> reports = new ArrayList<>();      // users reported
	public final List<Map<String, String>> feedback = new ArrayList<>();     // feedback forms sent, oldest first
	public final Map<String, byte[]> files = new HashMap<>();               // uploads and placeholders by name
	public String company = "";
	/** How long an OTP stays valid; tests may shorten it. */
	public long otpTtlMillis = 5 * 60 * 1000L;
	public long resetTtlMillis = 15 * 60 * 1000L;
	/** Paths (such as "/cdn/upload") answered 503, as by a service out of reach; tests may set them. */
	public final Set<String> unavailable = ConcurrentHashMap.newKeySet();

	final Chat chat;
	public final Photowall photowall;
	public final Shop shop;
	public final Notices notices;
	private final ChatSocketServer socket;
	private final HttpServer http;
	private final ExecutorService pool;
	private final List<Route> routes = new ArrayList<>();
	private int idCounter;

	private StubServer(int port) throws IOException {
		loadPhonebook();
		new Accounts(this);
		chat = new Chat(this);
		new Friends(this);
		new Cdn(this);
		new Content(this);
		new Portal(this);
		photowall = new Photowall(this);
		shop = new Shop(this);
		notices = new Notices(this);
		route("GET", "/files/{name}", r -> files.containsKey(r.var(0)) ? new Resp(200, files.get(r.var(0)),
				Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(r.var(0)), "application/octet-stream")) : json(404, err("No such file.")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		socket = new ChatSocketServer(this, port + 1);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
		log("listening on http://127.0.0.1:" + port());
	}

	/** Starts a server on 127.0.0.1:port (the app's SERVER_PORT is 8980). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public void stop() {
		socket.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("iotalk.port", DEFAULT_PORT));
	}

	// ---- reading the server's state from tests ----

	/** The code of the newest OTP sent to this phone (the SMS the phone network would deliver), or null. */
	public synchronized String lastOtp(String phone) {
		Otp o = latestOtp(phone);
		return o == null ? null : o.code;
	}

	public synchronized String lastOtpReference(String phone) {
		Otp o = latestOtp(phone);
		return o == null ? null : o.reference;
	}

	public synchronized User userByLogin(String login) {
		return Accounts.findUserByLogin(this, login);
	}

	public synchronized Contact contactByEmployeeId(String employeeId) {
		for (Contact c : contacts) if (c.employeeId.equalsIgnoreCase(employeeId)) return c;
		return null;
	}

	/** Gives a phonebook person an account, as registration with OTP does (for tests and the start). */
	public synchronized User addAccount(String employeeId, String password) {
		Contact c = contactByEmployeeId(employeeId);
		User u = new User(newId());
		u.email = c.email;
		u.passwordHash = Accounts.hash(password);
		u.phone = c.mobile;
		u.firstName = c.name;
		u.lastName = c.surname;
		u.displayName = (c.name + " " + c.surname).trim();
		u.created = now();
		users.put(u.id, u);
		c.eggId = u.id;
		c.socialId = newId();
		return u;
	}

	/** A private message already sent (for tests). */
	public synchronized Message addMessage(String senderId, String receiverId, String text) {
		Message m = new Message();
		m.receiverId = receiverId;
		m.ref = ChatSocketServer.pmRef(senderId, receiverId);
		return sent(m, senderId, text);
	}

	/** A group message already sent (for tests). */
	public synchronized Message addGroupMessage(String groupId, String senderId, String text) {
		Message m = new Message();
		m.groupId = groupId;
		m.ref = "gm|" + groupId;
		return sent(m, senderId, text);
	}

	private Message sent(Message m, String senderId, String text) {
		m.msgId = newId();
		m.senderId = senderId;
		m.msg = text;
		socket.store(m);
		return m;
	}

	/** A chat group of these users, the first its owner (for tests). */
	public synchronized Group addGroup(String name, String... memberIds) {
		Group g = new Group(newId());
		g.name = name;
		g.ownerId = memberIds[0];
		g.created = now();
		for (String id : memberIds) g.joined.put(id, g.created);
		groups.put(g.id, g);
		return g;
	}

	/** Makes two users friends, as an accepted friend request does (for tests). */
	public synchronized void befriend(String userId, String friendId) {
		Accounts.befriend(this, userId, friendId);
	}

	/** The user behind the request's bearer token, or null. */
	User authorised(Req r) {
		Session se = sessions.get(r.bearer());
		return se == null ? null : users.get(se.userId);
	}

	/** The user whose id is path variable i, when the bearer token is theirs; else null. */
	User self(Req r, int i) {
		User u = authorised(r);
		return u != null && u.id.equals(r.var(i)) ? u : null;
	}

	static Resp unauthorised() {
		return json(401, err("Unauthorized. Please log in again."));
	}

	/** Keeps an uploaded file and returns the URL it is served back at. */
	String storeFile(Req r, String name, byte[] data) {
		files.put(name, data);
		return "http://" + r.header("Host") + "/files/" + name;
	}

	public synchronized boolean areFriends(String userId, String friendId) {
		return friends.getOrDefault(userId, Map.of()).containsKey(friendId);
	}

	Otp latestOtp(String phone) {
		for (int i = otps.size() - 1; i >= 0; i--) if (otps.get(i).phone.equals(phone)) return otps.get(i);
		return null;
	}

	// ---- model ----

	public static final class User {
		public final String id;
		public String email, passwordHash, phone = "", firstName = "", lastName = "", displayName = "", photo = "";
		public String created;
		public int version;

		User(String id) { this.id = id; }
	}

	public static final class Session {
		public final String id, token, userId;
		Session(String id, String token, String userId) { this.id = id; this.token = token; this.userId = userId; }
	}

	public static final class Otp {
		public final String phone, appId, reference, code;
		public final long expires;
		public boolean validated, used;
		public int failures;
		Otp(String phone, String appId, String reference, String code, long expires) {
			this.phone = phone; this.appId = appId; this.reference = reference; this.code = code; this.expires = expires;
		}
	}

	public static final class Reset {
		public final String userId;
		public final long expires;
		Reset(String userId, long expires) { this.userId = userId; this.expires = expires; }
	}

	/** A company phonebook entry; eggId links it to a registered user ("" = not an app user). */
	public static final class Contact {
		public String id, name = "", surname = "", employeeId = "", thaiId = "", mobile = "", email = "";
		public String department = "", departmentId = "", position = "", gender = "", birthday = "", imageUrl = "";
		public String eggId = "", socialId = "";
	}

	public static final class Friend {
		public boolean favorite, block;
	}

	public static final class Group {
		public final String id;
		public String name = "", ownerId = "", photo = "", created = "", type = "normal";
		public final Map<String, String> joined = new LinkedHashMap<>(); // member id -> join date
		Group(String id) { this.id = id; }
	}

	public static final class Message {
		public String msgId = "", ref = "", senderId = "", receiverId = "", groupId = "", msg = "", mediaType = "", mediaUrl = "";
		public String datetime = "", timestamp = "", status = "sent";
		public final Set<String> readBy = new LinkedHashSet<>();
	}

	// ---- routing ----

	interface Handler {
		Resp handle(Req r) throws Exception;
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;
		Route(String method, Pattern pattern, Handler handler) { this.method = method; this.pattern = pattern; this.handler = handler; }
	}

	/** Adds a route; {name} in the path matches one path segment, read back with Req.var(i). */
	void route(String method, String path, Handler h) {
		String regex = Pattern.quote(path).replaceAll("\\{[^/}]+\\}", "\\\\E([^/]+)\\\\Q");
		routes.add(new Route(method, Pattern.compile(regex), h));
	}

	private void serve(HttpExchange ex) throws IOException {
		Resp resp;
		Req req = null;
		try {
			req = new Req(ex);
			resp = unavailable.contains(req.path) ? json(503, err("The service is out of reach.")) : dispatch(req);
		} catch (Exception e) {
			e.printStackTrace();
			resp = json(500, err(e.toString()));
		}
		log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
		ex.getResponseHeaders().set("Content-Type", resp.type);
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(resp.body);
		}
	}

	private Resp dispatch(Req r) throws Exception {
		boolean pathMatched = false;
		for (Route rt : routes) {
			Matcher m = rt.pattern.matcher(r.path);
			if (!m.matches()) continue;
			pathMatched = true;
			if (!rt.method.equals(r.method)) continue;
			r.vars = new String[m.groupCount()];
			for (int i = 0; i < r.vars.length; i++) r.vars[i] = decode(m.group(i + 1));
			synchronized (this) {
				return rt.handler.handle(r);
			}
		}
		return json(pathMatched ? 405 : 404, err((pathMatched ? "Method not allowed: " : "Not found: ") + r.method + " " + r.path));
	}

	/** One request: path, query and body parameters (JSON, url-encoded, or multipart text fields), headers. */
	static final class Req {
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, String> query = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final String body;
		JsonObject json;
		String[] vars = new String[0];
		private final HttpExchange ex;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			String p = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
			parseForm(ex.getRequestURI().getRawQuery(), query);
			params.putAll(query);
			byte[] raw;
			try (InputStream in = ex.getRequestBody()) {
				raw = in.readAllBytes();
			}
			body = new String(raw, StandardCharsets.UTF_8);
			// Bodies are told apart by their content: the SDK's shared client may label a form body as JSON.
			String t = body.trim();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (t.startsWith("{")) {
				json = JsonParser.parseString(t).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : json.entrySet())
					if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
			} else if (type.contains("multipart/form-data")) {
				parseMultipart(type, new String(raw, StandardCharsets.ISO_8859_1), params, files);
			} else if (!t.isEmpty()) {
				parseForm(t, params);
			}
		}

		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		String var(int i) {
			return vars[i];
		}

		String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}

		/** The bearer token of the Authorization header, or "". */
		String bearer() {
			String a = header("Authorization").trim();
			return a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : "";
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	/** The fields of a multipart body: text fields into params, file parts (bytes as sent) into files. */
	static void parseMultipart(String type, String body, Map<String, String> params, Map<String, byte[]> files) {
		int b = type.indexOf("boundary=");
		if (b < 0) return;
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		for (String part : body.split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) continue;
			String head = part.substring(0, headEnd);
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) files.put(m.group(1), bytes);
			else params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- responses and JSON ----

	static final class Resp {
		final int status;
		final byte[] body;
		final String type;
		Resp(int status, String body, String type) { this(status, body.getBytes(StandardCharsets.UTF_8), type); }
		Resp(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
	}

	static Resp json(int status, JsonElement body) {
		return new Resp(status, body.toString(), "application/json; charset=utf-8");
	}

	static Resp ok(JsonElement body) {
		return json(200, body);
	}

	static Resp text(int status, String body) {
		return new Resp(status, body, "text/plain; charset=utf-8");
	}

	/** {"error":{"message":...}}, the social-connect server's error body. */
	static JsonObject err(String message) {
		return obj("error", obj("message", message));
	}

	/** {"status":{"code":c,"text":t}}, the io-talk style envelope; add "data" to it. */
	static JsonObject status(int code, String text) {
		return obj("status", obj("code", code, "text", text));
	}

	/** A JSON object from key, value pairs; values may be strings, numbers, booleans, JSON, collections or null. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], toJson(kv[i + 1]));
		return o;
	}

	static JsonArray arr(Collection<?> items) {
		JsonArray a = new JsonArray();
		for (Object o : items) a.add(toJson(o));
		return a;
	}

	static JsonElement toJson(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof String) return new JsonPrimitive((String) v);
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Collection) return arr((Collection<?>) v);
		return new Gson().toJsonTree(v);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	// ---- ids, time, log ----

	/** A new 24-hex-digit id (the shape of the original servers' ids). */
	String newId() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ((long) ++idCounter << 32) | (RANDOM.nextInt() & 0xffffffffL));
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void log(String s) {
		System.out.println("[stubserver] " + s);
	}

	private void loadPhonebook() throws IOException {
		String text;
		File f = new File(System.getProperty("stubserver.phonebook", "stubs/server/phonebook.json"));
		if (f.isFile()) {
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} else {
			try (InputStream in = StubServer.class.getResourceAsStream("/phonebook.json")) {
				if (in == null) throw new IOException("phonebook data not found: " + f.getAbsolutePath());
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		JsonObject root = JsonParser.parseString(text).getAsJsonObject();
		company = str(root, "company");
		for (JsonElement e : root.getAsJsonArray("contacts")) {
			JsonObject o = e.getAsJsonObject();
			Contact c = new Contact();
			c.id = str(o, "id");
			c.name = str(o, "name");
			c.surname = str(o, "surname");
			c.employeeId = str(o, "employee_id");
			c.thaiId = str(o, "thai_id");
			c.mobile = str(o, "mobile");
			c.email = str(o, "email");
			c.department = str(o, "department");
			c.departmentId = str(o, "department_id");
			c.position = str(o, "position");
			c.gender = str(o, "gender");
			c.birthday = str(o, "birthday");
			contacts.add(c);
		}
		for (JsonElement e : root.getAsJsonArray("official_accounts")) officialAccounts.add(e.getAsJsonObject());
	}
}
