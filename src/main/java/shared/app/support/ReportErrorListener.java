/*
 * The snackbar action that builds a mail intent from the shown error text. It starts the mail app
 * and then calls the snackbar's a(3).
 */
package shared.app.support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import net.zennetia.changeplaylistimage_spotify.MainActivity;

/**
 * The error snackbar's "Report error" action: opens a mail to support with the error text, then the
 * snackbar goes.
 */
public class ReportErrorListener implements View.OnClickListener {
	public MainActivity mainActivity;
	public String errorMessage;
	public Snackbar snackbar;
	
	public ReportErrorListener(MainActivity mainActivity, String errorMessage, Snackbar snackbar) {
		this.mainActivity = mainActivity;
		this.errorMessage = errorMessage;
		this.snackbar = snackbar;
	}
	
	@Override
	public void onClick(View view) {
		Intent send = new Intent(Intent.ACTION_SENDTO);
		// The error text is appended as the body; MainActivityTest checks that the link ends with
		// body= followed by the message.
		Uri uri = Uri.parse("mailto:support@contact.example?subject=Error in Change Playlist Image - Spotify&body=" + errorMessage);
		send.setData(uri);
		// ACTION_SENDTO with a mailto URI is handled by mail apps.
		mainActivity.startActivity(send);
		snackbar.a(3);
	}
}
