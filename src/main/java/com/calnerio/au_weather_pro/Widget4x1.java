/*
 * Handles host callbacks for the 4x1 widget like the 2x1 provider, except that updates register no
 * unconfigured widgets and disabling leaves WeatherService running. Updates start background work
 * and cache the ids, deletions remove the stored records, and other broadcasts whose action equals
 * a widget id open MainDrawer.
 */
package com.calnerio.au_weather_pro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

	public class Widget4x1 extends AppWidgetProvider {
		
		int[] widgetIds;
		
		@Override
		public void onUpdate(Context context, AppWidgetManager appWidgetManager,
				int[] appWidgetIds) {
			Common.logDebug("Widget4x1: Updating: starting WidgetService.");
			Common.startBackgroundWork(context);
			this.widgetIds = appWidgetIds; 
		}
		
		@Override
		public void onDeleted(Context context, int[] appWidgetIds) {
			for (int i=0;i<appWidgetIds.length;i++)
			{
				int id = appWidgetIds[i];
				Common.logDebug("Widget4x1: onDelete: deleting widgetId="+id);
				Manager.deleteWidget(id,context);
			}
			super.onDeleted(context, appWidgetIds);
		}
		
		@Override
		public void onDisabled(Context context) {
			// Only the base behaviour runs; no service shutdown is attempted here.
			super.onDisabled(context);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
			int widgetId = 0;
			Bundle extras = intent.getExtras();
			if(extras != null)
			    widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			// Deletions bypass super.onReceive so the base class does not call onDeleted a second
			// time; an id missing from the extras reads as 0.
			if ((AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))) {
				Common.logDebug("Widget4x1c: onReceive; delete widgetId="+widgetId);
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
						// Matching the action to a widget id's text opens MainDrawer, carrying the
						// widget id from the extras (0 when absent).
						if (intent.getAction().equals(String.valueOf(widgetIds[i])))
						{
							Common.logDebug("Widget4x1: onReceive; opening main for widgetId="+widgetId);
							try
							{
								Intent mainIntent = new Intent(context, MainDrawer.class);
								mainIntent.putExtra("com.calnerio.au_weather_pro.widgetId",widgetId);
								mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(mainIntent);
							}
							catch(Exception e)
							{
								Common.logHandledError("Widget4x1: onReceive", e);
							}
						}
					}
				}
				super.onReceive(context, intent);
			}
		}

	
}
