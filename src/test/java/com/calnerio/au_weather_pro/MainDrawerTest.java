package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest extends ServerTest {

    @Test
    public void startShowsSummaryOfDefaultStation() {
        MainDrawer drawer = Robolectric.buildActivity(MainDrawer.class).setup().get();
        settle();
        TextView name = drawer.findViewById(R.id.txtStation);
        assertEquals(Common.formatStationName("SYDNEY AIRPORT AMO"), name.getText().toString());
        TextView temp = drawer.findViewById(R.id.txtTemp);
        assertTrue(temp.getText().toString().endsWith("\u00b0"));
    }
}
