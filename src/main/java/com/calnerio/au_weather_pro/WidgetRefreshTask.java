/*
 * Refreshes notification data in the background: it reloads the observation and forecast only when
 * StationData reports the location stale and the device is online. Then, on the UI thread, it
 * always posts the wear notification and adds the SWX notification when
 * StationData.requiresUpdateSWX says so.
 */
package com.calnerio.au_weather_pro;

import android.os.AsyncTask;

final class WidgetRefreshTask extends AsyncTask {
    int locId = 0;
    int forecastId = 0;

    WidgetRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Expects at least [locId, forecastId]; fewer elements throw. forecastId is the id
        // passed to loadForecast.
        Integer[] args = (Integer[]) params;
        this.locId = args[0];
        this.forecastId = args[1];

        // Both checks must pass; when offline or when data is fresh, the stored values stay and
        // the notifications use those.
        if (StationData.requiresUpdate(this.locId, Manager.appContext)
                        && Common.isConnected(Manager.appContext)) {
            Common.logInfo("updateNotificationTask: " + "ASYNC Updating notifications observations & forcasts (loc_id=" + this.locId + ").");
            StationData.loadObservation(this.locId, Manager.appContext);
            StationData.loadForecast(this.forecastId, Manager.appContext);
        }

        return 1L;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Common.logInfo("updateNotificationTask: " + "ASYNC upate complete - updating notification");
        Manager.showWearNotification(this.locId, this.forecastId, Manager.appContext);
        if (StationData.requiresUpdateSWX(Manager.appContext)) {
	       Manager.showSwxNotification(this.locId, this.forecastId, Manager.appContext);
        }
    }
}
