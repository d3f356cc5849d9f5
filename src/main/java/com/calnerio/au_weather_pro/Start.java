package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

/**
 * The launcher. It opens MainDrawer for the station in the "loc_id" extra (widgets and
 * notifications pass one). Started with the "Help" extra it shows the usage tips instead.
 */
public class Start extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This compares the string "true". A boolean extra or any other value opens MainDrawer
        // instead.
        if ("true".equals(getIntent().getStringExtra("Help"))) {
            TextView tips = new TextView(this);
            tips.setPadding(24, 24, 24, 24);
            tips.setText(R.string.usageTips);
            tips.setMovementMethod(new ScrollingMovementMethod());
            setContentView(tips);
            return;
        }

        // -1 marks a missing loc_id and is forwarded unchanged.
        int locId = getIntent().getIntExtra("com.calnerio.au_weather_pro.loc_id", -1);
        Common.logDebug("Start: loc_id=" + locId);
        Intent intent = new Intent(this, MainDrawer.class);
        intent.putExtra("com.calnerio.au_weather_pro.loc_id", locId);
        startActivity(intent);
        // Finishing keeps the launcher off the back stack, so Back from MainDrawer does not return
        // here.
        finish();
    }
}
