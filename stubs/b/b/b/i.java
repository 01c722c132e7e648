package b.b.b;

import android.os.Handler;
import android.os.Looper;

import b.b.f.d_2;
import b.b.g.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the network library's request (shrunk name b.b.b.i) and its GET (a_2), POST (b_2) and
 * PUT (c_2) builders. It makes the real HTTP call on a queue thread and answers on the main thread:
 * a JSON body goes to the listener's b, anything else to its a; a cancelled request answers nothing.
 */
public class i<T> {
	/** Response type. */
	public n g;
	/** Listener. */
	public d_2 A;
	/** Cancelled. */
	public volatile boolean w;
	public final a_2<T> request;
	private volatile HttpURLConnection connection;

	public i(a_2<T> request) {
		this.request = request;
	}

	/** Cancels: the listener hears nothing more. */
	public void b(boolean force) {
		w = true;
	}

	/** Finishes: closes the connection, if one is open. */
	public void g() {
		HttpURLConnection open = connection;
		if (open != null) {
			open.disconnect();
		}
	}

	/** Runs on a queue thread. */
	public void perform() {
		int code;
		String body;
		try {
			connection = (HttpURLConnection) new URL(e_2.address(request.url)).openConnection();
			connection.setRequestMethod(request.method);
			request.headers.forEach(connection::setRequestProperty);
			if (request instanceof b_2) {
				b_2<T> send = (b_2<T>) request;
				String type = send.n;
				String text = send.e != null ? send.e : send.f;
				if (!send.j.isEmpty()) {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> field : send.j.entrySet()) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
					text = form.toString();
					type = "application/x-www-form-urlencoded";
				} else if (type == null && send.e != null) {
					type = "application/json";
				}
				if (text != null) {
					connection.setDoOutput(true);
					if (type != null) {
						connection.setRequestProperty("Content-Type", type);
					}
					try (OutputStream out = connection.getOutputStream()) {
						out.write(text.getBytes(StandardCharsets.UTF_8));
					}
				}
			}
			code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			code = 0;
			body = e.toString();
		}
		final int status = code;
		final String text = body;
		new Handler(Looper.getMainLooper()).post(() -> answer(status, text));
	}

	private void answer(int status, String body) {
		e_2.b().a.remove(this);
		if (w) {
			return;
		}
		boolean success = status / 100 == 2;
		if (success) {
			try {
				JSONObject json = new JSONObject(body);
				A.b(json);
				return;
			} catch (JSONException notJson) {
				// answered below with code 0, as the library does for a body it can't parse
			}
		}
		A.a(new b.b.d.a_2(success ? 0 : status, body));
	}

	/** GET request builder. */
	public static class a_2<T> {
		public final String url;
		public final String method;
		public final Map<String, String> headers = new LinkedHashMap<>();
		/** Priority. */
		public m a;
		/** Tag. */
		public Object d;

		public a_2(String url) {
			this(url, "GET");
		}

		a_2(String url, String method) {
			this.url = url;
			this.method = method;
		}

		/** Adds a header. */
		public a_2<T> a(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/** POST request builder: form fields, or a JSON or string body with its content type. */
	public static class b_2<T> extends a_2<T> {
		public final Map<String, String> j = new HashMap<>();
		public String n;
		public String e;
		public String f;

		public b_2(String url) {
			super(url, "POST");
		}

		b_2(String url, String method) {
			super(url, method);
		}
	}

	/** PUT request builder. */
	public static class c_2<T> extends b_2<T> {
		public c_2(String url) {
			super(url, "PUT");
		}
	}
}
