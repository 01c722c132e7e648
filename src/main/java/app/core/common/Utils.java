/*
 * Checks from stored preferences whether the saved access token is still usable.
 */
package app.core.common;

import android.content.SharedPreferences;

public class Utils {
	
	/**
	 * True only when a token exists and was saved less than 3600 s ago, as current_time (seconds)
	 * records.
	 */
	public boolean isTokenValid(SharedPreferences preferences) {
		// Example: saved 3590 s ago gives now + 10 > now, which is valid; saved 3600 s ago gives
		// exactly now, which is not.
		return preferences.contains("token") && preferences.getLong("current_time", 0) + 3600 > System.currentTimeMillis() / 1000;
	}
}
