/*
 * Runs once the sign-in page has loaded. It walks the dialog's context wrappers to find the
 * Webview activity, then reads the page body through evaluateJavascript. If the token object
 * parses, it commits both tokens with a seconds timestamp. The callback always dismisses the
 * dialog and finishes the Webview, so the caller gets a result on both outcomes.
 */
package app.core.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebViewClient;

import net.zennetia.changeplaylistimage_spotify.Webview;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the token service's page that the sign-in ended on, stores its tokens and ends the Webview
 * with RESULT_OK; a page without tokens ends it with RESULT_CANCELED. The Webview is the dialog's
 * context.
 */
public class AuthenticationRunnable implements Runnable {
	public WebViewClient webViewClient;
	public ProgressDialog progressDialog;
	
	public AuthenticationRunnable(WebViewClient webViewClient, ProgressDialog progressDialog) {
		this.webViewClient = webViewClient;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public void run() {
		// The dialog's context may be a ContextWrapper around the activity, so base contexts are
		// unwrapped until the Webview itself is reached.
		Context context = progressDialog.getContext();
		while (!(context instanceof Webview)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		final Webview webview = (Webview) context;
		// The page text comes back as a JSON string.
		webview.webView.evaluateJavascript("document.body.innerText", value -> {
			int result = Activity.RESULT_CANCELED;
			try {
				// The callback value is a JSON string literal, so nextValue yields the raw page
				// text, which is then parsed as an object; a refusal page or a missing key throws
				// here, leaving RESULT_CANCELED.
				JSONObject page = new JSONObject((String) new JSONTokener(value).nextValue());
				webview.preferencesEditor.putString("token", page.getString("access_token"));
				webview.preferencesEditor.putString("refresh_token", page.getString("refresh_token"));
				// Stored in seconds, the unit isTokenValid compares against.
				webview.preferencesEditor.putLong("current_time", System.currentTimeMillis() / 1000);
				// commit writes before returning, so the tokens are stored before finish hands the
				// result back.
				webview.preferencesEditor.commit();
				result = Activity.RESULT_OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog.dismiss();
			webview.setResult(result);
			webview.finish();
		});
	}
}
