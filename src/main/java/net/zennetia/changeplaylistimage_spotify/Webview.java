/*
 * Shows the Spotify sign-in and consent page for the listed scopes in a WebView, after clearing
 * cookies so no earlier session is reused. When a finished page's URL contains the redirect
 * address, a non-cancelable Authenticating dialog appears. 2000 ms later AuthenticationRunnable
 * runs with that dialog and with the WebViewClient itself, since this inside the anonymous class
 * refers to it. The my_pref preferences it opens are the ones AllPlaylists reads tokens from.
 */
package net.zennetia.changeplaylistimage_spotify;

import a.b.k.m0;
import a.b.k.n;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.common.AuthenticationRunnable;

import java.security.SecureRandom;
import java.util.Random;

public class Webview extends n {
	public WebView webView;
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		m0.s0(getApplicationContext());
		
		preferences = getSharedPreferences("my_pref", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		Random random = new SecureRandom();
		// nextInt(99999) gives 0 to 99998, so the state is 1 to 99999, and it is sent as the state
		// parameter of the authorize URL.
		int randomState = random.nextInt(99999) + 1;
		String url = "https://accounts.spotify.com/authorize?client_id=YOUR_SPOTIFY_CLIENT_ID&response_type=code&redirect_uri=https://tokenservice.example/api/token/save_token&scope=playlist-modify-public playlist-read-private playlist-modify-private user-read-currently-playing ugc-image-upload playlist-read-collaborative&state=" + randomState;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Uses the view's current URL and contains, so the redirect address still matches
				// with a query string after it.
				String currentURL = view.getUrl();
				
				if (currentURL.contains("https://tokenservice.example/api/token/save_token")) {
					final ProgressDialog progressDialog = new ProgressDialog(Webview.this);
					progressDialog.setMessage("Authenticating");
					progressDialog.setCancelable(false);
					progressDialog.setInverseBackgroundForced(false);
					// Skips showing the dialog when the activity is finishing, but the delayed
					// runnable is posted either way.
					if (!isFinishing()) progressDialog.show();
					new Handler().postDelayed(new AuthenticationRunnable(this, progressDialog), 2000);
				}
			}
		});
		webView.loadUrl(url);
	}
}
