/*
 * Handles host callbacks for the 2x1 widget: updates register any new ids and start background
 * work, deletions remove the stored widget records, and disabling stops WeatherService once no
 * widgets remain. onReceive routes deletions itself and opens MainDrawer for broadcasts whose
 * action equals a widget id, then hands other broadcasts to the base class.
 */
package com.calnerio.au_weather_pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WeatherWidget extends AppWidgetProvider {
	
	/**
	 * Widget ids seen by this instance, set in onUpdate or looked up in onReceive.
	 */
	int[] widgetIds;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		Common.logDebug("WeatherWidget 2x1: Updating: starting WidgetService.");
		// a widget added without a configuration screen gets its record here
		Manager.addUnconfiguredWidgets(context, appWidgetIds, "2x1");
		Common.startBackgroundWork(context);
		this.widgetIds = appWidgetIds;    
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i=0;i<appWidgetIds.length;i++)
		{
			int id = appWidgetIds[i];

			Common.logDebug("WeatherWidget2x1: onDelete: deleting widgetId="+id);
			Manager.deleteWidget(id,context);
		}
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		// The service stops only when the manager count is zero or less and Manager reports no
		// widgets left.
		if (Common.getManagerCount(context)<=0)
		{
			if (Common.logEnabled)
				Log.i("Au_Weather Retro", "WeatherWidget2x1: No more widgets bye bye now: stopping WeatherService.");
			if (!Manager.widgetsExist(context))
			{
				if (Common.logEnabled)
					Log.i("Au_Weather Retro", "WeatherWidget 2x1: No more widgets: stopping WeatherService.");
				context.stopService(new Intent(context,WeatherService.class));
			}
		}
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		int widgetId = 0;
		Bundle extras = intent.getExtras();
		if(extras != null)
		    widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

		// Deletions are handled here and not passed to super.onReceive, so onDeleted runs once per
		// broadcast; an id missing from the extras reads as 0.
		if ((AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))) {
			Common.logDebug("WeatherWidget2x1: onReceive; delete widgetId="+widgetId);
		    if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
		        this.onDeleted(context, new int[] { widgetId });
		}
		else 
		{
			// A new instance has not had onUpdate: the ids are the host's.
			if (widgetIds==null) widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
			if (widgetIds!=null)
			{
				for (int i = 0;i<widgetIds.length;i++)
				{
					// A broadcast whose action is the text of a widget id, such as "42", opens
					// MainDrawer; the widget id passed on is the one from the extras.
					if (intent.getAction().equals(String.valueOf(widgetIds[i])))
					{
						Common.logDebug("WeatherWidget2x1: onReceive; opening main for widgetId="+widgetId);
						try
						{
							Intent mainIntent = new Intent(context, MainDrawer.class);
							mainIntent.putExtra("com.calnerio.au_weather_pro.widgetId",widgetId);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mainIntent);
						}
						catch(Exception e)
						{
							Common.logHandledError("WeatherWidget2x1: onReceive", e);
						}
					}
				}
			}
			// Standard actions, including updates, reach onUpdate and the other callbacks through
			// the base class.
			super.onReceive(context, intent);
		}
	}

	
}
