package a.g.d;

import android.app.Activity;

/**
 * Stand-in for the compat library's activity helpers (shrunk name a.g.d.e_2): asks for permissions.
 */
public class e_2 {
	public static void f(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
