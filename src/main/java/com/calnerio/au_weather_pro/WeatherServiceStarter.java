/*
 * Restarts WeatherService from a background thread. It stops any running instance, ignoring
 * failures, then starts the service again with the current widget ids from Manager as an int array
 * extra.
 */
package com.calnerio.au_weather_pro;

import android.content.Intent;

// Thread that restarts the weather service with the current widget ids
final class WeatherServiceStarter extends Thread {

    WeatherServiceStarter() {
        super();
    }

    @Override
    public final void run() {

        Intent startServiceIntent = new Intent();
        startServiceIntent.setClass(Common.appContext, WeatherService.class);

        try {
            Common.appContext.stopService(startServiceIntent);
        }
        catch (Exception e) {
            // Ignore failures stopping the service
        }

        int[] ids = Manager.getWidgetIds(Common.appContext);
        startServiceIntent.putExtra("com.calnerio.au_weather_pro.widgetIds", ids);
        Common.logDebug("startWeatherService: starting weather service.");
        Common.appContext.startService(startServiceIntent);

    }

}
