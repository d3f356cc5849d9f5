/*
 * Hides Main's indeterminate progress indicator when run.
 */
package com.calnerio.au_weather_pro;

final class MainHideProgressRunnable implements Runnable {
	MainHideProgressRunnable(Main main) {
		super();
		this.main = main;
	}

	public final void run() {
		main.setProgressBarIndeterminateVisibility(false);
	}

	final Main main;
}
