/*
 * Checks the standalone Warnings activity, started with a state code in the "state" extra; open
 * builds it and settles so the feed from the test server has loaded. One test covers a state with
 * warnings, taps on the channel row and on a warning, and the Refresh menu item. The other covers
 * a feed without a channel and a server base without a scheme, where the load must still end, the
 * progress dialog field be cleared and the no-warnings toast appear.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest extends ServerTest {

    private static Warnings open(String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Warnings.class).putExtra("state", state);
        Warnings warnings = Robolectric.buildActivity(Warnings.class, intent).setup().get();
        settle();
        return warnings;
    }

    @Test
    public void stateFeedListsTapsAndRefreshes() {
        Warnings warnings = open("NSW");
        ListView list = warnings.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Warnings for New South Wales", ((RssPost) adapter.getItem(0)).getTitle());
        assertEquals("Severe Thunderstorm Warning for Hunter and Mid North Coast", ((RssPost) adapter.getItem(1)).getTitle());

        // the loading dialog is gone; the channel row links to the feed itself: no alert; a warning shows its page
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The loading dialog is dismissed once the feed has arrived.
        assertFalse(progress.isShowing());
        list.performItemClick(null, 0, 0);
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        list.performItemClick(null, 1, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Menu item id 1 is Refresh; clicking it reloads the feed and installs a new adapter,
        // checked by identity against the old one.
        assertEquals("Refresh", shadowOf(warnings).getOptionsMenu().findItem(1).getTitle().toString());
        assertTrue(shadowOf(warnings).clickMenuItem(1));
        settle();
        assertNotSame(adapter, list.getAdapter());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void feedWithoutChannelSaysNoWarnings() {
        Warnings warnings = open("TAS");
        assertEquals(0, ((ListView) warnings.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("No warnings found", ShadowToast.getTextOfLatestToast());

        // a server base without a scheme: the load still ends
        Common.setPrefString("server_base", "127.0.0.1", RuntimeEnvironment.getApplication());
        // Clears earlier toasts so the next assertion sees only this load's toast.
        ShadowToast.reset();
        // progressDialog is null once the load with the bad base ends.
        assertEquals(null, open("NSW").progressDialog);
        assertEquals("No warnings found", ShadowToast.getTextOfLatestToast());
    }
}
