package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to and that can't be had here, in one small HTTP server on
 * 127.0.0.1: the playlist Web API (/v1/...), the sign-in page (/authorize), the app's token service
 * (/api/token/...) and the placeholder image host (any other address). Its state starts from a data
 * file: the account ("user"), the playing playlist ("playing") and the playlists (id, name,
 * description, collaborative, owner). Requests reach it through the system property
 * "standin.server" that the network stand-in reads.
 */
public class StandInServer {
	private static final long TOKEN_LIFE_MS = 3600_000L;

	private final HttpServer server;
	private final String user;
	private final String playing;
	private final Map<String, JSONObject> playlists = new LinkedHashMap<>();
	private final Map<String, byte[]> covers = new HashMap<>();
	private final Set<String> codes = new HashSet<>();
	private final Set<String> refreshTokens = new HashSet<>();
	private final Map<String, Long> accessTokens = new HashMap<>();
	private final byte[] placeholder;

	public StandInServer(String dataFile) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		user = data.getString("user");
		playing = data.optString("playing", null);
		JSONArray items = data.getJSONArray("playlists");
		for (int i = 0; i < items.length(); i++) {
			playlists.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
		}
		// The placeholder image host's image: a plain grey square.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.GRAY);
		graphics.fillRect(0, 0, 300, 300);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		placeholder = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** The address that "standin.server" is set to. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		// This sends the browser straight back with a new code, with no page, client check or
		// scope, unlike the real sign-in page, which first asks the user.
		if (path.equals("/authorize")) {
			String code = UUID.randomUUID().toString();
			codes.add(code);
			exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code
					+ "&state=" + URLEncoder.encode(query.get("state"), "UTF-8"));
			send(exchange, 302, "");
		} else if (path.equals("/api/token/save_token")) {
			if (codes.remove(query.get("code"))) {
				String refreshToken = UUID.randomUUID().toString();
				refreshTokens.add(refreshToken);
				send(exchange, 200, tokens(refreshToken));
			} else {
				send(exchange, 400, "{\"error\":\"invalid_code\"}");
			}
		} else if (path.equals("/api/token/refresh_token")) {
			String refreshToken = form(new String(body, StandardCharsets.UTF_8)).get("refresh_token");
			if (refreshTokens.contains(refreshToken)) {
				send(exchange, 200, tokens(refreshToken));
			} else {
				send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid refresh token\"}");
			}
		} else if (path.startsWith("/v1/")) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			Long expiry = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
			if (expiry == null || expiry < System.currentTimeMillis()) {
				send(exchange, 401, error(401, "Invalid access token"));
			} else {
				api(exchange, method, path, query, body);
			}
		} else if (path.startsWith("/covers/") && covers.containsKey(path.substring(8))) {
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			send(exchange, 200, covers.get(path.substring(8)));
		} else {
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			send(exchange, 200, placeholder);
		}
	}

	private void api(HttpExchange exchange, String method, String path, Map<String, String> query, byte[] body)
			throws IOException, JSONException {
		String[] parts = path.split("/");
		if (path.equals("/v1/me/playlists")) {
			// Any limit is taken here; the Web API accepts only 1 to 50.
			int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
			int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
			JSONArray items = new JSONArray();
			int index = 0;
			for (JSONObject playlist : playlists.values()) {
				if (index >= offset && index < offset + limit) {
					items.put(playlist(playlist, exchange));
				}
				index++;
			}
			JSONObject page = new JSONObject().put("items", items).put("total", playlists.size())
					.put("limit", limit).put("offset", offset);
			page.put("next", offset + limit < playlists.size()
					? "https://api.spotify.com/v1/me/playlists?offset=" + (offset + limit) + "&limit=" + limit
					: JSONObject.NULL);
			send(exchange, 200, page.toString());
		} else if (path.equals("/v1/me/player/currently-playing")) {
			if (playing == null) {
				send(exchange, 204, "");
			} else {
				JSONObject context = new JSONObject().put("type", "playlist").put("external_urls",
						new JSONObject().put("spotify", "https://open.spotify.com/playlist/" + playing));
				// Only is_playing and the context are sent; the Web API's answer also has the item
				// playing, its progress and a timestamp.
				send(exchange, 200, new JSONObject().put("is_playing", true).put("context", context).toString());
			}
		} else if (parts.length >= 4 && parts[2].equals("playlists") && playlists.containsKey(parts[3])) {
			JSONObject playlist = playlists.get(parts[3]);
			boolean own = playlist.getString("owner").equals(user);
			if (method.equals("GET") && parts.length == 4) {
				send(exchange, 200, playlist(playlist, exchange).toString());
			} else if (method.equals("PUT") && parts.length == 4) {
				if (!own) {
					send(exchange, 403, error(403, "You are not allowed to change a playlist of another account"));
					return;
				}
				JSONObject details = new JSONObject(new String(body, StandardCharsets.UTF_8));
				// Only the name and description change here; the Web API's call also takes public
				// and collaborative.
				for (String field : new String[] {"name", "description"}) {
					if (details.has(field)) {
						playlist.put(field, details.getString(field));
					}
				}
				send(exchange, 200, "");
			} else if (method.equals("PUT") && parts.length == 5 && parts[4].equals("images")) {
				if (!own) {
					send(exchange, 403, error(403, "Unauthorized: the playlist belongs to another account"));
					return;
				}
				// No size limit or image scope is checked here, unlike the Web API, which needs
				// the ugc-image-upload scope and caps the body at 256 KB.
				byte[] image = Base64.getDecoder().decode(new String(body, StandardCharsets.US_ASCII).trim());
				if (image.length < 2 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
					send(exchange, 400, error(400, "The image is not a JPEG"));
					return;
				}
				covers.put(parts[3], image);
				send(exchange, 202, "");
			} else {
				send(exchange, 405, error(405, "Method not allowed"));
			}
		} else {
			send(exchange, 404, error(404, "Not found"));
		}
	}

	private String tokens(String refreshToken) throws JSONException {
		String accessToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, System.currentTimeMillis() + TOKEN_LIFE_MS);
		return new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
				.put("token_type", "Bearer").put("expires_in", TOKEN_LIFE_MS / 1000).toString();
	}

	/** A playlist as the API shows it; its cover, once uploaded, is served by this server. */
	private JSONObject playlist(JSONObject playlist, HttpExchange exchange) throws JSONException {
		JSONArray images = new JSONArray();
		String id = playlist.getString("id");
		if (covers.containsKey(id)) {
			images.put(new JSONObject().put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/covers/" + id));
		}
		// A playlist carries only these fields here, fewer than the Web API's playlist object,
		// which also has its tracks, uri and snapshot id.
		return new JSONObject().put("id", id).put("name", playlist.getString("name"))
				.put("description", playlist.optString("description", ""))
				.put("collaborative", playlist.optBoolean("collaborative"))
				.put("owner", new JSONObject().put("id", playlist.getString("owner"))).put("images", images);
	}

	private static String error(int status, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("status", status).put("message", message)).toString();
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				fields.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		if (status == 204) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
