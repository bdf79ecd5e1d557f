/*
 * Both paths end in hideKeyboard, which hides the keyboard through the token of the activity's
 * decor view, whichever view holds the focus.
 */
package com.quavetec.musicworld;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when the user touches outside a text field or leaves the screen.
 */
public class ScreenHelper {

	private static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Walks the tree as it is at call time, so views added later get no listener. The touch
	 * listener returns false, so each touch still reaches the view's own handling.
	 */
	public static void setUp(final Activity activity, View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(activity);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setUp(activity, group.getChildAt(i));
			}
		}
	}

	public static void onBackPressed(Activity activity) {
		hideKeyboard(activity);
	}
}
