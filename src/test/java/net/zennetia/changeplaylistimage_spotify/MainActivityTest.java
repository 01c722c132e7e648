/*
 * Drives the playlist editor against a StandInServer with sign-in done by Browser. It opens
 * playlists by id, by the playing one and by shared links, and uploads a picked and turned image.
 * It also covers refreshing or re-asking for a stale token, refusing another account's playlist,
 * and editing details. A final test checks the one-minute wait between interstitials. Checks read
 * results back from the server rather than trusting the screen.
 */
package net.zennetia.changeplaylistimage_spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * OWN can be changed by the signed-in account; OTHERS is refused with the wrong-account
	 * message.
	 */
	static final String OWN = "4rOoJ6Egrf8K2IrywzwOMk";
	static final String OTHERS = "37i9dQZF1DXcBWIGoYBM5M";
	StandInServer server;

	/** The picker's side: one 80x40 JPEG. */
	public static class ImageProvider extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; chooseImage sets the file
		 * before registering it.
		 */
		static File image;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
			cursor.addRow(new Object[] {"cover.jpg", image.length()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Granted before each test, so code that checks this permission finds it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		server = Browser.start("stubs/sample-data.json");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The editor on a playlist, or on the playing one when id is null, after signing in. */
	static MainActivity open(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Without an id extra the editor opens the playing playlist.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, id == null ? intent : intent.putExtra("id", id)).setup();
		Browser.signIn(controller, true);
		return controller.get();
	}

	/** The playlist as the server now holds it. */
	static JSONObject playlist(MainActivity activity, String id) throws Exception {
		HttpURLConnection connection = Browser.open("https://api.spotify.com/v1/playlists/" + id);
		// Uses the app's stored token, so the playlist is read exactly as the server now holds it.
		connection.setRequestProperty("Authorization", "Bearer " + activity.preferences.getString("token", ""));
		return new JSONObject(Browser.text(connection));
	}

	/** Picks the image, turns it right and confirms. */
	static void chooseImage(MainActivity activity) throws Exception {
		ImageProvider.image = File.createTempFile("cover", ".jpg");
		ImageProvider.image.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(ImageProvider.image)) {
			// An 80 by 40 picture compressed as JPEG at quality 90.
			Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Authority "images" matches the content uri returned as the picker's result below.
		Robolectric.setupContentProvider(ImageProvider.class, "images");
		activity.openFilePicker(null);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// -1 is RESULT_OK, and the data uri points at ImageProvider.
		shadowOf(activity).receiveResult(picker, -1, new Intent().setData(Uri.parse("content://images/cover.jpg")));
		// Lets the picked image be read and the rotate dialog be shown.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Per this method's doc, button -2 turns right and button -1 confirms.
		dialog.getButton(-2).performClick();
		dialog.getButton(-1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void editorShowsThePlaylistOrThePlayingOne() throws Exception {
		MainActivity activity = open(OWN);
		assertEquals("Morning Run", activity.playlistNameText.getText().toString());
		assertEquals("Fast songs for the first kilometres", activity.playlistDescriptionText.getText().toString());
		assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
		// Polls until the cover has loaded into the image view.
		Browser.until(() -> activity.playlistImage.getDrawable() != null);
		// Clearing the preferences forces the second editor through a new sign-in.
		activity.preferences.edit().clear().commit();
		MainActivity playing = open(null);
		assertEquals("Morning Run", playing.playlistNameText.getText().toString());
	}

	@Test
	public void sharedLinkOpensThatPlaylistAfterSignIn() throws Exception {
		// Both the web link with a query and the URI form with an encoded colon and an & parameter
		// must resolve to OWN.
		for (String link : new String[] {"https://open.spotify.com/playlist/" + OWN + "?si=abc", "spotify:playlist%3A" + OWN + "&si=abc"}) {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share).setup();
			Browser.signIn(controller, true);
			assertEquals("Morning Run", controller.get().playlistNameText.getText().toString());
		}
		// Text with no playlist link makes the editor finish at once with a toast.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a song, not a playlist");
		assertTrue(Robolectric.buildActivity(MainActivity.class, share).setup().get().isFinishing());
		assertEquals("Invalid playlist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadMakesTheTurnedImageTheCover() throws Exception {
		MainActivity activity = open(OWN);
		activity.upload(null);
		// Uploading before any image is picked is refused.
		assertEquals("This is not a valid image", ShadowToast.getTextOfLatestToast());
		chooseImage(activity);
		// 80 by 40 turned right is 40 by 80, and the editor delivers it as 250 by 500, the same 1
		// to 2 shape.
		assertEquals(250, activity.selectedBitmap.getWidth());
		assertEquals(500, activity.selectedBitmap.getHeight());
		activity.upload(null);
		Browser.settle();
		assertEquals("Successfully changed playlist image", ShadowToast.getTextOfLatestToast());
		String cover = playlist(activity, OWN).getJSONArray("images").getJSONObject(0).getString("url");
		byte[] jpeg = Browser.open(cover).getInputStream().readAllBytes();
		// Byte 1 of a JPEG is 0xd8 (start marker FF D8), so the server stored a JPEG.
		assertEquals(0xd8, jpeg[1] & 0xff);
		// A finished upload clears the choice.
		assertNull(activity.selectedImage);
	}

	@Test
	public void staleTokenIsRefreshedOnceBeforeTheUpload() throws Exception {
		MainActivity activity = open(OWN);
		chooseImage(activity);
		activity.preferences.edit().putString("token", "expired").putLong("current_time", 0).commit();
		int toasts = ShadowToast.shownToastCount();
		activity.upload(null);
		Browser.settle();
		// Exactly one new toast: the stale token is refreshed without any failure shown, and the
		// upload succeeds.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Successfully changed playlist image", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.canUpload);
		// Without a refresh token the upload starts sign-in instead, and result 0 is
		// RESULT_CANCELED.
		activity.preferences.edit().putLong("current_time", 0).remove("refresh_token").commit();
		activity.upload(null);
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, 0, null);
		assertEquals("Authorization denied", ShadowToast.getTextOfLatestToast());
		// Even on refusal, the working indicator is hidden and uploads are allowed again.
		assertEquals(View.GONE, activity.workingIndicator.getVisibility());
		assertTrue(activity.canUpload);
	}

	@Test
	public void anotherAccountsPlaylistGetsTheWrongAccountMessage() throws Exception {
		// Read from resources, so the test follows any change in wording.
		String wrongAccount = RuntimeEnvironment.getApplication().getString(R.string.wrong_spotify_account);
		MainActivity activity = open(OTHERS);
		chooseImage(activity);
		activity.upload(null);
		Browser.settle();
		assertEquals(wrongAccount, ShadowToast.getTextOfLatestToast());
		activity.edit(null);
		activity.editPlaylistName.setText("Mine now");
		activity.changeDetails(null);
		Browser.settle();
		assertEquals(wrongAccount, ShadowToast.getTextOfLatestToast());
		// The name on the server is unchanged after the refused edit.
		assertEquals("Top Hits", playlist(activity, OTHERS).getString("name"));

		Browser.find(activity.getWindow().getDecorView(), "Report error").performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getData().toString().endsWith("body=" + wrongAccount));
	}

	@Test
	public void detailsAreSavedRestoredOrRefused() throws Exception {
		MainActivity activity = open(OWN);
		activity.edit(null);
		activity.editPlaylistName.setText("Typed");
		// cancel puts the current name back into the edit field.
		activity.cancel(null);
		assertEquals("Morning Run", activity.editPlaylistName.getText().toString());

		activity.edit(null);
		activity.editPlaylistName.setText("");
		activity.changeDetails(null);
		// An empty name is refused with no request made, so no settle is needed.
		assertEquals("Name must have at least 1 character", ShadowToast.getTextOfLatestToast());

		activity.editPlaylistName.setText("Evening Run");
		activity.editPlaylistDescription.setText("Slow songs");
		activity.changeDetails(null);
		Browser.settle();
		assertEquals("Playlist details successfully changed", ShadowToast.getTextOfLatestToast());
		assertEquals("Evening Run", activity.playlistNameText.getText().toString());
		JSONObject saved = playlist(activity, OWN);
		assertEquals("Evening Run", saved.getString("name"));
		assertEquals("Slow songs", saved.getString("description"));
	}

	@Test
	public void interstitialShowsAfterAChangeAndWaitsAMinute() throws Exception {
		MainActivity activity = open(OWN);
		assertTrue(activity.adsLayout.getChildAt(0) instanceof b.c.b.a.a.f);
		// a() is true before any change has been made.
		assertTrue(activity.interstitialAd.a());
		activity.edit(null);
		activity.changeDetails(null);
		Browser.settle();
		assertFalse(activity.interstitialAd.a());
		long now = System.currentTimeMillis() / 1000;
		// ad_timer holds the seconds of the last change; the one-second margin allows for the
		// clock ticking.
		assertTrue(activity.preferences.getLong("ad_timer", 0) >= now - 1);
		assertFalse(Robolectric.buildActivity(MainActivity.class).create().get().interstitialAd.a());
		// Exactly 60 s later a new editor's a() is true again, so the one-minute wait is
		// inclusive.
		activity.preferences.edit().putLong("ad_timer", now - 60).commit();
		assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().interstitialAd.a());
	}
}
