/*
 * Drives the app from its launcher through StartDriver.show and checks the printed summary for the
 * default station, a current temperature and a forecast.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void startCommandShowsDefaultStationFetchedFromServer() {
        String screen = StartDriver.show();
        assertTrue(screen, screen.contains("Station:  Sydney Airport"));
        // The (?s) flag lets .* run across the newlines between summary lines; the temperature may
        // be negative and has at most one decimal.
        assertTrue(screen, screen.matches("(?s).*Now:      -?\\d+(\\.\\d)?\u00b0.*"));
        assertTrue(screen, screen.matches("(?s).*Forecast: \\S+.*"));
    }
}
