/*
 * Keeps home-screen weather widgets drawn and, when any widget follows the device position,
 * listens for location changes. Each start command runs runService, which resolves the widget ids
 * and maps each widget to an observation station and the nearest forecast location. It queues a
 * background refresh when data is stale and a network is up, and draws the widget at once from
 * stored data through updateWidget. updateWidget builds a RemoteViews for the widget's size into
 * the shared widgetViews field, which setForecastViews then fills further, so setForecastViews is
 * only valid during an updateWidget call. A location fix that differs from the stored one reruns
 * runService with the last start intent.
 */
package com.calnerio.au_weather_pro;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeatherService extends Service implements
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener 
{

	/**
	 * Views for the widget being drawn; replaced at the start of each updateWidget and read by
	 * setForecastViews.
	 */
	private RemoteViews widgetViews;
	/**
	 * Ids handled by the latest runService pass; holds the single placeholder -1 when none are
	 * known.
	 */
	private int[] widgetIds;
	Context context;
	SharedPreferences prefs;
	
	// Location
	private LocationRequest location_req;
	/**
	 * Created on first need and kept across start commands; connecting it leads to onConnected,
	 * which registers for updates.
	 */
	private LocationClient locationClient;
	/**
	 * Intent of the most recent start command, kept so a location change can rerun runService with
	 * the same widget ids.
	 */
	private Intent intent;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding is refused by returning null.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent = intent;
		context = getApplicationContext();
		Common.logInfo("Weather service start");
		
		// Widgets are drawn before the location listener is set up, so a widget that follows the
		// device first shows the last stored default station.
		runService(intent);
		Common.startClockTicker(context);
		
		super.onStartCommand(intent, flags, startId);
		
		// A manager count of -1 ends location updates and asks the system to stop the service.
		if (Common.getManagerCount(this)==-1)
		{
			stopLocationUpdates();
			stopSelf();
		}
		// Turn on location listener, required if one of the widgets
		// is set to use the current location.
		if (Manager.hasZeroLocWidget(this))
		{
			// Location

			if (locationClient == null)
				locationClient = new LocationClient(this, this, this);
	
			// A client not yet connected is connected first, and onConnected then starts updates;
			// an already connected client registers at once.
			if (!locationClient.isConnected())
				locationClient.connect();
	
			else
				startLocationUpdates();
		}
		else
		{
			stopLocationUpdates();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// may deliver a null intent, which runService handles in its catch.
		return START_STICKY;
	}

	@Override
	public void onDestroy() 
	{
		// Releases the location client so no listener outlives the service.
		stopLocationUpdates();
		super.onDestroy();
	}

	/**
	 * Draws every widget in widgetIds and queues a background refresh for those whose station data
	 * is stale.
	 */
	private void runService(Intent intent)
	{
		// Get preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);	
		Common.logDebug("WeatherService: Starting.");
		// Explicit ids in the start intent win; otherwise all ids known to Manager are used. A
		// null intent, as on a sticky restart, throws on hasExtra and lands in the catch with the
		// same fallback.
		try
		{
			if (intent.hasExtra("com.calnerio.au_weather_pro.widgetIds"))
				widgetIds = intent.getIntArrayExtra("com.calnerio.au_weather_pro.widgetIds");
			else
			{
				Common.logDebug("No widget IDs passed: Using widget IDs from database.");
				widgetIds = Manager.getWidgetIds(this);
			}
		}
		catch(Exception e)
		{
			Common.logHandledError("WeatherService.runService: getting widget extras",e);
			Common.logDebug("Using widget IDs from database.");
			widgetIds = Manager.getWidgetIds(this);
		}

		// Null or empty id lists become the single id -1, so the loop still runs once; -1 then
		// goes through the same existence check as any other id.
		if (widgetIds==null)
		{
			Common.logDebug("WeatherService:  widgetIds==null -  going with  location  from  settings");
			widgetIds = new int[]{-1};
		}
		else if (widgetIds.length==0)
		{
			Common.logDebug("WeatherService: no widget id passed - going with location from settings");
			widgetIds = new int[]{-1};
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		// loop over all widgets
		for (int i = 0; i < widgetIds.length ; i++)
		{
			int wId = widgetIds[i];

			// Host info is looked up only for logging; a missing entry does not skip the widget.
			AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(wId);
			if(info == null)
				Common.logDebug("WeatherService: widget id="+wId+" no info found: ignoring");
			else
				Common.logDebug("WeatherService: widget provider label="+info.label);

			// Only widgets with a stored Manager record are drawn; ids without one, such as a
			// widget still being configured, are skipped.
			if(!Manager.widgetExists(wId,context))
				Common.logDebug("WeatherService: widgetId="+wId+" not found - configuring?");
			else
			{	
				Common.logDebug("WeatherService: widgetId="+wId);
				int loc_id = Manager.getWidgetLocId(wId, context);
				Common.logDebug("WeatherService: widget loc_id="+loc_id);
				// A location id of 0 marks a widget that follows the device position; it is
				// swapped for the default station id so everything below works with a real
				// station.
				if (loc_id==0)
				{
					
					// Get the most recent closest obs station.
					loc_id = Common.getDefaultLocId(context);
					Common.logDebug("WeatherService: going with closest cityId="+loc_id);
					if (StationData.requiresUpdate(loc_id,this))
					{
		            	Intent listenerIntent = new Intent(context, WeatherService.class);
		            	PendingIntent locationListenerPendingIntent = PendingIntent.getService(context, 0, listenerIntent, PendingIntent.FLAG_ONE_SHOT);
	
		            	Common.logInfo("WeatherService: Registering location update intent.");
					}
	
				}
				// The forecast location is whichever one lies closest to the station's
				// coordinates, so the observation and forecast ids can differ.
				Location stationLocation = StationData.getStationLocation(loc_id,context);
				int for_loc_id = Common.getClosestForecastLocId(context, stationLocation);
				// Get data and update the widget
				if (StationData.requiresUpdate(loc_id,this) && Common.isConnected(context))
				{
					Common.logInfo("WidgetService: ASYNC Updating observations & forecasts (loc_id="+loc_id+").");
					new com.calnerio.au_weather_pro.WeatherUpdateTask(this).execute(new Integer[] {loc_id, for_loc_id, wId});
				}
				else
				{
					if (Common.logEnabled)
						Log.i("Au_Weather Retro","WidgetService: not eligible for update.");
				}
				// Drawn at once from stored data, whether or not a refresh was queued.
				updateWidget(loc_id,for_loc_id,wId);
			}
		}
	}

	/**
	 * Display weather data in Widget.
	 * 
	 * @param loc_id station id
	 * @param for_loc_id forecast location id
	 * @param wId widget id
	 */
	protected final void updateWidget(int loc_id, int for_loc_id, int wId)
	{
		int iconResId;
		String wSize;
		Common.logDebug("WeatherService: Updating widget="+wId);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

		// Per-widget settings supply the layout size, name visibility and background code.
		ContentValues widgetSettings = Manager.getWidgetSettings(wId, context);


		// The size string selects the layout here and, in the second switch below, the
		// size-specific content.
		switch (widgetSettings.getAsString("size"))
		{
		case "2x1":
			Common.logDebug("WeatherService: Updating widget 2x1, id="+wId);
			widgetViews = new RemoteViews(context.getPackageName(),R.layout.ww_layout);
			break;
		case "4x2c":
			widgetViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x2c);
			break;
		case "4x2":
			Common.logDebug("WeatherService: Updating widget 4x2, id="+wId);
			widgetViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x2);
			break;
		case "4x1":
			Common.logDebug("WeatherService: Updating widget 4x1, id="+wId);
			widgetViews = new RemoteViews(context.getPackageName(), R.layout.ww_layout_4x1);
			break;
		default:
		}

		// Tapping the widget opens Start, or Favourites when Common.adsEnabled is set, with the
		// widget's location id as an extra.
		Intent intent = new Intent(context, Start.class);
		
		// Check for Ads enabled
		if (Common.adsEnabled)
			intent = new Intent(context,Favourites.class);
		
		// Reuse the activity if it is already at the top of the history stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Common.logDebug("setIntents: loc_id="+loc_id);

		intent.putExtra("com.calnerio.au_weather_pro.loc_id",loc_id);

		// Using the widget id as request code keeps one PendingIntent per widget, and
		// FLAG_CANCEL_CURRENT replaces any older one so a tap carries the current loc_id. The same
		// intent is attached to three areas of the layout.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,wId, intent,	PendingIntent.FLAG_CANCEL_CURRENT);
		widgetViews.setOnClickPendingIntent(R.id.llWidgetRelative, pendingIntent);
		widgetViews.setOnClickPendingIntent(R.id.relSummary, pendingIntent);
		widgetViews.setOnClickPendingIntent(R.id.relativeLayout2, pendingIntent);

		// Display Station values.

		// Get colours from settings.
		int tempColour = Common.getPrefInt("widgitTempColour", context, getResources().getColor(R.color.textgreen));

		// This colour and the ones around it fall back to a resource colour when the preference is
		// unset.
		int textColour = Common.getPrefInt("widgitTextColour", context, getResources().getColor(R.color.white));

		int minColour = Common.getPrefInt("minWidgitColour", context, getResources().getColor(R.color.widgetbluetemp));

		int maxColour = Common.getPrefInt("maxWidgitColour", context, getResources().getColor(R.color.redtemp));


		// Get the widget size.
		wSize = widgetSettings.getAsString("size");

		// Get the station summary (name, temperature) for the location.
		String[] summary = StationData.getStationSummary(loc_id,context);
		// summary[0] is the station name and summary[1] its temperature text.
		String stationName = summary[0];
		boolean showName = widgetSettings.getAsBoolean("show_name");
		if (showName)
		{
			widgetViews.setTextViewText(R.id.txtWWStation, stationName);
			widgetViews.setViewVisibility(R.id.txtWWStation, View.VISIBLE);
			widgetViews.setTextColor(R.id.txtWWStation, textColour);

		}
		else
			widgetViews.setViewVisibility(R.id.txtWWStation, View.GONE);

		String temp = summary[1];
		// Extract the just the temperature value.
		temp=temp.replace("C", "");
		// For example "21.4C" leaves "21.4" for the text view.
		widgetViews.setTextViewText(R.id.txtWWTemp, temp);
		widgetViews.setTextColor(R.id.txtWWTemp, tempColour);

		// The forecast summary holds the description at 0, min and max at 1 and 2, and a day/night
		// marker at 3; a null min or max becomes an empty string.
		String[] forecast = StationData.getStationForecastSummary(for_loc_id, context);

		String minTemp = Common.nullToEmpty(forecast[1]);
		String maxTemp = Common.nullToEmpty(forecast[2]);

		// Only the exact marker "night" selects the night icon; any other value, null included,
		// counts as day.
		boolean isNight=false;
		if ("night".equals(forecast[3]))
			isNight = true;
		else
			isNight = false;
		// Wind and pressure summary.
		String windPres = StationData.getWindSummary(loc_id,this);

		// Size-specific content. For example with min "12" and max "25", a 2x1 widget shows "Lo 12
		// " and "Hi 25".
		switch (wSize)
		{
		case "2x1":
			minTemp = "Lo "+minTemp +" ";
			maxTemp = "Hi "+maxTemp;
			
			// widget_back codes 1 to 7 choose a background image; any other code shows the blank
			// drawable.
			switch (widgetSettings.getAsInteger("widget_back"))
			{
			case 1: //semi trans
				Common.logDebug("setWidgetBackground: Semi transp.");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_trans);
				break;
			case 2: //white
				Common.logDebug("setWidgetBackground: White");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_white);
				break;
			case 3: //dark grey
				Common.logDebug("setWidgetBackground: Dark Grey");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_grey);
				break;
			case 4: //black
				Common.logDebug("setWidgetBackground: Black");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_black);
				break;
			case 5: //blue sky
				Common.logDebug("setWidgetBackground: Blue Sky");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_sky);
				break;
			case 6: //rainbow
				Common.logDebug("setWidgetBackground: Rainbow.");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_rainbow);
				break;
			case 7: //transparent
				Common.logDebug("setWidgetBackground: transparent");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.au_weather_widget_trans2);
				break;
			default:
				if (Common.logEnabled)
					Log.d("Au_Weather Retro", "setWidgetBackground: tranparent");
				widgetViews.setImageViewResource(R.id.imgWidgetBackground, R.drawable.blank);
				break;
			}
			break;
		// The 4x2c layout drops the C from min and max and shows the forecast text plus a clock
		// built from the current hour, minute and AM/PM label.
		case "4x2c":
			minTemp = minTemp.replace("C", "");
			maxTemp = maxTemp.replace("C", "");
			widgetViews.setTextViewText(R.id.txtWWforecast, forecast[0]);
			widgetViews.setTextColor(R.id.txtWWforecast, textColour);
			
			widgetViews.setTextViewText(R.id.txtWWhour, Common.formatHour(context));
			widgetViews.setTextViewText(R.id.txtWWminute, Common.currentMinuteString());
			widgetViews.setTextViewText(R.id.txtWWamPM, Common.amPmLabel(context));

			break;
		case "4x2": 
			// Insert separator between wind & pres.
			windPres=windPres.replace("\n","  ");
			// fall through

		case "4x1":
			// Both 4x2 and 4x1 reach here; the forecast day rows use the forecast location id, not
			// the station id.
			setForecastViews(for_loc_id, textColour, minColour, maxColour);
			break;
		}
		
		// The icon is chosen from the forecast description and the day/night flag.
		iconResId = Common.getForecastIcon(forecast[0], isNight);

		widgetViews.setImageViewResource(R.id.imgWWSymbol, iconResId);
		widgetViews.setTextViewText(R.id.txtWWmin, minTemp);
		widgetViews.setTextViewText(R.id.txtWWmax, maxTemp);

		widgetViews.setTextColor(R.id.txtWWmin, minColour);
		widgetViews.setTextColor(R.id.txtWWmax, maxColour);


		// 2x1 has no wind, pressure or UV area; every other size gets them.
		if (!wSize.equals("2x1"))
		{
			widgetViews.setTextViewText(R.id.txtWWwindpres,windPres);
			widgetViews.setTextColor(R.id.txtWWwindpres, textColour);

			// Check for UV information.
			
			String[] arrUV = UVindex.getUVvalues(loc_id, context);
			// An empty first entry means no UV data for the station, and the UV view is hidden.
			if ("".equals(arrUV[0]))
			{
				widgetViews.setViewVisibility(R.id.txtWWUV, View.GONE);
				Common.logDebug("displayUVinfo: No UV values found for widget.");
			}
			else
			{
				// UV data is available for the location
				// Display the UV value and color code.
				try
				{
					// The second entry holds the index; a value that does not parse is logged in
					// the catch, and the UV view's visibility is not set in this call.
					int uv = Integer.parseInt(arrUV[1]);

					String uvText = "UV"+uv;
					Common.logDebug("displayUVinfo: UV values found for widget = "+arrUV);
					widgetViews.setTextViewText(R.id.txtWWUV, uvText);
					widgetViews.setViewVisibility(R.id.txtWWUV, View.VISIBLE);
					// Determine the color based on the UV value.
					switch (uv)
					{
					// Bands: 0-2 green, 3-5 yellow, 6-7 orange, 8-10 red, 11-20 purple; an index
					// of 7 gives rgb(255,175,25). Negative values and values above 20 hide the
					// view.
					case 0:
					case 1:
					case 2:
						widgetViews.setTextColor(R.id.txtWWUV, Color.GREEN);
						break;
					case 3:
					case 4:
					case 5:
						widgetViews.setTextColor(R.id.txtWWUV,Color.YELLOW);
						break;
					case 6:
					case 7:
						widgetViews.setTextColor(R.id.txtWWUV,Color.rgb(255, 175, 25));
						break;
					case 8:
					case 9:
					case 10:
						widgetViews.setTextColor(R.id.txtWWUV,getResources().getColor(R.color.redtemp));
						break;
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:	
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:

						widgetViews.setTextColor(R.id.txtWWUV,getResources().getColor(R.color.uvpurple));
						break;
					default:
						widgetViews.setViewVisibility(R.id.txtWWUV, View.GONE);
						break;
					}
				}
				catch(Exception e)
				{
					Common.logHandledError("displayUVinfo", e);
				}
			} // UV info found
		}

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(wId, widgetViews);
	}


	/**
	 * Updates the widget views for the first three forecast days.
	 * 
	 * @param loc_id location
	 * @param textColour days' text colour
	 * @param minColour min temp colour
	 * @param maxColour max temp colour
	 */
	private void setForecastViews(int loc_id, int textColour, int minColour, int maxColour) 
	{
		String tForecast = "";
		String tIcon = "";
		int iconResId = 0;

		// Get forecast values for all days.
		ArrayList<HashMap<String,Object>> forecastList = StationData.getForecastList(this,loc_id, 0);
		// All three day rows start hidden, so a row appears only when its record exists and has a
		// non-empty forecast.
		widgetViews.setViewVisibility(R.id.rlDay1, View.GONE);
		widgetViews.setViewVisibility(R.id.rlDay2, View.GONE);
		widgetViews.setViewVisibility(R.id.rlDay3, View.GONE);
		if (forecastList.size()>0)
		{
			HashMap<String,Object> record1 = forecastList.get(0);
			// Each field is read through toString and shown as stored.
			tForecast = record1.get("forecast").toString();

			if (!tForecast.equals(""))
			{
				widgetViews.setTextViewText(R.id.txtMin1,record1.get("min").toString());
				widgetViews.setTextViewText(R.id.txtMax1, record1.get("max").toString());
				tIcon  = record1.get("icon").toString();
				// The icon field holds a drawable resource id (an Integer), read back through its
				// text.
				iconResId=Integer.parseInt(tIcon);
				widgetViews.setImageViewResource(R.id.imgDay1,iconResId);
				widgetViews.setTextViewText(R.id.txtDay1, record1.get("day").toString());
				widgetViews.setViewVisibility(R.id.rlDay1, View.VISIBLE);

				widgetViews.setTextColor(R.id.txtDay1,textColour);
				widgetViews.setTextColor(R.id.txtMin1,minColour);
				widgetViews.setTextColor(R.id.txtMax1,maxColour);
			}
				// Day 2 is checked only inside the day-1 block and day 3 only inside the day-2
				// block, so a list of size 1 fills at most one row; records past the third are
				// ignored.
				if (forecastList.size()>=2)
				{
					HashMap<String,Object> record2 = forecastList.get(1);
					tForecast = record2.get("forecast").toString();
	
					if (tForecast.equals(""))
					{
						widgetViews.setViewVisibility(R.id.rlDay2, View.GONE);
					}
					else
					{
						widgetViews.setTextViewText(R.id.txtMin2,record2.get("min").toString());
						widgetViews.setTextViewText(R.id.txtMax2, record2.get("max").toString());
						tIcon  = record2.get("icon").toString();
						iconResId=Integer.parseInt(tIcon);
						widgetViews.setImageViewResource(R.id.imgDay2,iconResId);
						widgetViews.setTextViewText(R.id.txtDay2, record2.get("day").toString());
						widgetViews.setViewVisibility(R.id.rlDay2, View.VISIBLE);
						widgetViews.setTextColor(R.id.txtDay2,textColour);
						widgetViews.setTextColor(R.id.txtMin2,minColour);
						widgetViews.setTextColor(R.id.txtMax2,maxColour);
					}
				if (forecastList.size()>=3)
					{
						HashMap<String,Object> record3 = forecastList.get(2);
						tForecast = record3.get("forecast").toString();

						if (tForecast.equals(""))
						{
							widgetViews.setViewVisibility(R.id.rlDay3, View.GONE);
						}
						else
						{
							widgetViews.setTextViewText(R.id.txtMin3,record3.get("min").toString());
							widgetViews.setTextViewText(R.id.txtMax3, record3.get("max").toString());
							tIcon  = record3.get("icon").toString();
							iconResId=Integer.parseInt(tIcon);
							widgetViews.setImageViewResource(R.id.imgDay3,iconResId);
							widgetViews.setTextViewText(R.id.txtDay3, record3.get("day").toString());
							widgetViews.setViewVisibility(R.id.rlDay3, View.VISIBLE);
							widgetViews.setTextColor(R.id.txtDay3,textColour);
							widgetViews.setTextColor(R.id.txtMin3,minColour);
							widgetViews.setTextColor(R.id.txtMax3,maxColour);
						}
				}
			}
		}
	}

	// Util
	private void startLocationUpdates()
	{
		// Called from onConnected or from onStartCommand when the client is already connected; the
		// request is built once and reused, and any exception from the client is logged instead of
		// thrown.
		try
		{
			if (location_req==null)
				location_req = LocationRequest.create();
			location_req.setPriority(LocationRequest.PRIORITY_LOW_POWER);

			// Update every 30 minutes.
			location_req.setInterval(1000*60*30);
			// Fastest update 15 minutes.
			location_req.setFastestInterval(1000*60*15);

			// Smallest displacement 500 meters.
			location_req.setSmallestDisplacement(500);
			// Register listener for location changes.
			locationClient.requestLocationUpdates(location_req,this);
		}
		catch(Exception e)
		{
			Common.logHandledError("WeatherService location onConnected error",e);
		}
	}

	/**
	 * Calls on a disconnected client are not allowed, so updates are removed only while connected,
	 * and before disconnecting. A connect still pending is cancelled.
	 */
	private void stopLocationUpdates()
    {
    	if (locationClient!=null && locationClient.isConnected())
    	{
    		locationClient.removeLocationUpdates(this);
    		locationClient.disconnect();
    		
    	}
    	else if (locationClient!=null) locationClient.disconnect();
    }

	// Location Client listener
	@Override
	public void onLocationChanged(Location location) 
	{
		// Check if the location can be saved
		if (location!=null)
		{
			// A fix matching the stored location is ignored, and LocationHelper decides whether a
			// widget location update is due.
			if (!LocationHelper.isSameAsStored(location,context))
			{
				if (LocationHelper.requiresWidgetLocationUpdate(context))
				{
					Common.logDebug("WeatherService onLocationChanged: saving location & start service");
					LocationHelper.saveLocationAndNearest(location,context);
					// Update last time on.
					Common.setPrefLong("last_widget_loc_update", Calendar.getInstance().getTimeInMillis(),context);
					
					// The position has just been stored, so rerunning runService with the last
					// start intent redraws the widgets against it.
					runService(intent);
				}
			}
		}
		
	}

	// Location Client listener
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}

	// Location Client listener
	@Override
	public void onConnected(Bundle dataBundle) {
		// The connection has finished, so location updates can now be registered.
		startLocationUpdates();
		
	}

	// Location Client listener
	@Override
	public void onDisconnected() {
		
	}

// ------------------------------------------------------------------
// async task
// Refreshes observations and forecasts, then redraws the widget.
// @param parms loc_id, for_loc_id, widget id
private class WeatherUpdateTask extends AsyncTask<Integer, Object, ArrayList<Object>> {

	/**
	 * Runs off the main thread: reloads observations for parms[0] and the forecast for parms[1],
	 * with parms[2] the optional widget id (0 when absent).
	 */
	@Override
	protected ArrayList<Object> doInBackground(Integer... parms)
	{
		int loc_id;
		int for_loc_id;
		ArrayList<Object> retArray;
		int rows = 0;
		int forRows = 0;
		int wId = 0;

		retArray = new ArrayList<Object>();

		loc_id = parms[0];
		for_loc_id = parms[1];
		if (parms.length>2)
			wId = parms[2];
		Common.logDebug("Async weather update: loc_id="+loc_id);

		// Each load's success becomes 1 and its failure -1.
		rows = StationData.loadObservation(loc_id, WeatherService.this) ? 1 : -1;
		forRows = StationData.loadForecast(for_loc_id, WeatherService.this) ? 1 : -1;
		
	// On failure a -1 is put first, so the result has four entries instead of three; the update
	// time is recorded either way.
	if (rows==-1 || forRows==-1)
		{
			// An exception occurred in updating obs. or forecast.
			retArray.add(-1);
		// Set widget update time to now.
		Common.setPrefLong("lastWidgitUpdate3", Calendar.getInstance().getTimeInMillis(), context);
	}
	else
		{
			// Set last widget update time.
			Common.setPrefLong("lastWidgitUpdate3", Calendar.getInstance().getTimeInMillis(), context);
	    }
	// Add updated widget id to return object
	retArray.add(loc_id);
	retArray.add(for_loc_id);
	retArray.add(wId);

	return retArray;
	}

	/**
	 * Runs on the main thread and redraws the widget from whatever data is stored, whether or not
	 * the fetch succeeded.
	 */
	@Override
	protected void onPostExecute(ArrayList<Object> retArray)
	{
		int loc_id;
		int for_loc_id;
		int wId=0;
		// A failed fetch puts -1 before the ids.
		if (retArray.size()>3) retArray.remove(0);
		// For example a failed fetch returns [-1, 5, 7, 3]; removing the marker leaves [5, 7, 3],
		// so the ids are read from positions 0 to 2.
		loc_id = Integer.parseInt(retArray.get(0).toString());
		for_loc_id = Integer.parseInt(retArray.get(1).toString());
		if (retArray.size()>2)
			wId = Integer.parseInt(retArray.get(2).toString());

		updateWidget(loc_id,for_loc_id,wId);
	}
	
}


}
