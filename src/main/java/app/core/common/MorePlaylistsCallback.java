/*
 * Receives each further page of the playlist listing. It appends the page to the activity's list,
 * then chains the next request. On failure it shows the error and offers the refresh button.
 */
package app.core.common;

import android.view.View;
import android.widget.Toast;

import b.b.d.a_2;
import b.b.f.d_2;

import net.zennetia.changeplaylistimage_spotify.AllPlaylists;

import org.json.JSONObject;

/**
 * Listener of a further page of playlists: adds its playlists, moves the offset on by a page and asks
 * for the next one.
 */
public class MorePlaylistsCallback implements d_2 {
	public AllPlaylists allPlaylists;
	public String token;
	
	public MorePlaylistsCallback(AllPlaylists allPlaylists, String token) {
		this.allPlaylists = allPlaylists;
		this.token = token;
	}
	
	@Override
	public void b(JSONObject response) {
		// addAll appends after earlier pages, so the list keeps server order; AllPlaylistsTest
		// checks this for 120 entries.
		allPlaylists.playlists.addAll(AllPlaylists.parsePlaylists(allPlaylists, response));
		allPlaylists.playlistOffset += 50;
		AllPlaylists.loadMorePlaylists(allPlaylists, response, token);
	}
	
	@Override
	public void a(a_2 anError) {
		// The same error text goes to a toast and to the error view, and the refresh button lets
		// the user retry.
		Toast.makeText(allPlaylists, anError.b, Toast.LENGTH_LONG).show();
		AllPlaylists.showErrorMessage(allPlaylists, anError.b);
		allPlaylists.refreshButton.setVisibility(View.VISIBLE);
	}
}
