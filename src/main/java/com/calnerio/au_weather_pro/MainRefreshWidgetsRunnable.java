/*
 * Updates Main once new station data has arrived: it hides the progress bar and redraws the
 * station data. Background work to refresh home-screen widgets starts only when at least one
 * widget exists; with none, it just logs.
 */
package com.calnerio.au_weather_pro;

import android.util.Log;
import android.view.View;

final class MainRefreshWidgetsRunnable implements Runnable {
	MainRefreshWidgetsRunnable(Main main) {
		super();
		this.main = main;
	}

	public final void run() {

		if (Common.logEnabled) Log.d ("Au_Weather Retro", "Thread returned.");

		main.progressBar.setVisibility (View.INVISIBLE);

		main.displayStationData ();

		// if widgets have been created, update them to show new data
		if (Common.getManagerCount(main.context) > 0) {
            Common.logDebug(Common.getManagerCount(main.context) + " widgets found: refreshing widget via WeatherService");
            Common.startBackgroundWork(main.context);

		}
		else Common.logInfo("No widgets found to update.");
	}

	final Main main;
}
