/*
 * Drives the favourites drawer of MainDrawer under Robolectric: it opens the drawer from the side
 * tab, adds stations through the station button's context menu and the locationselect picker, then
 * acts on rows through their context menus and on the refresh, preferences and help buttons. The
 * helpers stand in for a user's taps. pick clicks a context-menu item by its id, and pickStation
 * runs the picker from the drawer's pending for-result request and hands the result back. The
 * drawer's rows are read straight from fragFavourites' favourites list as maps. After each tap a
 * helper idles the main looper or calls the inherited settle, so queued work has landed before the
 * assertions run.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The favourites drawer's buttons, list and menus, and the station picker's answers. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesDrawerTest extends ServerTest {

    /** Picks the item with this id from the context menu on screen. */
    static void pick(int id) {
        // The latest shown dialog is taken to be the menu, so pick must be called right after the
        // menu is opened; a dialog shown in between would be searched instead.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The menu's adapter yields MenuItem objects, so matching on item id rather than
            // position keeps callers independent of menu order.
            if (((MenuItem) items.getItem(i)).getItemId() == id) {
                shadowOf(menu).clickOnItem(i);
                // Idling runs whatever the click posted, so a started activity or a new dialog is
                // already visible when pick returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An id missing from the menu fails the test here rather than at a later, less telling
        // assertion.
        throw new AssertionError("no menu item " + id);
    }

    static fragFavourites favourites(MainDrawer drawer) {
        // The favourites fragment lives in the left_drawer container.
        return (fragFavourites) drawer.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
    }

    static Map row(MainDrawer drawer, int i) {
        // Row i of the drawer's backing list, read as a map with keys such as cityId, city and
        // temp.
        return (Map) favourites(drawer).favourites.get(i);
    }

    /** Runs the picker the drawer started, taps the row named station, and hands its answer back. */
    static locationselect pickStation(MainDrawer drawer, String station) {
        // The same request intent is used both to build the picker and to deliver its answer, so
        // the drawer can match the result to the request it started.
        ShadowActivity.IntentForResult request = shadowOf(drawer).getNextStartedActivityForResult();
        locationselect picker = Robolectric.buildActivity(locationselect.class, request.intent).setup().get();
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((Map) list.getItemAtPosition(i)).get("station").equals(station)) {
                shadowOf(list).performItemClick(i);
                // The row tap must finish the picker, which makes the result code read next the
                // one that tap set.
                assertTrue(picker.isFinishing());
                // Only the result code is handed back, with no data intent.
                shadowOf(drawer).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
                settle();
                return picker;
            }
        }
        // The failure message lists the picker's stations, showing what was on offer.
        throw new AssertionError("no " + station + " in the picker: " + picker.stations);
    }

    static MainDrawer openDrawer() {
        MainDrawer drawer = MainDrawerTest.startDrawer(new Intent());
        // The side tab opens the drawer, and the visibility check confirms it opened before any
        // test uses it.
        drawer.findViewById(R.id.imgSideTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.left_drawer).getVisibility());
        return drawer;
    }

    @Test
    public void addedStationOpensFromTheListAndItsMenuActs() {
        MainDrawer drawer = openDrawer();
        drawer.findViewById(R.id.ibStation).performClick();
        pick(8); // New South Wales & ACT
        // After item 8 leads to the state's picker, choosing Canberra Airport stores a row under
        // 70351 with the shorter city name Canberra and the current temperature.
        pickStation(drawer, "Canberra Airport");
        assertEquals(70351, row(drawer, 0).get("cityId"));
        assertEquals("Canberra", row(drawer, 0).get("city"));
        assertEquals("17.2\u00b0", row(drawer, 0).get("temp"));

        ListView list = favourites(drawer).getView().findViewById(android.R.id.list);
        // Tapping the row opens that station in the summary and closes the drawer, as the next two
        // checks show.
        shadowOf(list).performItemClick(0);
        settle();
        assertEquals("Canberra Airport", MainDrawerTest.text(drawer, R.id.txtStation));
        assertEquals(View.GONE, drawer.findViewById(R.id.left_drawer).getVisibility());
        // the pages show the opened station too
        assertEquals(70351, ((fragDetail) MainDrawerTest.summary(drawer).pagerAdapter.detailFragment).station.locationId);

        // The drawer is opened again because the row tap closed it; the context menus below are
        // shown for the list's first child, so that row must be laid out.
        drawer.drawerLayout.openDrawer(Gravity.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(0));
        pick(100); // Set default
        assertEquals(70351, Common.getObsLocId(drawer));
        // Setting the default stores the observation location id and marks the row's city with a
        // trailing asterisk.
        assertEquals("Canberra*", row(drawer, 0).get("city"));
        list.showContextMenuForChild(list.getChildAt(0));
        pick(104); // Exclude as nearest
        // The default passed to getSetting is the opposite of the expected value, so this passes
        // only if the menu item actually stored "N"; the same holds for the "Y" check below.
        assertEquals("N", StationSettings.getSetting(70351, "nearest", "Y"));
        list.showContextMenuForChild(list.getChildAt(0));
        pick(102); // View radar: Canberra's radar at the overlay range
        // The radar and graph URLs are built on the stub server's base URL.
        assertEquals(server.baseUrl() + "/products/IDR401.loop.shtml",
                shadowOf(drawer).getNextStartedActivity().getStringExtra("url"));
        list.showContextMenuForChild(list.getChildAt(0));
        pick(103); // View graph
        assertEquals(server.baseUrl() + "/auweather/chart.aspx",
                shadowOf(drawer).getNextStartedActivity().getStringExtra("url"));
        list.showContextMenuForChild(list.getChildAt(0));
        pick(105); // Include as nearest
        assertEquals("Y", StationSettings.getSetting(70351, "nearest", "N"));
        list.showContextMenuForChild(list.getChildAt(0));
        pick(101); // Delete
        // The list held one row, so Delete leaves it empty.
        assertEquals(0, favourites(drawer).favourites.size());
    }

    @Test
    public void buttonsAndHelpMenuDoWhatTheySay() {
        MainDrawer drawer = openDrawer();
        drawer.findViewById(R.id.ibStation).performClick();
        pick(6); // Use nearest (follow me)
        // Use nearest adds a row for the nearest station, Sydney Airport, whose city carries both
        // the + and * suffixes.
        assertEquals("Sydney Airport+*", row(drawer, 0).get("city"));

        drawer.findViewById(R.id.ibRefresh).performClick();
        // The toast is shown on the click itself, before settle lets the refresh run.
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        settle();

        drawer.findViewById(R.id.ibPreferences).performClick();
        assertEquals(Preferences.class.getName(),
                shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());

        View help = drawer.findViewById(R.id.ibHelp);
        help.performClick();
        pick(24); // Recent updates
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Recent updates:"));
        help.performClick();
        pick(25); // Usage tips
        Intent tips = shadowOf(drawer).getNextStartedActivity();
        // Usage tips starts Start with the drawer's intent; built that way, Start shows the tips
        // as its content view and stays open.
        Start start = Robolectric.buildActivity(Start.class, tips).setup().get();
        assertTrue(((TextView) shadowOf(start).getContentView()).getText().toString().startsWith("Usage tips"));
        assertFalse(start.isFinishing());
        help.performClick();
        pick(26); // Online help
        // Online help and the FAQ open a dialog that holds a WebView; its last loaded URL is a
        // help path on the stub server.
        WebView page = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(server.baseUrl() + "/help/general.html", shadowOf(page).getLastLoadedUrl());
        help.performClick();
        pick(28); // Online FAQ
        page = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(server.baseUrl() + "/help/faq.html", shadowOf(page).getLastLoadedUrl());
        help.performClick();
        pick(30); // About: the installed version
        About about = Robolectric.buildActivity(About.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        // The version line shows the name, then the code in parentheses.
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void pickerAnswersNearbyAndRadarRequests() {
        MainDrawer drawer = openDrawer();
        drawer.findViewById(R.id.ibStation).performClick();
        pick(7); // Nearby locations, around the stored device location (Sydney)
        // Nearby locations lists stations around the stored device location, and choosing
        // Observatory Hill adds it under 66062.
        pickStation(drawer, "Sydney (Observatory Hill)");
        assertEquals(66062, row(drawer, 0).get("cityId"));

        Intent radars = new Intent(RuntimeEnvironment.getApplication(), locationselect.class)
                .putExtra("State", "VIC").putExtra("Type", "Radar");
        // The picker can be built directly from an intent: with State VIC and Type Radar it lists
        // two radars.
        locationselect picker = Robolectric.buildActivity(locationselect.class, radars).setup().get();
        assertEquals(2, picker.getListView().getCount());
        shadowOf(picker.getListView()).performItemClick(1);
        // Tapping a radar ends with result code 3, stores its id and name in the lastRadar prefs
        // and starts an activity with a url extra.
        assertEquals(3, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals("682", Common.getPrefString("lastRadar", picker, ""));
        assertEquals("Bairnsdale", Common.getPrefString("lastRadarName", picker, ""));
        assertNotNull(shadowOf(picker).getNextStartedActivity().getStringExtra("url"));

        // for a widget: the station is the result, and nothing is saved
        Intent forWidget = new Intent(RuntimeEnvironment.getApplication(), locationselect.class)
                .putExtra("State", "NSW").putExtra("Widget", "yes");
        // With the Widget extra set, the tapped row's loc_id becomes the result code.
        picker = Robolectric.buildActivity(locationselect.class, forWidget).setup().get();
        shadowOf(picker.getListView()).performItemClick(1);
        assertEquals(((Map) picker.getListView().getItemAtPosition(1)).get("loc_id"), shadowOf(picker).getResultCode());
        // forecastLocId still reads the default 0, so the widget pick saved no forecast location.
        assertEquals(0, Common.getPrefInt("forecastLocId", picker, 0));
    }
}
