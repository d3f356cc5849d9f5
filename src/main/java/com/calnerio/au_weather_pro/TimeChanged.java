package com.calnerio.au_weather_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Time or time zone changed: reset the last updated value
 */
public class TimeChanged extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Common.logInfo("Time/time zone changed - updating last updated value");

        // Stored update times can no longer be compared once the clock or zone changes.
        StationData.resetLastUpdate(context);
    }
}
