/*
 * Runs one playlist screen against the Spotify Web API. It finds a playlist id from a shared link,
 * an "id" extra or the track now playing, fetches the playlist's name, description and cover, and
 * lets the user edit the details or upload a new cover. Each Spotify request reads the access
 * token from the "my_pref" preferences. When the token is stale, a stored refresh token is traded
 * for new ones; failing that, the Webview activity starts with a request code that
 * onActivityResult uses to resume the same action. Picked images go through scaleBitmap and a
 * rotate dialog whose listeners work on previewBitmap, while canUpload and workingIndicator
 * bracket each upload.
 */
package net.zennetia.changeplaylistimage_spotify;

import a.b.k.m0;
import a.b.k.u0;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import b.b.b.m;
import b.b.b.n;
import b.b.g.e_2;
import b.c.b.a.a.f;
import b.c.b.a.a.g;
import b.c.b.a.a.o.b_2;

import app.core.common.BaseActivity;
import app.core.common.Utils;

import shared.app.support.ConfirmImageListener;
import shared.app.support.ReportErrorListener;
import shared.app.support.RotateLeftListener;
import shared.app.support.RotateRightListener;

import com.androidnetworking.widget.ANImageView;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Non-null marks an image as chosen for upload; uploadImage stops while it is null, and a
	 * successful upload or a rejected picked file sets it back to null.
	 */
	public String selectedImage;
	/**
	 * In this activity only changeDetails checks the token through this object; the other paths
	 * use isTokenValid.
	 */
	public Utils tokenValidator;
	public String playlistName;
	public String playlistDescription;
	public ANImageView playlistImage;
	/**
	 * The bitmap uploadImage compresses to JPEG; after a successful upload playlistImage is set to
	 * it.
	 */
	public Bitmap selectedBitmap;
	public TextView playlistNameText;
	public TextView playlistDescriptionText;
	public LinearLayout mainLayout;
	public LinearLayout changeDetailsLayout;
	public LinearLayout playlistDetailsLayout;
	public LinearLayout editPlaylistDetailsLayout;
	public ProgressBar workingIndicator;
	public ProgressBar editingDetailsIndicator;
	public LinearLayout outermostLayout;
	public LinearLayout adsLayout;
	public f adView;
	public g interstitialAd;
	/**
	 * Working copy for the rotate dialog: onActivityResult sets it to the picked image scaled to a
	 * 500-pixel longer side, and each rotateImage call replaces it with the turned result.
	 */
	public Bitmap previewBitmap;
	public SharedPreferences preferences;
	/**
	 * One editor serves the whole activity; every token, refresh_token, current_time and ad_timer
	 * write goes through it and is committed right away.
	 */
	public SharedPreferences.Editor editor;
	/**
	 * Used in every playlist URL; set from shared text, the "id" extra or the context of the track
	 * now playing.
	 */
	public String playlistId;
	public EditText editPlaylistName;
	public EditText editPlaylistDescription;
	/**
	 * Null until a playlist reply carries an image; while null, fetchPlaylistDetails shows a
	 * placeholder picture instead.
	 */
	public String imageUrl = null;
	/**
	 * Set when the picker returns so that the next onStart skips its reload once, leaving the
	 * rotate dialog and the selection in place.
	 */
	public boolean returningFromPicker = false;
	/**
	 * Upload lock: upload clears it before starting, and the handlers in uploadImage and
	 * onActivityResult set it back, so taps during a running upload are ignored.
	 */
	public boolean canUpload = true;
	/**
	 * True only after onCreate handled a text SEND share; a failed detail fetch then closes the
	 * activity instead of leaving an empty screen.
	 */
	public boolean openedFromShare = false;

    /**
     * Rotates previewBitmap by degrees and stores the result back, so repeated taps add up: two
     * 90-degree turns give 180. The scale step keeps the same size, and a 90-degree turn swaps the
     * result's width and height.
     */
    public static void rotateImage(MainActivity mainActivity, int degrees, ImageView imageView) {
        if (mainActivity == null) {
            throw null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap bitmap = mainActivity.previewBitmap;
        Bitmap createBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), mainActivity.previewBitmap.getHeight(), true), 0, 0, bitmap.getWidth(), mainActivity.previewBitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(createBitmap);
        mainActivity.previewBitmap = createBitmap;
    }

    public static void showErrorSnackbar(MainActivity mainActivity, String errorMessage) {
        // The bar itself shows empty text. errorMessage reaches only the "Report error" action
        // listener.
        Snackbar snackbar = Snackbar.h(mainActivity.outermostLayout, "", 0);
        snackbar.i("Report error", new ReportErrorListener(mainActivity, errorMessage, snackbar));
        snackbar.j();
    }

    /**
     * Duration 1 is Toast.LENGTH_LONG.
     */
    public static void showToast(MainActivity mainActivity, String message) {
        Toast.makeText(mainActivity.getApplicationContext(), message, 1).show();
    }

	/**
	 * Requests the playlist named by playlistId with a fields filter, so the reply carries only
	 * the name, the description and the image URLs. The reply fills playlistName,
	 * playlistDescription and imageUrl, then the shown texts and the edit fields. playlistId and a
	 * usable token must be in place before the call.
	 */
	public final void fetchPlaylistDetails() {
		b.b.b.i.a_2 playlistDetailsRequestData = new b.b.b.i.a_2<>("https://api.spotify.com/v1/playlists/" + playlistId + "?fields=name,description,images.url");
		playlistDetailsRequestData.a("Authorization", "Bearer " + preferences.getString("token", ""));
		playlistDetailsRequestData.a("Accept", "application/json");
		playlistDetailsRequestData.a("Content-Type", "application/json");
		playlistDetailsRequestData.d = "get_playlist_name_and_image";
        playlistDetailsRequestData.a = m.MEDIUM;
		b.b.b.i networking_request = new b.b.b.i<>(playlistDetailsRequestData);
		b.b.f.d_2 listener = new b.b.f.d_2() {
			@Override
			public void b(JSONObject jSONObject) {
				// Each field is read in its own try, so a reply without images still fills the
				// name and description; a failed read leaves that field with its earlier value.
				try {
					imageUrl = jSONObject.getJSONArray("images").getJSONObject(0).getString("url");
				}
                catch (Exception unused) {}
				try {
					playlistName = jSONObject.getString("name");
				} catch (Exception unused2) {}
				try {
					playlistDescription = jSONObject.getString("description");
				} catch (Exception unused3) { }
				// 0 is View.VISIBLE; the main layout appears only once a reply has arrived.
				mainLayout.setVisibility(0);
				if (imageUrl == null) {
					playlistImage.setImageUrl("https://via.placeholder.com/300?text=No+Image+Found");
				} else {
					playlistImage.setImageUrl(imageUrl);
				}
				playlistNameText.setText(playlistName);
				playlistDescriptionText.setText(playlistDescription);
				editPlaylistName.setText(playlistName);
				editPlaylistDescription.setText(playlistDescription);
			}

			@Override
			public void a(b.b.d.a_2 error) {
				Toast.makeText(MainActivity.this, error.b, 1).show();
                showErrorSnackbar(MainActivity.this, error.b);
				// A shared link leaves the screen nothing else to show, so the activity closes
				// after the error.
				if (openedFromShare) {
					finish();
				}
			}
		};
		networking_request.g = n.JSON_OBJECT;
		networking_request.A = listener;
		e_2.b().a(networking_request);
	}

	/**
	 * Rebuilds adView inside adsLayout at a width of the screen in dp minus 40. For example,
	 * widthPixels 1080 at density 3.0 gives 360 - 40 = 320. removeAllViews runs first, so repeated
	 * calls from onConfigurationChanged replace the old view instead of adding another.
	 */
	public final void setupAdBanner(String bannerAdId) {
		adsLayout.removeAllViews();
		adView = new f(this);
		adView.setAdUnitId(bannerAdId);
		adsLayout.addView(adView);
		b.c.b.a.a.d_2 adRequest = new b.c.b.a.a.d_2.a_2().a();
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		// Dividing by density converts pixels to dp, and the cast truncates: 1079 / 3.0 = 359.67
		// becomes 359, then 319 after subtracting 40.
		b.c.b.a.a.e_2 adSize = b.c.b.a.a.e_2.a(this, (int) (((float) outMetrics.widthPixels) / outMetrics.density) - 40);
		adView.setAdSize(adSize);
		adView.e(adRequest);
	}

	/**
	 * Uploads selectedBitmap as the playlist cover. With a stale token, a refresh runs and calls
	 * uploadImage again on success; with no refresh token stored, login starts with code 9110 and
	 * onActivityResult resumes from there. The caller must already have cleared canUpload and
	 * shown workingIndicator, since the handlers here undo both.
	 */
	public final void uploadImage() {
		// isTokenValid returns true while the stored token is still fresh, so this block
		// runs only for a stale or missing token.
		if (!isTokenValid()) {
			String string = preferences.getString("refresh_token", null);
			if (string == null) {
				startActivityForResult(new Intent(this, Webview.class), 9110);
				return;
			}
			// The stored refresh token goes into the request data under "refresh_token"; the reply
			// must hold both a new access token and a new refresh token, or the catch below
			// reports an error.
			b.b.b.i.b_2 refreshTokenRequestData = new b.b.b.i.b_2<>("https://auth-backend.example/api/token/refresh_token");
			refreshTokenRequestData.j.put("refresh_token", string);
			refreshTokenRequestData.d = "refresh_token_request";
            refreshTokenRequestData.a = m.MEDIUM;
			b.b.b.i networking_request = new b.b.b.i<>(refreshTokenRequestData);
			b.b.f.d_2 listener = new b.b.f.d_2() {
				@Override
				public void b(JSONObject jSONObject) {
					try {
						String string = jSONObject.getString("access_token");
						String string2 = jSONObject.getString("refresh_token");
						editor.putString("token", string);
						editor.putString("refresh_token", string2);
						// The time is saved in whole seconds, and isTokenValid measures the
						// token's 3600-second window from it.
						editor.putLong("current_time", System.currentTimeMillis() / 1000L);
						editor.commit();
						// Re-entering with the fresh token passes the check above and goes on to
						// the upload itself.
						uploadImage();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Error occurred while getting authorization", 1).show();
						Toast.makeText(MainActivity.this, e.getLocalizedMessage(), 1).show();
                        showErrorSnackbar(MainActivity.this, e.getLocalizedMessage());
						workingIndicator.setVisibility(8);
						canUpload = true;
					}
				}

				@Override
				public void a(b.b.d.a_2 error) {
					Toast.makeText(MainActivity.this, error.b, 1).show();
					showErrorSnackbar(MainActivity.this, error.b);
					workingIndicator.setVisibility(8);
					canUpload = true;
				}
			};
			networking_request.g = n.JSON_OBJECT;
			networking_request.A = listener;
			e_2.b().a(networking_request);
			return;
		}
		// After a successful upload selectedImage is null, so another tap stops here until an
		// image is chosen again.
		if (selectedImage == null) {
			Toast.makeText(getApplicationContext(), "This is not a valid image", 1).show();
			workingIndicator.setVisibility(8);
			canUpload = true;
			return;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// JPEG at quality 90 of 100; the bytes are then sent as Base64 text with content type
		// image/jpeg.
		selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		// NO_WRAP keeps the body one unbroken line.
		String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
		String url = "https://api.spotify.com/v1/playlists/" + playlistId + "/images";
		b.b.b.i.b_2 imageRequestData = new b.b.b.i.c_2(url);
		imageRequestData.a("Authorization", "Bearer " + preferences.getString("token", ""));
		imageRequestData.n = "image/jpeg";
		imageRequestData.f = encodedImage;
        imageRequestData.d = "change_playlist_image";
        imageRequestData.a = m.MEDIUM;
		b.b.b.i networking_request = new b.b.b.i<>(imageRequestData);
		b.b.f.d_2 listener = new b.b.f.d_2() {
			// The success and failure handling both live in a below, so b has nothing to do.
			@Override
			public void b(JSONObject jSONObject) {
			}

			@Override
			public void a(b.b.d.a_2 error) {
				// An error code of 0 is treated as a successful change
				if (error.c == 0) {
					Toast.makeText(getApplicationContext(), "Successfully changed playlist image", 1).show();
					playlistImage.setImageBitmap(selectedBitmap);
					selectedImage = null;
					workingIndicator.setVisibility(8);
					canUpload = true;
					// The interstitial is shown only when interstitialAd.a() returns true.
					if (interstitialAd.a()) {
						interstitialAd.f();
					}
				} else {
					String message;
					// The match uses toLowerCase, so "Unauthorized" in any case is replaced by the
					// wrong_spotify_account string resource.
					if (!error.b.toLowerCase().contains("unauthorized")) {
						Toast.makeText(MainActivity.this, error.b, 1).show();
						message = error.b;
					} else {
						message = getResources().getString(R.string.wrong_spotify_account);
						Toast.makeText(MainActivity.this, message, 1).show();
					}
					showErrorSnackbar(MainActivity.this, message);
					workingIndicator.setVisibility(8);
					canUpload = true;
				}
			}
		};
		networking_request.g = n.JSON_OBJECT;
		networking_request.A = listener;
		e_2.b().a(networking_request);
	}

	/**
	 * Reads the user's current playback and, when it plays from a context, takes playlistId from
	 * the context URL and loads the details through refreshPlaylist. An error reply hides the main
	 * layout.
	 */
	public final void fetchCurrentlyPlaying() {
		b.b.b.i.a_2 currentlyPlayingRequestData = new b.b.b.i.a_2<>("https://api.spotify.com/v1/me/player/currently-playing");
		currentlyPlayingRequestData.a("Authorization", "Bearer " + preferences.getString("token", ""));
		currentlyPlayingRequestData.d = "get_playlist_details";
        currentlyPlayingRequestData.a = m.MEDIUM;
		b.b.b.i networking_request = new b.b.b.i<>(currentlyPlayingRequestData);
		b.b.f.d_2 listener = new b.b.f.d_2() {
			@Override
			public void b(JSONObject jSONObject) {
				// A missing context or URL means nothing plays from a playlist: the main layout is
				// hidden and no playlist is fetched.
				try {
					playlistId = jSONObject.getJSONObject("context").getJSONObject("external_urls").getString("spotify");
					// Strip the URL prefix to keep only the playlist id
					playlistId = playlistId.substring(34);

				} catch (Exception unused) {
					showToast(MainActivity.this, "Parsing error. Please try again later");
					mainLayout.setVisibility(8);
					return;
				}
				// refreshPlaylist only calls fetchPlaylistDetails on this same activity.
				refreshPlaylist(MainActivity.this);
			}

			@Override
			public void a(b.b.d.a_2 error) {
				// Any request error, not only an idle player, ends here with the same message.
				mainLayout.setVisibility(8);
				Toast.makeText(getApplicationContext(), "Nothing is being played", 1).show();
			}
		};
		networking_request.g = n.JSON_OBJECT;
		networking_request.A = listener;
		e_2.b().a(networking_request);
	}

	/**
	 * Click handler for saving edited details. A valid token saves at once. Otherwise a refresh
	 * token is traded and savePlaylistDetails runs on success; with no refresh token stored, login
	 * starts with code 910, and onActivityResult then calls savePlaylistDetails.
	 */
	public void changeDetails(View view) {
		if (tokenValidator.isTokenValid(preferences)) {
			super.showContent();
			savePlaylistDetails();
			return;
		}
		String string = this.preferences.getString("refresh_token", null);
		if (string != null) {
			b.b.b.i.b_2 refreshTokenRequestData = new b.b.b.i.b_2<>("https://auth-backend.example/api/token/refresh_token");
			refreshTokenRequestData.j.put("refresh_token", string);
			refreshTokenRequestData.d = "refresh_token_request";
            refreshTokenRequestData.a = m.MEDIUM;
			b.b.b.i networking_request = new b.b.b.i<>(refreshTokenRequestData);
			b.b.f.d_2 listener = new b.b.f.d_2() {
				@Override
				public void b(JSONObject jSONObject) {
					try {
						String string = jSONObject.getString("access_token");
						String string2 = jSONObject.getString("refresh_token");
						editor.putString("token", string);
						editor.putString("refresh_token", string2);
						editor.putLong("current_time", System.currentTimeMillis() / 1000L);
						editor.commit();
						savePlaylistDetails();
					} catch (Exception e) {
						// Unlike the upload path there is no lock or indicator to reset here, so
						// failures only show messages.
						Toast.makeText(MainActivity.this, e.getLocalizedMessage(), 1).show();
						showErrorSnackbar(MainActivity.this, e.getLocalizedMessage());
					}
				}

				@Override
				public void a(b.b.d.a_2 error) {
					Toast.makeText(MainActivity.this, error.b, 1).show();
					showErrorSnackbar(MainActivity.this, error.b);
				}
			};
			networking_request.g = n.JSON_OBJECT;
			networking_request.A = listener;
			e_2.b().a(networking_request);
			return;
		}
		startActivityForResult(new Intent(this, Webview.class), 910);
	}

	/**
	 * Each login code resumes the action that needed it after RESULT_OK and reports a denial on
	 * RESULT_CANCELED; any other result code does nothing for that request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes: 1330 is plain login, 910 is login before saving details, 9110 is login
		// before an upload, and 42 is the image picker.
		if (requestCode == 1330) {
			if (resultCode == RESULT_OK) {
				super.showContent();
				fetchPlaylistDetails();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Authorization denied", 1).show();
			}
		}
		if (requestCode == 910) {
			if (resultCode == RESULT_OK) {
				super.showContent();
				savePlaylistDetails();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Authorization denied", 1).show();
			}
		}
		if (requestCode == 9110) {
			if (resultCode == RESULT_OK) {
				super.showContent();
				uploadImage();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Authorization denied", 1).show();
				// A denied login never reaches uploadImage's handlers, so the lock and the
				// indicator are reset here instead.
				workingIndicator.setVisibility(8);
				canUpload = true;
			}
		}
		if (requestCode == 42) {
			// Set for any picker result, a cancel included, so the onStart that follows the picker
			// skips its reload.
			returningFromPicker = true;
		}
		if (requestCode == 42 && resultCode == RESULT_OK && intent != null) {
			Uri data = intent.getData();
			try {
				// A failure to open the file lands in the outer catch and shows an error toast.
				ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data, "r");
				Bitmap decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
				descriptor.close();
				Cursor query = null;
				try {
					query = this.getApplication().getContentResolver().query(data, null, null, null, null, null);
					// The provider is queried for the file's size; the display name is read but
					// not kept.
					if (query != null && query.moveToFirst()) {
						int columnIndex = query.getColumnIndex("_display_name");
						query.getString(columnIndex);
						int columnIndex2 = query.getColumnIndex("_size");
						// A null _size counts as 0, and a size string too large for an int makes
						// parseInt throw, which the inner catch reports. Both 0 and negative sizes
						// are rejected.
						int fileSize = query.isNull(columnIndex2) ? 0 : Integer.parseInt(query.getString(columnIndex2));
						if (fileSize <= 0) {
							Toast.makeText(getApplicationContext(), "Invalid file", 1).show();
							selectedImage = null;
						} else {
							// When the bytes are not an image, decoding gives null and
							// scaleBitmap's getWidth call throws, which the inner catch turns into
							// an error toast.
							previewBitmap = scaleBitmap(decodeFileDescriptor, 500);
							View inflate = getLayoutInflater().inflate(R.layout.rotate_image, null);
							final ImageView imageView = (ImageView) inflate.findViewById(R.id.image_view);
							imageView.setImageBitmap(previewBitmap);
							final AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("Rotate image");
							builder.setView(inflate);
							// The builder creates a button only when it gets a listener; these
							// empty ones are replaced in onShow.
							builder.setNeutralButton("Rotate Left", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							});
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							});
							builder.setNegativeButton("Rotate Right", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							});
							final AlertDialog dialog = builder.create();
							// Setting listeners on the buttons after the dialog is shown replaces
							// the builder's handling, which would dismiss the dialog on every tap;
							// this keeps it open while the user rotates.
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialogInterface) {
									// The positive, negative and neutral
									// buttons: Ok, Rotate Right and Rotate Left.
									dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ConfirmImageListener(MainActivity.this, dialog));
									dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new RotateRightListener(MainActivity.this, imageView));
									dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new RotateLeftListener(MainActivity.this, imageView));
								}
							});
							dialog.show();

						}
					}
				} catch (Exception e) {
					// The finally block below closes the cursor whether or not this catch runs.
					e.printStackTrace();
					showErrorToast(e.getLocalizedMessage());
				} finally {
					if (query != null) {
						query.close();
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				showErrorToast(e2.getLocalizedMessage());
			}
		}
	}

	/**
	 * Binds the views, sets up the ads, asks for storage permission and handles a text share.
	 * Every other kind of launch loads its data in onStart, which runs after onCreate.
	 */
	@Override
	@SuppressLint({"CommitPrefEdits"})
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
        m().c(true);
        ((u0) m()).g(2, 2);

		// "my_pref" holds token, refresh_token, current_time and ad_timer, in private mode.
		preferences = getSharedPreferences("my_pref", MODE_PRIVATE);
		editor = preferences.edit();
		m0.s0(getApplicationContext());
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		tokenValidator = new Utils();
		playlistNameText = (TextView) findViewById(R.id.playlist_name);
		outermostLayout = (LinearLayout) findViewById(R.id.outermost_layout);
		playlistDetailsLayout = (LinearLayout) findViewById(R.id.playlist_details_layout);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		playlistDescriptionText = (TextView) findViewById(R.id.playlist_text_description);
		playlistImage = (ANImageView) findViewById(R.id.image);
		workingIndicator = (ProgressBar) findViewById(R.id.working_indicator);
		editPlaylistName = (EditText) findViewById(R.id.edit_playlist_name);
		editPlaylistDescription = (EditText) findViewById(R.id.edit_playlist_text_description);
		editPlaylistDetailsLayout = (LinearLayout) findViewById(R.id.edit_playlist_details_layout);
		editingDetailsIndicator = (ProgressBar) findViewById(R.id.editing_details_indicator);
		changeDetailsLayout = (LinearLayout) findViewById(R.id.change_details_layout);
		selectedImage = null;
		adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
		m0.t0(getApplicationContext(), new b.c.b.a.a.o.c_2() {
			@Override
			public void a(b_2 aVar) {
			}
		});
		setupAdBanner(getResources().getString(R.string.main_page_ad_ID));
		interstitialAd = new g(this);
		interstitialAd.d(getResources().getString(R.string.interstitial_ad_ID));
		if (preferences.contains("ad_timer")) {
			// The interstitial request goes out only when at least 60 seconds have passed since
			// ad_timer, or when no ad_timer exists yet. For example, ad_timer 1000 allows it from
			// second 1060 on.
			if (preferences.getLong("ad_timer", 0L) + 60L <= System.currentTimeMillis() / 1000L) {
				interstitialAd.b(new b.c.b.a.a.d_2.a_2().a());
			}
		} else {
			interstitialAd.b(new b.c.b.a.a.d_2.a_2().a());
		}
		// The callback f writes the current second to ad_timer, which the check above reads on the
		// next onCreate.
		interstitialAd.c(new b.c.b.a.a.b_2() {
			@Override
			public void f() {
				editor.putLong("ad_timer", System.currentTimeMillis() / 1000L);
				editor.commit();
			}
		});
		// From Android 6.0 on, this permission is granted at runtime, so it is requested only when
		// not yet held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			a.g.d.e_2.f(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
		}
		if ("android.intent.action.SEND".equals(action) && type != null && "text/plain".equals(type)) {
			openedFromShare = true;
			String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
			// The encoded form is tried first, so "…playlist%3Aabc&si=x" gives "abc"; the plain
			// "playlist/abc?si=x" form is the fallback.
			playlistId = extractBetween(stringExtra, "playlist%3A", "&si=");
			if (playlistId == null) {
				playlistId = extractBetween(stringExtra, "playlist/", "?si=");
			}
			// Clearing removes token, refresh_token, current_time and ad_timer. Afterwards
			// isTokenValid is false, so a found id always leads to startLogin.
			editor.clear();
			editor.commit();
			if (playlistId != null) {
				if (isTokenValid()) {
					fetchPlaylistDetails();
				} else {
					startLogin();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Invalid playlist", 1).show();
				finish();
			}
		}
	}

	/**
	 * Walks the requests held in e_2.b().a; any exception is printed and swallowed so that
	 * teardown still finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		e_2 requestQueue = e_2.b();
		// A null result throws NullPointerException before the loop.
		if (requestQueue == null) {
			throw null;
		}
		try {
			Iterator<b.b.b.i> it = requestQueue.a.iterator();
			while (it.hasNext()) {
				b.b.b.i next = it.next();
				next.b(false);
				if (next.w) {
					next.g();
					// Removing through the iterator avoids ConcurrentModificationException while
					// the loop runs.
					it.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads on every start except the first one after the picker. An "id" extra loads that
	 * playlist, and without one the playlist now playing is used. A stale token is refreshed
	 * first, and with no refresh token stored both paths end in startLogin.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (returningFromPicker) {
			returningFromPicker = false;
			return;
		}
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// A SEND with a type is left to onCreate; every other intent, a SEND without a type
		// included, is handled here.
		if (!"android.intent.action.SEND".equals(action) || type == null) {
			openedFromShare = false;
			if (intent.getStringExtra("id") != null) {
				playlistId = intent.getStringExtra("id");
				if (isTokenValid()) {
					fetchPlaylistDetails();
					return;
				}
				String string = preferences.getString("refresh_token", null);
				if (string != null) {
					b.b.b.i.b_2 refreshTokenRequestData = new b.b.b.i.b_2<>("https://auth-backend.example/api/token/refresh_token");
					refreshTokenRequestData.j.put("refresh_token", string);
					refreshTokenRequestData.d = "refresh_token_request";
                    refreshTokenRequestData.a = m.MEDIUM;
					b.b.b.i networking_request = new b.b.b.i<>(refreshTokenRequestData);
					b.b.f.d_2 listener = new b.b.f.d_2() {
						@Override
						public void b(JSONObject jSONObject) {
							try {
								String string = jSONObject.getString("access_token");
								// The inner try lets a reply without a new refresh token keep the
								// stored one; only a missing access token reaches the outer catch.
								try {
									String string2 = jSONObject.getString("refresh_token");
									editor.putString("refresh_token", string2);
								} catch (Exception unused) {
								}
								editor.putString("token", string);
								editor.putLong("current_time", System.currentTimeMillis() / 1000L);
								editor.commit();
								fetchPlaylistDetails();
							} catch (Exception e) {
								Toast.makeText(MainActivity.this, e.getLocalizedMessage(), 1).show();
								showErrorSnackbar(MainActivity.this, e.getLocalizedMessage());
							}
						}

						@Override
						public void a(b.b.d.a_2 error) {
							Toast.makeText(MainActivity.this, error.b, 1).show();
							showErrorSnackbar(MainActivity.this, error.b);
						}
					};
					networking_request.g = n.JSON_OBJECT;
					networking_request.A = listener;
					e_2.b().a(networking_request);
					return;
				}
			} else if (isTokenValid()) {
				fetchCurrentlyPlaying();
				return;
			} else {
				String string2 = preferences.getString("refresh_token", null);
				if (string2 != null) {
					b.b.b.i.b_2 refreshTokenRequestData = new b.b.b.i.b_2<>("https://auth-backend.example/api/token/refresh_token");
					refreshTokenRequestData.j.put("refresh_token", string2);
					refreshTokenRequestData.d = "refresh_token_request";
                    refreshTokenRequestData.a = m.MEDIUM;
					b.b.b.i networking_request2 = new b.b.b.i<>(refreshTokenRequestData);
					b.b.f.d_2 listener2 = new b.b.f.d_2() {
						@Override
						public void b(JSONObject jSONObject) {
							try {
								String string = jSONObject.getString("access_token");
								try {
									String string2 = jSONObject.getString("refresh_token");
									editor.putString("refresh_token", string2);
								} catch (Exception unused) {
								}
								editor.putString("token", string);
								editor.putLong("current_time", System.currentTimeMillis() / 1000L);
								editor.commit();
								fetchCurrentlyPlaying();
							} catch (Exception e) {
								Toast.makeText(MainActivity.this, e.getLocalizedMessage(), 1).show();
								showErrorSnackbar(MainActivity.this, e.getLocalizedMessage());
							}
						}

						@Override
						public void a(b.b.d.a_2 error) {
							Toast.makeText(MainActivity.this, error.b, 1).show();
							showErrorSnackbar(MainActivity.this, error.b);
						}
					};
					networking_request2.g = n.JSON_OBJECT;
					networking_request2.A = listener2;
					e_2.b().a(networking_request2);
					return;
				}
			}
			// Reached only when no refresh token is stored, from either the id path or the
			// playback path.
			startLogin();
		}
	}

	/**
	 * Opens a picker for any openable image; the result arrives in onActivityResult with code 42.
	 */
	public void openFilePicker(View view) {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("image/*");
		startActivityForResult(intent, 42);
	}

	/**
	 * Sends the edited name and description to the playlist. An empty name stops with a toast
	 * before any view changes. Otherwise changeDetailsLayout hides and editingDetailsIndicator
	 * shows until the reply.
	 */
	public final void savePlaylistDetails() {
		if (editPlaylistName.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "Name must have at least 1 character", 1).show();
			return;
		}
		changeDetailsLayout.setVisibility(8);
		editingDetailsIndicator.setVisibility(0);
		JSONObject jSONObject = new JSONObject();
		try {
			if (editPlaylistName.getText().toString().length() > 0) {
				jSONObject.put("name", editPlaylistName.getText().toString());
			}
			// An empty description is left out of the body, so clearing the field sends only the
			// name.
			if (editPlaylistDescription.getText().toString().length() > 0) {
				jSONObject.put("description", editPlaylistDescription.getText().toString());
			}
		}
		catch (Exception unused) { }
		String url = "https://api.spotify.com/v1/playlists/" + playlistId;
		b.b.b.i.b_2 detailsRequestData = new b.b.b.i.c_2(url);
		detailsRequestData.a("Authorization", "Bearer " + preferences.getString("token", ""));
		detailsRequestData.n = "application/json";
		// The JSON is sent as a string with content type application/json.
		detailsRequestData.e = jSONObject.toString();
        detailsRequestData.d = "change_playlist_details";
        detailsRequestData.a = m.MEDIUM;
		b.b.b.i networking_request = new b.b.b.i<>(detailsRequestData);
		b.b.f.d_2 listener = new b.b.f.d_2() {
			@Override
			public void b(JSONObject jSONObject) {
			}

			@Override
			public void a(b.b.d.a_2 error) {
				// The indicator hides first, on success and failure alike.
				editingDetailsIndicator.setVisibility(8);
				// An error code of 0 is treated as a successful change
				if (error.c == 0) {
					editPlaylistDetailsLayout.setVisibility(8);
					// Success copies the edit fields into the shown texts and returns to the
					// read-only layout.
					playlistNameText.setText(editPlaylistName.getText().toString());
					playlistDescriptionText.setText(editPlaylistDescription.getText().toString());
					playlistDetailsLayout.setVisibility(0);
					Toast.makeText(getApplicationContext(), "Playlist details successfully changed", 1).show();
					if (interstitialAd.a()) {
						interstitialAd.f();
					}
				} else {
					String message;
					// The match uses toLowerCase, so "not allowed" in any case maps to
					// wrong_spotify_account.
					if (!error.b.toLowerCase().contains("not allowed")) {
						Toast.makeText(MainActivity.this, error.b, 1).show();
						message = error.b;
					} else {
						message = getResources().getString(R.string.wrong_spotify_account);
						Toast.makeText(MainActivity.this, message, 1).show();
					}
					showErrorSnackbar(MainActivity.this, message);
					// The save row comes back so the user can try again.
					changeDetailsLayout.setVisibility(0);
				}
			}
		};
		networking_request.g = n.JSON_OBJECT;
		networking_request.A = listener;
		e_2.b().a(networking_request);
	}

	public static void refreshPlaylist(MainActivity mainActivity) {
		mainActivity.fetchPlaylistDetails();
	}

	/**
	 * A token counts as fresh when it is stored and fewer than 3600 seconds have passed since
	 * current_time. Saved at 1000, it holds until the clock reaches 4600. A missing current_time
	 * reads as 0, so a token stored without one counts as expired.
	 */
	public final boolean isTokenValid() {
		return preferences.contains("token") && this.preferences.getLong("current_time", 0) + 3600 > System.currentTimeMillis() / 1000;
	}

	/**
	 * Login for the read-only load; after RESULT_OK with code 1330, onActivityResult fetches the
	 * details.
	 */
	public final void startLogin() {
		startActivityForResult(new Intent(this, Webview.class), 1330);
	}

	/**
	 * Scales so the longer side equals maxSide and keeps the aspect ratio. 1000x500 with maxSide =
	 * 500 gives 500x250, 500x1000 gives 250x500, and a square gives 500x500.
	 */
	public final Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
		int width;
		int height;
		float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		if (aspectRatio > 1.0f) {
			// The cast truncates: 1000x333 gives a ratio of about 3.003 and a height of 166.
			height = (int) (maxSide / aspectRatio);
			width = maxSide;
		} else {
			width = (int) (maxSide * aspectRatio);
			height = maxSide;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Returns the text between start and the next end, such as "abc" from ".../playlist/abc?si=x".
	 * It returns null for an empty match or any exception.
	 */
	public final String extractBetween(String text, String start, String end) {
		try {
			String substring = text.substring(text.indexOf(start) + start.length());
			// When end is not found, indexOf gives -1 and substring throws, so the catch returns
			// null.
			substring = substring.substring(0, substring.indexOf(end));
			if (substring.length() == 0) {
				return null;
			}
			return substring;
		} catch (Exception unused) {
			return null;
		}
	}

	/**
	 * Shows a long toast with the given message.
	 */
	public final void showErrorToast(String message) {
		Toast.makeText(getApplicationContext(), message, 1).show();
	}

	/**
	 * Returns to the read-only view and puts playlistName and playlistDescription back into the
	 * edit fields.
	 */
	public void cancel(View view) {
		playlistDetailsLayout.setVisibility(0);
		editPlaylistDetailsLayout.setVisibility(8);
		editPlaylistName.setText(playlistName);
		editPlaylistDescription.setText(playlistDescription);
	}

	/**
	 * Switches to edit mode; changeDetailsLayout is shown here because savePlaylistDetails hides
	 * it while a save runs.
	 */
	public void edit(View view) {
		playlistDetailsLayout.setVisibility(8);
		editPlaylistDetailsLayout.setVisibility(0);
		changeDetailsLayout.setVisibility(0);
	}

	/**
	 * Rebuilds the banner so that its width follows the new screen width, as after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		setupAdBanner(getResources().getString(R.string.main_page_ad_ID));
	}

	/**
	 * The home button closes the activity; every item still goes on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Click handler for uploads: while canUpload is false the tap is ignored; otherwise the lock
	 * is taken and the indicator shown before uploadImage runs.
	 */
	public void upload(View view) {
		if (!canUpload) {
			return;
		}
		canUpload = false;
		workingIndicator.setVisibility(0);
		uploadImage();
	}
}
