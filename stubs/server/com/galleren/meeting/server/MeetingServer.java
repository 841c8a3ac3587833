package com.galleren.meeting.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the meeting app's backend (host meeting.example), not the real server: a small
 * in-process HTTP server on 127.0.0.1 for the tests and the start. Each call is a POST to
 * /meeting/&lt;method&gt; with form fields and answers {"result":int,"reason":String,"entity":...},
 * computed from the state loaded at start from stubs/server/data.json. SMS are only logged; tests
 * read the last code with lastCode(phone).
 * <p>
 * Extension: an area is a class implementing {@link Area}, listed in {@link #AREAS}; its install()
 * registers a {@link Handler} per method name (or a {@link Page} for a plain HTTP answer). State is
 * one JSON object: each area keeps its rows in its own top-level arrays ({@link #table}).
 * A method nobody registered answers NOT_SUPPORTED.
 */
public class MeetingServer {

	public static final int OK = 0;
	public static final int FAILED = 1;
	/** authenticateUser: the account holds a live session from another login */
	public static final int ONLINE_ELSEWHERE = 2;
	public static final int NOT_LOGGED_IN = 4;
	/** the session was taken over by forceLogon from another login */
	public static final int LOGGED_IN_ELSEWHERE = 5;
	public static final int NOT_SUPPORTED = 99;

	/** Areas installed at start, in order. */
	static final Class<?>[] AREAS = {
			AccountHandlers.class,
			MeetingHandlers.class,
			FileHandlers.class,
			ShellHandlers.class,
			SignHandlers.class,
			ModuleHandlers.class,
			VoteHandlers.class,
			ContactHandlers.class,
			ChatHandlers.class,
	};

	public interface Area {
		void install(MeetingServer server);
	}

	/** Returns the entity (JSONObject, JSONArray, String, Number, Boolean or null) or throws Failure. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** Writes its own HTTP answer (downloads, HTML pages). */
	public interface Page {
		void serve(Call call, HttpExchange exchange) throws Exception;
	}

	public static class Failure extends Exception {
		public final int result;

		public Failure(int result, String reason) {
			super(reason);
			this.result = result;
		}

		public Failure(String reason) {
			this(FAILED, reason);
		}
	}

	public static class Session {
		public final String id;
		/** phone of the user logged in on this session, or null */
		public String phone;
		/** taken over by a forceLogon elsewhere */
		public boolean kicked;

		Session(String id) {
			this.id = id;
		}
	}

	public class Call {
		public final String method;
		public final Session session;
		public final Map<String, String> params;
		public final Map<String, String> cookies;
		/** the request body when it is not a form (uploads) */
		public final byte[] body;
		/** the logged-in user's row, or null */
		public final JSONObject user;
		final List<String> setCookies = new ArrayList<String>();

		Call(String method, Session session, Map<String, String> params, Map<String, String> cookies, byte[] body) {
			this.method = method;
			this.session = session;
			this.params = params;
			this.cookies = cookies;
			this.body = body;
			this.user = session.phone == null ? null : user(session.phone);
		}

		public MeetingServer server() {
			return MeetingServer.this;
		}

		public String phone() {
			return user == null ? null : user.optString("phone");
		}

		public String str(String name) {
			return params.get(name);
		}

		public String need(String name) throws Failure {
			String v = params.get(name);
			if (v == null || v.trim().length() == 0) {
				throw new Failure("缺少参数 " + name);
			}
			return v.trim();
		}

		public int integer(String name, int def) throws Failure {
			String v = params.get(name);
			if (v == null || v.length() == 0) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new Failure("参数错误 " + name);
			}
		}

		public int needInt(String name) throws Failure {
			need(name);
			return integer(name, 0);
		}

		public void setCookie(String name, String value) {
			setCookies.add(name + "=" + value + "; Path=/meeting");
		}
	}

	private final JSONObject state;
	private final File filesDir;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Boolean> needsLogin = new HashMap<String, Boolean>();
	private final Map<String, Page> pages = new HashMap<String, Page>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private HttpServer http;
	private ExecutorService pool;

	public MeetingServer(File dataFile) throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		filesDir = new File(dataFile.getParentFile(), "files");
		for (Class<?> c : AREAS) {
			((Area) c.getDeclaredConstructor().newInstance()).install(this);
		}
	}

	/** Starts a server with stubs/server/data.json on a free loopback port. */
	public static MeetingServer start() throws Exception {
		MeetingServer s = new MeetingServer(new File("stubs/server/data.json"));
		s.listen(0);
		return s;
	}

	public synchronized void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/meeting/", this::exchange);
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	/** The base URL the app's meeting.server setting takes, e.g. http://127.0.0.1:4711/meeting */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/meeting";
	}

	// ---- registration

	public void register(String method, boolean login, Handler handler) {
		handlers.put(method, handler);
		needsLogin.put(method, login);
	}

	public void page(String method, Page page) {
		pages.put(method, page);
	}

	// ---- state, shared by the areas

	public JSONObject state() {
		return state;
	}

	/** The top-level array of that name, created empty when data.json has none. */
	public JSONArray table(String name) {
		JSONArray a = state.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			try {
				state.put(name, a);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return a;
	}

	public List<JSONObject> rows(String table) {
		JSONArray a = table(table);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	public JSONObject find(String table, String key, Object value) {
		for (JSONObject o : rows(table)) {
			if (String.valueOf(o.opt(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	public void remove(String table, JSONObject row) {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == row) {
				a.remove(i);
				return;
			}
		}
	}

	/** max(key)+1 over the table */
	public int nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : rows(table)) {
			max = Math.max(max, o.optInt(key));
		}
		return max + 1;
	}

	public int nextId(String table) {
		return nextId(table, "id");
	}

	public JSONObject user(String phone) {
		return phone == null ? null : find("users", "phone", phone);
	}

	public JSONObject meeting(int id) {
		return find("meetings", "id", id);
	}

	/** the member row of phone in the meeting, or null */
	public JSONObject member(int meetingId, String phone) {
		for (JSONObject o : rows("members")) {
			if (o.optInt("meetingId") == meetingId && phone.equals(o.optString("phone"))) {
				return o;
			}
		}
		return null;
	}

	public boolean isCreator(JSONObject meeting, String phone) {
		return phone != null && phone.equals(meeting.optString("creator"));
	}

	/** creator, or member of a published meeting */
	public boolean isRelated(JSONObject meeting, String phone) {
		return isCreator(meeting, phone) || (meeting.optInt("status") > 0 && member(meeting.optInt("id"), phone) != null);
	}

	/** the meeting if phone may see it, else Failure "会议不存在" */
	public JSONObject relatedMeeting(int id, String phone) throws Failure {
		JSONObject m = meeting(id);
		if (m == null || !isRelated(m, phone)) {
			throw new Failure("会议不存在");
		}
		return m;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean contains(JSONArray a, Object v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) {
				return true;
			}
		}
		return false;
	}

	public File filesDir() {
		return filesDir;
	}

	// ---- outside services: SMS are only logged

	public synchronized void sms(String phone, String code, String text) {
		lastCodes.put(phone, code);
		log("SMS to " + phone + ": " + text);
	}

	/** the last code (validate code or dynamic password) sent to phone by SMS */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public static void log(String s) {
		System.out.println("[meeting-server] " + s);
	}

	// ---- sessions

	public synchronized Session liveSessionOf(String phone) {
		for (Session s : sessions.values()) {
			if (phone.equals(s.phone)) {
				return s;
			}
		}
		return null;
	}

	public synchronized List<Session> sessions() {
		return new ArrayList<Session>(sessions.values());
	}

	// ---- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Map<String, String> cookies = new LinkedHashMap<String, String>();
			List<String> ch = ex.getRequestHeaders().get("Cookie");
			if (ch != null) {
				for (String line : ch) {
					for (String part : line.split(";")) {
						int eq = part.indexOf('=');
						if (eq > 0) {
							cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
						}
					}
				}
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String path = ex.getRequestURI().getPath();
			String method = path.substring("/meeting/".length());

			synchronized (this) {
				Session session = sessions.get(cookies.get("JSESSIONID"));
				boolean newSession = session == null;
				if (newSession) {
					session = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase());
					sessions.put(session.id, session);
				}
				Call call = new Call(method, session, params, cookies, body);
				if (newSession) {
					call.setCookie("JSESSIONID", session.id);
				}
				Page page = pages.get(method);
				if (page != null) {
					for (String c : call.setCookies) {
						ex.getResponseHeaders().add("Set-Cookie", c);
					}
					page.serve(call, ex);
					return;
				}
				JSONObject reply = new JSONObject();
				Object entity = null;
				int result = OK;
				String reason = "";
				Handler h = handlers.get(method);
				try {
					if (h == null) {
						throw new Failure(NOT_SUPPORTED, "not supported");
					}
					if (needsLogin.get(method) && call.user == null) {
						if (session.kicked) {
							throw new Failure(LOGGED_IN_ELSEWHERE, "您的账号已在其他手机登录");
						}
						throw new Failure(NOT_LOGGED_IN, "请先登录");
					}
					entity = h.handle(call);
				} catch (Failure f) {
					result = f.result;
					reason = f.getMessage();
				}
				reply.put("result", result);
				reply.put("reason", reason);
				reply.put("entity", entity == null ? JSONObject.NULL : entity);
				for (String c : call.setCookies) {
					ex.getResponseHeaders().add("Set-Cookie", c);
				}
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			log("error: " + e);
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** called by AccountHandlers: bind the session to phone */
	synchronized void bind(Session session, String phone) {
		session.phone = phone;
		session.kicked = false;
	}

	public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
