/*
 * Replacement backend for this project: the handlers of chat sessions and messages, and the chat socket on chat-server.example:9999.
 * See StubServer for the Req/reply helpers. Data: seed.json "chat": "messages" (dates "@<days> HH:mm" as in HomeOrderApi) and
 * "sessions" (made as messages come). A party is (id, type): 0 customer, 1 technician, 9 the platform (0 系统消息, 1 客服).
 * A message's status is 0 until it reaches its receiver (pushed on the socket or read by get_chat_messages), then 1.
 * The socket speaks BackService's protocol, one JSON object per line:
 *   {"command":0,"usercode","message":{senderId,senderType}}  registers the connection for that party; a registration by
 *                                                             another usercode puts the earlier connection offline ({"command":98}).
 *   {"command":-1}                                            heartbeat.
 *   {"id","command":1,"usercode","message":{senderId,senderType,receiverId,userType,msgType,msgContent[,thumnail]}}
 *       stores the message, pushes {"command":1,"message":{...}} to the receiver's connection and answers
 *       {"command":-1,"id","serverTime","messageId"}; a usercode the server doesn't hold or an unknown receiver gives
 *       {"command":99,"id","message"}.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

public class ChatApi {
	/** The technician's own party type. */
	static final int TECHNICIAN = 1;

	static void register(final StubServer s) throws Exception {
		final JSONObject c = s.area("chat");
		HomeOrderApi.dates(c);
		final JSONArray messages = list(c, "messages");

		// ---- sessions (MessageSessionUrl)
		s.on("message_sessions", "get_message_sessions", r -> {
			int owner = Integer.parseInt(r.p("user_id", r.user));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject se : sessionsOf(c, owner, TECHNICIAN)) {
				JSONObject last = null;
				int unread = 0;
				for (JSONObject m : visible(messages, se)) {
					last = m;
					if (m.getInt("receiverId") == owner && m.getInt("userType") == TECHNICIAN && m.getInt("status") == 0)
						unread++;
				}
				if (last == null)
					continue;
				int peer = se.getInt("peerId"), type = se.getInt("peerType");
				JSONObject p = party(s, peer, type);
				if (p == null)
					p = new JSONObject();
				rows.add(obj("id", se.getInt("id"), "username", p.optString("username"), "placeName", p.optString("placeName"),
						"iconName", p.optString("iconName"), "unreadCount", unread, "senderType", type, "userType", TECHNICIAN,
						"senderId", peer, "lastMessage", new JSONObject(last.toString())));
			}
			rows.sort((a, b) -> b.optJSONObject("lastMessage").optString("createdAt")
					.compareTo(a.optJSONObject("lastMessage").optString("createdAt")));
			return ok(page(new JSONArray(rows), r));
		});
		s.on("message_sessions", "delete_message_session", r -> {
			int owner = Integer.parseInt(r.p("user_id", r.user));
			JSONObject se = find(list(c, "sessions"), "id", r.idOr("session_id"));
			if (se == null || se.getInt("ownerId") != owner || se.getInt("ownerType") != TECHNICIAN)
				return fail("会话不存在");
			int to = se.getInt("clearedTo");
			for (JSONObject m : visible(messages, se)) {
				to = Math.max(to, m.getInt("id"));
				if (m.getInt("receiverId") == owner && m.getInt("userType") == TECHNICIAN)
					put(m, "status", 1);
			}
			put(se, "clearedTo", to);
			return ok();
		});

		// ---- messages of one conversation (MessageUrl): with status, only those to the user in that status;
		// the ones to the user have then reached it.
		s.on("messages", "get_chat_messages", r -> {
			int owner = Integer.parseInt(r.p("user_id", r.user));
			JSONObject se = session(c, owner, TECHNICIAN, r.i("another_user_id", -1), r.i("another_user_type", -1));
			JSONArray all = new JSONArray();
			for (JSONObject m : visible(messages, se)) {
				boolean toMe = m.getInt("receiverId") == owner && m.getInt("userType") == TECHNICIAN;
				if (!r.has("status") || toMe && r.p("status").equals(m.getString("status")))
					all.put(m);
			}
			JSONObject pg = page(all, r);
			JSONArray items = pg.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject m = items.getJSONObject(i);
				items.put(i, new JSONObject(m.toString()));
				if (m.getInt("receiverId") == owner && m.getInt("userType") == TECHNICIAN)
					put(m, "status", 1);
			}
			return ok(pg);
		});

		// ---- the chat socket
		final ServerSocket server = new ServerSocket(StubServer.CHAT_PORT, 50, s.chatAddress());
		final Map<String, Conn> online = new HashMap<String, Conn>();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn x = new Conn(server.accept());
					Thread t = new Thread(() -> serve(s, c, online, x), "stub-chat");
					t.setDaemon(true);
					t.start();
				} catch (Exception e) {
					// closed
				}
			}
		}, "stub-chat-accept");
		accept.setDaemon(true);
		accept.start();
		s.onStop(() -> {
			try {
				server.close();
				// the socket is released only when the thread blocked in accept() has left it
				accept.join(2000);
			} catch (Exception ignored) {
			}
			synchronized (s) {
				for (Conn x : online.values())
					x.close();
			}
		});
	}

	/** One socket connection and the party it registered. */
	static class Conn {
		final Socket socket;
		String party, usercode;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(JSONObject o) {
			try {
				OutputStream os = socket.getOutputStream();
				os.write((o + "\r\n").getBytes(StandardCharsets.UTF_8));
				os.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	static void serve(StubServer s, JSONObject c, Map<String, Conn> online, Conn x) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(x.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				s.log("> chat " + (line.length() > 300 ? line.substring(0, 300) + "..." : line));
				JSONObject o = new JSONObject(line);
				int command = o.optInt("command", -2);
				if (command == 0)
					registerConn(s, online, x, o);
				else if (command == 1)
					message(s, c, online, x, o);
			}
		} catch (Exception e) {
			// connection gone
		} finally {
			synchronized (s) {
				if (x.party != null && online.get(x.party) == x)
					online.remove(x.party);
			}
			x.close();
		}
	}

	static void registerConn(StubServer s, Map<String, Conn> online, Conn x, JSONObject o) {
		String usercode = o.optString("usercode");
		JSONObject m = o.optJSONObject("message");
		Conn old;
		synchronized (s) {
			if (s.userOf(usercode) == null || m == null) {
				x.send(obj("command", 99, "message", "登录已失效，请重新登录"));
				return;
			}
			x.party = m.optInt("senderId", -1) + "/" + m.optInt("senderType", TECHNICIAN);
			x.usercode = usercode;
			old = online.put(x.party, x);
		}
		if (old != null && old != x && !usercode.equals(old.usercode)) {
			old.send(obj("command", 98));
			old.close();
		}
	}

	static void message(StubServer s, JSONObject c, Map<String, Conn> online, Conn x, JSONObject o) throws Exception {
		String id = o.optString("id");
		JSONObject in = o.optJSONObject("message");
		JSONObject m;
		Conn to;
		synchronized (s) {
			String why = s.userOf(o.optString("usercode")) == null ? "登录已失效，请重新登录"
					: in == null || party(s, in.optInt("receiverId", -1), in.optInt("userType", -1)) == null ? "接收者不存在" : null;
			if (why != null) {
				x.send(obj("command", 99, "id", id, "message", why));
				return;
			}
			JSONArray messages = list(c, "messages");
			String now = HomeOrderApi.now();
			m = obj("id", nextId(messages, "id"), "senderId", in.optInt("senderId"), "senderType", in.optInt("senderType"),
					"receiverId", in.optInt("receiverId"), "userType", in.optInt("userType"), "msgType", in.optInt("msgType"),
					"msgContent", in.optString("msgContent"), "createdAt", now, "updatedAt", now, "status", 0);
			if (in.has("thumnail"))
				put(m, "thumnail", in.optString("thumnail"));
			messages.put(m);
			session(c, m.getInt("senderId"), m.getInt("senderType"), m.getInt("receiverId"), m.getInt("userType"));
			session(c, m.getInt("receiverId"), m.getInt("userType"), m.getInt("senderId"), m.getInt("senderType"));
			to = online.get(m.getInt("receiverId") + "/" + m.getInt("userType"));
			if (to != null && to.send(obj("command", 1, "message", new JSONObject(m.toString()))))
				put(m, "status", 1);
		}
		x.send(obj("command", -1, "id", id, "serverTime", m.getString("createdAt"), "messageId", m.getInt("id") + ""));
	}

	// ---------------------------------------------------------------- data

	/** The session of owner with peer, made if missing. */
	static JSONObject session(JSONObject c, int owner, int ownerType, int peer, int peerType) throws Exception {
		JSONArray all = list(c, "sessions");
		for (int i = 0; i < all.length(); i++) {
			JSONObject se = all.getJSONObject(i);
			if (se.getInt("ownerId") == owner && se.getInt("ownerType") == ownerType && se.getInt("peerId") == peer
					&& se.getInt("peerType") == peerType)
				return se;
		}
		JSONObject se = obj("id", nextId(all, "id"), "ownerId", owner, "ownerType", ownerType, "peerId", peer, "peerType", peerType,
				"clearedTo", 0);
		all.put(se);
		return se;
	}

	/** The owner's sessions, one per party the owner exchanged messages with (in message order). */
	static List<JSONObject> sessionsOf(JSONObject c, int owner, int ownerType) throws Exception {
		JSONArray messages = list(c, "messages");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			JSONObject se = null;
			if (m.getInt("senderId") == owner && m.getInt("senderType") == ownerType)
				se = session(c, owner, ownerType, m.getInt("receiverId"), m.getInt("userType"));
			else if (m.getInt("receiverId") == owner && m.getInt("userType") == ownerType)
				se = session(c, owner, ownerType, m.getInt("senderId"), m.getInt("senderType"));
			if (se != null && !out.contains(se))
				out.add(se);
		}
		return out;
	}

	/** The session's messages after the owner last deleted it, oldest first. */
	static List<JSONObject> visible(JSONArray messages, JSONObject se) throws Exception {
		int a = se.getInt("ownerId"), at = se.getInt("ownerType"), b = se.getInt("peerId"), bt = se.getInt("peerType");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			int from = m.getInt("senderId"), ft = m.getInt("senderType"), to = m.getInt("receiverId"), tt = m.getInt("userType");
			if (m.getInt("id") > se.getInt("clearedTo")
					&& (from == a && ft == at && to == b && tt == bt || from == b && ft == bt && to == a && tt == at))
				out.add(m);
		}
		return out;
	}

	/** Name and icon of a party: {username, placeName, iconName}, or null for one the server doesn't know. */
	static JSONObject party(StubServer s, int id, int type) {
		JSONObject a = s.area("account");
		if (type == 0) {
			JSONObject u = find(list(a, "customers"), "customerId", id + "");
			return u == null ? null : obj("username", u.optString("userId"), "placeName", "", "iconName", u.optString("iconName"));
		}
		if (type == TECHNICIAN) {
			JSONObject t = AccountApi.technician(s, id + "");
			return t == null ? null : obj("username", t.optString("userId"), "placeName", "", "iconName", t.optString("iconName"));
		}
		if (type == 9 && id == 0)
			return obj("username", "系统消息", "placeName", "", "iconName", "");
		JSONObject service = a.optJSONObject("serviceAccount");
		if (type == 9 && service != null && service.optString("serviceAccount").equals(id + ""))
			return obj("username", service.optString("placeName"), "placeName", service.optString("placeName"), "iconName", "");
		return null;
	}
}
