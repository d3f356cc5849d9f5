package com.calnerio.au_weather_pro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calnerio.au_weather_retro.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * The preference screen: theme, summary pages, radar range, temperature and widget colours with
 * their resets, and widget and notification options. Every value goes to the default
 * SharedPreferences, where Common reads it.
 */
public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Each key must exist in the preference XML. findPreference returns null for a missing
        // key, and this call would then throw.
        findPreference("resetColours").setOnPreferenceClickListener(new ResetColoursListener(this,
                (ColorPickerPreference) findPreference("minTempColour"),
                (ColorPickerPreference) findPreference("maxTempColour")));

        // The "widgit" keys must match the preference XML exactly as spelled.
        findPreference("resetWidgetColours").setOnPreferenceClickListener(new ResetWidgetColoursListener(this,
                (ColorPickerPreference) findPreference("widgitTempColour"),
                (ColorPickerPreference) findPreference("minWidgitColour"),
                (ColorPickerPreference) findPreference("maxWidgitColour"),
                (ColorPickerPreference) findPreference("widgitTextColour")));

        // fragFavourites redraws the summary with the new settings on this result
        setResult(-2);
    }
}
