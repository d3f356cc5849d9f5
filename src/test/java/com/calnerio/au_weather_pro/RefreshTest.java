package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Job 2: refresh on the summary, and the update intervals, freshness windows and replies it rests on. */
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
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        // everything is fresh; old values are put back in the store to see the refresh replace them
        Database.database.execSQL("UPDATE Stations SET Temp=? WHERE loc_id=?", new Object[]{"1.0", 66037});
        Database.database.execSQL("UPDATE Stations SET forecast_0=? WHERE loc_id=?", new Object[]{"Old.", 66062});
        Database.database.execSQL("UPDATE ForecastDetail SET Today=?, UpdatedUnix=? WHERE loc_id=?",
                new Object[]{"Old detail.", now() / 1000 - 5 * 3600, 66062});

        drawer.findViewById(R.id.imgRefresh).performClick();
        assertEquals("refreshing", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.prgMain).getVisibility());
        settle();

        assertEquals("22.4\u00b0", text(drawer, R.id.txtTemp));
        assertEquals("Partly cloudy.", text(drawer, R.id.txtForecast));
        assertTrue(text(drawer, R.id.txtForecastDetail).startsWith("Partly cloudy. Winds northeasterly"));
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.prgMain).getVisibility());
    }

    @Test
    public void offlineRefreshToastsAndFetchesNothing() {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        Database.database.execSQL("UPDATE Stations SET Temp=? WHERE loc_id=?", new Object[]{"1.0", 66037});
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        drawer.findViewById(R.id.imgRefresh).performClick();
        settle();
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", StationData.getStationColumn(66037, "Temp", drawer));
    }

    /** Observations fall due one minute before update_interval, forecasts before 60 minutes; forcing skips the check. */
    @Test
    public void updateIntervals() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        Common.setPrefInt("update_interval", 15, ctx);
        StationSettings.saveSetting(ctx, 66037, "last_update", String.valueOf(now() - 13 * 60000));
        assertFalse(Station.updateObservations(ctx, 66037, false));
        StationSettings.saveSetting(ctx, 66037, "last_update", String.valueOf(now() - 14 * 60000 - 1000));
        assertTrue(Station.updateObservations(ctx, 66037, false));
        StationSettings.saveSetting(ctx, 66062, "last_fc_update", String.valueOf(now() - 58 * 60000));
        assertFalse(Station.updateForecast(ctx, 66062, false));
        assertTrue(Station.updateForecast(ctx, 66062, true));
        settle();
        assertEquals("22.4", StationData.getStationColumn(66037, "Temp", ctx));
        assertEquals("Partly cloudy.", StationData.getStationColumn(66062, "forecast_0", ctx));
    }

    /** The detail forecast is fetched after 4 hours and shown for 8; one fresh location holds back the fetch for all. */
    @Test
    public void detailFreshnessWindows() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        ArrayList ids = new ArrayList(Arrays.asList("66062", "86338"));
        Forecast.processDetailResult("{\"GetFCResult\":{\"UpdatedUnix\":" + (now() / 1000 - 3 * 3600) + ",\"Location\":66062,"
                + "\"Today\":\"T\",\"Day1\":\"\",\"Day2\":\"\",\"Day3\":\"\",\"Day4\":\"\",\"Day5\":\"\",\"Day6\":\"\"}}", ids, ctx);
        assertFalse(Forecast.updateDetailForecastIfRequired(ctx, ids));

        Database.database.execSQL("UPDATE ForecastDetail SET UpdatedUnix=? WHERE loc_id=?", new Object[]{now() / 1000 - 7 * 3600, 66062});
        Forecast fc = new Forecast();
        fc.locationId = 66062;
        assertTrue(fc.load(ctx) && fc.isFreshForUi());
        Database.database.execSQL("UPDATE ForecastDetail SET UpdatedUnix=? WHERE loc_id=?", new Object[]{now() / 1000 - 9 * 3600, 66062});
        assertFalse(fc.load(ctx) && fc.isFreshForUi());

        assertTrue(Forecast.updateDetailForecastIfRequired(ctx, ids));
        settle();
        assertTrue(fc.load(ctx) && fc.isFreshForUi());
        assertTrue(fc.today.startsWith("Partly cloudy. Winds northeasterly"));
    }

    /** Empty, partial and same-day replies: what each handler writes and what it leaves. */
    @Test
    public void replyParsing() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        Station.handleObservationResult("{\"GetObsResult\":{\"Temperature\":\"30.0\"}}", 66037, ctx);
        assertEquals(null, StationData.getStationColumn(66037, "Temp", ctx));

        String day = "\"IssueDateTimeUtcUnix\":0,\"Min1\":\"\",\"Max1\":\"\",\"Min2\":\"\",\"Max2\":\"\",\"Min3\":\"\",\"Max3\":\"\","
                + "\"Min4\":\"\",\"Max4\":\"\",\"Min5\":\"\",\"Max5\":\"\",\"Min6\":\"\",\"Max6\":\"\",\"Min7\":\"\",\"Max7\":\"\","
                + "\"Day0\":\"Sunny.\",\"Day1\":\"\",\"Day2\":\"\",\"Day3\":\"\",\"Day4\":\"\",\"Day5\":\"\",\"Day6\":\"\",\"Day7\":\"\"";
        Station.handleForecastResult("{\"GetForecastResult\":{\"ForecastDateUnix\":1700000000,\"Min0\":\"12\",\"Max0\":\"25\"," + day + "}}", 66062, ctx);
        // same forecast date: an empty day 0 value keeps the stored one
        Station.handleForecastResult("{\"GetForecastResult\":{\"ForecastDateUnix\":1700000000,\"Min0\":\"\",\"Max0\":\"26\"," + day + "}}", 66062, ctx);
        assertEquals("12", StationData.getStationColumn(66062, "min_0", ctx));
        assertEquals("26", StationData.getStationColumn(66062, "max_0", ctx));
        // a new forecast date writes both, empty or not
        Station.handleForecastResult("{\"GetForecastResult\":{\"ForecastDateUnix\":1700086400,\"Min0\":\"\",\"Max0\":\"27\"," + day + "}}", 66062, ctx);
        assertEquals("", StationData.getStationColumn(66062, "min_0", ctx));

        // a detail forecast for another location is filed under the asked one; UpdatedUnix 0 saves nothing
        ArrayList asked = new ArrayList(Arrays.asList("70351"));
        Forecast.processDetailResult("{\"GetFCResult\":{\"UpdatedUnix\":0,\"Location\":70351}}", asked, ctx);
        assertFalse(Database.recordExists("ForecastDetail", "loc_id=70351", ctx));
        Forecast.processDetailResult("{\"GetFCResult\":{\"UpdatedUnix\":" + now() / 1000 + ",\"Location\":66062,"
                + "\"Today\":\"T\",\"Day1\":\"\",\"Day2\":\"\",\"Day3\":\"\",\"Day4\":\"\",\"Day5\":\"\",\"Day6\":\"\"}}", asked, ctx);
        assertTrue(Database.recordExists("ForecastDetail", "loc_id=70351", ctx));
    }
}
