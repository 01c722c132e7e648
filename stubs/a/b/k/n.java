package a.b.k;

import android.app.Activity;

/**
 * Stand-in for the compat library's activity (shrunk name a.b.k.n), built on the platform's Activity.
 */
public class n extends Activity {
	/** The action bar, wrapped so that the compat calls reach the platform's one. */
	public u0 m() {
		return new u0(getActionBar());
	}
}
