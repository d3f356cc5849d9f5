/*
 * Checks the warnings page of the summary pager: openWarnings starts MainDrawer for a loc_id and
 * steps the pager to page 2, settling after each move so each page finishes loading from the test
 * server. The tests cover a state with a feed, a state whose feed yields no warnings, and loc_id
 * 0, which yields no valid state and so no list adapter.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The warnings tab of the summary pager. */
@RunWith(RobolectricTestRunner.class)
public class WarningsTabTest extends ServerTest {

    /** Opens the summary of locId and swipes over to the warnings page. */
    private static ListView openWarnings(int locId) {
        Intent intent = new Intent().putExtra("com.calnerio.au_weather_pro.loc_id", locId);
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class, intent).setup().get();
        settle();
        ViewPager pager = drawer.findViewById(R.id.pagerDetail);
        // The pager moves one page at a time with a settle after each, so each page's loading
        // finishes before the next move.
        pager.setCurrentItem(1);
        settle();
        pager.setCurrentItem(2);
        settle();
        return drawer.findViewById(R.id.listView1);
    }

    @Test
    public void warningsTabListsStateFeedAndTapShowsLink() {
        ListView list = openWarnings(66062);
        // the feed's own entry heads the list, then its items in order
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Warnings for New South Wales", ((RssPost) list.getAdapter().getItem(0)).getTitle());
        RssPost first = (RssPost) list.getAdapter().getItem(1);
        assertEquals("Severe Thunderstorm Warning for Hunter and Mid North Coast", first.getTitle());
        // Details end in a time with seconds and a numeric zone offset, such as 14:05:00 +1000.
        assertTrue(first.getDetails().matches(".* \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}"));

        // Tapping the channel row at 0 must open no dialog, so the latest dialog stays the same
        // object as before the tap.
        Object progress = ShadowDialog.getLatestDialog();
        shadowOf(list).performItemClick(0);
        assertSame(progress, ShadowDialog.getLatestDialog());
        shadowOf(list).performItemClick(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView page = (WebView) shadowOf(dialog).getView();
        // A warning row's link opens in a WebView shown inside an alert dialog.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/products/IDN21035.shtml"));
    }

    @Test
    public void stateWithoutFeedToastsNoWarnings() {
        ListView list = openWarnings(94029);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No warnings found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownStationToastsInvalidState() {
        ListView list = openWarnings(0);
        assertEquals("Cannot display warnings: invalid state passed.", ShadowToast.getTextOfLatestToast());
        // With no valid state the list is never given an adapter.
        assertNull(list.getAdapter());
    }
}
