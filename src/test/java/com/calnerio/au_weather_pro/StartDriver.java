package com.calnerio.au_weather_pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's driver (README): Robolectric plays the host. It opens the launcher Start with the
 * server stand-in up, follows the activity Start opens, lets the app's background work finish and prints
 * what the summary screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver extends ServerTest {

    @Test
    public void start() {
        // Printed rather than asserted; StartTest checks the same text.
        System.out.println(show());
    }

    /** Starts the app as a launcher does and returns the summary screen's texts. */
    static String show() {
        Activity start = Robolectric.buildActivity(Start.class).setup().get();
        // Robolectric does not launch the activity Start asks for, so its intent is taken and
        // built by hand.
        Intent opened = shadowOf(start).getNextStartedActivity();
        // Built with the captured intent so that its extras reach the drawer.
        Activity drawer = Robolectric.buildActivity(MainDrawer.class, opened).setup().get();
        settle();
        return "Station:  " + text(drawer, R.id.txtStation) + "\n"
                + "Now:      " + text(drawer, R.id.txtTemp) + "\n"
                + "Min/max:  " + text(drawer, R.id.txtMin) + " / " + text(drawer, R.id.txtMax) + "\n"
                + "Forecast: " + text(drawer, R.id.txtForecast) + "\n"
                + "Detail:   " + text(drawer, R.id.txtForecastDetail).trim().replace("\n", "\n          ");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
