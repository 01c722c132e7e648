package a.b.k;

import android.content.Context;

import b.b.g.e_2;
import b.c.b.a.a.o.b_2;
import b.c.b.a.a.o.c_2;

/**
 * Stand-in for the static start calls that the shrunk build gathered here (shrunk name a.b.k.m0): the
 * network library's start and the ads start.
 */
public class m0 {
	/** Starts the network library: makes its request queue. */
	public static void s0(Context context) {
		e_2.b();
	}

	/** Starts the ads stand-in, which needs nothing, and tells the listener so. */
	public static void t0(Context context, c_2 listener) {
		// The listener hears back at once, before t0 returns, unlike the ads library, which
		// answers once its start finishes.
		listener.a(new b_2());
	}
}
