/*
 * Exercises the daily station list update against the test server: starting MainDrawer runs the
 * check, and the assertions then read back renamed, moved and replaced stations, including a
 * replacement that takes over the old station's forecast link and favourite. A second test stops
 * the server to check that a failed check toasts once, leaves the stored update number alone and
 * is not retried the same day. settle waits for the background update before the database is read.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The daily station list check. */
@RunWith(RobolectricTestRunner.class)
public class StationUpdateTest extends ServerTest {

    @Test
    public void dailyCheckAppliesEveryChangeKind() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        // A favourite on 23000 lets the test see it move to the station that replaces it.
        StationSettings.saveSetting(ctx, 23000, "favourite", "yes");

        Robolectric.buildActivity(MainDrawer.class).setup();
        settle();

        assertEquals("NEWCASTLE NOBBYS SIGNAL STATION AWS", StationData.getStationColumn(61055, "STATION_NAME", ctx));
        // added, then moved to a new loc_id
        assertNull(StationData.getStationColumn(94008, "STATION_NAME", ctx));
        assertEquals("Hobart Airport", StationData.getStationColumn(94250, "Sname", ctx));
        assertEquals("Sydney City", StationData.getStationColumn(66062, "Sname", ctx));
        // new station keeps the old one's forecast and favourite
        assertEquals("Y", StationData.getStationColumn(23090, "Forecast", ctx));
        assertEquals("X", StationData.getStationColumn(23000, "Forecast", ctx));
        assertEquals("23000", StationSettings.getSetting(23090, "forecast_loc_id", ""));
        assertEquals("yes", StationSettings.getSetting(23090, "favourite", ""));
        assertEquals("", StationSettings.getSetting(23000, "favourite", ""));
        // The stored update number records how far the applied changes reached.
        assertEquals(6, Common.getPrefInt("lastupdateno", ctx, 0));
    }

    /** A failed check toasts, keeps the update number and is not tried again the same day. */
    @Test
    public void failedCheckIsNotRepeatedTheSameDay() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        // A known update number to compare against after the failure.
        Common.setPrefInt("lastupdateno", 3, ctx);
        // With the server down, the check's fetch fails.
        server.stop();

        StationData.updateStations(ctx);
        settle();
        assertEquals("Could not retrieve nearest location", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Common.getPrefInt("lastupdateno", ctx, 0));

        // A second call on the same day must not try again, so the toast count stays at one.
        StationData.updateStations(ctx);
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
