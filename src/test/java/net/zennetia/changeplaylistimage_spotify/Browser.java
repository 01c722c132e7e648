/*
 * Test helpers that do what Robolectric leaves to the host. start points the app at a
 * StandInServer, and until or settle pump the main looper while replies arrive from other threads.
 * open and text make direct HTTP calls, and signIn walks a Webview through the sign-in redirect
 * and feeds its page text back. Tests call start before building any activity and call signIn
 * after the activity has asked for sign-in.
 */
package net.zennetia.changeplaylistimage_spotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.b.g.e_2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Does what Robolectric's WebView and network leave to the host: starts the stand-in server, runs the
 * main looper until the answers are in, and plays the browser on the sign-in page.
 */
final class Browser {
	static StandInServer start(String dataFile) throws Exception {
		StandInServer server = new StandInServer(dataFile);
		// A system property is global, so each start replaces the previous server's address.
		System.setProperty("standin.server", server.address());
		// Answers that an earlier test left in the main looper are gone with it.
		e_2.b().a.clear();
		return server;
	}

	/** Runs the main looper until no request is under way. */
	static void settle() {
		until(() -> e_2.b().a.isEmpty());
	}

	static void until(BooleanSupplier done) {
		// Each pass runs what is queued on the main looper, then checks, then sleeps 5 ms so
		// replies from other threads can arrive; after 10 s it fails the test.
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The view under root that shows text. */
	static View find(View root, String text) {
		// Depth first, so the first match in child order wins; null when no view shows the text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** GET of an address through the stand-in server, redirects not followed. */
	static HttpURLConnection open(String url) throws Exception {
		// Spaces become %20, since URL does not escape them itself.
		HttpURLConnection connection = (HttpURLConnection) new URL(e_2.address(url).replace(" ", "%20")).openConnection();
		// Redirects are not followed, so signIn can read the sign-in page's Location header.
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	static String text(HttpURLConnection connection) throws Exception {
		// Codes of 400 and up give their body through getErrorStream, because getInputStream
		// throws for them.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Signs in on the Webview that caller started: follows the sign-in page to the token service's
	 * page, loads it, fires page-finished, answers the page-text JavaScript and returns to caller,
	 * which is stopped meanwhile, with the result. When allow is false the user refuses and the page
	 * holds no tokens.
	 */
	static Webview signIn(ActivityController<? extends Activity> controller, boolean allow) throws Exception {
		Activity caller = controller.get();
		// The Webview intent that the caller started for a result.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The caller is paused and stopped as if the Webview covered it; restart and resume below
		// mirror its return.
		controller.pause().stop();
		Webview webview = Robolectric.buildActivity(Webview.class, intent).setup().get();
		ShadowWebView web = shadowOf(webview.webView);
		String redirect = open(web.getLastLoadedUrl()).getHeaderField("Location");
		// Swaps the first code parameter, up to the next &, for error=access_denied, so the loaded
		// page carries no tokens.
		if (!allow) redirect = redirect.replaceFirst("code=[^&]*", "error=access_denied");
		webview.webView.loadUrl(redirect);
		// Robolectric's WebView loads nothing, so the client's page-finished is called directly.
		web.getWebViewClient().onPageFinished(webview.webView, redirect);
		// Moves the looper clock two seconds ahead, so delayed work posted on page-finished runs
		// and the JavaScript callback exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The page text is fetched from the server and quoted, because evaluateJavascript delivers
		// strings JSON-encoded.
		web.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(text(open(redirect))));
		controller.restart();
		// Hands the Webview's result code and intent to the caller, as onActivityResult would
		// receive them.
		shadowOf(caller).receiveResult(intent, shadowOf(webview).getResultCode(), shadowOf(webview).getResultIntent());
		controller.resume();
		// Waits for the requests the caller starts on its return.
		settle();
		return webview;
	}
}
