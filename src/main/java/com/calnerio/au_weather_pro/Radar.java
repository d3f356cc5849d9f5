package com.calnerio.au_weather_pro;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BOM weather radar sites. A radar product id is the radar number followed by the range digit
 * (1 = 512 km, 2 = 256 km, 3 = 128 km, 4 = 64 km), e.g. Sydney 71 at 128 km is "713", shown on the
 * BOM page for IDR713.
 */
public class Radar {

    /**
     * A radar within this distance of a station counts as nearby: the range of the default "2"
     * product.
     */
    static final double NEARBY_KM = 256;

    // radar number, name, state, latitude, longitude
    private static final Object[][] RADARS = {
            {71, "Sydney (Terrey Hills)", "NSW", -33.701, 151.210},
            {3, "Wollongong (Appin)", "NSW", -34.264, 150.874},
            {4, "Newcastle", "NSW", -32.730, 152.027},
            {28, "Grafton", "NSW", -29.622, 152.951},
            {40, "Canberra (Captains Flat)", "NSW", -35.661, 149.512},
            {2, "Melbourne", "VIC", -37.855, 144.755},
            {68, "Bairnsdale", "VIC", -37.888, 147.576},
            {66, "Brisbane (Mt Stapylton)", "QLD", -27.718, 153.240},
            {19, "Cairns", "QLD", -16.817, 145.683},
            {73, "Townsville (Hervey Range)", "QLD", -19.420, 146.551},
            {64, "Adelaide (Buckland Park)", "SA", -34.617, 138.469},
            {14, "Mt Gambier", "SA", -37.748, 140.774},
            {70, "Perth (Serpentine)", "WA", -32.392, 115.867},
            {31, "Albany", "WA", -34.942, 117.816},
            {63, "Darwin (Berrimah)", "NT", -12.457, 130.925},
            {25, "Alice Springs", "NT", -23.796, 133.889},
            {76, "Hobart (Mt Koonya)", "TAS", -43.112, 147.806},
            {52, "N.W. Tasmania (West Takone)", "TAS", -41.181, 145.579},
    };

    /**
     * Number of the radar closest to location.
     */
    public static int getClosestRadar(Context context, Location location) {
        // This stays 0, which is not a radar number in RADARS, when no distance compares below
        // MAX_VALUE, as with a NaN distance.
        int closest = 0;
        double bestKm = Double.MAX_VALUE;
        for (Object[] radar : RADARS) {
            double km = distanceKm(location, radar);
            // The comparison is strict, so on a tie the earlier radar in RADARS wins.
            if (km < bestKm) {
                bestKm = km;
                closest = (Integer) radar[0];
            }
        }
        Common.logDebug("getClosestRadar: radar=" + closest + " at " + bestKm + " km");
        return closest;
    }

    /**
     * True when some radar is within NEARBY_KM of location.
     */
    public static boolean hasRadarNearby(Context context, Location location) {
        for (Object[] radar : RADARS) {
            // The comparison is strict: a radar exactly 256 km away does not count as nearby.
            if (distanceKm(location, radar) < NEARBY_KM) {
                return true;
            }
        }
        return false;
    }

    /**
     * The radars of a state as maps of "idr" (product id at the "radarRange" preference, default
     * "2") and "station" (radar name).
     */
    public static ArrayList getRadarList(String state, Context context) {
        ArrayList radarList = new ArrayList();
        // The stored digit is appended without a check, so it must be one of 1 to 4.
        String range = PreferenceManager.getDefaultSharedPreferences(context).getString("radarRange", "2");
        for (Object[] radar : RADARS) {
            if (radar[2].equals(state)) {
                HashMap<String, Object> item = new HashMap<>();
                // Radar 3 at range 2 gives "032", and Sydney 71 at range 3 gives "713".
                item.put("idr", Common.padLeftWith(String.valueOf(radar[0]), 2, "0") + range);
                item.put("station", radar[1]);
                radarList.add(item);
            }
        }
        return radarList;
    }

    /**
     * The BOM loop page for a product id (radar number and range digit). A one-digit radar
     * number joined to its range, e.g. "22", is padded to the three-digit form "022".
     */
    public static String getIdrRequestUrl(String idr, Context context) {
        // Ids from getRadarList are already three digits and pass through unchanged.
        String productId = "IDR" + Common.padLeftWith(idr, 3, "0");
        // Going through serviceUrl lets a server_base preference redirect radar pages too.
        return Network.serviceUrl("http://www.bom.gov.au/products/" + productId + ".loop.shtml", context);
    }

    private static double distanceKm(Location location, Object[] radar) {
        // The provider name is only a label. distanceTo uses only the coordinates.
        Location radarLocation = new Location("me");
        radarLocation.setLatitude((Double) radar[3]);
        radarLocation.setLongitude((Double) radar[4]);
        // distanceTo gives metres, hence the division by 1000.
        return location.distanceTo(radarLocation) / 1000.0;
    }
}
