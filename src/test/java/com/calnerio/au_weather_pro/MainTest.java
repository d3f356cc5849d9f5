/*
 * Tests the Main activity: loading a station from an intent extra, swiping between favourites and
 * the refused licence dialog, plus the release ad fallback. The helpers here simulate a fling,
 * wait for work that runs off the main looper and find the licence dialog. FavouritesTest also
 * uses settleUntil and licenceDialog. settleLoad treats an INVISIBLE progress bar as the end of a
 * load, so every swipe is followed by a settleLoad before the shown station is read.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends ServerTest {

    /** Drags across the station from fromX to toX in 50 ms, as a finger fling does. */
    static void swipe(View view, float fromX, float toX) {
        // All three events share the down time t and follow at 0, 25 and 50 ms with y fixed at
        // 100. For swipe(station, 400, 100) the move lands at x 250, a leftward drag of 300 px in
        // 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** Runs the main looper until done holds (work on the plain threads Main and Favourites start), then settles. */
    static void settleUntil(BooleanSupplier done) {
        // The wait is capped at 10 seconds, polling every 20 ms and idling the main looper each
        // time so results posted from other threads run. A timeout is not a failure here; the
        // caller's next assertions catch it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        // settle runs whether or not done became true.
        settle();
    }

    static void settleLoad(Main main) {
        settleUntil(() -> main.progressBar.getVisibility() == View.INVISIBLE);
    }

    /** The licence failure dialog (dialog 0) when it is showing, else null. */
    static AlertDialog licenceDialog() {
        // Every dialog shown so far is scanned, not just the latest, so a newer dialog cannot hide
        // it; only one still showing counts, and String.valueOf copes with a null title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && "Licence check failed".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    static String shown(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsStationSwipesFavouritesAndRefusesLicence() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("com.calnerio.au_weather_pro.loc_id", 66062);
        // The loc_id extra selects station 66062 for the first load.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        settleLoad(main);
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
        assertEquals("Sydney (Observatory Hill)", shown(main, R.id.txtStation));
        assertTrue(shown(main, R.id.txtTemp).startsWith("21.9"));
        assertEquals("Partly cloudy.", shown(main, R.id.txtForecast));

        // the refusing licence check shows dialog 0, whose only way on is Exit
        assertEquals("Exit", licenceDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        StationSettings.saveSetting(main, 66062, "favourite", "yes");
        // The two favourites are saved after the first load, and the swipes on relSummary then
        // step between them: leftward to Melbourne, rightward back to Sydney.
        StationSettings.saveSetting(main, 86338, "favourite", "yes");
        View station = main.findViewById(R.id.relSummary);
        swipe(station, 400, 100);
        settleLoad(main);
        assertEquals("Melbourne (Olympic Park)", shown(main, R.id.txtStation));
        swipe(station, 100, 400);
        settleLoad(main);
        assertEquals("Sydney (Observatory Hill)", shown(main, R.id.txtStation));
    }

    @Test
    public void releaseBannerFallsBackToAltBannerThenInterstitial() {
        // The static isDebug flag is set false for the release ad path and set back to true in
        // finally.
        Flavour.isDebug = false;
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            settleLoad(main);
            assertEquals(View.GONE, main.adView.getVisibility());
            assertEquals(View.VISIBLE, main.altAdView.getVisibility());
            assertSame(main.adContainer, main.altAdView.getParent());
            // At least one interstitial log line shows it was requested after both banners fell
            // through, and no licence dialog shows in release mode.
            assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
            assertNull(licenceDialog());
        } finally {
            Flavour.isDebug = true;
        }
    }
}
