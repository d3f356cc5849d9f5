/*
 * Covers refreshing the summary and the rules behind it: forced and offline refreshes from the
 * drawer, the intervals that make observations and forecasts due, the windows that keep a detail
 * forecast fetchable or shown, and how each reply handler writes partial or unusual replies. Tests
 * write old values straight into the database through Database.database, so a refresh that worked
 * visibly replaces them. The inherited settle runs the fetches against the stub server before
 * stored columns or shown views are read. Timestamps are built from now(), in milliseconds for the
 * last_update settings and in seconds for UpdatedUnix.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Refresh on the summary, and the update intervals, freshness windows and replies it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends ServerTest {

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String text(MainDrawer drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    @Test
    public void forcedRefreshStoresAndShowsObservationsForecastAndDetail() {
        // The drawer starts with no intent extras and settles, so everything it loaded is fresh.
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        // everything is fresh; old values are put back in the store to see the refresh replace them
        Database.database.execSQL("UPDATE Stations SET Temp=? WHERE loc_id=?", new Object[]{"1.0", 66037});
        Database.database.execSQL("UPDATE Stations SET forecast_0=? WHERE loc_id=?", new Object[]{"Old.", 66062});
        // UpdatedUnix is in seconds; 5 hours back puts the detail past its 4-hour fetch point.
        Database.database.execSQL("UPDATE ForecastDetail SET Today=?, UpdatedUnix=? WHERE loc_id=?",
                new Object[]{"Old detail.", now() / 1000 - 5 * 3600, 66062});

        drawer.findViewById(R.id.imgRefresh).performClick();
        // The toast and the progress bar appear on the click itself, before settle runs the fetch.
        assertEquals("refreshing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.prgMain).getVisibility());
        settle();

        assertEquals("22.4\u00b0", text(drawer, R.id.txtTemp));
        assertEquals("Partly cloudy.", text(drawer, R.id.txtForecast));
        assertTrue(text(drawer, R.id.txtForecastDetail).startsWith("Partly cloudy. Winds northeasterly"));
        // Once the fetch is done the progress bar is hidden again.
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.prgMain).getVisibility());
    }

    @Test
    public void offlineRefreshToastsAndFetchesNothing() {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        Database.database.execSQL("UPDATE Stations SET Temp=? WHERE loc_id=?", new Object[]{"1.0", 66037});
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        drawer.findViewById(R.id.imgRefresh).performClick();
        settle();
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
        // The seeded Temp of 1.0 survives, so no fetch wrote to the store.
        assertEquals("1.0", StationData.getStationColumn(66037, "Temp", drawer));
    }

    /** Observations fall due one minute before update_interval, forecasts before 60 minutes; forcing skips the check. */
    @Test
    public void updateIntervals() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        // With an interval of 15 minutes, observations fall due at 14 minutes. At 13 minutes old
        // they are not due; at 14 minutes and 1 second old they are.
        Common.setPrefInt("update_interval", 15, ctx);
        StationSettings.saveSetting(ctx, 66037, "last_update", String.valueOf(now() - 13 * 60000));
        assertFalse(Station.updateObservations(ctx, 66037, false));
        StationSettings.saveSetting(ctx, 66037, "last_update", String.valueOf(now() - 14 * 60000 - 1000));
        assertTrue(Station.updateObservations(ctx, 66037, false));
        // A forecast 58 minutes old is not yet due, but passing force true starts the fetch
        // anyway.
        StationSettings.saveSetting(ctx, 66062, "last_fc_update", String.valueOf(now() - 58 * 60000));
        assertFalse(Station.updateForecast(ctx, 66062, false));
        assertTrue(Station.updateForecast(ctx, 66062, true));
        // settle lets both started fetches write; the stub's values then replace the stored
        // columns.
        settle();
        assertEquals("22.4", StationData.getStationColumn(66037, "Temp", ctx));
        assertEquals("Partly cloudy.", StationData.getStationColumn(66062, "forecast_0", ctx));
    }

    private static String detailReply(long updatedUnix) {
        // A minimal GetFCResult reply for location 66062 with the given UpdatedUnix, "T" for today
        // and the other days empty.
        return "{\"GetFCResult\":{\"UpdatedUnix\":" + updatedUnix + ",\"Location\":66062,\"Today\":\"T\",\"Day1\":\"\","
                + "\"Day2\":\"\",\"Day3\":\"\",\"Day4\":\"\",\"Day5\":\"\",\"Day6\":\"\"}}";
    }

    /** The detail forecast is fetched after 4 hours and shown for 8; one fresh location holds back the fetch for all. */
    @Test
    public void detailFreshnessWindows() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        ArrayList ids = new ArrayList(Arrays.asList("66062", "86338"));
        // A detail forecast stored 3 hours ago is under the 4-hour fetch point, so no fetch is
        // required for the listed ids.
        Forecast.processDetailResult(detailReply(now() / 1000 - 3 * 3600), ids, ctx);
        assertFalse(Forecast.updateDetailForecastIfRequired(ctx, ids));

        Forecast fc = new Forecast();
        fc.locationId = 66062;
        // This UPDATE has no WHERE, so every detail row is aged. At 7 hours old the detail still
        // loads as fresh for the screen; at 9 hours it no longer does.
        Database.database.execSQL("UPDATE ForecastDetail SET UpdatedUnix=?", new Object[]{now() / 1000 - 7 * 3600});
        assertTrue(fc.load(ctx) && fc.isFreshForUi());
        Database.database.execSQL("UPDATE ForecastDetail SET UpdatedUnix=?", new Object[]{now() / 1000 - 9 * 3600});
        assertFalse(fc.load(ctx) && fc.isFreshForUi());

        // At 9 hours old a fetch is required, and after settle the stub's text replaces "T".
        assertTrue(Forecast.updateDetailForecastIfRequired(ctx, ids));
        settle();
        assertTrue(fc.load(ctx) && fc.today.startsWith("Partly cloudy. Winds northeasterly"));
    }

    /** What each reply handler writes from a partial, same-day or misfiled reply. */
    @Test
    public void replyParsing() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        Station.handleObservationResult("{\"GetObsResult\":{\"Temperature\":\"30.0\"}}", 66037, ctx);
        // A reply carrying only Temperature writes nothing, so Temp stays null.
        assertNull(StationData.getStationColumn(66037, "Temp", ctx));

        // the stub's reply for 66062 has an empty Min0 and Max0 24
        String fc = Network.postWws("/UpdateService.svc/fc", "{\"location\":66062}", ctx).body;
        // The first reply sets Min0 to 12. The second, with the same forecast date and an empty
        // Min0, must keep that 12.
        Station.handleForecastResult(fc.replace("\"Min0\":\"\"", "\"Min0\":\"12\""), 66062, ctx);
        // same forecast date: an empty day 0 value keeps the stored one
        Station.handleForecastResult(fc, 66062, ctx);
        assertEquals("12", StationData.getStationColumn(66062, "min_0", ctx));
        // a new forecast date writes both
        Station.handleForecastResult(fc.replaceFirst("\"ForecastDateUnix\":\\d+", "\"ForecastDateUnix\":86400"), 66062, ctx);
        assertEquals("", StationData.getStationColumn(66062, "min_0", ctx));
        assertEquals("24", StationData.getStationColumn(66062, "max_0", ctx));

        // a detail forecast is filed under the asked location; UpdatedUnix 0 saves nothing
        ArrayList asked = new ArrayList(Arrays.asList("70351"));
        // The reply names location 66062, but the asked id 70351 is the one checked, and an
        // UpdatedUnix of 0 stores no row for it.
        Forecast.processDetailResult(detailReply(0), asked, ctx);
        assertFalse(Database.recordExists("ForecastDetail", "loc_id=70351", ctx));
        Forecast.processDetailResult(detailReply(now() / 1000), asked, ctx);
        // A current UpdatedUnix stores the reply under the asked id 70351.
        assertTrue(Database.recordExists("ForecastDetail", "loc_id=70351", ctx));
    }
}
