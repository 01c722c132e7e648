/*
 * Drives the playlist list screen end to end against a StandInServer. Browser plays the sign-in
 * page and waits out the requests. The tests cover sign-in with and without consent, paging, the
 * playing-playlist row and token refresh. They also cover the refresh failure path with its report
 * mail and the banner rebuild on rotation. Every test starts a server first, because stopServer
 * runs after each one.
 */
package net.zennetia.changeplaylistimage_spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllPlaylistsTest {
	StandInServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/** A data file of count playlists, the third collaborative, playing the given one. */
	static String data(int count, String playing) throws Exception {
		JSONArray playlists = new JSONArray();
		for (int i = 0; i < count; i++) {
			// Only index 2 is collaborative, which the item-click test relies on to see the
			// collaborator warning.
			playlists.put(new JSONObject().put("id", "id" + i).put("name", "List " + i).put("owner", "alice").put("collaborative", i == 2));
		}
		// The file lives in the temp directory and is removed when the JVM exits.
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.writeString(file.toPath(), new JSONObject().put("user", "alice").put("playing", playing).put("playlists", playlists).toString());
		return file.getPath();
	}

	/**
	 * Starts the server on the data file, opens the list screen and signs in with consent, so the
	 * list is loaded on return.
	 */
	ActivityController<AllPlaylists> signedIn(String dataFile) throws Exception {
		server = Browser.start(dataFile);
		ActivityController<AllPlaylists> controller = Robolectric.buildActivity(AllPlaylists.class).setup();
		Browser.signIn(controller, true);
		return controller;
	}

	@Test
	public void signInStoresTokensAndShowsContent() throws Exception {
		server = Browser.start("stubs/sample-data.json");
		ActivityController<AllPlaylists> controller = Robolectric.buildActivity(AllPlaylists.class).setup();
		Webview webview = Browser.signIn(controller, true);
		assertEquals(Activity.RESULT_OK, shadowOf(webview).getResultCode());
		SharedPreferences preferences = controller.get().preferences;
		assertTrue(preferences.contains("token") && preferences.contains("refresh_token"));
		// Within 5 s of the clock in seconds, which shows the timestamp is stored in seconds and
		// not milliseconds.
		assertTrue(Math.abs(preferences.getLong("current_time", 0) - System.currentTimeMillis() / 1000) < 5);
		assertEquals(View.GONE, controller.get().errorText.getVisibility());
		// The sample data holds three playlists.
		assertEquals(3, controller.get().playlistListView.getAdapter().getCount());
	}

	@Test
	public void refusedSignInEndsCancelled() throws Exception {
		server = Browser.start("stubs/sample-data.json");
		ActivityController<AllPlaylists> controller = Robolectric.buildActivity(AllPlaylists.class).setup();
		Webview webview = Browser.signIn(controller, false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(webview).getResultCode());
		assertTrue(webview.isFinishing());
		// The list screen reports the cancelled sign-in with this toast.
		assertEquals("Authorization denied", ShadowToast.getTextOfLatestToast());
		assertTrue(!controller.get().preferences.contains("token"));
	}

	@Test
	public void listsEveryPageInOrderAndOpensTheEditor() throws Exception {
		// With pages of 50, as MorePlaylistsCallback steps the offset, the 120 playlists arrive as
		// 50, 50 and 20, so paging has to chain.
		AllPlaylists activity = signedIn(data(120, "id7")).get();
		ListAdapter adapter = activity.playlistListView.getAdapter();
		assertEquals(120, adapter.getCount());
		for (int i = 0; i < 120; i++) assertEquals("List " + i, adapter.getItem(i));
		assertEquals(50, activity.playlistOffset);
		// Position 2 is the collaborative playlist, so opening it also raises the creator-only
		// toast.
		activity.playlistListView.performItemClick(null, 2, 2);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("id2", editor.getStringExtra("id"));
		assertEquals("Only the creator of a collaborative playlist can make changes to it", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentPlaylistRowOpensThePlayingPlaylist() throws Exception {
		AllPlaylists activity = signedIn(data(3, "id1")).get();
		assertEquals(View.VISIBLE, activity.currentPlaylistLayout.getVisibility());
		assertEquals("List 1", activity.currentPlaylistButton.getText().toString());
		activity.currentPlaylistButton.performClick();
		assertEquals("id1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
		// A second sign-in needs a fresh server, so the first one is stopped here; @After stops
		// the second.
		stopServer();
		// With nothing playing, the current-playlist row must stay hidden.
		activity = signedIn(data(3, null)).get();
		assertEquals(View.GONE, activity.currentPlaylistLayout.getVisibility());
	}

	@Test
	public void staleTokenIsRefreshedBeforeTheList() throws Exception {
		SharedPreferences preferences = signedIn("stubs/sample-data.json").get().preferences;
		String token = preferences.getString("token", null);
		// 3601 s old puts current_time + 3600 one second in the past, so the next screen has to
		// refresh before listing.
		preferences.edit().putLong("current_time", System.currentTimeMillis() / 1000 - 3601).commit();
		AllPlaylists activity = Robolectric.buildActivity(AllPlaylists.class).setup().get();
		Browser.settle();
		assertEquals(3, activity.playlistListView.getAdapter().getCount());
		// A changed token shows the refresh stored a new one in the shared preferences.
		assertNotEquals(token, preferences.getString("token", null));
	}

	@Test
	public void refusedRefreshShowsTheErrorTheReportAndRefresh() throws Exception {
		server = Browser.start("stubs/sample-data.json");
		// The token has no current_time, so it counts as expired, and the server rejects the
		// unknown refresh token with invalid_grant.
		RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0).edit().putString("token", "old").putString("refresh_token", "unknown").commit();
		AllPlaylists activity = Robolectric.buildActivity(AllPlaylists.class).setup().get();
		Browser.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid_grant"));
		assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
		assertEquals(View.VISIBLE, activity.errorText.getVisibility());

		// The snackbar action is found by its label.
		Browser.find(activity.getWindow().getDecorView(), "Report error").performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getData().toString().startsWith("mailto:support@contact.example"));
		// The raw JSON error from the server becomes the mail body.
		assertTrue(mail.getData().toString().contains("body={\"error\":\"invalid_grant\""));

		// Without a refresh token, refresh must fall back to the sign-in Webview.
		activity.preferences.edit().remove("refresh_token").commit();
		activity.refreshButton.performClick();
		assertEquals(Webview.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void bannerIsMadeAgainOnRotation() throws Exception {
		server = Browser.start("stubs/sample-data.json");
		AllPlaylists activity = Robolectric.buildActivity(AllPlaylists.class).setup().get();
		View banner = activity.adsLayout.getChildAt(0);
		// The banner's class is checked as it stands; rotation must replace it with one new view,
		// not add a second.
		assertTrue(banner instanceof b.c.b.a.a.f);
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(1, activity.adsLayout.getChildCount());
		assertNotEquals(banner, activity.adsLayout.getChildAt(0));
	}
}
