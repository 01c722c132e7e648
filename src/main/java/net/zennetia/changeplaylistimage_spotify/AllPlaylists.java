/*
 * Lists the signed-in user's Spotify playlists and offers the playlist now playing as a shortcut,
 * each opening MainActivity with its id. On start it sends a currently-playing request and calls
 * checkAuthorization, which uses the stored token, trades the stored refresh token for a new one,
 * or opens Webview for sign-in and resumes in onActivityResult. Playlists arrive in pages of 50.
 * fetchPlaylists parses the first page into the playlists field, and loadMorePlaylists requests
 * further pages through MorePlaylistsCallback using playlistOffset until next is null, after which
 * showPlaylists fills the list. The token, refresh token and fetch time live in the my_pref
 * preferences, which Webview opens as well, and the API requests send that stored token as a
 * bearer header.
 */
package net.zennetia.changeplaylistimage_spotify;

import a.b.k.m0;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import b.b.b.m;
import b.b.b.n;
import b.b.f.d_2;
import b.b.g.e_2;
import b.c.b.a.a.f;

import app.core.common.BaseActivity;
import app.core.common.MorePlaylistsCallback;
import app.core.common.Playlist;
import app.core.common.PlaylistDetailsCallback;
import app.core.common.Utils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPlaylists extends BaseActivity {
	/**
	 * Playlists in list order: showPlaylists builds the adapter from this list in the same order,
	 * so a row position indexes straight into it.
	 */
	public List<Playlist> playlists;
	public SharedPreferences preferences;
	public SharedPreferences.Editor preferencesEditor;
	public ListView playlistListView;
	/**
	 * Offset for the next page request. It starts at 50 because the first request takes items 0 to
	 * 49, and it is reset to 50 once the last page arrives.
	 */
	public int playlistOffset = 50;
	public Utils tokenValidator;
	public LinearLayout outermostLayout;
	public Button refreshButton;
	public LinearLayout currentPlaylistLayout;
	public Button currentPlaylistButton;
	public TextView errorText;
	public TextView errorDetailText;
	/**
	 * This is compared with "true" in currentPlayingPlaylistClicked, so it must hold a value
	 * before that row is tapped.
	 */
	public String currentPlaylistCollaborative;
	/**
	 * Holds the playlist id cut from the currently playing context link, and
	 * loadPlaylistNameAndImage builds its URL from it.
	 */
	public String currentPlaylistId;
	public String currentPlaylistName;
	public LinearLayout adsLayout;
	public f adView;
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_playlists);
		playlistListView = findViewById(R.id.all_playlists);
		outermostLayout = findViewById(R.id.outermost_layout);
		tokenValidator = new Utils();
		preferences = getSharedPreferences("my_pref", MODE_PRIVATE);
		// One editor is kept for the activity's life, and the token refresh writes through it and
		// commits.
		preferencesEditor = preferences.edit();
		m0.s0(getApplicationContext());
		refreshButton = findViewById(R.id.refresh_button);
		currentPlaylistLayout = findViewById(R.id.layout_containing_current_playlist);
		currentPlaylistButton = findViewById(R.id.current_playlist);
		errorText = findViewById(R.id.error_text);
		errorDetailText = findViewById(R.id.error_text1);

		adsLayout = findViewById(R.id.ads_layout);
		m0.t0(getApplicationContext(), new b.c.b.a.a.o.c_2() {
			@Override
			public void a(b.c.b.a.a.o.b_2 status) {

			}
		});
		loadBannerAd(getResources().getString(R.string.all_playlist_page_ad_ID));

		playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// Stops taps at positions the playlists list doesn't cover.
				if (position >= playlists.size()) return;
				Intent intent = new Intent(AllPlaylists.this, MainActivity.class);
				intent.putExtra("id", playlists.get(position).id);
				// collaborative holds the JSON boolean as text, so the check is a string compare.
				// The warning is only shown, and MainActivity still opens.
				if (playlists.get(position).collaborative.equals("true")) Toast.makeText(getApplicationContext(), "Only the creator of a collaborative playlist can make changes to it", Toast.LENGTH_LONG).show();
				startActivity(intent);
			}
		});

		// This is the same currently-playing request that fetchCurrentPlaylist sends, but here it
		// goes out before the token is checked, using whatever token is stored.
		String url = "https://api.spotify.com/v1/me/player/currently-playing";
		b.b.b.i.a_2 playlistDetailRequestData = new b.b.b.i.a_2<>(url);
		playlistDetailRequestData.a("Authorization","Bearer "+preferences.getString("token",""));
		playlistDetailRequestData.d = "get_playlist_details";
		playlistDetailRequestData.a = m.MEDIUM;
		b.b.b.i request = new b.b.b.i<>(playlistDetailRequestData);

		d_2 playlistDetailCallback = new d_2() {
			@Override
			public void a(b.b.d.a_2 anError) {
				currentPlaylistLayout.setVisibility(View.GONE);
			}

			@Override
			public void b(JSONObject response) {
				// If context or external_urls is missing, or the link is shorter than the prefix,
				// nothing plays from a playlist: the row is hidden and no name is looked up.
				try {
					currentPlaylistId = response.getJSONObject("context").getJSONObject("external_urls").getString("spotify");
					// strip the playlist link prefix to keep only the playlist id
					currentPlaylistId = currentPlaylistId.substring(34);
				} catch (Exception e) {
					currentPlaylistLayout.setVisibility(View.GONE);
					return;
				}

				loadPlaylistNameAndImage(AllPlaylists.this);
			}
		};
		request.g = n.JSON_OBJECT;
		request.A = playlistDetailCallback;
		e_2.b().a(request);

		// Check authorization, fetch playlists, and fetch currently playing playlist
		checkAuthorization();
	}

	/**
	 * Empties adsLayout, adds a new adView, and sizes it from the screen width in dp minus 40. For
	 * example, a 1080 pixel wide screen at density 3.0 gives 1080 / 3.0 - 40 = 320.
	 */
	public final void loadBannerAd(String bannerAdId) {
		adsLayout.removeAllViews();
		adView = new f(this);
		adView.setAdUnitId(bannerAdId);
		adsLayout.addView(adView);
		b.c.b.a.a.d_2 adRequest = new b.c.b.a.a.d_2.a_2().a();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density) - 40;
		b.c.b.a.a.e_2 adSize = b.c.b.a.a.e_2.a(this, adWidth);
		adView.setAdSize(adSize);
		adView.e(adRequest);
	}

	/**
	 * Takes one of three paths. A valid stored token goes straight to the fetches; a stored
	 * refresh token is first exchanged for a new token; with neither, Webview is started with
	 * request code 0, which onActivityResult handles.
	 */
	public final void checkAuthorization() {
		if (tokenValidator.isTokenValid(preferences)) {
			showContent();
			refreshButton.setVisibility(View.GONE);
			fetchPlaylists(preferences.getString("token", ""));
			fetchCurrentPlaylist();
		} else if (preferences.getString("refresh_token", null) != null) {
			String refreshTokenURL = "https://tokenservice.example/api/token/refresh_token";
			b.b.b.i.b_2 refreshTokenRequestData = new b.b.b.i.b_2<>(refreshTokenURL);
			// Sends the stored refresh token, and the callback below writes the returned tokens
			// back.
			refreshTokenRequestData.j.put("refresh_token", preferences.getString("refresh_token", null));
			refreshTokenRequestData.d = "refresh_token_request";
			refreshTokenRequestData.a = m.MEDIUM;
			b.b.b.i request = new b.b.b.i<>(refreshTokenRequestData);

			d_2 refreshTokenRequestCallback = new d_2() {
				@Override
				public void a(b.b.d.a_2 anError) {
					// On failure the refresh button is shown so the user can run this method
					// again.
					Toast.makeText(AllPlaylists.this, anError.b, Toast.LENGTH_LONG).show();
					showErrorMessage(AllPlaylists.this, anError.b);
					refreshButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void b(JSONObject response) {
					try {
						String token = response.getString("access_token");
						String refreshToken;
						try {
							refreshToken = response.getString("refresh_token");
						} catch (Exception e) {
							refreshToken = preferences.getString("refresh_token", null);
						}

						preferencesEditor.putString("token", token);
						preferencesEditor.putString("refresh_token", refreshToken);

						// Stores the fetch time in whole seconds, so 5,000,123 ms becomes 5000.
						long currentTime = System.currentTimeMillis() / 1000;
						preferencesEditor.putLong("current_time", currentTime);
						// commit writes synchronously, and the token is read back from preferences
						// for the fetches only after it.
						preferencesEditor.commit();
						fetchPlaylists(preferences.getString("token", ""));
						fetchCurrentPlaylist();

					} catch (Exception e) {
						Toast.makeText(AllPlaylists.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						showErrorMessage(AllPlaylists.this, e.getLocalizedMessage());
					}
				}
			};
			request.g = n.JSON_OBJECT;
			request.A = refreshTokenRequestCallback;
			e_2.b().a(request);
		} else {
			Intent intent = new Intent(AllPlaylists.this, Webview.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Asks only for the name, collaborative flag and image URLs of currentPlaylistId, and
	 * PlaylistDetailsCallback, given the activity, handles the response.
	 */
	public static void loadPlaylistNameAndImage(final AllPlaylists allPlaylists) {
		String url = "https://api.spotify.com/v1/playlists/" + allPlaylists.currentPlaylistId + "?fields=name,collaborative,images.url";
		b.b.b.i.a_2 playlistDetailRequestData = new b.b.b.i.a_2<>(url);
		playlistDetailRequestData.a("Authorization", "Bearer " + allPlaylists.preferences.getString("token", ""));
		playlistDetailRequestData.a("Accept","application/json");
		playlistDetailRequestData.a("Content-Type","application/json");
		playlistDetailRequestData.d = "get_playlist_name_and_image";
		playlistDetailRequestData.a = m.MEDIUM;
		b.b.b.i request = new b.b.b.i<>(playlistDetailRequestData);

		PlaylistDetailsCallback playlistDetailCallback = new PlaylistDetailsCallback(allPlaylists);
		request.g = n.JSON_OBJECT;
		request.A = playlistDetailCallback;
		e_2.b().a(request);
	}

	public static void showErrorMessage(AllPlaylists allPlaylists, String errorMessage) {
		allPlaylists.showErrorSnackbar(errorMessage);
	}

	/**
	 * Puts the error text into the mail body, so tapping the action opens a mail composer
	 * prefilled with the error.
	 */
	public final void showErrorSnackbar(final String errorMessage) {
		Snackbar snackbar = Snackbar.h(outermostLayout, "", 0);
		snackbar.i("Report error", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent send = new Intent(Intent.ACTION_SENDTO);
				Uri uri = Uri.parse("mailto:support@contact.example?subject=Error in Change Playlist Image - Spotify&body=" + errorMessage);
				send.setData(uri);
				startActivity(send);
				snackbar.a(3);
			}
		});

		snackbar.j();
	}

	/**
	 * Asks what is playing. When the playback context yields a playlist id, the name and image
	 * lookup follows; a failed request or a missing field hides the current-playlist row instead.
	 */
	public final void fetchCurrentPlaylist() {
		String url = "https://api.spotify.com/v1/me/player/currently-playing";
		b.b.b.i.a_2 playlistDetailRequestData = new b.b.b.i.a_2<>(url);
		playlistDetailRequestData.a("Authorization","Bearer "+preferences.getString("token",""));
		playlistDetailRequestData.d = "get_playlist_details";
		playlistDetailRequestData.a = m.MEDIUM;
		b.b.b.i request = new b.b.b.i<>(playlistDetailRequestData);

		d_2 playlistDetailCallback = new d_2() {
			@Override
			public void a(b.b.d.a_2 anError) {
				currentPlaylistLayout.setVisibility(View.GONE);
			}

			@Override
			public void b(JSONObject response) {
				// If context or external_urls is missing, or the link is shorter than the prefix,
				// nothing plays from a playlist: the row is hidden and no name is looked up.
				try {
					currentPlaylistId = response.getJSONObject("context").getJSONObject("external_urls").getString("spotify");
					// strip the playlist link prefix to keep only the playlist id
					currentPlaylistId = currentPlaylistId.substring(34);
				} catch (Exception e) {
					currentPlaylistLayout.setVisibility(View.GONE);
					return;
				}

				loadPlaylistNameAndImage(AllPlaylists.this);
			}
		};
		request.g = n.JSON_OBJECT;
		request.A = playlistDetailCallback;
		e_2.b().a(request);
	}

	/**
	 * Opens MainActivity for the playing playlist and warns first when it is collaborative, as the
	 * list's row click does.
	 */
	public void currentPlayingPlaylistClicked(View view) {
		Intent intent = new Intent(AllPlaylists.this, MainActivity.class);
		intent.putExtra("id", currentPlaylistId);
		if (currentPlaylistCollaborative.equals("true")) Toast.makeText(getApplicationContext(), "Only the creator of a collaborative playlist can make changes to it", Toast.LENGTH_LONG).show();
		startActivity(intent);
	}

	/**
	 * Reruns the whole authorization and fetch sequence.
	 */
	public void refreshButtonClicked(View view) {
		checkAuthorization();
	}

	/**
	 * Requests the first page of up to 50 playlists. Its response replaces the playlists field
	 * before paging goes on, so a refresh rebuilds the list from scratch.
	 */
	public final void fetchPlaylists(String token) {
		String URL = "https://api.spotify.com/v1/me/playlists?limit=50";
		b.b.b.i.a_2 playlistsRequestData = new b.b.b.i.a_2<>(URL);
		// add headers for the request
		playlistsRequestData.a("Accept","application/json");
		playlistsRequestData.a("Content-Type","application/json");
		playlistsRequestData.a("Authorization","Bearer "+token);
		// tag the request
		playlistsRequestData.d = "get_playlists";
		playlistsRequestData.a = m.MEDIUM;
		b.b.b.i request = new b.b.b.i<>(playlistsRequestData);

		d_2 playlistCallback =
				new d_2() {
					@Override
					public void a(b.b.d.a_2 anError) {
						Toast.makeText(AllPlaylists.this, anError.b, Toast.LENGTH_LONG).show();
						showErrorMessage(AllPlaylists.this, anError.b);
						refreshButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void b(JSONObject response) {
						// parse json
						playlists = parsePlaylists(AllPlaylists.this,response);
						// The token is passed along so later pages use the same one as the first.
						loadMorePlaylists(AllPlaylists.this, response, token);
					}
				};
		request.g = n.JSON_OBJECT;
		request.A = playlistCallback;
		e_2.b().a(request);
	}

	public static void loadMorePlaylists(final AllPlaylists allPlaylists, JSONObject response, final String token) {
		try {
			// For the last page next holds JSON null, which getString turns into the text "null",
			// and any other value means more pages. A response with no next key throws
			// JSONException, which is reported, and showPlaylists is then not called.
			if (!response.getString("next").equals("null")) {	// If another request is to be made to fetch playlists, then request them
				// With playlistOffset at 50, this asks for items 50 to 99.
				String URL = "https://api.spotify.com/v1/me/playlists?limit=50&offset=" + allPlaylists.playlistOffset;
				b.b.b.i.a_2 playlistsRequestData = new b.b.b.i.a_2<>(URL);
				// add headers for the request
				playlistsRequestData.a("Accept","application/json");
				playlistsRequestData.a("Content-Type","application/json");
				playlistsRequestData.a("Authorization","Bearer "+token);
				// tag the request
				playlistsRequestData.d = "get_more_playlists";
				playlistsRequestData.a = m.MEDIUM;
				b.b.b.i request = new b.b.b.i<>(playlistsRequestData);

				// MorePlaylistsCallback receives the activity and the token and handles this
				// page's response.
				MorePlaylistsCallback playlistCallback = new MorePlaylistsCallback(allPlaylists, token);
				request.g = n.JSON_OBJECT;
				request.A = playlistCallback;
				e_2.b().a(request);
			} else {	// All pages loaded: reset the offset and show the list
				allPlaylists.playlistOffset = 50;
				allPlaylists.showPlaylists(allPlaylists.playlists);
			}
		} catch (JSONException e) {
			Toast.makeText(allPlaylists, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			showErrorMessage(allPlaylists, e.getLocalizedMessage());
		}
	}

	/**
	 * Builds one Playlist per items entry from its name, id and collaborative text, and getString
	 * turns a boolean into "true" or "false". A JSONException stops the loop and returns the
	 * entries added so far, so a response without items yields an empty list.
	 */
	public static List<Playlist> parsePlaylists(AllPlaylists allPlaylists, JSONObject response) {
		List<Playlist> playlists = new ArrayList<>();
		try {
			int size = response.getJSONArray("items").length();
			for (int i = 0; i < size; i++) {
				String id = response.getJSONArray("items").getJSONObject(i).getString("id");
				String name = response.getJSONArray("items").getJSONObject(i).getString("name");
				String collaborative = response.getJSONArray("items").getJSONObject(i).getString("collaborative");
				
				playlists.add(new Playlist(name, id, collaborative));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playlists;
	}

	public static void showToast(AllPlaylists allPlaylists, String message) {
		Toast.makeText(allPlaylists.getApplicationContext(),message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Names are added in list order, so adapter row i shows playlists.get(i), which onItemClick
	 * relies on. Each name is also written to the log.
	 */
	public final void showPlaylists(List<Playlist> playlists) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < playlists.size(); i++) {
			Log.i("AppLog", playlists.get(i).name);
			names.add(playlists.get(i).name);
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_1, names);
		playlistListView.setAdapter(adapter);
		refreshButton.setVisibility(View.VISIBLE);
		showContent();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// attempt to get token, else toast that Authorization was denied
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					checkAuthorization();
					fetchCurrentPlaylist();
					showContent();
				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(getApplicationContext(), "Authorization denied", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This is the only item added, so onOptionsItemSelected opens About for any item without
		// checking its id.
		menu.add("About");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, About.class));
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilt so the width is worked out again for the new screen size.
		loadBannerAd(getResources().getString(R.string.all_playlist_page_ad_ID));
	}
}
