/*
 * Shows an about screen with the action bar's home control enabled, touch feedback on two link
 * rows and a mail row, and the installed version name. A tapped link view opens its matching web
 * page in a browser, the mail row opens a mail composer, and the home item closes the screen.
 */
package net.zennetia.changeplaylistimage_spotify;

import a.b.k.n;
import a.b.k.u0;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.common.TouchFeedbackListener;
import app.core.common.Utils;

public class About extends n {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m().c(true);
		// code for showing up arrow at top of action bar
		((u0) m()).g(2, 2);
		
		setTitle("About");
		setContentView(R.layout.activity_about);
		
		LinearLayout sendMail = findViewById(R.id.sendMailID);
		
		TextView[] linkViews = {findViewById(R.id.openFastAndroidNetworkingWebsiteID),
				findViewById(R.id.openFastAndroidNetworkingLicenseID)};
		
		// One Utils instance is shared by all three TouchFeedbackListener objects.
		Utils utils = new Utils();
		
		for (int i = 0; i < linkViews.length; i++) {
			linkViews[i].setOnTouchListener(new TouchFeedbackListener(utils));
		}
		sendMail.setOnTouchListener(new TouchFeedbackListener(utils));
		
		try {
			// If the lookup throws, the stack trace is printed and the version view keeps the text
			// its layout gives it.
			String version = getPackageManager().getPackageInfo (getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.version_name)).setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// respond to the click of up arrow in action bar
			case android.R.id.home:
				finish();
				break;
		}
		// Home finishes the activity, and every item, home included, still reaches the superclass
		// so its default handling runs.
		return (super.onOptionsItemSelected(item));
	}
	
	/**
	 * This method opens the particular website.
	 * @param view this View
	 */
	public void openWebsite(View view) {
		// This default target is kept when the view's id matches neither link id below.
		Uri uri = Uri.parse("https://google.com");
		
		switch (view.getId()) {
			case R.id.openFastAndroidNetworkingWebsiteID:
				uri = Uri.parse("https://github.com/amitshekhariitbhu/Fast-Android-Networking");
				break;
				
			case R.id.openFastAndroidNetworkingLicenseID:
				uri = Uri.parse("https://github.com/amitshekhariitbhu/Fast-Android-Networking/blob/master/LICENSE");
				break;
		}
		
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(openBrowser);
	}
	
	/**
	 * Opens a mail app to contact the developer.
	 * @param view this view
	 */
	public void sendMail(View view) {
		// ACTION_SENDTO with a mailto URI is matched by mail apps, and no subject or body is added
		// here.
		Intent send = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:support@contact.example");
		send.setData(uri);
		startActivity(send);
	}
}
