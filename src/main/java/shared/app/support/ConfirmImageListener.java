/*
 * The Ok button of the rotate dialog. It takes the rotated preview as the chosen image and closes
 * the dialog.
 */
package shared.app.support;

import android.app.AlertDialog;
import android.view.View;

import net.zennetia.changeplaylistimage_spotify.MainActivity;

/**
 * The rotate dialog's Ok button: makes the rotated preview the image to upload and closes the dialog.
 */
public class ConfirmImageListener implements View.OnClickListener {
	public MainActivity mainActivity;
	public AlertDialog dialog;
	
	public ConfirmImageListener(MainActivity mainActivity, AlertDialog dialog) {
		this.mainActivity = mainActivity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// After this, selectedBitmap is what upload sends; MainActivityTest sees 250 by 500 after
		// one right turn of an 80 by 40 picture.
		mainActivity.selectedBitmap = mainActivity.previewBitmap;
		// Any non-null value marks that an image is chosen; uploadImage sends selectedBitmap.
		mainActivity.selectedImage = String.valueOf(mainActivity.selectedBitmap);
		dialog.dismiss();
	}
}
