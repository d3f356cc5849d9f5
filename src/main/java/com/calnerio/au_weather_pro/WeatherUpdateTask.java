/*
 * Refreshes a widget's data in the background: it loads the observation, forecast and UV values
 * for the given ids, then redraws the widget through the service on the UI thread.
 */
package com.calnerio.au_weather_pro;

import android.os.AsyncTask;

final class WeatherUpdateTask extends AsyncTask {
	final WeatherService service;
    int locId = 0;
    int forecastId = 0;
    int mode = 0;

    WeatherUpdateTask(WeatherService service) {
		this.service = service;
	}

    @Override
    protected final Object doInBackground(Object[] params) {
        // Expects three Integers, locId, forecastId and mode; they are kept in fields so
        // onPostExecute can pass them on.
        Integer[] args = (Integer[]) params;
        this.locId = args[0];
        this.forecastId = args[1];
        this.mode = args[2];
        Common.logInfo("WeatherService: ASYNC Updating observations & forecasts (loc_id=" + this.locId + ").");

        StationData.loadObservation(this.locId, this.service.context);
        StationData.loadForecast(this.forecastId, this.service.context);
        UVindex.checkUpdateUVvalues(this.locId, this.service.context);

        return 1L;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Common.logInfo("WeatherService: ASYNC update complete - updating widget");

        this.service.updateWidget(this.locId, this.forecastId, this.mode);
    }
}
