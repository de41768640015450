// Stand-in for the app's API host (the "http://api.example" of ApiPaths, which the manifest's
// API_HOST points at http://127.0.0.1:18089): a small JSON server on 127.0.0.1 that tests and the
// start launcher run in-process, and main() runs alone. It also serves /files/ as the file host.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Core of the stub server: HTTP, routing, the data of data/*.json and the sessions.
 * Each area class in AREAS holds one public static handler per API key, named as the key:
 * JSONObject key(JSONObject body, String token). A request is routed by its path to the key
 * through the app's own table in ApiPaths.
 */
public class StubServer {

	public static final int PORT = 18089;
	static final String DIR = "stubs/server/";
	static final Random random = new Random();

	private static final Class<?>[] AREAS = {AccountApi.class, Catalog.class, HomeApi.class, QuestionApi.class, PageApi.class, LiveApi.class, TeacherApi.class, MineApi.class, MoneyApi.class};

	private static HttpServer server;
	private static Map<String, String> keys;
	private static JSONObject data;
	// token -> userid
	private static Map<String, String> sessions;
	// sessions that were given the operator's dialog
	private static Set<String> noticed;
	// phone -> SMS code not used yet
	static Map<String, String> smsCodes;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static synchronized void start(int port) throws Exception {
		keys = new HashMap<String, String>();
		Field field = Class.forName("com.app.api.resources.ApiPaths").getDeclaredField("urlMap");
		field.setAccessible(true);
		for (Map.Entry<?, ?> e : ((Map<?, ?>) field.get(null)).entrySet()) {
			String path = e.getValue().toString().substring("http://api.example".length());
			keys.put(path.split("\\?")[0], e.getKey().toString());
		}
		// The stream host of LivePushActivity (its manifest setting STREAM_HOST) is this server too.
		keys.put("/zhibo/create", "createStream");
		// The payment services' notices to this server (MoneyApi.NOTIFY_URL).
		keys.put("/pay/notify", "payNotify");
		// The data is one object whose sections stand in the files of data/, one file an area.
		data = new JSONObject();
		File[] files = new File(DIR + "data").listFiles();
		for (File file : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (Iterator<String> names = part.keys(); names.hasNext(); ) {
				String name = names.next();
				data.put(name, part.get(name));
			}
		}
		sessions = new HashMap<String, String>();
		noticed = new HashSet<String>();
		smsCodes = new HashMap<String, String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.createContext(MineApi.STORE, MineApi::store);
		server.start();
	}

	public static void stop() {
		server.stop(0);
		server = null;
	}

	/** The SMS code the server sent to this phone and that is not used yet, as its owner reads it. */
	public static synchronized String getSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	private static synchronized void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			// The table's html pages are served from files/ by their names.
			path = path.endsWith(".html") ? "/files/" + path.substring(path.lastIndexOf('/') + 1) : path;
			// A key may take a last path segment (getQNKey + "1").
			String key = keys.containsKey(path) ? keys.get(path) : keys.get(path.substring(0, path.lastIndexOf('/') + 1));
			if (key == null && path.startsWith("/files/")) {
				File file = new File(DIR + "files", path.substring("/files/".length()));
				if (file.isFile()) {
					send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}
			Method handler = key == null ? null : handler(key);
			if (handler == null) {
				send(exchange, 404, fail("接口不存在"));
				return;
			}
			String body = new String(read(exchange.getRequestBody()), "UTF-8").trim();
			String token = exchange.getRequestHeaders().getFirst("U-Token");
			token = token == null ? "" : token;
			JSONObject reply;
			try {
				Object answer = handler.invoke(null, new JSONObject(body.isEmpty() ? "{}" : body), token);
				// An answer that is no JSON, such as an Alipay order string, goes as text.
				if (answer instanceof String) {
					String host = "http://127.0.0.1:" + server.getAddress().getPort();
					send(exchange, 200, "text/plain;charset=utf-8", ((String) answer).replace("http://api.example", host).getBytes("UTF-8"));
					return;
				}
				reply = (JSONObject) answer;
				if ("success".equals(reply.getString("status"))) {
					announce(reply, token);
				}
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof Refused)) {
					throw e;
				}
				reply = ((Refused) e.getCause()).reply;
			}
			send(exchange, 200, reply);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, fail("服务器错误"));
			} catch (Exception ignored) {
			}
		}
	}

	private static Method handler(String key) {
		for (Class<?> area : AREAS) {
			try {
				return area.getMethod(key, JSONObject.class, String.class);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	/** Attaches the operator's announcements of the data's "notices" to a successful reply. */
	private static void announce(JSONObject reply, String token) throws Exception {
		JSONObject notices = data.getJSONObject("notices");
		// The app shows each of these once a day.
		if (notices.has("news")) {
			reply.put("news", notices.get("news"));
		}
		if (notices.has("activity_dialog")) {
			reply.put("activity_dialog", notices.get("activity_dialog"));
		}
		// The dialog with its action goes once to each session.
		if (notices.has("dialog") && !reply.has("dialog") && sessions.containsKey(token) && noticed.add(token)) {
			reply.put("dialog", notices.getJSONObject("dialog").get("dialog"));
			reply.put("action", notices.getJSONObject("dialog").get("action"));
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The data names this host as "http://api.example", as the app's table does. */
	private static void send(HttpExchange exchange, int code, JSONObject reply) throws Exception {
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		String text = reply.toString().replace("http:\\/\\/api.example", host.replace("/", "\\/"));
		send(exchange, code, "application/json;charset=utf-8", text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// Shared helpers for the areas.

	public static JSONObject data() {
		return data;
	}

	public static JSONObject success() throws Exception {
		return new JSONObject().put("status", "success");
	}

	public static JSONObject fail(String toast) throws Exception {
		return new JSONObject().put("status", "fail").put("toast", toast);
	}

	/** The refusal of a user without the right (anchor, answering teacher, type) that the request needs. */
	public static JSONObject noPower(String dialog) throws Exception {
		return new JSONObject().put("status", "fail").put("dialog", dialog).put("id", 1);
	}

	/** An amount of money kept exact to the cent, as a balance is after each change. */
	public static double cents(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	public static JSONObject findUser(String userid) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("userid").equals(userid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * The session's user, for a key that needs one: a guest is sent to the login screen and a
	 * token that names no live session is logged out.
	 */
	public static JSONObject currentUser(String token) throws Exception {
		if (token.isEmpty()) {
			throw new Refused(new JSONObject().put("status", "fail").put("activity_login", true));
		}
		if (!sessions.containsKey(token)) {
			throw new Refused(new JSONObject().put("status", "fail").put("islogout", true)
					.put("dialog", "登录已过期，请重新登录"));
		}
		return findUser(sessions.get(token));
	}

	/** Opens a session for the user and returns its fresh token. */
	static String openSession(String userid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userid);
		return token;
	}

	static void closeSession(String token) {
		sessions.remove(token);
		noticed.remove(token);
	}

	/** A refused request: its reply is sent as it is. */
	public static class Refused extends RuntimeException {
		final JSONObject reply;

		public Refused(JSONObject reply) {
			super(reply.toString());
			this.reply = reply;
		}
	}
}
