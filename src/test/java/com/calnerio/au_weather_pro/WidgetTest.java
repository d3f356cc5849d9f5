/*
 * Robolectric tests drive the app's widget providers, its configuration screen, WeatherService,
 * Ticker and Manager's stored widget records through a shadowed AppWidgetManager, then read what
 * was drawn back from the host's inflated views. The helpers bind ids to providers, wait for the
 * service start that the code under test requests and run it, and read a TextView's text from a
 * widget's view. Each test sets up stored widget records or preferences, triggers an update,
 * broadcast or service run, and then checks views, started intents, registered receivers or posted
 * notifications. PartialUpdateShadow reapplies partial updates to the host's view so that the
 * tests can see them.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Widgets, the clock and notifications, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends ServerTest {

    /** The launcher's side of a partial update, which the framework shadow leaves out. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // reapply changes the view the host already holds instead of inflating a new one, so
            // Ticker's writes land in the same TextView a test keeps a reference to.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test works with its own host shadow taken
     * from that test's application.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Records the id as bound to the provider in the host shadow without creating a view, so the
     * app's lookups of that widget's provider info find it.
     */
    private void bind(int id, Class<? extends AppWidgetProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        host.addBoundWidget(id, info);
    }

    /** Adds a widget the way a launcher adds one without a configuration screen. */
    private int addWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget inflates the layout under a new id, and the bind that follows adds provider
        // info for the same id.
        int id = host.createWidget(provider, layout);
        bind(id, provider);
        return id;
    }

    /** Runs the service start a configuration screen or WeatherServiceStarter (a thread) asked for. */
    private void runWeatherService() throws InterruptedException {
        Intent start;
        // Polls every 10 ms, at most 200 times (about two seconds), because the start may be
        // requested from another thread; the poll runs before the count check, so a start found on
        // the last try is still kept.
        for (int i = 0; (start = shadowOf(app).getNextStartedService()) == null && i < 200; i++) Thread.sleep(10);
        // startCommand(0, 1) runs onStartCommand on the test thread with flags 0 and start id 1.
        Robolectric.buildService(WeatherService.class, start).create().startCommand(0, 1);
        settle();
    }

    private String text(int widgetId, int viewId) {
        // The cast assumes viewId names a TextView in whichever layout the widget was last drawn
        // with.
        return ((TextView) host.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private static Intent deleted(int id) {
        // Tests hand this straight to a provider's onReceive rather than broadcasting it.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    @Test
    public void configuredWidgetIsDrawnRefreshedOpensTheAppAndIsDeleted() throws Exception {
        // The configuration screen is opened for an id the host already knows, so id 5 is bound
        // first.
        bind(5, Widget4x1.class);
        SetWidget4x1 setup = Robolectric.buildActivity(SetWidget4x1.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get();
        View save = setup.findViewById(R.id.btnSaveWidget);
        save.performClick();
        // Saving before any station is picked must only warn with this toast.
        assertEquals("Select a station first.", ShadowToast.getTextOfLatestToast());

        setup.onContextItemSelected(new RoboMenuItem(8)); // New South Wales & ACT
        // The menu item starts the list for a result; the test builds the list from that same
        // intent, clicks row 1 and hands the list's result code back with null data.
        Intent pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        locationselect list = Robolectric.buildActivity(locationselect.class, pick).setup().get();
        shadowOf(list.getListView()).performItemClick(1);
        shadowOf(setup).receiveResult(pick, shadowOf(list).getResultCode(), null);
        // backing out of a second pick keeps the first
        setup.onContextItemSelected(new RoboMenuItem(9));
        pick = shadowOf(setup).getNextStartedActivityForResult().intent;
        list = Robolectric.buildActivity(locationselect.class, pick).setup().get();
        // A back press leaves the list's own result code, which is fed back in the same way as the
        // first pick.
        list.onBackPressed();
        shadowOf(setup).receiveResult(pick, shadowOf(list).getResultCode(), null);
        save.performClick();
        // Saving succeeds only because the first pick survived the cancelled second one.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // The save asked for a service start, which this helper picks up and runs.
        runWeatherService();
        assertEquals("21.9\u00b0", text(5, R.id.txtWWTemp)); // fetched, as the stored data was stale
        // Row 1 of the picked list is the station 66062 that the tap below also carries.
        assertFalse(StationData.requiresUpdate(66062, app));

        host.getViewFor(5).findViewById(R.id.relSummary).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Start.class.getName(), tap.getComponent().getClassName());
        assertEquals(66062, tap.getIntExtra("com.calnerio.au_weather_pro.loc_id", 0));
        // a tap broadcast named after its widget, to a provider instance that had no update
        AppWidgetProvider[] providers = {new WeatherWidget(), new Widget4x1(), new Widget4x2(), new Widget4x2c()};
        // Ids 11 to 14 are bound one per provider, and each gets a broadcast whose action is its
        // id as a string.
        for (int i = 0; i < providers.length; i++) {
            bind(11 + i, providers[i].getClass());
            providers[i].onReceive(app, new Intent("" + (11 + i)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11 + i));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainDrawer.class.getName(), opened.getComponent().getClassName());
            assertEquals(11 + i, opened.getIntExtra("com.calnerio.au_weather_pro.widgetId", 0));
        }

        new Widget4x1().onReceive(app, deleted(5));
        // The deletion broadcast must remove Manager's record as well as being received.
        assertFalse(Manager.widgetExists(5, app));
    }

    @Test
    public void widgetRecordStore() throws Exception {
        // Widgets without a configuration screen store their own record: nearest station, their size,
        // the "new widget" defaults; a later update keeps it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("widget_name", false).commit();
        int small = addWidget(WeatherWidget.class, R.layout.ww_layout);
        int clock = addWidget(Widget4x2c.class, R.layout.ww_layout_4x2c);
        // A later onUpdate of the same widget must not add a record, so the count stays at 2.
        new WeatherWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{small});
        assertEquals(2, Manager.getWidgetIds(app).length);
        assertEquals("2x1", Manager.getWidgetSize(small, app));
        assertEquals("4x2c", Manager.getWidgetSize(clock, app));
        // 0 is the stored station of a widget that follows the nearest station.
        assertEquals(0, Manager.getWidgetLocId(small, app));
        Database.database = null; // as in a new process
        assertFalse(Manager.getWidgetSettings(small, app).getAsBoolean("show_name"));

        // A moved station moves its widgets; deleting one widget leaves the other.
        Manager.addWidgetInfo(app, 9, 66062, "4x1", 0, 0, false, 0, true);
        // Every record on the old station 66062 is moved to 70351.
        Manager.updateWidgetStation(66062, 70351, app);
        assertEquals(70351, Manager.getWidgetLocId(9, app));
        Manager.deleteWidget(small, app);
        assertFalse(Manager.widgetExists(small, app));
        assertTrue(Manager.widgetExists(clock, app));
        // a "use nearest" widget after another still has the service follow the device
        Manager.deleteWidget(clock, app);
        // Widget 10 is the only record left, and its station 0 is enough for hasZeroLocWidget.
        Manager.addWidgetInfo(app, 10, 0, "4x1", 0, 0, false, 0, true);
        assertTrue(Manager.hasZeroLocWidget(app));
        settle();
    }

    @Test
    public void eachSizeDrawsItsLayout() throws Exception {
        String[] sizes = {"2x1", "4x1", "4x2", "4x2c"};
        int[] layouts = {R.layout.ww_layout, R.layout.ww_layout_4x1, R.layout.ww_layout_4x2, R.layout.ww_layout_4x2c};
        // The host view's tag under the framework's widget_frame id holds the layout last applied
        // to it, which the loop compares against each size's layout.
        int frame = app.getResources().getIdentifier("widget_frame", "id", "android");
        for (int i = 0; i < sizes.length; i++) {
            // All four ids are bound to Widget4x1, so only the stored size can choose the layout.
            bind(i + 1, Widget4x1.class);
            Manager.addWidgetInfo(app, i + 1, 66062, sizes[i], 0, 0, false, 0, true);
        }
        // The start is queued here and is the one that runWeatherService then takes and runs.
        app.startService(new Intent(app, WeatherService.class)); // no ids: every stored widget
        runWeatherService();
        for (int i = 0; i < sizes.length; i++) {
            // The size is passed as the assertion message so that a failure names it.
            assertEquals(sizes[i], layouts[i], host.getViewFor(i + 1).getTag(frame));
        }
        // 4x1 shows wind and pressure on two lines, 4x2 on one.
        assertTrue(text(2, R.id.txtWWwindpres).contains("\n"));
        assertFalse(text(3, R.id.txtWWwindpres).contains("\n"));
    }

    @Test
    public void uvBadgeColourBands() throws Exception {
        ContentValues uv = new ContentValues();
        // The station id is stored zero-padded to six digits, and the date is today's, so the row
        // counts as current.
        uv.put("BOM", "066062");
        uv.put("Location", "Sydney");
        uv.put("UVdate", Common.formatDate(java.util.Calendar.getInstance()));
        Database.openStationDatabase(app);
        Database.database.insert("UVindex", null, uv);
        bind(1, Widget4x1.class);
        Manager.addWidgetInfo(app, 1, 66062, "4x1", 0, 0, false, 0, true);
        // The service is created without a start command, and its context is set by hand before
        // updateWidget is called directly.
        WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
        service.context = app;

        int orange = Color.rgb(255, 175, 25), red = app.getColor(R.color.redtemp), purple = app.getColor(R.color.uvpurple);
        int[] values = {2, 3, 5, 6, 7, 8, 10, 11, 20};
        // Pairs traced: 2 gives green, 3 and 5 yellow, 6 and 7 orange, 8 and 10 red, 11 and 20
        // purple, so the bands start at 3, 6, 8 and 11.
        int[] colours = {Color.GREEN, Color.YELLOW, Color.YELLOW, orange, orange, red, red, purple, purple};
        for (int i = 0; i < values.length; i++) {
            Database.database.execSQL("UPDATE UVindex SET UVvalue=?", new Object[]{values[i]});
            service.updateWidget(66062, 66062, 1);
            assertEquals("UV" + values[i], text(1, R.id.txtWWUV));
            assertEquals(colours[i], ((TextView) host.getViewFor(1).findViewById(R.id.txtWWUV)).getCurrentTextColor());
        }
        Database.database.execSQL("UPDATE UVindex SET UVvalue=?", new Object[]{21});
        service.updateWidget(66062, 66062, 1);
        // At 21 the badge is hidden, whereas 20 was still drawn in purple.
        assertEquals(View.GONE, host.getViewFor(1).findViewById(R.id.txtWWUV).getVisibility());
    }

    @Test
    @Config(shadows = PartialUpdateShadow.class)
    public void tickerWritesTheTimeIntoClocksAndStopsWithoutThem() throws Exception {
        int clock = addWidget(Widget4x2c.class, R.layout.ww_layout_4x2c);
        runWeatherService();
        assertEquals(Common.formatHour(app), text(clock, R.id.txtWWhour));

        // The weather run also started Ticker, which is now next in the queue because the helper
        // consumed the weather service start.
        Intent tickerStart = shadowOf(app).getNextStartedService();
        assertEquals(Ticker.class.getName(), tickerStart.getComponent().getClassName());
        TextView hour = host.getViewFor(clock).findViewById(R.id.txtWWhour);
        // The text is cleared before each trigger so that each assert proves a fresh write;
        // creating the Ticker writes the time at once.
        hour.setText("");
        Robolectric.buildService(Ticker.class, tickerStart).create();
        assertEquals(Common.formatHour(app), hour.getText().toString());
        hour.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        assertEquals(Common.formatHour(app), hour.getText().toString());
        hour.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertEquals(Common.formatHour(app), hour.getText().toString());

        // The clock is deleted; the next service run finds no clock, and the next tick stops listening.
        new Widget4x2c().onReceive(app, deleted(clock));
        // Deleting the clock does not rerun the service by itself, so the run is started
        // explicitly.
        app.startService(new Intent(app, WeatherService.class));
        runWeatherService();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        // After the tick that finds no clock, no receiver is left for either the tick or the
        // screen-on action.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
    }

    @Test
    public void notificationAndSwxFollowTheTemperatureWidget() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sm2_notification", true).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        int id = addWidget(WeatherWidget.class, R.layout.ww_layout); // shows the temperature by default
        settle();
        // Once pending work has settled, notification 124 is titled with the temperature of the
        // widget's station.
        assertTrue(shadowOf(notifications).getNotification(124).extras.getString("android.title").startsWith("22.4\u00b0"));

        Intent swx = null;
        // All queued starts are drained and the last one with the swx action is kept; if there is
        // none, swx stays null and the next line throws.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.tonfusion.au_weather_swx.update".equals(started.getAction())) swx = started;
        }
        assertEquals("com.calnerio.au_weather_swx.AuExtensionService", swx.getComponent().getClassName());
        assertEquals("Sydney Airport Amo", swx.getStringExtra("station"));

        new WeatherWidget().onReceive(app, deleted(id));
        // The deleted widget was the only one showing the temperature, so no notification is left.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationOnOffRule() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        Manager.addWidgetInfo(app, 1, 66062, "4x1", 0, 0, false, 0, true);
        // refreshWidgets gives -1 when no record has the temperature flag set.
        assertEquals(-1, Manager.refreshWidgets(app)); // no widget shows the temperature

        Manager.addWidgetInfo(app, 2, 70351, "4x1", 0, 0, true, 0, true);
        // With one flagged record, it returns that record's station and posts notification 124.
        assertEquals(70351, Manager.refreshWidgets(app));
        assertNotNull(shadowOf(notifications).getNotification(124));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sb_temp_hide", true).commit();
        // sb_temp_hide overrides the flagged widget: -1 is returned and every notification is
        // gone.
        assertEquals(-1, Manager.refreshWidgets(app));
        assertEquals(0, shadowOf(notifications).size());
        settle();
    }
}
