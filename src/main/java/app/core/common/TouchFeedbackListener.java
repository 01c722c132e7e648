/*
 * A touch listener that gives pressed feedback by alpha only and leaves click handling to the
 * view.
 */
package app.core.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. It returns false, so the view's own click still runs.
 */
public class TouchFeedbackListener implements View.OnTouchListener {
	public Utils utils;
	
	public TouchFeedbackListener(Utils utils) {
		this.utils = utils;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Other actions, such as ACTION_MOVE, leave the alpha as it is; a cancelled touch restores
		// it like a release.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				view.setAlpha(1f);
				break;
		}
		return false;
	}
}
