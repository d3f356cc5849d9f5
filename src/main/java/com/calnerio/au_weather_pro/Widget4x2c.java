/*
 * Provider for the 4x2c widget: it works like Widget4x2, except that every update first passes the
 * updated ids to Manager.addUnconfiguredWidgets with type 4x2c, before background work starts.
 * Deletes drop records through Manager, and a broadcast whose action equals one of the widget ids
 * opens MainDrawer.
 */
package com.calnerio.au_weather_pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Widget4x2c extends AppWidgetProvider {
	
	/**
	 * Ids from the last onUpdate on this instance; until then onReceive asks the host for them.
	 */
	int[] widgetIds;
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		for(int i = 0; i < appWidgetIds.length; i++) {
			int delWidgetId = appWidgetIds[i];
			Common.logDebug("Widget4x2c: onDelete: deleting widgetId=" + delWidgetId);
			Manager.deleteWidget(delWidgetId, context);
		}
		
		super.onDeleted(context, appWidgetIds);
		
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();		
		// 0 when extras are missing or hold no widget id.
		int widgetId = 0;		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		}
		
		// Handled without calling super, whose own dispatch would call onDeleted a second time.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Common.logDebug("Widget4x2c: onReceive; delete widgetId=" + widgetId);
			            
			if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context, new int[] { widgetId });
			}
		} else {
			if(widgetIds == null) widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
			if(widgetIds != null) {
				for (int i = 0; i < widgetIds.length; i++) {
					// Each id is compared as text with the action, for example id 7 against "7";
					// the id handed to MainDrawer is the one from the extras.
					if (intent.getAction().equals(String.valueOf(widgetIds[i]))) {
						Common.logDebug("Widget4x2c: onReceive; opening main for widgetId=" + widgetId);
						try {
							Intent mainIntent = new Intent(context, MainDrawer.class);
							mainIntent.putExtra("com.calnerio.au_weather_pro.widgetId", widgetId);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mainIntent);
						} catch (Exception e) {
							Common.logHandledError("Widget4x2c: onReceive", e);
						}
					}
				}
			}
			// Non-delete broadcasts reach the standard dispatch, which calls onUpdate for update
			// broadcasts.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		Common.logDebug("Widget4x2: Updating: starting WidgetService.");
		// a widget added without a configuration screen gets its record here
		Manager.addUnconfiguredWidgets(context, appWidgetIds, "4x2c");
		// Background work starts only after the records exist.
		Common.startBackgroundWork(context);
		
		widgetIds = appWidgetIds;
		
	}

}
