package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the material library's Snackbar: a dark bar with its text and action button at the
 * bottom of the screen, shown by j() and gone after its duration or when dismissed.
 */
public class Snackbar {
	private final ViewGroup parent;
	private final LinearLayout bar;
	private final int duration;

	private Snackbar(View view, CharSequence text, int duration) {
		parent = view.getRootView().findViewById(android.R.id.content);
		this.duration = duration;
		bar = new LinearLayout(view.getContext());
		bar.setBackgroundColor(Color.rgb(50, 50, 50));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView message = new TextView(view.getContext());
		message.setText(text);
		message.setTextColor(Color.WHITE);
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** Makes a bar; duration -2 is indefinite, -1 short, 0 long. */
	public static Snackbar h(View view, CharSequence text, int duration) {
		return new Snackbar(view, text, duration);
	}

	/** Sets the action. */
	public Snackbar i(CharSequence text, View.OnClickListener listener) {
		Button action = new Button(bar.getContext());
		action.setText(text);
		// A tap only calls the listener here; the material library's bar also dismisses itself.
		action.setOnClickListener(listener);
		bar.addView(action);
		return this;
	}

	/** Shows the bar. */
	public void j() {
		parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		if (duration != -2) {
			// Any other duration lasts 2750 ms here; the material library takes a positive
			// duration as milliseconds.
			bar.postDelayed(() -> a(2), duration == -1 ? 1500 : 2750);
		}
	}

	/** Dismisses the bar. */
	public void a(int event) {
		parent.removeView(bar);
	}
}
