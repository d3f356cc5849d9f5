/*
 * Checks that the five station actions, map, graph, history, radar and share, open the expected
 * intents for Sydney Airport, whether they are started from the detail grid or from the text
 * page's buttons. checkActions holds the shared expectations and takes an IntConsumer that
 * performs action i in its own way, so each test only supplies how its screen is clicked. Expected
 * URLs are built from the base URL of the server each test starts.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Map, graph, history, radar and share from the detail grid and the detail-text buttons. */
@RunWith(RobolectricTestRunner.class)
public class StationActionsTest extends ServerTest {

    /**
     * Each call takes the next recorded started activity off the application's shadow, so
     * checkActions reads exactly one intent per click, in click order.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks the five actions for Sydney Airport (66037); click(i) runs action i: map, graph, history, radar, share. */
    void checkActions(java.util.function.IntConsumer click) {
        String base = server.baseUrl();
        click.accept(0);
        assertEquals("geo:-33.9465,151.1731?z=15", next().getData().toString());
        click.accept(1);
        Intent graph = next();
        assertEquals(Browser.class.getName(), graph.getComponent().getClassName());
        assertEquals(base + "/auweather/chart.aspx", graph.getStringExtra("url"));
        // Only the start of postData is fixed: the station id, a 24-hour span and offset 1.
        assertTrue(graph.getStringExtra("postData").startsWith("{loc_id:\"66037\", hours : 24, offset: 1"));
        click.accept(2);
        Intent history = next();
        assertEquals(base + "/auweather/history.aspx", history.getStringExtra("url"));
        assertTrue(history.getStringExtra("postData").startsWith("{loc_id:\"66037\""));
        click.accept(3);
        // closest radar to the station: Terrey Hills (71) at the default range 2
        assertEquals(base + "/products/IDR712.loop.shtml", next().getStringExtra("url"));
        click.accept(4);
        // The share action starts a wrapper intent whose EXTRA_INTENT holds the ACTION_SEND
        // intent, as a chooser does.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Sydney Airport"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("SYDNEY AIRPORT AMO"));
    }

    @Test
    public void gridItemsRunTheirActions() {
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        fragDetail detail = (fragDetail) MainDrawerTest.summary(drawer).pagerAdapter.detailFragment;
        GridView grid = detail.getView().findViewById(R.id.grdSummary);
        int[] icons = {R.drawable.ic_action_map, R.drawable.ic_action_picture, R.drawable.ic_action_view_as_list,
                R.drawable.radarsw, R.drawable.ic_action_share};
        // Grid positions depend on the station's summary items, so each action's position is found
        // by its icon; the radar item counts whether it carries radarsw or radars.
        java.util.function.IntUnaryOperator position = icon -> {
            for (int i = 0; i < detail.station.summaryItems.size(); i++) {
                int id = ((SummaryItem) detail.station.summaryItems.get(i)).iconId;
                if (id == icon || (icon == R.drawable.radarsw && id == R.drawable.radars)) return i;
            }
            throw new AssertionError("no grid item " + icon);
        };
        checkActions(a -> grid.performItemClick(null, position.applyAsInt(icons[a]), 0));
        // any other item toasts its message
        grid.performItemClick(null, 0, 0);
        // The toast text must equal the first summary item's own message.
        assertEquals(((SummaryItem) detail.station.summaryItems.get(0)).message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailTextButtonsRunTheirActions() {
        // Set before the drawer starts, so the pager's detail page is fragDetailText rather than
        // the grid page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("obDetailsText", true).commit();
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        fragDetailText detail = (fragDetailText) MainDrawerTest.summary(drawer).pagerAdapter.detailFragment;
        // Kept in checkActions' index order: map, graph, history, radar, share.
        View[] buttons = {detail.mapButton, detail.graphButton, detail.historyButton, detail.radarButton, detail.shareButton};
        checkActions(a -> buttons[a].performClick());
    }
}
