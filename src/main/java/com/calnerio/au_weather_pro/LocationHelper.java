/*
 * Finds the device position through Android's LocationManager, caches it in preferences and maps
 * it to the nearest weather station in the Stations table. getLocationWithOptions looks up a new
 * fix only when requiresLocationUpdate reports the stored fix is at least 14 minutes old or an
 * update is forced. Otherwise it rebuilds a Location from the stored lat and lon. The lookup, the
 * cached path, saveLocationAndNearest and getDefaultLocation all share the lat, lon and
 * last_loc_update preferences. saveLocationAndNearest stores a position together with the ids of
 * the closest stations that findClosestStationId picks.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Calendar;

public class LocationHelper {
    /**
     * Scans every matching Stations row and keeps the one with the smallest straight-line
     * distance, returning its loc_id. It returns 0 when nothing matches or the database cannot be
     * opened. Stations saved under the "nearest" setting are excluded. Example: where
     * "Forecast='Y'" with nearest {5,9} gives the filter Forecast='Y' AND loc_id NOT IN ('5','9').
     */
    public static int findClosestStationId(Context context, Location latLon, String where) {
        double lat;
        double lon;
        // Starting distance in kilometres; 999,999 km exceeds any distance on Earth, so the first
        // station scanned always replaces it.
        double bestDist = 999999;
        int closestId = 0;
        double distance = 0;
        // exclude nearest stations
        int[] nearest = StationSettings.getStations(context, "nearest", "N");
        String sqlExclude = "";
        if (nearest.length > 0) {
            String idList = "";
            for (int i = 0; i < nearest.length; i++) {
                idList += "'" + nearest[i] + "',";
            }
            // Removes the trailing comma left by the loop.
            idList = idList.substring(0, idList.length() - 1);
            if (where.equals("")) {
                sqlExclude = "loc_id NOT IN (" + idList + ")";
            } else {
                sqlExclude = where + " AND loc_id NOT IN (" + idList + ")";
            }
        } else {
            sqlExclude = where;
        }

        Common.logDebug("getClosestId: where=" + sqlExclude);
        if (Database.openStationDatabase(context)) {
            Cursor cur = Database.database.query("Stations", new String[]{"_id", "loc_id", "STATION_NAME", "Lat", "Lon"}, sqlExclude, null, null, null, null);
            if (cur != null) {
                // An empty result set leaves closestId at 0.
                if (cur.moveToFirst()) {
                do {
                        lat = cur.getDouble(cur.getColumnIndex("Lat"));
                        lon = cur.getDouble(cur.getColumnIndex("Lon"));
                        int locationId = cur.getInt(cur.getColumnIndex("loc_id"));

                    Location stationLoc = new Location("me");
                    stationLoc.setLatitude(lat);
                    stationLoc.setLongitude(lon);

                    // distanceTo returns metres, so dividing by 1000 puts distance in kilometres
                    // like bestDist. The strict comparison keeps the first of two equally distant
                    // stations.
                    distance = latLon.distanceTo(stationLoc) / 1000;
                    if (distance < bestDist)
                    {   bestDist = distance;
                        closestId = locationId;
                    }
                } while (cur.moveToNext());
                }
                            cur.close();
            }
            Database.closeStationDatabase();
        }

        return closestId;
    }

    /**
     * Never forces a lookup, so within the update interval the cached position is returned.
     */
    public static Location getLocation(Context context, boolean returnNullIfDefault)
    {
        return getLocationWithOptions(context, returnNullIfDefault, false);
    }

    /**
     * When returnNullIfDefault is true and no provider has a fix, this returns null without
     * writing last_loc_update, so the next call tries the providers again.
     */
    public static Location getLocationWithOptions(Context context, boolean returnNullIfDefault, boolean forceUpdate)
    {
        Location location = null;
        if (requiresLocationUpdate(context) || forceUpdate) // look up when the stored location is outdated or when forced
        {
            String provider = null;
            LocationManager locationManager = (LocationManager)context.getSystemService(context.LOCATION_SERVICE);
            try {
                Criteria criteria = new Criteria();

                // use fine accuracy when only GPS is available
                if (!isNetworkProviderEnabled(context) && isGpsProviderEnabled(context))
                {
                    Common.logWarning("getLocationNoGPS: using fine location!");
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                }
                else
                {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                }

                // Passing true limits the choice to enabled providers; a null provider leaves
                // location null, and the loop below is tried.
                provider = locationManager.getBestProvider(criteria,true);
                Common.logInfo("getLocation: best provider=" + provider);
                if (provider != null) {

                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (Exception ex) {
                Common.logHandledError("getLocation: ACCURACY_COARSE", ex);
            }
            if (location == null) {
                provider = null;
                try {
                    // Every enabled non-passive provider is tried in turn and a later fix
                    // replaces an earlier one; a provider without a fix keeps the earlier one.
                    for (String lp : locationManager.getAllProviders())
                    {
                        provider = lp;
                        // The passive provider and disabled providers are skipped. An exception
                        // from any provider abandons the rest of the loop.
                        if (!lp.toLowerCase().equals("passive") && locationManager.isProviderEnabled(lp)) {
                            Location last = locationManager.getLastKnownLocation(provider);
                            if (last != null) location = last;
                        }
                    }
                } catch (Exception ex) {
                    Common.logHandledError("getLocation: provider=" + Common.nullToEmpty(provider), ex);
                }
            }
            // if it's null, return with null or do default, depending on parameter set
            if (location != null || !returnNullIfDefault)
            {
                if (location == null) {
                    location = new Location("me");

                    // The stored coordinates, or -33.85, 151.06 when none are saved, are used for
                    // this call.
                    double lat = Common.getPrefDouble("lat", context, -33.85);
                    double lon = Common.getPrefDouble("lon", context, 151.06);
                    // return to default if fails
                    Common.setPrefDouble("lat", 34, context);
                    Common.setPrefDouble("lon", 151, context);
                    Common.logWarning("getLocation fail: Using known/default: lat=" + lat + " lon=" + lon);
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                } else {
                    Common.logDebug("getLocation: Saving location.");
                    Common.setPrefDouble("lat", location.getLatitude(), context);
                    Common.setPrefDouble("lon", location.getLongitude(), context);
                }
                // The time is recorded in both branches, so calls within the next interval take
                // the cached branch.
                Common.setPrefLong("last_loc_update", Calendar.getInstance().getTimeInMillis(), context);
            }
        }
        else  // use the last stored one without performing lookup
        {
            // When the cached coordinates are exactly 34, 151 and the caller asked for null on
            // default, location stays null.
            double lat = Common.getPrefDouble("lat", context, -33.85);
            double lon = Common.getPrefDouble("lon", context, 151.06);
            // if using default, and should be null, return empty location
            if (lat == 34 && lon == 151 && returnNullIfDefault) {
                Common.logDebug("getLocationNoGPS: Using last location: NULL");
            }
            else
            {
                Common.logDebug("getLocationNoGPS: Using known location (or default) lat=" + lat + " lon=" + lon);
                location = new Location("me");
                location.setLatitude(lat);
                location.setLongitude(lon);
            }
        }
        return location;
    }

    /**
     * Writes the position and time as getLocationWithOptions does, then stores two station ids.
     * nearestId comes from stations whose Forecast is not 'X', and nearestForecastId from those
     * whose Forecast is 'Y'. Either id may be 0 when no station matches. A null location changes
     * nothing.
     */
    public static void saveLocationAndNearest(Location location, Context context)     {
        if (location != null) {
            Common.setPrefDouble("lat", location.getLatitude(), context);
            Common.setPrefDouble("lon", location.getLongitude(), context);
            Common.setPrefLong("last_loc_update", Calendar.getInstance().getTimeInMillis(), context);

            int id = LocationHelper.findClosestStationId(context, location, "Forecast<>'X'");
            Common.setPrefInt("nearestId", id, context);

            // Get closest station that provides forecast and save it
            int forecastId = LocationHelper.findClosestStationId(context, location, "Forecast='Y'");
            Common.setPrefInt("nearestForecastId", forecastId, context);
        }
        }

    /**
     * The service counts as available if the network provider is on, or if GPS is on and Google
     * Play services reports SUCCESS. GPS alone without Play services counts as unavailable.
     */
    public static boolean isLocationServiceAvailable(Context context)
    {
        boolean locationServiceAvailable
                =
                isNetworkProviderEnabled(context)
                        ||
                        (isGpsProviderEnabled(context)
                                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                        );
        return locationServiceAvailable;
    }

    /**
     * Never consults the providers: returns the stored coordinates or the -33.85, 151.06 fallback,
     * and returns null only if building the Location throws.
     */
    public static Location getDefaultLocation(Context context)
    {
        Location returnLocation = null;
        try
        {
            double lat = Common.getPrefDouble("lat", context, -33.85);
            double lon = Common.getPrefDouble("lon", context, 151.06);

            returnLocation = new Location("me");
            returnLocation.setLatitude(lat);
            returnLocation.setLongitude(lon);
        }
        catch(Exception ex)
        {
            Common.logHandledError("LocationHelper.getLocation could not determine location", ex);
        }
        return  returnLocation;
    }

    /**
     * Uses exact double equality, so any small difference in a new fix counts as a different
     * location; l must be non-null.
     */
    public static boolean isSameAsStored(Location l, Context context)
    {
        boolean result = false;
        Location current = LocationHelper.getDefaultLocation(context);
        if (current.getLongitude() == l.getLongitude() && current.getLatitude() == l.getLatitude())
        {
            result = true;
            Common.logInfo("Location is the same as stored.");
        }
        return result;
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager locationManager;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
    }

    /**
     * Returns true unless last_loc_update is later than now minus 14 minutes. When the time has
     * never been stored, the default equals that cutoff, so the result is true. Example: an update
     * 10 minutes ago returns false; one 20 minutes ago returns true.
     */
    public static boolean requiresLocationUpdate(Context context)
    {
        // update every 15 minutes
        Calendar intervalMinutes = Calendar.getInstance();
        intervalMinutes.add(Calendar.MINUTE, -14);

        long lastUpdated = Common.getPrefLong("last_loc_update", context, intervalMinutes.getTimeInMillis());
        boolean result = true;
        if (lastUpdated  > intervalMinutes.getTimeInMillis())
        {
            result = false;
            if (Common.loggingEnabled) {
                Log.i("Au_Weather Retro", "requiresLocationUpdate: not updating - last update less than 15 min ago (updated=" + lastUpdated + " > (now-interval)=" + intervalMinutes.getTimeInMillis() + ")");
            }
        }
        return result;
    }
    /**
     * The zero-minute interval makes the cutoff the current time, so this returns true unless
     * last_widget_loc_update holds a time later than now. An unset value defaults to the cutoff
     * and also gives true.
     */
    public static boolean requiresWidgetLocationUpdate(Context context)
    {
        Calendar intervalMinutes = Calendar.getInstance();
        intervalMinutes.add(Calendar.MINUTE,  0);

        long lastUpdated = Common.getPrefLong("last_widget_loc_update", context, intervalMinutes.getTimeInMillis());
        boolean result = true;
        if (lastUpdated  > intervalMinutes.getTimeInMillis())
        {
            result = false;
            if (Common.loggingEnabled) {
                Log.i("Au_Weather Retro", "requiresWidgetLocationUpdate: not updating - last update less than 1 min ago (updated=" + lastUpdated + " > (now-interval)=" + intervalMinutes.getTimeInMillis() + ")");
            }
        }
        return result;
    }
}
