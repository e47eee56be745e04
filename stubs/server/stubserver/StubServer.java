/*
 * Replacement of the app's backend servers for this project (the real backend can't be had): plain Java on
 * the JDK's com.sun.net.httpserver, data in memory, seeded from stubs/server/seed.json on each start.
 * It listens where the app's host names resolve (hosts file given by -Djdk.net.hosts.file):
 *   www.carcare.example:8080  /Car_2_0/api/<resource>[/<id>]  the API, dispatched on (resource, request_content)
 *                            /Car_2_0/files/<name>            stored files by path (the version check's APK)
 *   carcare.example:80        pages registered with onPage(path, handler)
 *   chat-server.example:9999  the chat socket; ChatApi.register opens it (chatAddress(), CHAT_PORT, onStop).
 * The area classes AccountApi, HomeOrderApi, StoreApi and ChatApi register their handlers with on(...).
 * Handlers run while holding this server's lock; other threads (the chat socket) synchronize on it too.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final String API_HOST = "www.carcare.example";
	public static final String SITE_HOST = "carcare.example";
	public static final String CHAT_HOST = "chat-server.example";
	public static final int API_PORT = 8080, SITE_PORT = 80, CHAT_PORT = 9999;
	public static final String API_BASE = "http://" + API_HOST + ":" + API_PORT + "/Car_2_0";
	static final String API_PREFIX = "/Car_2_0/api/";
	static final String FILES_PREFIX = "/Car_2_0/files/";
	/** How long a usercode holds after login or update_limit_time. */
	static final long USERCODE_LIMIT_MS = 24L * 3600 * 1000;

	/** A request handler; returns a JSONObject (see ok/error/fail), a Raw, a String, or null (404). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** One request: GET query, form-urlencoded and multipart fields in params; multipart files in files. */
	public static class Req {
		public String method, path;
		/** First path segment after /api/ ("technicians"), the segment after it if any ("12"). */
		public String resource, id;
		/** request_content and operate parameters. */
		public String content, operate;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Part> files = new LinkedHashMap<String, Part>();
		/** The user id held for the request's usercode (set only when it carries one). */
		public String user;

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public boolean has(String name) {
			String v = params.get(name);
			return v != null && !v.isEmpty();
		}

		/** The path id, else the given parameter. */
		public String idOr(String name) {
			return id != null ? id : p(name);
		}
	}

	/** An uploaded file of a multipart body. */
	public static class Part {
		public final String fileName, contentType;
		public final byte[] bytes;

		Part(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** A non-JSON reply. */
	public static class Raw {
		public final int status;
		public final String contentType;
		public final byte[] bytes;

		public Raw(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** One message a real backend would send by SMS or e-mail. */
	public static class Sent {
		public final String to, text;

		Sent(String to, String text) {
			this.to = to;
			this.text = text;
		}

		public String toString() {
			return to + ": " + text;
		}
	}

	static class Session {
		final String user;
		long limit;

		Session(String user) {
			this.user = user;
		}
	}

	final JSONObject data;
	final Map<String, Handler> handlers = new HashMap<String, Handler>();
	final Map<String, Handler> pages = new HashMap<String, Handler>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Session> usercodes = new HashMap<String, Session>();
	final Map<String, String> codes = new HashMap<String, String>();
	final List<Sent> outbox = new ArrayList<Sent>();
	final List<Runnable> stopHooks = new ArrayList<Runnable>();
	final SecureRandom random = new SecureRandom();
	final List<HttpServer> servers = new ArrayList<HttpServer>();
	ExecutorService pool;
	boolean log = Boolean.getBoolean("stub.log");
	int fileSeq;

	StubServer(JSONObject data) {
		this.data = data;
	}

	/** Starts on fresh data from stubs/server/seed.json (or -Dstub.seed=path). */
	public static StubServer start() throws Exception {
		File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
		StubServer s = new StubServer(new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
		s.registerAll();
		s.listen();
		return s;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("stub.log", "true");
		StubServer s = start();
		System.out.println("stub server: API on " + address(API_HOST).getHostAddress() + ":" + API_PORT
				+ " (" + API_HOST + "), site on " + SITE_HOST + ":" + SITE_PORT + ", chat on " + CHAT_HOST + ":" + CHAT_PORT
				+ "; seed accounts: " + s.area("account").optJSONArray("technicians"));
		Thread.currentThread().join();
	}

	void registerAll() throws Exception {
		on("files", "upload", new Handler() {
			public Object handle(Req r) {
				return upload(r);
			}
		});
		on("files", "download", new Handler() {
			public Object handle(Req r) {
				return download(r.p("file_name"));
			}
		});
		AccountApi.register(this);
		HomeOrderApi.register(this);
		StoreApi.register(this);
		ChatApi.register(this);
	}

	void listen() throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		HttpServer api = HttpServer.create(new InetSocketAddress(address(API_HOST), API_PORT), 50);
		api.createContext("/", x -> serve(x, false));
		api.setExecutor(pool);
		api.start();
		servers.add(api);
		try {
			HttpServer site = HttpServer.create(new InetSocketAddress(address(SITE_HOST), SITE_PORT), 50);
			site.createContext("/", x -> serve(x, true));
			site.setExecutor(pool);
			site.start();
			servers.add(site);
		} catch (java.io.IOException e) {
			System.err.println("stub server: cannot listen on " + SITE_HOST + ":" + SITE_PORT + " (" + e + "); its pages are off");
		}
	}

	public void stop() {
		for (HttpServer h : servers)
			h.stop(0);
		servers.clear();
		for (Runnable r : stopHooks)
			r.run();
		stopHooks.clear();
		if (pool != null)
			pool.shutdownNow();
	}

	// ---------------------------------------------------------------- registration and hooks

	/** Registers the handler of (api resource, request_content), e.g. on("technicians", "login", h). */
	public void on(String resource, String requestContent, Handler h) {
		handlers.put(resource + " " + requestContent, h);
	}

	/** Registers a page of carcare.example:80 by its path, e.g. onPage("/index.php", h). */
	public void onPage(String path, Handler h) {
		pages.put(path, h);
	}

	/** Runs at stop() (e.g. to close the chat socket server). */
	public void onStop(Runnable r) {
		stopHooks.add(r);
	}

	/** The address chat-server.example resolves to; ChatApi listens there on CHAT_PORT. */
	public InetAddress chatAddress() {
		return address(CHAT_HOST);
	}

	static InetAddress address(String host) {
		try {
			return InetAddress.getByName(host);
		} catch (Exception e) {
			throw new IllegalStateException(host + " does not resolve: start with -Djdk.net.hosts.file=stubs/hosts", e);
		}
	}

	/** One area's data of the seed ("account", "home", "store", "chat"); edits change later reads. */
	public JSONObject area(String name) {
		JSONObject o = data.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			put(data, name, o);
		}
		return o;
	}

	public void log(String line) {
		if (log)
			System.out.println(line);
	}

	// ---------------------------------------------------------------- usercodes

	/** Issues a new random usercode for the user (login, register). */
	public synchronized String issueUsercode(String user) {
		String code = token(16);
		Session s = new Session(user);
		s.limit = System.currentTimeMillis() + USERCODE_LIMIT_MS;
		usercodes.put(code, s);
		return code;
	}

	/** The user held for a usercode, null if unknown or past its limit. */
	public synchronized String userOf(String usercode) {
		Session s = usercode == null ? null : usercodes.get(usercode);
		if (s == null || s.limit < System.currentTimeMillis())
			return null;
		return s.user;
	}

	/** Moves the usercode's limit on (update_limit_time). */
	public synchronized boolean extendUsercode(String usercode) {
		if (userOf(usercode) == null)
			return false;
		usercodes.get(usercode).limit = System.currentTimeMillis() + USERCODE_LIMIT_MS;
		return true;
	}

	/** Random hex of n bytes. */
	public String token(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---------------------------------------------------------------- outbox and codes

	/** Puts a message in the outbox (what a real backend would send by SMS or e-mail). */
	public synchronized void send(String to, String text) {
		Sent m = new Sent(to, text);
		outbox.add(m);
		if (log)
			System.out.println("[outbox] " + m);
	}

	/** Makes a 6-digit verification code for a mobile number or e-mail address and sends it. */
	public synchronized String sendCode(String to) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(to, code);
		send(to, "验证码：" + code);
		return code;
	}

	/** Whether code is the last one sent to that address; a matching code is used up. */
	public synchronized boolean checkCode(String to, String code) {
		if (code == null || !code.equals(codes.get(to)))
			return false;
		codes.remove(to);
		return true;
	}

	public synchronized List<Sent> outbox() {
		return new ArrayList<Sent>(outbox);
	}

	/** The text of the last message sent to that address, or null. */
	public synchronized String lastSent(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (outbox.get(i).to.equals(to))
				return outbox.get(i).text;
		return null;
	}

	// ---------------------------------------------------------------- files

	/** Stores bytes under a new name that keeps the original's extension; returns the name. */
	public synchronized String putFile(String originalName, byte[] bytes) {
		String ext = "";
		if (originalName != null && originalName.lastIndexOf('.') >= 0)
			ext = originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
		String name = System.currentTimeMillis() + "_" + (++fileSeq) + ext;
		files.put(name, bytes);
		return name;
	}

	public synchronized byte[] file(String name) {
		return name == null ? null : files.get(name);
	}

	/** Seeds stored files from an object {name: base64 bytes}. */
	public synchronized void seedFiles(JSONObject named) {
		if (named == null)
			return;
		for (Iterator<String> it = named.keys(); it.hasNext();) {
			String k = it.next();
			files.put(k, Base64.getMimeDecoder().decode(named.optString(k)));
		}
	}

	Object upload(Req r) {
		JSONArray names = new JSONArray();
		for (Part p : r.files.values())
			names.put(putFile(p.fileName, p.bytes));
		if (names.length() == 0)
			return fail("没有上传文件");
		return ok(obj("fileNames", names));
	}

	Raw download(String name) {
		byte[] b = file(name);
		if (b == null)
			return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		return new Raw(200, mime(name), b);
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (n.endsWith(".amr"))
			return "audio/amr";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- replies and helpers

	/** {"code":"0","message":"成功","resultData":resultData}; resultData null gives {}. */
	public static JSONObject ok(Object resultData) {
		return ok("成功", resultData);
	}

	public static JSONObject ok(String message, Object resultData) {
		JSONObject o = obj("code", "0", "message", message);
		put(o, "resultData", resultData == null ? new JSONObject() : resultData);
		return o;
	}

	public static JSONObject ok() {
		return ok(null);
	}

	public static JSONObject error(String code, String message) {
		return obj("code", code, "message", message);
	}

	/** A refused request: code "1" with the message the app shows. */
	public static JSONObject fail(String message) {
		return error("1", message);
	}

	/** The reply to a usercode the server doesn't hold. */
	public static JSONObject expired() {
		return error("90002", "登录已失效，请重新登录");
	}

	/** One page of all by current_page_num (from 1) and page_size: {"items":[...],"total":n}.
	 * No page_size, or one of 0 or less, gives every item. */
	public static JSONObject page(JSONArray all, Req r) {
		int size = r.i("page_size", 0), num = Math.max(1, r.i("current_page_num", 1));
		JSONArray items = new JSONArray();
		int from = size > 0 ? (num - 1) * size : 0, to = size > 0 ? Math.min(all.length(), from + size) : all.length();
		for (int i = from; i < to; i++)
			items.put(all.opt(i));
		return obj("items", items, "total", all.length());
	}

	/** A JSONObject of key/value pairs. */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** JSONObject.put without the checked exception. */
	public static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** The array under key, made if missing. */
	public static JSONArray list(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			put(o, key, a);
		}
		return a;
	}

	/** The first object in a whose key has value as text, or null. */
	public static JSONObject find(JSONArray a, String key, String value) {
		if (a == null || value == null)
			return null;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key, null)))
				return o;
		}
		return null;
	}

	/** One more than the largest integer value of key in a. */
	public static int nextId(JSONArray a, String key) {
		int max = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null)
				max = Math.max(max, o.optInt(key, 0));
		}
		return max + 1;
	}

	// ---------------------------------------------------------------- HTTP

	void serve(HttpExchange x, boolean site) {
		try {
			Req r = parse(x);
			Object out;
			synchronized (this) {
				out = dispatch(r, site);
			}
			if (log) {
				String s = out instanceof Raw ? "<" + ((Raw) out).status + ", " + ((Raw) out).bytes.length + " bytes>" : String.valueOf(out);
				System.out.println("> " + r.method + " " + (site ? "site" : "api") + " " + r.path + " " + r.params
						+ (r.files.isEmpty() ? "" : " files " + r.files.keySet()) + "\n< " + (s.length() > 400 ? s.substring(0, 400) + "..." : s));
			}
			if (out == null)
				out = new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			if (out instanceof Raw)
				respond(x, (Raw) out);
			else
				respond(x, new Raw(200, out instanceof JSONObject ? "application/json;charset=UTF-8" : "text/html;charset=UTF-8",
						String.valueOf(out).getBytes(StandardCharsets.UTF_8)));
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				respond(x, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	Object dispatch(Req r, boolean site) throws Exception {
		if (r.params.containsKey("usercode")) {
			r.user = userOf(r.p("usercode"));
			if (r.user == null)
				return expired();
		}
		if (site) {
			Handler h = pages.get(r.path);
			return h == null ? null : h.handle(r);
		}
		if (r.path.startsWith(FILES_PREFIX))
			return download(r.path.substring(FILES_PREFIX.length()));
		if (!r.path.startsWith(API_PREFIX))
			return null;
		String[] seg = r.path.substring(API_PREFIX.length()).split("/");
		r.resource = seg[0];
		r.id = seg.length > 1 && !seg[1].isEmpty() ? seg[1] : null;
		Handler h = handlers.get(r.resource + " " + r.content);
		if (h == null)
			return fail("未知请求：" + r.resource + " " + r.content);
		return h.handle(r);
	}

	static void respond(HttpExchange x, Raw raw) throws Exception {
		x.getResponseHeaders().set("Content-Type", raw.contentType);
		x.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
		if (raw.bytes.length > 0) {
			OutputStream os = x.getResponseBody();
			os.write(raw.bytes);
			os.close();
		}
	}

	static Req parse(HttpExchange x) throws Exception {
		Req r = new Req();
		r.method = x.getRequestMethod();
		r.path = x.getRequestURI().getRawPath();
		form(x.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(x.getRequestBody());
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, type, r);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), r.params);
		r.content = r.p("request_content");
		r.operate = r.p("operate");
		return r;
	}

	static void form(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static void multipart(byte[] body, String type, Req r) {
		String boundary = null;
		for (String t : type.split(";")) {
			t = t.trim();
			if (t.toLowerCase().startsWith("boundary="))
				boundary = t.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // CRLF before the next delimiter
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = headerParam(head, "name"), fileName = headerParam(head, "filename"), ctype = null;
			for (String line : head.split("\r\n"))
				if (line.toLowerCase().startsWith("content-type:"))
					ctype = line.substring(13).trim();
			if (name != null) {
				if (fileName != null)
					r.files.put(name, new Part(fileName, ctype, content));
				else
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String headerParam(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
