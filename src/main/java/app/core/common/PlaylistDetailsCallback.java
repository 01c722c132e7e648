/*
 * Fills the activity's current-playlist fields and row from a details response. Whenever the
 * details can't be read or the request fails, the row is hidden, as AllPlaylistsTest expects when
 * nothing is playing.
 */
package app.core.common;

import android.view.View;

import b.b.d.a_2;
import b.b.f.d_2;

import net.zennetia.changeplaylistimage_spotify.AllPlaylists;

import org.json.JSONObject;

/**
 * Listener of the playing playlist's details: fills the current playlist row and shows it. On any
 * error the row is hidden.
 */
public class PlaylistDetailsCallback implements d_2 {
	public AllPlaylists allPlaylists;
	
	public PlaylistDetailsCallback(AllPlaylists allPlaylists) {
		this.allPlaylists = allPlaylists;
	}
	
	@Override
	public void b(JSONObject response) {
		// A missing name or collaborative key throws JSONException, which hides the row instead of
		// leaving stale text in it.
		try {
			allPlaylists.currentPlaylistName = response.getString("name");
			allPlaylists.currentPlaylistCollaborative = response.getString("collaborative");
			allPlaylists.currentPlaylistButton.setText(allPlaylists.currentPlaylistName);
			allPlaylists.currentPlaylistLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			allPlaylists.currentPlaylistLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void a(a_2 anError) {
		allPlaylists.currentPlaylistLayout.setVisibility(View.GONE);
	}
}
