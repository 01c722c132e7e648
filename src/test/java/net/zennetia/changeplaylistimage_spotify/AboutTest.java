/*
 * Checks two things under Robolectric. The About screen, opened from the list screen's first menu
 * item, shows the version, two library links and a support mail. The one-hour token window of
 * Utils.isTokenValid is pinned at both edges.
 */
package net.zennetia.changeplaylistimage_spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.core.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutFromTheMenuShowsVersionLinksAndMail() {
		AllPlaylists allPlaylists = Robolectric.buildActivity(AllPlaylists.class).setup().get();
		// A RoboMenu lets the test build and select the options menu without an action bar.
		RoboMenu menu = new RoboMenu(allPlaylists);
		allPlaylists.onCreateOptionsMenu(menu);
		allPlaylists.onOptionsItemSelected(menu.getItem(0));
		Intent started = shadowOf(allPlaylists).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());

		// About is built from the very intent the menu produced, as the app would start it.
		About about = Robolectric.buildActivity(About.class, started).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		// Each link click starts a view intent, and only its data string is checked, not which app
		// handles it.
		about.findViewById(R.id.openFastAndroidNetworkingWebsiteID).performClick();
		assertEquals("https://github.com/amitshekhariitbhu/Fast-Android-Networking", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.openFastAndroidNetworkingLicenseID).performClick();
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/blob/master/LICENSE"));
		about.findViewById(R.id.sendMailID).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@contact.example", mail.getDataString());
	}

	@Test
	public void tokenIsValidForAnHourAfterItWasSaved() {
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", 0);
		long now = System.currentTimeMillis() / 1000;
		Utils utils = new Utils();
		// A timestamp alone fails, because contains("token") is checked first.
		preferences.edit().putLong("current_time", now).commit();
		assertFalse(utils.isTokenValid(preferences));
		// 3590 s old: now - 3590 + 3600 = now + 10, which is greater than now, so the token is
		// valid.
		preferences.edit().putString("token", "t").putLong("current_time", now - 3590).commit();
		assertTrue(utils.isTokenValid(preferences));
		// Exactly 3600 s old: the sum equals now and the strict > fails, so the hour is an
		// exclusive limit.
		preferences.edit().putLong("current_time", now - 3600).commit();
		assertFalse(utils.isTokenValid(preferences));
	}
}
