// Stand-in for the user-area keys of the app's API host (getQNKey, updatePhoto) and for the Qiniu
// image store that the Qiniu SDK uploads to: getQNKey issues keys and upload tokens in Qiniu's
// form (access key, HMAC-SHA1 signature, encoded put policy), the store at /qiniu/ takes the
// SDK's multipart form upload (token, key, file), keeps the bytes and serves them back as a file
// under /qiniu/<key>, and updatePhoto sets the user's photo from what was stored.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineApi {

	static final String STORE = "/qiniu/";
	private static final String ACCESS_KEY = "stub-access-key";
	private static final String SECRET_KEY = "stub-secret-key";
	private static final String BUCKET = "photos";
	// image quality the app compresses to before the upload
	private static final int COMPRESS = 80;
	// key -> uploaded bytes
	private static final Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();

	/** GET: a fresh key for the user's photo and its upload token, valid for an hour. */
	public static JSONObject getQNKey(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		String key = "photo/" + user.getString("userid") + "/" + UUID.randomUUID() + ".jpg";
		JSONObject policy = new JSONObject().put("scope", BUCKET + ":" + key)
				.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes("UTF-8"));
		String upToken = ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
		return StubServer.success().put("compress", COMPRESS)
				.put("keys", new JSONArray().put(new JSONObject().put("photoid", key).put("uptokenid", upToken)));
	}

	/** {response: [the store's replies]}: the user's photo becomes the first stored image. */
	public static JSONObject updatePhoto(JSONObject body, String token) throws Exception {
		JSONObject user = StubServer.currentUser(token);
		String key = body.getJSONArray("response").getJSONObject(0).optString("key");
		if (!stored.containsKey(key)) {
			return StubServer.fail("头像上传失败");
		}
		String url = "http://api.example" + STORE + key;
		user.put("photo", url).put("photo_s", url);
		return StubServer.success();
	}

	/** The image store: a POST is the SDK's form upload, a GET serves the stored bytes. */
	static void store(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(STORE.length());
			exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] bytes = stored.get(path);
				send(exchange, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
				return;
			}
			Map<String, String> form = readForm(exchange);
			String key = form.get("key");
			String[] upToken = form.get("token").split(":");
			JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(upToken[2]), "UTF-8"));
			if (!upToken[0].equals(ACCESS_KEY) || !upToken[1].equals(sign(upToken[2]))
					|| !policy.getString("scope").equals(BUCKET + ":" + key)
					|| policy.getLong("deadline") < System.currentTimeMillis() / 1000) {
				send(exchange, 401, new JSONObject().put("error", "bad token"));
				return;
			}
			byte[] bytes = form.get("file").getBytes("ISO-8859-1");
			stored.put(key, bytes);
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hash.append(String.format("%02x", b));
			}
			send(exchange, 200, new JSONObject().put("hash", hash).put("key", key));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String sign(String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
	}

	/** The fields of a multipart form, as ISO-8859-1 text so that the file's bytes stay whole. */
	private static Map<String, String> readForm(HttpExchange exchange) throws Exception {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String part : out.toString("ISO-8859-1").split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				form.put(name.group(1), part.substring(head + 4, part.length() - 2));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, JSONObject reply) throws Exception {
		send(exchange, code, "application/json", reply.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
