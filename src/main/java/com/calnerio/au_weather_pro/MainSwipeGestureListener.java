/*
 * Turns horizontal flings on Main into moves to the next or previous favourite.
 */
package com.calnerio.au_weather_pro;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MainSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	MainSwipeGestureListener(Main main) {
		super();
		this.main = main;
	}

	public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		try {
			// ignore mostly vertical swipes
			if (!(Math.abs(start.getY() - end.getY()) > 250f)) {
				float deltaX = start.getX() - end.getX();
				// Forward needs more than 120 px of right-to-left travel at over 200 px/s. For
				// example, a start x of 400 and an end x of 250 give deltaX 150, which shows the
				// next favourite.
				if (deltaX > 120f && Math.abs(velocityX) > 200f) {
					Main.showNextFavourite(this.main);
				}
				else if (end.getX() - start.getX() > 120f && Math.abs(velocityX) > 200f)
				{
					Main.showPreviousFavourite(this.main);
				}
			}
		} catch(Exception ignored) {
		}

		// The fling is never reported as consumed, and any exception thrown while reading the
		// events is swallowed.
		return false;
	}

	final Main main;
}
