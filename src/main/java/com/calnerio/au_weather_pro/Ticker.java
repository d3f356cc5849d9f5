/*
 * Background service that keeps clock widgets current. It registers minute-tick and screen-on
 * receivers, each built with this service. onTick checks the has_clock preference and either
 * redraws the hour, minute and AM/PM text of each saved clock widget or unregisters both
 * receivers.
 */
package com.calnerio.au_weather_pro;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.calnerio.au_weather_retro.R;

public class Ticker extends Service {

    BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Common.logDebug("Ticker onStart: Setting listening now");
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so it is registered
        // here.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);

        IntentFilter screenOnfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, screenOnfilter);

        updateClocks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers the receivers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receivers may be gone already (onTick, updateClocks).
        try {
            unregisterReceivers();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    final void unregisterReceivers() {
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(screenOnReceiver);
    }

    // Stops listening when no clock widget is left, otherwise refreshes the clocks
    static void onTick(Ticker ticker) {
        if (Common.getPrefInt("has_clock", ticker, 0) == 0) {
            try {
                Common.logDebug("No clock found: stopping ticker...");
                ticker.unregisterReceivers();
            } catch (Exception e) {
            }
        } else {
            ticker.updateClocks();
        }
    }

    final void updateClocks() {
        RemoteViews views;

        // The clocks preference holds widget ids separated by commas, so "12,34" gives ids 12 and
        // 34. An empty value clears has_clock and unregisters both receivers, but the service
        // itself keeps running.
        String clockIds = Common.getPrefString("clocks", this, "");

        if (clockIds.equals("")) {
            Common.logWarning("No saved clocks found: stopping ticker");
            Common.setPrefInt("has_clock", 0, this);

            unregisterReceivers();

        } else {
            Common.logInfo("Tick: updating clocks=" + clockIds);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            String[] widgetIds = clockIds.split(",");

            for (int i = 0; i < widgetIds.length; i++) {
                // Each id has its own try, so a non-numeric entry or a failed update skips only
                // that widget.
                try {
                    int widgetid = Integer.parseInt(widgetIds[i]);

                    if (appWidgetManager.getAppWidgetInfo(widgetid) != null
                            && Manager.widgetExists(widgetid, this)) {

                        Manager.getWidgetSize(widgetid, this);

                        views = new RemoteViews(getPackageName(), R.layout.ww_layout_4x2c);

                        Common.logDebug("Ticker:updateWidgetClocks: Found clock! widgetId=" + widgetid);

                        views.setTextViewText(R.id.txtWWhour, Common.formatHour(this));
                        views.setTextViewText(R.id.txtWWminute, Common.currentMinuteString());
                        views.setTextViewText(R.id.txtWWamPM, Common.amPmLabel(this));

                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());

                        // partiallyUpdateAppWidget, available from API 11, changes only the three
                        // clock texts and keeps the rest of the widget; older versions replace the
                        // whole widget with this layout.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            widgetManager.partiallyUpdateAppWidget(widgetid, views);
                        } else {
                            widgetManager.updateAppWidget(widgetid, views);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }
}
