/*
 * Checks how the Favourites activity starts: a widget tap in release mode, where the banners fall
 * back to the alt banner and then an interstitial, and a plain debug start, where the refused
 * licence shows its exit dialog.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ServerTest {

    @Test
    public void widgetTapWithAdsFallsBackFromBannersToInterstitial() {
        // Flavour.isDebug is static and shared across tests; it is set false for the release path,
        // and the finally block sets it back to true even if an assertion fails.
        Flavour.isDebug = false;
        try {
            // the intent a widget's tap sends when ads are enabled (WeatherService.updateWidget)
            Intent tap = new Intent(RuntimeEnvironment.getApplication(), Favourites.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("com.calnerio.au_weather_pro.loc_id", 66037);
            Favourites favourites = Robolectric.buildActivity(Favourites.class, tap).setup().get();
            // The interstitial is requested from work off the main looper, so the test polls until
            // its log tag appears before asserting.
            MainTest.settleUntil(() -> !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
            assertEquals(View.GONE, favourites.adView.getVisibility());
            assertEquals(View.VISIBLE, favourites.altAdView.getVisibility());
            // The alt banner takes the main banner's place inside the same container.
            assertSame(favourites.adContainer, favourites.altAdView.getParent());
            // Exactly one interstitial log line shows that it was requested once.
            assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
            assertNull(MainTest.licenceDialog());
        } finally {
            Flavour.isDebug = true;
        }
    }

    @Test
    public void refusedLicenceShowsExitDialog() {
        Favourites favourites = Robolectric.buildActivity(Favourites.class).setup().get();
        settle();
        // In a debug start the adView field is left null, and the licence dialog's positive button
        // reads Exit.
        assertNull(favourites.adView);
        assertEquals("Exit", MainTest.licenceDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
