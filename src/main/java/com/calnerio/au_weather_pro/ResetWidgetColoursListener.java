package com.calnerio.au_weather_pro;

import android.preference.Preference;

import com.calnerio.au_weather_retro.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Resets four widget colour pickers to the textgreen, widgetbluetemp, redtemp and white colour
 * resources.
 */
final class ResetWidgetColoursListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;
    final ColorPickerPreference  textGreenPreference;
	final ColorPickerPreference widgetBluePreference;
	final ColorPickerPreference redTempPreference;
	final ColorPickerPreference whitePreference;

    ResetWidgetColoursListener(Preferences preferences, ColorPickerPreference widget2x2Pref,
			ColorPickerPreference widgetBluePref, ColorPickerPreference redTempPref,
			ColorPickerPreference whitePref) {
    	this.preferences = preferences;
    	// The widget2x2Pref argument is the picker reset to textgreen.
    	this.textGreenPreference = widget2x2Pref;
    	
    	this.widgetBluePreference = widgetBluePref;
    	this.redTempPreference = redTempPref;
    	this.whitePreference = whitePref;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
      int color = preferences.getResources().getColor(R.color.textgreen);
      textGreenPreference.a(color);

      color = preferences.getResources().getColor(R.color.widgetbluetemp);
      widgetBluePreference.a(color);

      color = preferences.getResources().getColor(R.color.redtemp);
      redTempPreference.a(color);

      color = preferences.getResources().getColor(R.color.white);
      whitePreference.a(color);
      
        // True marks the click as handled.
        return true;
    }
}
