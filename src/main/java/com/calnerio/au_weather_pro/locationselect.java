/*
 * Activity that lists the stations or radars of one state, or the stations nearest the default
 * location, and hands the pick back through the result code. The Type extra selects the mode.
 * Radar saves the chosen radar and shows its image. Favourite returns the station's loc_id. Any
 * other value, including none, either returns the loc_id in widget mode or saves the observation
 * and closest forecast ids and returns 1. onCreate sets a default result first, so leaving without
 * a pick still reports the mode.
 */
package com.calnerio.au_weather_pro;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calnerio.au_weather_retro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class locationselect extends ListActivity {

    /**
     * HashMap rows: radar rows hold idr and station, station rows hold loc_id and station.
     */
    ArrayList stations;
	/**
	 * True when picking for a widget; the loc_id is then returned instead of saved.
	 */
	boolean widgetMode = false;
	/**
	 * State code or "nearby"; outside radar mode it must be non-null, because onCreate calls
	 * state.equals on it.
	 */
	String state = "";
	String type = "";

	Context context = this;

	Typeface robotoMediumFont;
	Typeface robotoRegularFont;

	// add list of filtered stations to main list
	private void populateList() {
    	
		// Binds each row's "station" entry to the txtItem view; call it only after stations has
		// been filled.
		@SuppressWarnings("deprecation")
		ListAdapter adapter = new LocationListAdapter (
				this, this, stations,			
                new String[] { "station" },
                new int[] { R.id.txtItem });
         setListAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.location);

        // get list of stations

    	state = getIntent().getStringExtra("State");
    	// A missing Type extra leaves type null, and the null checks below send that case to the
    	// station branch.
    	type = getIntent().getStringExtra("Type");

        String widgetExtra = getIntent().getStringExtra("Widget");

        if (widgetExtra!=null && widgetExtra.equals("yes")) widgetMode = true;

        // radar
        if (type!=null && type.equals("Radar")) {

            stations = Radar.getRadarList(state, this);
            populateList();

            // Result code 3 marks radar mode and holds even if the user backs out without
            // choosing.
            setResult (3, null);
		}

		else {
            // favourites
            if (type!=null && type.equals("Favourite")) {
                // RESULT_OK (-1) marks favourite mode; 1 marks station mode.
                setResult(RESULT_OK, null);
            }
            else {
                // station
                setResult(1, null);
            }

            // get stations list

            if (state.equals("nearby")) {
                // The "nearby" mode lists stations closest to LocationHelper's default location
                // instead of one state's stations.
                stations = StationData.searchNearestLocations(LocationHelper.getDefaultLocation(this), this);
                populateList();
            }
            else {
                stations = StationData.getStationsByState(state, this);
                populateList();
            }

            // font
            robotoMediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            robotoRegularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
	}

    /**
     * Handles a tap according to the mode chosen in onCreate; row is the position in stations,
     * which populateList showed in the same order.
     */
    public void onListItemClick(ListView parent, View view, int row,
            long id) {

        if (type!= null && type.equals("Radar")) {

            Common.logDebug("selectRadar: selected pos=" + row);

            HashMap map = (HashMap) stations.get(row);
            String idr = map.get("idr").toString();
            String station = map.get("station").toString();

            // save radar selected
            Common.setPrefString("lastRadar", idr, this);
            Common.setPrefString("lastRadarName", station, this);
            Common.logDebug("selectRadar: browsing radar=" + idr);

            // create radar url
            String url = Radar.getIdrRequestUrl(idr, this);
            Common.logDebug("Opening " + idr + " radar url: " + url);

            // show radar image
            Common.showMessage(url, "radar:" + idr, this);

            // finish
            setResult(3, null);
            finish();
        }

        else {
            if (type!= null && type.equals("Favourite")) {
                HashMap map = (HashMap) stations.get(row);
                // The id goes into the where clause as a quoted value; for example, 66062 gives
                // loc_id="66062".
                long selectedLocId = Long.parseLong(map.get("loc_id").toString());
                String where = "loc_id=\"" + selectedLocId +"\"";
                
                try {

                    // The lookup runs only when the station database opens; otherwise the default
                    // result from onCreate stays.
                    if (Database.openStationDatabase(this)) {
                        Cursor cursor = Database.database.query("Stations",
                        		new String[] {"_id", "loc_id", "STATION_NAME", "Lat", "Lon"},
                        		where, null, null, null, null);
                        if (cursor!=null) {
                        	// Only the first matching row is read.
                        	cursor.moveToFirst ();
                        	int loc_id = Integer.parseInt(cursor.getString (cursor.getColumnIndex("loc_id")));
                        	// Favourite mode returns the loc_id itself as the result code, for
                        	// example 66062, in place of RESULT_OK.
                        	setResult (loc_id, null);
                        	finish();
                        }
                        else
                            Toast.makeText(this, "station not found", Toast.LENGTH_LONG).show();
                            
                        cursor.close();
                        // The database is closed after each lookup, so every tap opens it again.
                        Database.closeStationDatabase ();
                    }
                }
                catch (Exception e) {
                    // A parse or query failure only shows the exception message; finish is not
                    // reached, so the activity stays open.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                finally {
                }
            }
            else {
                
                // Rows are matched by their loc_id: the adapter's row id is the position, not _id.
                HashMap map = (HashMap) stations.get (row);
                long selectedLocId = Long.parseLong(map.get("loc_id").toString());
                String where = "loc_id=\"" + selectedLocId +"\"";
                
                try {
                    if (Database.openStationDatabase(this)) {
                         Cursor cursor = Database.database.query("Stations", new String[] {"_id", "loc_id", "STATION_NAME", "Lat", "Lon"},
                        		where, null, null, null, null);
                        if (cursor!=null) {
                        	cursor.moveToFirst ();
                            int loc_id = Integer.parseInt(cursor.getString (cursor.getColumnIndex("loc_id")));

                            // handle widget called from settings
                            if (widgetMode) {
                                // Widget mode returns the loc_id as the result code and saves
                                // nothing.
                                setResult(loc_id, null);
                            }
                            // normal main activity mode
                            else {
                                // Normal mode saves the observation id and reports 1.
                                Common.setObsLocId(loc_id, this);
                                setResult(1, null);
                            }

                    		// Lat and Lon come from the same row and locate the station for the
                    		// forecast search.
                    		double lat = cursor.getDouble (cursor.getColumnIndex("Lat"));
                    		double lon = cursor.getDouble (cursor.getColumnIndex("Lon"));

                    		// find closest forecast location to this obs location
                            Location obsLoc = new Location("me");
                            obsLoc.setLatitude(lat);
                            obsLoc.setLongitude(lon);
                            // In widget mode nothing is saved and the result stays the loc_id.
                            if (!widgetMode) {
                            // The forecast location nearest this station's coordinates is saved
                            // alongside the observation id.
                            int forecastLocId = Common.getClosestForecastLocId(this, obsLoc);
                            Common.setForecastLocId (forecastLocId, this);
                        	setResult(1, null);
                            }
                        	finish();
                        }
                        else
                            Toast.makeText(this, "station not found", 3000).show();
                            
                        cursor.close();
                        Database.closeStationDatabase ();
                    }
                }
                catch (Exception e) {
                	// Failures are logged at debug level and shown in a toast without closing the
                	// activity.
                	Common.logDebug ("onListItemClick: " + e.getMessage());
                	Toast.makeText(this, e.getMessage(), 3000).show();
                }
                finally {
                }
            }
        }
    }

}
