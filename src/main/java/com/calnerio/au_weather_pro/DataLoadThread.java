/*
 * Fetches the observation and forecast for Main's station and forecast ids, then checks the UV
 * values. It then posts Main's updateRunnable to Main's handler, so the screen refresh runs on
 * that handler's thread after all three loads have returned.
 */
package com.calnerio.au_weather_pro;

final class DataLoadThread extends Thread {
	DataLoadThread(Main main) {
		super();
		this.main = main;
	}

	public final void run() {
		StationData.loadObservation(this.main.stationId, this.main.context);
        StationData.loadForecast(this.main.forecastId, this.main.context);

		// check sun/uv reload
		UVindex.checkUpdateUVvalues(this.main.stationId, this.main.context);

		// done
		this.main.handler.post(this.main.updateRunnable);
	}

	final Main main;
}
