package b.c.b.a.a;

import android.content.Context;

/**
 * Plain stand-in for the ads library's banner size (shrunk name b.c.b.a.a.e_2): a width in dp.
 */
public class e_2 {
	public final int width;

	private e_2(int width) {
		this.width = width;
	}

	/** The adaptive banner size for a width in dp. */
	public static e_2 a(Context context, int width) {
		return new e_2(width);
	}
}
