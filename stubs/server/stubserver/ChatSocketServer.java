// Stand-in for the app's backend servers: the chat socket (socket.io, on the HTTP port + 1, with
// netty-socketio). Private messages (pm), group messages (gm), delivery and read receipts (received,
// ack) and the room's latest and older messages (latest, history), over the messages kept in StubServer.
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

final class ChatSocketServer {

	/** How many messages one "history" page holds. */
	static final int PAGE = 30;

	private final StubServer s;
	private final SocketIOServer io;
	private final int port;
	private long lastTimestamp;

	ChatSocketServer(StubServer s, int port) {
		this.s = s;
		this.port = port;
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		// long-polling alone: in an upgrade to a websocket, the poll's NOOP can come before the probe's
		// reply, so the client waits on a new poll that nothing answers and netty-socketio drops it after
		// its upgrade timeout, with what the client sent meanwhile
		config.setTransports(Transport.POLLING);
		SocketConfig socketConfig = new SocketConfig();
		socketConfig.setReuseAddress(true);
		config.setSocketConfig(socketConfig);
		io = new SocketIOServer(config);
		io.addConnectListener(client -> {
			String user = client.getHandshakeData().getSingleUrlParam("sso_id");
			boolean known;
			synchronized (s) {
				// the session id is the token of the user's own log-in
				Session se = s.sessions.get(client.getHandshakeData().getSingleUrlParam("session_id"));
				known = user != null && s.users.containsKey(user) && se != null && se.userId.equals(user);
			}
			if (!known) client.disconnect();
			else client.joinRoom(user);
		});
		io.addEventListener("pm", Map.class, (client, data, ack) -> send(client, data, false));
		io.addEventListener("gm", Map.class, (client, data, ack) -> send(client, data, true));
		io.addEventListener("received", Map.class, (client, data, ack) -> received(client, data));
		io.addEventListener("ack", Map.class, this::read);
		io.addEventListener("latest", Map.class, (client, data, ack) -> ack.sendAckData(page(client, data, true)));
		io.addEventListener("history", Map.class, (client, data, ack) -> ack.sendAckData(page(client, data, false)));
		io.start();
		StubServer.log("chat socket on http://127.0.0.1:" + port);
	}

	/** Stops in the background (netty winds its threads down for seconds); returns once the port is free. */
	void stop() {
		Thread stopping = new Thread(io::stop, "stubserver-socket-stop");
		stopping.setDaemon(true);
		stopping.start();
		for (int i = 0; i < 400; i++) {
			try (ServerSocket probe = new ServerSocket()) {
				probe.setReuseAddress(true);
				probe.bind(new InetSocketAddress("127.0.0.1", port));
				return;
			} catch (IOException busy) {
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static String user(SocketIOClient client) {
		return client.getHandshakeData().getSingleUrlParam("sso_id");
	}

	private static String str(Map<?, ?> data, String key) {
		Object v = data.get(key);
		return v == null ? "" : v.toString();
	}

	/** The room key of a private chat: the two ids in String order. */
	static String pmRef(String a, String b) {
		return a.compareTo(b) < 0 ? "pm|" + a + "-" + b : "pm|" + b + "-" + a;
	}

	/** Stores a message and delivers it to the room, the sender's own copy included. */
	private void send(SocketIOClient client, Map<?, ?> data, boolean group) {
		Message m = new Message();
		List<String> to = new ArrayList<>();
		synchronized (s) {
			Session se = s.sessions.get(str(data, "token"));
			String me = user(client);
			if (se == null || !se.userId.equals(me)) return;
			m.senderId = me;
			if (group) {
				Group g = s.groups.get(str(data, "group_id"));
				if (g == null || !g.joined.containsKey(me)) return;
				m.groupId = g.id;
				m.ref = "gm|" + g.id;
				to.addAll(g.joined.keySet());
			} else {
				m.receiverId = str(data, "receiver_id");
				if (m.receiverId.isEmpty() || m.receiverId.equals(me)) return;
				m.ref = pmRef(me, m.receiverId);
				to.add(me);
				// someone who has blocked the sender does not get the message
				Friend f = s.friends.getOrDefault(m.receiverId, Map.of()).get(me);
				if (f == null || !f.block) to.add(m.receiverId);
			}
			m.msgId = str(data, "msg_id").isEmpty() ? s.newId() : str(data, "msg_id");
			m.msg = str(data, "msg");
			m.mediaType = str(data, "media_type");
			m.mediaUrl = str(data, "media_url");
			// the app sends a sticker by its name alone: the shop gives its address
			if (m.mediaType.equals("sticker") && m.mediaUrl.isEmpty()) m.mediaUrl = s.shop.stickerUrl(m.msg);
			store(m);
		}
		Map<String, Object> json = json(m);
		for (String id : to) io.getRoomOperations(id).sendEvent(group ? "gm" : "pm", json);
	}

	/** Keeps a message, stamped with a 13-digit millisecond timestamp later than every other. */
	void store(Message m) {
		long now = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		lastTimestamp = now;
		m.timestamp = String.valueOf(now);
		m.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now));
		s.messages.add(m);
	}

	private void received(SocketIOClient client, Map<?, ?> data) {
		synchronized (s) {
			for (Message m : s.messages)
				if (m.msgId.equals(str(data, "msg_id")) && !m.senderId.equals(user(client)) && m.status.equals("sent"))
					m.status = "received";
		}
	}

	/** Read receipts: marks the messages read by this user and tells their senders. */
	private void read(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
		String me = user(client);
		Map<String, List<Map<String, Object>>> bySender = new LinkedHashMap<>();
		synchronized (s) {
			Object list = data.get("messages");
			if (list instanceof List)
				for (Object o : (List<?>) list) {
					if (!(o instanceof Map)) continue;
					for (Message m : s.messages)
						if (m.msgId.equals(str((Map<?, ?>) o, "msg_id")) && m.ref.equals(str(data, "ref")) && !m.senderId.equals(me)) {
							m.readBy.add(me);
							bySender.computeIfAbsent(m.senderId, k -> new ArrayList<>()).add(receipt(m));
						}
				}
		}
		if (ack.isAckRequested()) ack.sendAckData(Map.of("code", "200"));
		for (Map.Entry<String, List<Map<String, Object>>> e : bySender.entrySet())
			io.getRoomOperations(e.getKey()).sendEvent("ack", Map.of("messages", e.getValue()));
	}

	private static Map<String, Object> receipt(Message m) {
		List<Map<String, Object>> status = new ArrayList<>();
		for (String r : m.readBy) status.add(Map.of("receiver_id", r, "status", "read"));
		return Map.of("msg_id", m.msgId, "delivery_status", status);
	}

	/** A room's messages newer than the timestamp (latest), or the page older than it (history). */
	private List<Map<String, Object>> page(SocketIOClient client, Map<?, ?> data, boolean newer) {
		String me = user(client), ref = str(data, "ref"), ts = str(data, "timestamp");
		List<Message> hits = new ArrayList<>();
		synchronized (s) {
			if (!canRead(me, ref)) return List.of();
			for (Message m : s.messages) {
				if (!m.ref.equals(ref)) continue;
				if (!ts.isEmpty() && (newer ? m.timestamp.compareTo(ts) <= 0 : m.timestamp.compareTo(ts) >= 0)) continue;
				if (m.groupId.isEmpty() && !m.senderId.equals(me) && !m.receiverId.equals(me)) continue;
				hits.add(m);
			}
		}
		if (!newer && hits.size() > PAGE) hits = hits.subList(hits.size() - PAGE, hits.size());
		List<Map<String, Object>> out = new ArrayList<>();
		for (Message m : hits) out.add(json(m));
		return out;
	}

	private boolean canRead(String me, String ref) {
		if (ref.startsWith("gm|")) {
			Group g = s.groups.get(ref.substring(3));
			return g != null && g.joined.containsKey(me);
		}
		return ref.startsWith("pm|") && List.of(ref.substring(3).split("-")).contains(me);
	}

	/** The message object the client's SocketParser reads. */
	Map<String, Object> json(Message m) {
		Map<String, Object> o = new LinkedHashMap<>();
		synchronized (s) {
			o.put("action_type", m.groupId.isEmpty() ? "send_pm" : "send_gm");
			o.put("msg_id", m.msgId);
			o.put("sender_id", m.senderId);
			o.put("sender_type", "egg");
			o.put("sender_displayname", s.chat.displayName(m.senderId));
			o.put("receiver_id", m.groupId.isEmpty() ? m.receiverId : m.groupId);
			o.put("receiver_type", m.groupId.isEmpty() ? "egg" : "group");
			o.put("receiver_displayname", m.groupId.isEmpty() ? s.chat.displayName(m.receiverId) : s.groups.get(m.groupId).name);
			o.put("datetime", m.datetime);
			o.put("timestamp", m.timestamp);
			o.put("subject", "");
			o.put("msg", m.msg);
			o.put("media_type", m.mediaType);
			o.put("media_url", m.mediaUrl);
			o.put("channel", "android");
			o.put("ref", m.ref);
			o.put("delivery_status", receipt(m).get("delivery_status"));
		}
		return o;
	}
}
