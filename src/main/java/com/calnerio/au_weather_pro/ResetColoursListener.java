/*
 * Click handler for a reset entry in Preferences that puts two colour pickers, the dark background
 * and the red temperature colour, back to their resource defaults.
 */
package com.calnerio.au_weather_pro;

import android.preference.Preference;

import com.calnerio.au_weather_retro.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

final class ResetColoursListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;
    final ColorPickerPreference bgDarkPreference;
	final ColorPickerPreference redTempPreference;

    ResetColoursListener(Preferences preferences, ColorPickerPreference bgDarkPref,
			ColorPickerPreference redTempPref) {
    	this.preferences = preferences;
    	this.bgDarkPreference = bgDarkPref;
    	this.redTempPreference = redTempPref;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
      // The dark background default is always the Belize variant, whichever theme is in use.
      int color = preferences.getResources().getColor(R.color.bgDark_Belize);
      bgDarkPreference.onColorChanged(color);
      color = preferences.getResources().getColor(R.color.redtemp);
      redTempPreference.onColorChanged(color);
      
        // Returning true marks the click as handled.
        return true;
    }
}
