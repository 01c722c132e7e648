package net.zennetia.changeplaylistimage_spotify;

import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Starts the app under Robolectric against the stand-in server on the sample data, signs in and
 * prints what the launcher screen lists. Kept out of the test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StandInServer server = Browser.start(System.getProperty("data", "stubs/sample-data.json"));
		ActivityController<AllPlaylists> controller = Robolectric.buildActivity(AllPlaylists.class).setup();
		Browser.signIn(controller, true);
		AllPlaylists screen = controller.get();
		// The playing line is printed only when currentPlaylistLayout is VISIBLE; INVISIBLE and
		// GONE both skip it.
		if (screen.currentPlaylistLayout.getVisibility() == View.VISIBLE) {
			System.out.println("Playing now: " + screen.currentPlaylistButton.getText());
		}
		ListAdapter playlists = screen.playlistListView.getAdapter();
		System.out.println("Your playlists (" + playlists.getCount() + "):");
		for (int i = 0; i < playlists.getCount(); i++) {
			// Each entry is printed by its toString, indented two spaces.
			System.out.println("  " + playlists.getItem(i));
		}
		server.stop();
	}
}
