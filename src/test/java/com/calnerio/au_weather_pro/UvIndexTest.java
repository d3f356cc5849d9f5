package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Calendar;

/** The UV index of a station, from the encrypted UV service to the summary. */
@RunWith(RobolectricTestRunner.class)
public class UvIndexTest extends ServerTest {

    /** Waits for the UV updater thread to store a row matching where. */
    private static void waitForUv(String where, Context ctx) {
        // UV rows are written by their own thread, which settle does not wait for, so this polls
        // for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!Database.recordExists("UVindex", where, ctx) && System.currentTimeMillis() < end) {
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    private static String today() {
        return Common.formatDate(Calendar.getInstance());
    }

    @Test
    public void uvShownInBadgeAndDetails() {
        // the details page as text
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("obDetailsText", true).commit();
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        // The BOM id is zero-padded to six digits.
        waitForUv("BOM='066037' AND UVdate='" + today() + "'", drawer);
        // Refreshes after the UV row exists, so the summary is drawn with it.
        drawer.findViewById(R.id.imgRefresh).performClick();
        settle();

        View badge = drawer.findViewById(R.id.relUVbadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("9", ((TextView) drawer.findViewById(R.id.txtUV)).getText().toString());
        // A UV value of 9 colours the badge redtemp.
        assertEquals(drawer.getResources().getColor(R.color.redtemp), ((ColorDrawable) badge.getBackground()).getColor());
        // today() has the month at offsets 5-6 and the day from 8; the detail text shows them as
        // day/month.
        String date = today().substring(8) + "/" + today().substring(5, 7);
        assertTrue(((TextView) drawer.findViewById(R.id.txtForecastDetail)).getText().toString()
                .contains("UV Index predicted to reach 9 [Very High] (" + date + ")\nUV Location Sydney"));
        assertTrue(((TextView) drawer.findViewById(R.id.txtDetails)).getText().toString().contains("UV Location Sydney"));
    }

    /** The request and the reply are both encrypted; an unknown location or no server gives nothing. */
    @Test
    public void fetchIsEncryptedBothWays() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The decrypted reply is a list of fields separated by '#', ending with today's date.
        assertEquals("070351#94926#8#Canberra#Sun protection recommended from 9:00 am to 4:00 pm, UV Index predicted to reach 8 [Very High]#"
                + LocalDate.now(), UVindex.fetchUVdata("070351", ctx));
        // An unknown location gives empty text, as no server does.
        assertEquals("", UVindex.fetchUVdata("999999", ctx));
        server.stop();
        assertEquals("", UVindex.fetchUVdata("070351", ctx));
    }

    /** Own UV id, else fetched by station id, else the nearest cached UV location (remembered); values serve for the day. */
    @Test
    public void uvLocationLookupAndDailyCache() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        // nothing near Canberra yet: the lookup fetches by station id and then finds it
        assertEquals("8", UVindex.getUVvalues(70351, ctx)[1]);

        // Observatory Hill has no UV id of its own; the fetch stores Sydney Airport's, the nearest
        assertEquals("Sydney", UVindex.getUVvalues(66062, ctx)[0]);
        // The found UV location is saved so later lookups reuse it.
        assertEquals("066037", StationSettings.getSetting(66062, "uv_loc", ""));

        // a value from an earlier day is not shown; the update check fetches today's
        Database.database.execSQL("UPDATE UVindex SET UVdate=? WHERE BOM=?", new Object[]{"2020-01-01", "066037"});
        assertEquals("", UVindex.getUVvalues(66062, ctx)[1]);
        // Starts the UV thread; the wait below lets it store today's row.
        UVindex.checkUpdateUVvalues(66062, ctx);
        waitForUv("BOM='066037' AND UVdate='" + today() + "'", ctx);
        assertEquals("9", UVindex.getUVvalues(66062, ctx)[1]);
    }
}
