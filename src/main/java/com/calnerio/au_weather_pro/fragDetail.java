/*
 * Shows a weather station's summary items in a grid and refreshes them when an observation update
 * arrives. The location id comes from the fragment arguments, or from the saved observation
 * location when no arguments were passed. displayStation loads the station, or takes one from a
 * greenrobot EventBus "obs" message, then rebinds the grid adapter and the item click listener.
 * The fragment joins the bus in onCreate and onResume and leaves it in onPause, onStop and
 * onDestroy, with guards so repeated calls do no harm.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calnerio.au_weather_retro.R;

public class fragDetail extends Fragment
{
    //region --- Variables ---
    Station station;
    boolean ready=false;
    private GridView summaryGrid;
    /**
     * Stays 0 when the arguments lack "loc_id", and any value not above 0 skips the first display
     * in onCreateView.
     */
    private int locId = 0;
    //endregion




    //region --- Lifecycle Events ---
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        themeStyle = Common.getThemeStyleId(getActivity());
        // Registering here as well as in onResume lets events posted before the first resume reach
        // the fragment, and the guard in registerEventBus stops the second call from registering
        // twice.
        registerEventBus();
    }


    private int themeStyle;
    private boolean darkTheme=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_detailinfo, container, false);
        summaryGrid = (GridView)view.findViewById(R.id.grdSummary);

        // Once any arguments bundle exists, locId comes only from "loc_id", so a bundle without
        // that key leaves it at 0 instead of falling back to the saved observation location.
        if (getArguments() != null)
        {
            Bundle extrasBundle = getArguments();
            if (extrasBundle.containsKey("loc_id"))
            { locId = extrasBundle.getInt("loc_id"); }
            // Only the key's presence counts, so a stored value of false still selects the dark
            // theme.
            if (extrasBundle.containsKey("darktheme"))
            {
                Common.logDebug("fragDetail: dark theme");
                darkTheme=true;
            }
            else
            {
                Common.logDebug("fragDetail: light theme");
            }
        }
        else
            { locId = Common.getObsLocId(Common.appContext); }

        // For example, arguments holding loc_id=5 load and show Station 5 at once, while locId 0
        // leaves the grid empty until an "obs" event arrives.
        if (locId > 0) { displayStation(null); }
        else { Common.logDebug("fragDetail: No location found!"); }

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Common.logDebug("fragDetail: start");
    }


    @Override
    public void onResume(){
        super.onResume();
        Common.logInfo("fragDetail: resume");
        registerEventBus();
    }


    @Override
    public void onPause(){
        Common.logInfo("fragDetail: pause");
        // The same unregister call repeats in onStop and onDestroy, and once the fragment is off
        // the bus each of those calls does nothing.
        unregisterEventBus();
        super.onPause();
    }


    @Override
    public void onStop()
    {
        unregisterEventBus();
        super.onStop();
    }


    @Override
    public void onDestroy()
    {
        unregisterEventBus();
        super.onDestroy();
    }

    //endregion




    //region --- EventBus ---

    private void registerEventBus() {
        Common.logDebug("fragDetail: GR Registering ");
        // EventBus throws if a subscriber registers twice, so this check lets both onCreate and
        // onResume call here.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this))
            { de.greenrobot.event.EventBus.getDefault().register(this); }
    }


    private void unregisterEventBus()
    {
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this))
        {
            Common.logDebug("fragDetail: GR un-registering ");
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }


    /**
     * EventBus finds this handler by its onEventMainThread name and runs it on the UI thread, so
     * it can touch the grid directly; messages of any type other than "obs" are ignored.
     */
    public void onEventMainThread(MessageEvent eventMsg){
        if (eventMsg.type.equals("obs")) {
            Common.logDebug("fragDetail: GR Obs Updated! ");
            displayStation(eventMsg.station);
        }
    }

    //endregion




    //region --- Custom Functions ---

    private void displayStation(Station station)
    {
        Common.logDebug("fragDetail: display data");

        FragmentActivity currentActivity = getActivity();

        // Display the station data
        if (station != null) this.station = station;
        // A station that is passed in replaces the cached one. The cache is rebuilt from locId
        // when none was passed or the passed one is not loaded, and testing station == null first
        // keeps a still-null this.station from being dereferenced.
        if (station == null || !this.station.isLoaded)
        {
            this.station = new Station(locId);
            this.station.loadStation(Common.appContext, this.darkTheme);
        }
        if (this.station.isLoaded)
        {
            // display
            Station currSt = this.station;
            Context appContext = Common.appContext;

            // Data Grid
            SummaryGridViewAdapter gridAdapter = null;

            // Create adapter
            if (currSt.isLoaded)
            {
                Common.logDebug("Station: creating grid adapter: no of items=" + currSt.summaryItems.size());
                gridAdapter = new SummaryGridViewAdapter(appContext, currSt.summaryItems);
            }
            // Each display replaces the adapter and the listener, so every "obs" event rebuilds
            // the grid from the current summaryItems.
            summaryGrid.setAdapter(gridAdapter);

            // Attach grid item listener
            summaryGrid.setOnItemClickListener(new DetailItemClickListener(this, currentActivity));
        }
    }

    //endregion

}
