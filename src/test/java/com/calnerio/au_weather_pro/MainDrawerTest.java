/*
 * Starts MainDrawer under Robolectric and checks what its first screens show: the default
 * station's summary, the pager order set by preferences, the nearest station taken from a device
 * location, the refused licence check and the one-off version step. The helpers text, startDrawer
 * and summary are shared with the favourites and preference tests. Preferences, settings rows and
 * the shadow LocationManager are seeded before startDrawer, because the drawer reads them as it
 * starts.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** MainDrawer from its start: summary, pager, location, licence check and version step. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest extends ServerTest {

    static String text(MainDrawer drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }

    static MainDrawer startDrawer(Intent intent) {
        // setup runs the activity through create, start and resume; settle then lets loading
        // finish before callers read any view.
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class, intent).setup().get();
        settle();
        return drawer;
    }

    static fragSummary summary(MainDrawer drawer) {
        // The summary fragment lives in the content_frame container.
        return (fragSummary) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startShowsSummaryOfDefaultStation() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Start forwards to MainDrawer and finishes itself; its started intent is reused to build
        // the drawer as the system would.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainDrawer.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainDrawer drawer = startDrawer(next);
        // The default station is Sydney Airport, while the forecast comes from the closest
        // forecast station, Observatory Hill.
        assertEquals("Sydney Airport Amo", text(drawer, R.id.txtStation));
        assertEquals("22.4\u00b0", text(drawer, R.id.txtTemp));
        // forecast of the closest forecast station (Observatory Hill): no minimum for today
        assertEquals("", text(drawer, R.id.txtMin));
        assertEquals("24\u00b0", text(drawer, R.id.txtMax));
        assertEquals("Partly cloudy.", text(drawer, R.id.txtForecast));
        assertNotNull(((ImageView) drawer.findViewById(R.id.imgSummaryIcon)).getDrawable());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.relUVbadge).getVisibility());
        assertEquals("9", text(drawer, R.id.txtUV));
        // An INVISIBLE stale badge means the shown data counts as current.
        assertEquals(View.INVISIBLE, drawer.findViewById(R.id.imgWarnStale).getVisibility());
        String detail = text(drawer, R.id.txtForecastDetail);
        // The detail text is passed as the assertion message, so a failure prints what was
        // actually shown.
        assertTrue(detail, detail.startsWith("Partly cloudy. Winds northeasterly 15 to 25 km/h.\n"));
        assertTrue(detail, detail.contains("UV Index predicted to reach 9"));
    }

    @Test
    public void pagerFollowsPageOrderAndDetailTextPreferences() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("obDetailsFirst", true).putBoolean("obDetailsText", true).commit();
        MainDrawer drawer = startDrawer(new Intent());
        fragSummary summary = summary(drawer);
        PagerAdapter pages = summary.viewPager.getAdapter();
        assertEquals("Details", pages.getPageTitle(0));
        assertEquals("Forecast", pages.getPageTitle(1));
        assertEquals("Warnings", pages.getPageTitle(2));
        fragDetailText details = (fragDetailText) summary.pagerAdapter.detailFragment;
        assertSame(details, drawer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerDetail + ":0"));
        String shown = details.detailsText.getText().toString();
        assertTrue(shown, shown.startsWith("Pressure 1016.4"));

        // swiped page by page, as a user reaches the warnings
        summary.viewPager.setCurrentItem(1);
        // Settling after each swipe lets the pager create each page in turn; the warnings page at
        // position 2 exists only once it is reached.
        settle();
        summary.viewPager.setCurrentItem(2);
        settle();
        fragWarnings warnings = (fragWarnings) drawer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerDetail + ":2");
        // The warnings page follows the station's state, NSW.
        assertEquals("NSW", warnings.state);
    }

    @Test
    public void locationUpdateSavesNearestStationsAndRefreshes() {
        // "use nearest" is a favourite, so the drawer follows the device
        StationSettings.checkSettingsTable(RuntimeEnvironment.getApplication());
        StationSettings.saveSetting(RuntimeEnvironment.getApplication(), 0, "favourite", "yes");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location melbourne = new Location(LocationManager.NETWORK_PROVIDER);
        melbourne.setLatitude(-37.67);
        melbourne.setLongitude(144.84);
        melbourne.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider is enabled and given a last known location near Melbourne, stamped
        // with the current time, before the drawer starts.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, melbourne);

        MainDrawer drawer = startDrawer(new Intent());
        Context ctx = RuntimeEnvironment.getApplication();
        // The 1e-9 tolerance compares the stored latitude as a double; the nearest observation and
        // forecast ids derived from it are stored beside it.
        assertEquals(-37.67, Common.getPrefDouble("lat", ctx, 0), 1e-9);
        assertEquals(86282, Common.getPrefInt("nearestId", ctx, 0));
        assertEquals(86338, Common.getPrefInt("nearestForecastId", ctx, 0));
        // the favourites drawer was refreshed with the new nearest station
        fragFavourites favourites = (fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        assertEquals(1, favourites.favourites.size());
        // The drawer held the one favourite, which now resolves to the new nearest station, 86282.
        assertEquals(86282, ((java.util.Map) favourites.favourites.get(0)).get("cityId"));
    }

    @Test
    public void licenceCheckRefusesAndShowsFailureMessage() {
        startDrawer(new Intent());
        // The refused licence check leaves a dialog that is showing, titled Licence check failed
        // and not cancelable.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Licence check failed", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // nothing passes the check
        assertEquals(0, Common.getPrefInt("lc", RuntimeEnvironment.getApplication(), 0));
    }

    @Test
    public void versionStepRunsOncePerInstalledVersion() {
        startDrawer(new Intent());
        // The first start stores version code 1 and shows the Recent updates dialog.
        assertEquals(1, Common.getPrefInt("version_code", RuntimeEnvironment.getApplication(), 0));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Recent updates:")));
        // Resetting the shown dialogs clears the record, and the stored version code persists, so
        // the second start must show no Recent updates dialog.
        ShadowDialog.reset();
        startDrawer(new Intent());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Recent updates:")));
    }
}
