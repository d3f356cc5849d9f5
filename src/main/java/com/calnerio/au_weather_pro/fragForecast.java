/*
 * Shows the day-by-day forecast for one forecast location as a list, but only fills it when an
 * "fcd" event arrives over EventBus while the fragment is resumed. onCreateView loads fonts and
 * reads the forecast id and theme flag from the arguments, and onEventMainThread uses them later.
 * Each "fcd" event updates the kept Station when it carries one, falls back to loading a Station
 * by forecast id, and binds a new ForecastAdapter built from the station's forecast data.
 * Registration happens in onResume and unregistration in onPause, so events posted while paused
 * are not received.
 */
package com.calnerio.au_weather_pro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class fragForecast extends ListFragment {

    /**
     * Kept across events; it is replaced only when an event brings a non-null station.
     */
    private Station station = null;
    private int stationId = 0;
    private int forecastId = 0;
    /**
     * Passed to loadStation when a station has to be built here.
     */
    private boolean darkTheme = false;
    private Typeface lightFont;
    private Typeface condensedLightFont;
    Typeface regularFont;
    Typeface mediumFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View detailsPane = inflater.inflate(
                R.layout.frag_forecast,container,false);

        // fonts
        regularFont = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Medium.ttf");
        lightFont = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/Roboto-Light.ttf");
        condensedLightFont = Typeface.createFromAsset(Common.appContext.getAssets(), "fonts/RobotoCondensed-Light.ttf");


        // Check that we have arguments
        if (getArguments() != null) {

            Bundle args = getArguments();

            // Without this argument forecastId stays 0, and that 0 is what the fallback station
            // and getForecastData receive.
            if (args.containsKey("forecastId")) {
                forecastId = args.getInt("forecastId");
            }

            // Only the key's presence is checked, so "darktheme" set to any value, even "false",
            // selects the dark theme.
            if (args.containsKey("darktheme")) {
                    Common.logDebug("fragForecast: dark theme");
                    darkTheme=true;
            } else {
                Common.logDebug("fragForecast: light theme");
            }

        }
        return detailsPane;
    }


    // handle Event bus notifications on UI thread
    public void onEventMainThread(MessageEvent event) {
        // Every other event type is ignored, and the list stays as it was.
        if (event.type.equals("fcd")) {
            Common.logDebug("fragForecast: GR Received: "+event.type);

            // update bound local view objects if new not null
            if (event.station != null) {
                station = event.station;
            }

            // Taken from the event but used only in log text.
            stationId = event.value;
            Forecast forecast = event.forecast;

            // ensure existing handles
            if (station==null){
                station = new Station(forecastId);
                station.loadStation(Common.appContext, darkTheme);
            }

            if (forecast==null) {
                Common.logInfo("fragForecast: displayForecasts: no detail received: Forecast station="+station.stationName+"; stationid="+stationId+"; forecastId="+forecastId);
            }
            else
            {
                Common.logInfo("fragForecast: displayForecasts: Forecast station=" + station.stationName  + " :  detail id=" + forecast.locationId);
            }

            // If loading failed, the current adapter is left in place and only a warning is
            // logged.
            if (station.isLoaded) {
                int minTempColour = Common.getPrefInt("minTempColour", Common.appContext, getResources().getColor(R.color.bgDark_Belize));
                int maxTempColour = Common.getPrefInt("maxTempColour", Common.appContext, getResources().getColor(R.color.redtemp));

                // A null forecast from the event is passed through, and getForecastData is left to
                // deal with it.
                ArrayList forecasts = station.getForecastData(Common.appContext, forecastId, forecast);

                final ForecastAdapter forecastAdapter = new ForecastAdapter(
                        this,
                        Common.appContext,
                        forecasts,
                        new String[]{"day", "min", "max", "forecast", "icon"},
                        new int[]{R.id.txtFIday, R.id.txtFImin, R.id.txtFImax, R.id.txtFIforecast, R.id.imgFIicon, R.id.txtFIforecastDetail},
                        forecasts,
                        minTempColour,
                        maxTempColour);

                // Each event binds a new adapter, so the list always shows the latest data.
                setListAdapter(forecastAdapter);
            }
            else
            {
                Common.logWarning("fragForecast: Could not load station forecast flocid="+forecastId);
            }

        }
    }

    @Override
    public void onPause() {

        // The check stops unregister from being called on a fragment that never registered.
        if (EventBus.getDefault().isRegistered(this))
        {
            // un-register from Event Bus notitications
            EventBus.getDefault().unregister(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.logInfo("fragForecast: resume");

        // register for Event Bus notitications
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registers only when not already registered, so repeated resumes do not register
            // twice.
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Common.logInfo("fragForecast: start");

    }

}
