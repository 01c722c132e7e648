package a.b.k;

import android.app.ActionBar;

/**
 * Stand-in for the compat library's action bar (shrunk name a.b.k.u0), handing on to the platform's
 * ActionBar.
 */
public class u0 {
	public final ActionBar actionBar;

	public u0(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	/** Shows the up arrow (home as up). */
	public void c(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** Sets the display options under the mask. */
	public void g(int options, int mask) {
		actionBar.setDisplayOptions(options, mask);
	}
}
