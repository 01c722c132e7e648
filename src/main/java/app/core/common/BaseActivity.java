/*
 * Base for the app's activities; showContent hides both error views a layout may hold and skips
 * any id the current layout lacks.
 */
package app.core.common;

import a.b.k.n;

import android.view.View;

import net.zennetia.changeplaylistimage_spotify.R;

public class BaseActivity extends n {
	
	/**
	 * Hides the error texts, where the screen has them, so that its content shows.
	 */
	public void showContent() {
		int[] errorTextIDs = {R.id.error_text, R.id.error_text1};
		for (int id : errorTextIDs) {
			View errorText = findViewById(id);
			if (errorText != null) errorText.setVisibility(View.GONE);
		}
	}
}
