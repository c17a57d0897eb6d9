/*
 * Stand-in for the comic server behind https://www.comic-rocket.com, which can't be reached here.
 * It serves the login form, the sessions, the JSON API the app reads, the serials' pages and their
 * logo and banner images over HTTPS on 127.0.0.1:443, computing every answer from stubs/comics.json
 * and its own state: sessions by cookie and each account's marks. The runs point the app's URLs at
 * it with the JVM options in pom.xml (stubs/hosts and the key stubs/comic-server.p12).
 */
package com.drarano.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ComicServer {

	public static final String HOST = "https://www.comic-rocket.com";
	private static final char[] KEY_PASSWORD = "stand-in".toCharArray();
	private static final String COOKIE = "sessionid";

	private final HttpsServer server;
	private final JSONObject account;
	private final JSONArray genres;
	private final Map<String, JSONObject> serials = new LinkedHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user
	private final Map<String, Map<String, Integer>> marks = new ConcurrentHashMap<>(); // user -> slug -> page

	private ComicServer() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/comics.json")),
				StandardCharsets.UTF_8));
		account = data.getJSONObject("account");
		genres = data.getJSONArray("genres");
		JSONArray list = data.getJSONArray("serials");
		for (int i = 0; i < list.length(); i++) {
			serials.put(list.getJSONObject(i).getString("slug"), list.getJSONObject(i));
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/comic-server.p12")) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
	}

	/** Starts a stand-in with fresh state: no sessions, no marks. */
	public static ComicServer start() throws Exception {
		ComicServer comicServer = new ComicServer();
		comicServer.server.start();
		return comicServer;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (JSONException | RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void route(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		String sessionId = sessionId(ex);
		String user = sessionId == null ? null : sessions.get(sessionId);
		String[] parts = path.split("/"); // "/api/1/genre/x/" gives "", "api", "1", "genre", "x"

		if (path.equals("/login")) {
			login(ex, query);
		} else if (path.equals("/logout")) {
			if (sessionId != null) sessions.remove(sessionId);
			text(ex, 200, "text/plain", "Logged out");
		} else if (path.startsWith("/read/") && parts.length == 4) {
			JSONObject serial = serials.get(parts[2]);
			int idx = parseInt(parts[3]);
			if (pageMissing(ex, serial, idx)) return;
			text(ex, 200, "text/html", "<html><body><h1>" + serial.getString("name") + "</h1><p>Page " + idx
					+ " of " + serial.getInt("pages") + "</p></body></html>");
		} else if (path.startsWith("/img/") && parts.length == 4 && serials.containsKey(parts[3].replace(".png", ""))) {
			JSONObject serial = serials.get(parts[3].replace(".png", ""));
			if (parts[2].equals("banner") && serial.getBoolean("banner")) image(ex, serial, 390, 50);
			else if (parts[2].equals("logo")) image(ex, serial, 120, 120);
			else text(ex, 404, "text/plain", "No such image");
		} else if (path.startsWith("/api/1/")) {
			api(ex, parts, query, user);
		} else {
			text(ex, 404, "text/plain", "Not found");
		}
	}

	private void api(HttpExchange ex, String[] parts, Map<String, String> query, String user)
			throws IOException, JSONException {
		String call = parts[3];
		if (call.equals("login_check")) {
			if (user == null) text(ex, 403, "text/plain", "Not logged in");
			else json(ex, new JSONObject().put("username", user));
		} else if (call.equals("featured")) {
			JSONArray list = serialList(s -> s.optBoolean("featured"), user);
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				entry.put("logo", HOST + "/img/logo/" + entry.getString("slug") + ".png");
			}
			json(ex, list);
		} else if (call.equals("browse") && parts.length == 5) {
			String flag = parts[4].equals("picks") ? "pick" : parts[4];
			json(ex, serialList(s -> s.optBoolean(flag), user));
		} else if (call.equals("genre") && parts.length == 4) {
			json(ex, genres);
		} else if (call.equals("genre")) {
			if (!genreExists(parts[4])) { text(ex, 404, "text/plain", "No such genre"); return; }
			json(ex, serialList(s -> hasGenre(s, parts[4]), user));
		} else if (call.equals("search")) {
			String q = query.getOrDefault("q", "").toLowerCase();
			json(ex, serialList(s -> s.optString("name").toLowerCase().contains(q), user));
		} else if (call.equals("serial_idx_url")) {
			JSONObject serial = serials.get(query.get("slug"));
			int idx = parseInt(query.get("idx"));
			if (pageMissing(ex, serial, idx)) return;
			if ("true".equals(query.get("mark")) && user != null) marksOf(user).put(serial.getString("slug"), idx);
			json(ex, new JSONObject().put("url", pageUrl(serial, idx)));
		} else if (user == null) {
			// marked and recommendations need a session
			text(ex, 403, "text/plain", "Not logged in");
		} else if (call.equals("marked") && parts.length == 6) {
			JSONObject serial = serials.get(parts[4]);
			int idx = parseInt(parts[5]);
			if (pageMissing(ex, serial, idx)) return;
			marksOf(user).put(parts[4], idx);
			json(ex, new JSONObject().put("slug", parts[4]).put("idx", idx));
		} else if (call.equals("marked")) {
			boolean toRead = parts.length == 5 && parts[4].equals("to_read");
			Map<String, Integer> userMarks = marksOf(user);
			json(ex, serialList(s -> userMarks.containsKey(s.optString("slug"))
					&& (!toRead || userMarks.get(s.optString("slug")) < s.optInt("pages")), user));
		} else if (call.equals("recommendations")) {
			Set<String> marked = marksOf(user).keySet();
			json(ex, serialList(s -> !marked.contains(s.optString("slug")) && marked.stream()
					.anyMatch(slug -> sharesGenre(s, serials.get(slug))), user));
		} else {
			text(ex, 404, "text/plain", "Not found");
		}
	}

	private void login(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
		String next = query.getOrDefault("next", "/");
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			next = form.getOrDefault("next", next);
			if (account.getString("username").equals(form.get("username"))
					&& account.getString("password").equals(form.get("password"))) {
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, form.get("username"));
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sessionId + "; Path=/");
				ex.getResponseHeaders().add("Location", HOST + next);
				send(ex, 302, "text/plain", new byte[0]);
				return;
			}
		}
		String error = ex.getRequestMethod().equals("POST") ? "<p>Wrong user name or password.</p>" : "";
		text(ex, 200, "text/html", "<html><body>" + error + "<form method=\"post\" action=\"/login\">"
				+ "<input type=\"hidden\" name=\"next\" value=\"" + next.replace("\"", "&quot;") + "\">"
				+ "<input name=\"username\"><input type=\"password\" name=\"password\">"
				+ "<input type=\"submit\" value=\"Log in\"></form></body></html>");
	}

	/** The serials that match, as the API lists them, with the session's marks as idx. */
	private JSONArray serialList(Predicate<JSONObject> filter, String user) throws JSONException {
		JSONArray list = new JSONArray();
		Map<String, Integer> userMarks = user == null ? new HashMap<>() : marksOf(user);
		for (JSONObject serial : serials.values()) {
			if (!filter.test(serial)) continue;
			String slug = serial.getString("slug");
			int idx = userMarks.getOrDefault(slug, 0);
			list.put(new JSONObject().put("slug", slug).put("name", serial.getString("name"))
					.put("uri", pageUrl(serial, Math.max(idx, 1))).put("max_idx", serial.getInt("pages"))
					.put("idx", idx)
					.put("banner_url", serial.getBoolean("banner") ? HOST + "/img/banner/" + slug + ".png" : ""));
		}
		return list;
	}

	private Map<String, Integer> marksOf(String user) {
		return marks.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
	}

	private static String pageUrl(JSONObject serial, int idx) {
		return HOST + "/read/" + serial.optString("slug") + "/" + idx + "/";
	}

	/** Answers 404 unless the serial exists and has page idx. */
	private static boolean pageMissing(HttpExchange ex, JSONObject serial, int idx) throws IOException {
		if (serial != null && idx >= 1 && idx <= serial.optInt("pages")) return false;
		text(ex, 404, "text/plain", "No such page");
		return true;
	}

	private boolean genreExists(String slug) {
		for (int i = 0; i < genres.length(); i++) {
			if (genres.optJSONObject(i).optString("slug").equals(slug)) return true;
		}
		return false;
	}

	private static boolean hasGenre(JSONObject serial, String genre) {
		JSONArray list = serial.optJSONArray("genres");
		for (int i = 0; i < list.length(); i++) {
			if (list.optString(i).equals(genre)) return true;
		}
		return false;
	}

	private static boolean sharesGenre(JSONObject serial, JSONObject other) {
		JSONArray list = other.optJSONArray("genres");
		for (int i = 0; i < list.length(); i++) {
			if (hasGenre(serial, list.optString(i))) return true;
		}
		return false;
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1];
			}
		}
		return null;
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded == null) return map;
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** A plain PNG in the serial's colour. */
	private static void image(HttpExchange ex, JSONObject serial, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(serial.optString("color")).getRGB();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	private static void json(HttpExchange ex, Object json) throws IOException {
		text(ex, 200, "application/json", json.toString());
	}

	private static void text(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
