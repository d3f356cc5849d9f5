/*
 * Click handler for the widget colour reset in Preferences: it sets four colour pickers, text
 * green, widget blue, red temperature and white, to the colours defined in resources, in that
 * order.
 */
package com.calnerio.au_weather_pro;

import android.preference.Preference;

import com.calnerio.au_weather_retro.R;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

final class ResetWidgetColoursListener implements Preference.OnPreferenceClickListener {
    final Preferences preferences;
    final ColorPickerPreference  textGreenPreference;
	final ColorPickerPreference widgetBluePreference;
	final ColorPickerPreference redTempPreference;
	final ColorPickerPreference whitePreference;

    /**
     * All four pickers are fixed at construction, so the listener must be built after the
     * preferences it resets exist.
     */
    ResetWidgetColoursListener(Preferences preferences, ColorPickerPreference textGreenPref,
			ColorPickerPreference widgetBluePref, ColorPickerPreference redTempPref,
			ColorPickerPreference whitePref) {
    	this.preferences = preferences;
    	this.textGreenPreference = textGreenPref;
    	
    	this.widgetBluePreference = widgetBluePref;
    	this.redTempPreference = redTempPref;
    	this.whitePreference = whitePref;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
      int color = preferences.getResources().getColor(R.color.textgreen);
      textGreenPreference.onColorChanged(color);

      color = preferences.getResources().getColor(R.color.widgetbluetemp);
      widgetBluePreference.onColorChanged(color);

      // Shares the redtemp default with the screen colour reset.
      color = preferences.getResources().getColor(R.color.redtemp);
      redTempPreference.onColorChanged(color);

      color = preferences.getResources().getColor(R.color.white);
      whitePreference.onColorChanged(color);
      
        // Returning true marks the click as handled, so nothing else processes it.
        return true;
    }
}
