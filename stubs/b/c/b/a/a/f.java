package b.c.b.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plain stand-in for the ads library's banner view (shrunk name b.c.b.a.a.f): no ad service is had,
 * so a loaded banner is a grey box of the asked width that names its unit.
 */
public class f extends TextView {
	private String adUnitId;
	private e_2 adSize;

	public f(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(e_2 adSize) {
		this.adSize = adSize;
	}

	/** Loads the banner. */
	public void e(d_2 request) {
		setText("Ad: " + adUnitId);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setWidth((int) (adSize.width * getResources().getDisplayMetrics().density));
	}
}
