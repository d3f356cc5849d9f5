/*
 * Checks that a time zone change broadcast makes freshly updated stations due again: two stations
 * are updated and settled, the broadcast is delivered by idling the main looper, and both are then
 * expected to need updating.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A clock or time zone change makes every station due. */
@RunWith(RobolectricTestRunner.class)
public class TimeChangedTest extends ServerTest {

    @Test
    public void timeChangeMakesEveryStationDue() {
        Context ctx = RuntimeEnvironment.getApplication();
        Common.init(ctx);
        Station.updateObservations(ctx, 66037, true);
        Station.updateObservations(ctx, 86338, true);
        settle();
        assertFalse(StationData.requiresUpdate(66037, ctx));
        assertFalse(StationData.requiresUpdate(86338, ctx));

        ctx.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Idling the main looper delivers the broadcast before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StationData.requiresUpdate(66037, ctx));
        // 86338 is checked through a non-forced update, which is expected to return true now.
        assertTrue(Station.updateObservations(ctx, 86338, false));
        // Lets that update finish within this test.
        settle();
    }
}
