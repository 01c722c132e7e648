package b.c.b.a.a;

import android.content.Context;

/**
 * Plain stand-in for the ads library's interstitial (shrunk name b.c.b.a.a.g): a load always
 * succeeds, and showing it closes it at once, as no ad service is had.
 */
public class g {
	private boolean loaded;
	private b_2 listener;

	public g(Context context) {
	}

	/** Sets the ad unit. */
	public void d(String adUnitId) {
	}

	/** Loads. */
	public void b(d_2 request) {
		loaded = true;
	}

	/** Sets the listener. */
	public void c(b_2 listener) {
		this.listener = listener;
	}

	/** Whether it is loaded. */
	public boolean a() {
		return loaded;
	}

	/** Shows it; the user closes it at once. */
	public void f() {
		// This closes and calls the listener even when nothing is loaded; the ads library shows
		// nothing then.
		loaded = false;
		if (listener != null) {
			listener.f();
		}
	}
}
