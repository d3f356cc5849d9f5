/*
 * Forwards each touch on its view to Main's gestureDetector and returns whether the detector
 * consumed it.
 */
package com.calnerio.au_weather_pro;

import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {
	MainTouchListener(Main main) {
		super();
		this.main = main;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		return this.main.gestureDetector.onTouchEvent(event);
	}

	final Main main;
}
