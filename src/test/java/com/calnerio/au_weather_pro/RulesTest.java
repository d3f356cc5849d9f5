package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** The rules the drawer and summary rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends ServerTest {

    /**
     * The application context, shared by every test here.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void nearestStationSkipsExcludedStations() {
        Common.init(ctx);
        Location nearMelbourneAirport = new Location("me");
        nearMelbourneAirport.setLatitude(-37.67);
        nearMelbourneAirport.setLongitude(144.84);
        // The last argument is an SQL condition; stations whose Forecast is 'X' are left out.
        assertEquals(86282, LocationHelper.findClosestStationId(ctx, nearMelbourneAirport, "Forecast<>'X'"));
        // a station excluded as nearest is passed over
        StationSettings.saveSetting(ctx, 86282, "nearest", "N");
        assertEquals(86338, LocationHelper.findClosestStationId(ctx, nearMelbourneAirport, "Forecast<>'X'"));
        // no station matches: none
        assertEquals(0, LocationHelper.findClosestStationId(ctx, nearMelbourneAirport, "State='XX'"));

        // the best provider (GPS) has no fix: the fused provider's fix is kept over later ones without
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.FUSED_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.FUSED_PROVIDER, nearMelbourneAirport);
        // The latitude matches the fused fix exactly, within 1e-9.
        assertEquals(-37.67, LocationHelper.getLocationWithOptions(ctx, true, true).getLatitude(), 1e-9);
    }

    @Test
    public void staleObservationShowsItsBandWarning() {
        // Alice Springs' last observation is 200 minutes old: the 3-hour band
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent().putExtra("com.calnerio.au_weather_pro.loc_id", 15590));
        ImageView warn = drawer.findViewById(R.id.imgWarnStale);
        assertEquals(View.VISIBLE, warn.getVisibility());
        // The 3-hour band uses the yellow warning icon.
        assertEquals(R.drawable.warn_yellow, shadowOf(warn.getDrawable()).getCreatedFromResId());
        assertTrue(MainDrawerTest.text(drawer, R.id.txtForecastDetail).contains("Last BOM update more than 3 hours ago."));
        warn.performClick();
        // The toast text starts with a newline before the warning.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\nLast BOM update more than 3 hours ago."));
    }

    /**
     * The month is zero-based, as Calendar constants are; clear() zeroes minutes, seconds and
     * milliseconds, so only the hour varies.
     */
    static Calendar sydney(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(Common.timeZoneForState("NSW"));
        c.clear();
        c.set(year, month, day, hour, 0);
        return c;
    }

    @Test
    public void nightFollowsTheStationsSunTimesPerDate() {
        Common.init(ctx);
        // winter: sunset before 17:00; the second call that day uses the saved times
        assertFalse(StationData.isNight(66062, sydney(2025, Calendar.JUNE, 21, 12), ctx));
        assertTrue(StationData.isNight(66062, sydney(2025, Calendar.JUNE, 21, 18), ctx));
        // 05:00 is still before a winter sunrise.
        assertTrue(StationData.isNight(66062, sydney(2025, Calendar.JUNE, 21, 5), ctx));
        // summer, a new date: worked out again, and 18:00 is still day
        assertFalse(StationData.isNight(66062, sydney(2025, Calendar.DECEMBER, 21, 18), ctx));
    }

    @Test
    public void favouritesListMergesDefaultAndDuplicatesAndShowsOnlyFreshData() {
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        // "use nearest" (0) and the nearest itself, Observatory Hill (forecast only fetched), Launceston
        // (nothing fetched) and a station no longer in the list
        for (int id : new int[]{0, 66037, 66062, 91311, 12345}) {
            // Id 0 means "use nearest"; 12345 is not a known station.
            StationSettings.saveSetting(ctx, id, "favourite", "yes");
        }
        // The list is rebuilt when this event is posted.
        de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("favs updated"));
        java.util.List rows = FavouritesDrawerTest.favourites(drawer).favourites;
        // Five favourites give three rows: 0 and 66037 share one row, and 12345 is left out.
        assertEquals(3, rows.size());
        // Rows come in this order: Launceston, Sydney City, Sydney Airport.
        Map launceston = (Map) rows.get(0), sydneyCity = (Map) rows.get(1), airport = (Map) rows.get(2);
        assertEquals(91311, launceston.get("cityId"));
        // With nothing fetched, each value is empty and the icon is blank.
        assertEquals("", launceston.get("temp"));
        assertEquals("", launceston.get("max"));
        assertEquals(R.drawable.blank, launceston.get("icon"));
        // stale observations, but a fresh forecast
        assertEquals(66062, sydneyCity.get("cityId"));
        assertEquals("", sydneyCity.get("temp"));
        assertEquals("24\u00b0", sydneyCity.get("max"));
        // the default (nearest, +) that is also the observation station (*)
        assertEquals(66037, airport.get("cityId"));
        // "+" marks the default station and "*" the observation station.
        assertEquals("Sydney Airport+*", airport.get("city"));
        assertEquals("22.4\u00b0", airport.get("temp"));

        // refreshing all drops the favourite whose station is gone
        drawer.findViewById(R.id.ibRefresh).performClick();
        settle();
        // "none" is the default, so no settings row is left for 12345.
        assertEquals("none", StationSettings.getSetting(12345, "favourite", "none"));
    }

    @Test
    public void settingsStoreUpsertsOneValueColumnAtATime() {
        // Creates the table before the first direct save.
        StationSettings.checkSettingsTable(ctx);
        StationSettings.saveSetting(ctx, 5, "colour", "red");
        // Writes value column 2; the form without an index writes a different column, so the two
        // values are kept apart.
        StationSettings.saveSetting(ctx, 5, "colour", 2, "blue");
        StationSettings.saveSetting(ctx, 6, "colour", "red");
        assertEquals("red", StationSettings.getSetting(5, "colour", "none"));
        assertEquals("blue", StationSettings.getSetting(5, "colour", 2, "none"));
        // a row without that column gives empty text, no row gives the default
        assertEquals("", StationSettings.getSetting(5, "colour", 1, "none"));
        assertEquals("none", StationSettings.getSetting(7, "colour", "none"));
        StationSettings.saveSetting(ctx, 5, "colour", "green");
        assertEquals("green", StationSettings.getSetting(5, "colour", "none"));
        assertEquals("blue", StationSettings.getSetting(5, "colour", 2, "none"));
        // Only 6 matches, because station 5's value was replaced with green.
        assertArrayEquals(new int[]{6}, StationSettings.getStations(ctx, "colour", "red"));
        // Overwrites the column in every existing row; ids come back in ascending order.
        StationSettings.saveAllSettings(ctx, "colour", "grey");
        assertArrayEquals(new int[]{5, 6}, StationSettings.getStations(ctx, "colour", "grey"));
    }
}
