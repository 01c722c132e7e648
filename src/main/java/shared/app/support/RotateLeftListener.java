/*
 * Binds one rotate-dialog button to MainActivity.rotateImage with a fixed -90 degrees. It acts on
 * the dialog's preview ImageView on every click.
 */
package shared.app.support;

import android.view.View;
import android.widget.ImageView;

import net.zennetia.changeplaylistimage_spotify.MainActivity;

/**
 * The rotate dialog's Rotate Left button: turns the preview by -90 degrees.
 */
public class RotateLeftListener implements View.OnClickListener {
	public MainActivity mainActivity;
	/**
	 * The preview handed to rotateImage on each click.
	 */
	public ImageView imageView;
	
	public RotateLeftListener(MainActivity mainActivity, ImageView imageView) {
		this.mainActivity = mainActivity;
		this.imageView = imageView;
	}
	
	@Override
	public void onClick(View view) {
		MainActivity.rotateImage(mainActivity, -90, imageView);
	}
}
