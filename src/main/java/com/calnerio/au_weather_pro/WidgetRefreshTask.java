package com.calnerio.au_weather_pro;

import android.os.AsyncTask;

/**
 * Refreshes station data off the UI thread, then rebuilds the wear notification on it.
 */
final class WidgetRefreshTask extends AsyncTask {
    int locId = 0;
    int observationId = 0;

    private WidgetRefreshTask() {
    }

    WidgetRefreshTask(byte tag) {
        this();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Expects at least [locId, observationId]; fewer elements throw. observationId is the id
        // passed to loadForecast.
        Integer[] args = (Integer[]) params;
        this.locId = args[0];
        this.observationId = args[1];

        // Skips network work when data is current or the device is offline; onPostExecute still
        // shows the notification.
        if (StationData.requiresUpdate(this.locId, Manager.appContext)
                        && Common.isConnected(Manager.appContext)) {
            Common.logInfo("updateNotificationTask: " + "ASYNC Updating notifications observations & forcasts (loc_id=" + this.locId + ").");
            StationData.loadObservation(this.locId, Manager.appContext);
            StationData.loadForecast(this.observationId, Manager.appContext);
        }

        return 1L;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Common.logInfo("updateNotificationTask: " + "ASYNC upate complete - updating notification");
        Manager.showWearNotification(this.locId, this.observationId, Manager.appContext);
        if (StationData.requiresUpdateSWX(Manager.appContext)) {
	       Manager.showSwxNotification(this.locId, this.observationId, Manager.appContext);
        }
    }
}
